/*
 * Describes one row of a listing screen: its ids, title, type, recommendation and ad flags, and
 * the HomeListingContent tiles it shows in contents and items. The stored viewType is read only
 * through getViewType, which lets the type string override it, so callers always see the derived
 * value. expanded and first can be set but not read back here.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A bucket of a home listing: its title, type and contents, or an ad or promo row. */
public class HomeListingData implements Serializable {
    /**
     * id and bucketId are separate String fields with their own setters; nothing keeps them equal.
     */
    private String id;
    private String bucketId;
    private String title;
    private String type;
    private int viewType;
    private String section;
    private String mediaType;
    private String mediaId;
    private String contentId;
    private String recommendationId;
    private String recommendationType;
    /**
     * recommended can be set and read; recommendationId, recommendationType and
     * recommendationWithTitle are read-only here.
     */
    private boolean recommended;
    private boolean recommendationWithTitle;
    private boolean moreHidden;
    private boolean adVisible;
    private String containerName;
    private boolean expanded;
    private boolean first;
    private List<HomeListingContent> contents;
    /** A second list of tiles some buckets carry instead of (or beside) their contents. */
    private List<HomeListingContent> items;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The row's kind: 2 for the promo and 4 for the ad rows the app adds (by their type), else the server's. */
    public int getViewType() {
        // type is tested before the stored value, so a row typed "banner_ad" gives 4 even if
        // viewType holds 1. A null type fails both equals calls and returns viewType, which is 0
        // when never set.
        return "promo_unit".equals(type) ? 2 : "banner_ad".equals(type) ? 4 : viewType;
    }

    public String getSection() {
        return section;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getRecommendationId() {
        return recommendationId;
    }

    public String getRecommendationType() {
        return recommendationType;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isRecommendationWithTitle() {
        return recommendationWithTitle;
    }

    public boolean isMoreHidden() {
        return moreHidden;
    }

    public boolean isAdVisible() {
        return adVisible;
    }

    public void setAdVisible(boolean adVisible) {
        this.adVisible = adVisible;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public List<HomeListingContent> getContents() {
        return contents;
    }

    public void setContents(List<HomeListingContent> contents) {
        // Stores the given list itself, so later changes to that list show in this row.
        this.contents = contents;
    }

    public List<HomeListingContent> getItems() {
        return items;
    }
}
