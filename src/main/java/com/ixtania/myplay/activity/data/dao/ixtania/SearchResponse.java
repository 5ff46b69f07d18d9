/*
 * Holds one page of results together with the query, type and typeId that produced it and a total
 * count. Query, type and typeId can be changed after the object exists, while totalCount and
 * mediaItems have only getters.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A page of search results. */
public class SearchResponse implements Serializable {
    private String query;
    private String type;
    private String typeId;
    /**
     * totalCount is kept apart from mediaItems.size(), and nothing here keeps the two in step.
     */
    private int totalCount;
    private List<MediaItem> mediaItems;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }
}
