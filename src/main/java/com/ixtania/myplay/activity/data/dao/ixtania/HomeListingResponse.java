/*
 * Holds one page of home listing data: listing buckets, loose media items, a count, a page total
 * and a cursor string. Each field has only a getter, with no setters, constructor or logic.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A page of home listing buckets. */
public class HomeListingResponse implements Serializable {
    private List<HomeListingData> listings;
    private List<MediaItem> items;
    private int count;
    private int totalPages;
    private String cursor;

    public List<HomeListingData> getListings() {
        return listings;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public String getCursor() {
        return cursor;
    }
}
