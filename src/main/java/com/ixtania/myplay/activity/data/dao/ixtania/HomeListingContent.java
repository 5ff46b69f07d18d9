/*
 * Describes one tile of a listing screen with one flat set of fields, plus nested child tiles in
 * items. Descriptive fields such as subtitle, url, trackCount and videoCount have getters only.
 * Placement and tracking fields such as bucketName, boxTitle and most of the source group have
 * setters only. BrowsePlaylistContent and BrowseRecommendedPlaylist stamp source on each of their
 * tiles through setSource, and mergeDetails patches gaps in one tile from another.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** One tile of a home listing bucket: a playlist, album, artist, radio, video or link. */
public class HomeListingContent implements Serializable {
    /**
     * 0 until setId runs; the other ids in this class, such as parentId, typeId and bucketId, are
     * Strings.
     */
    private long id;
    private String title;
    private String subtitle;
    private String description;
    private String metadata;
    private String carouselIds;
    private String bucketName;
    private String parentId;
    private String parentTitle;
    private String typeId;
    private String label;
    /**
     * type holds the tile kind as a free String; the class does not check its values.
     */
    private String type;
    private String typeName;
    private String category;
    private String imageUrl;
    private String thumbnailUrl;
    private String bannerUrl;
    private String backgroundColor;
    private String mediaUrl;
    private String url;
    private String bucketId;
    private String bucketType;
    private String genreId;
    private String browseId;
    private String browseKey;
    private String sectionKey;
    /**
     * trackCount is an int but videoCount is a String; no count is parsed or converted here.
     */
    private int trackCount;
    private String videoCount;
    private int followState;
    /**
     * Write-only in this class, unlike followState, which can also be read.
     */
    private int favoriteState;
    /**
     * Set by callers through setPosition; nothing here keeps it in step with the tile's index in a
     * list.
     */
    private int position;
    private String boxTitle;
    private String contentPlayType;
    /**
     * screenSource starts the group of tracking fields that runs through sectionName. All of them
     * except sourceSection can be set but not read back here.
     */
    private String screenSource;
    /** The title of the screen the content was shown on. */
    private String screenTitle;
    /** The bucket the content was opened from ("genre_pop"...). */
    private String sourceBucket;
    /**
     * The field that BrowsePlaylistContent.setSource and BrowseRecommendedPlaylist.setSource write
     * on each tile.
     */
    private String source;
    private String sourceSection;
    private String sourceType;
    private String section;
    private String sectionName;
    /**
     * Child tiles of the same type, so tiles can nest; setItems keeps the given list reference
     * rather than a copy.
     */
    private List<HomeListingContent> items;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getCarouselIds() {
        return carouselIds;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketType(String bucketType) {
        this.bucketType = bucketType;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public void setBrowseId(String browseId) {
        this.browseId = browseId;
    }

    public String getBrowseKey() {
        return browseKey;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBoxTitle(String boxTitle) {
        this.boxTitle = boxTitle;
    }

    public void setContentPlayType(String contentPlayType) {
        this.contentPlayType = contentPlayType;
    }

    public void setScreenSource(String screenSource) {
        this.screenSource = screenSource;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    public void setSourceBucket(String sourceBucket) {
        this.sourceBucket = sourceBucket;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceSection() {
        return sourceSection;
    }

    public void setSourceSection(String sourceSection) {
        this.sourceSection = sourceSection;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public List<HomeListingContent> getItems() {
        return items;
    }

    public void setItems(List<HomeListingContent> items) {
        this.items = items;
    }

    /** Fills the empty title and image of target from source. */
    public void mergeDetails(HomeListingContent target, HomeListingContent source) {
        // Uses only its two arguments, never this tile, and the parameter named source hides the
        // field of that name. A null on either side leaves everything unchanged.
        if (target == null || source == null) {
            return;
        }
        // Null and empty both count as missing. With a target title of "" and a source title of
        // "Chill", the target takes "Chill", while a target title of "Jazz" is kept. If the
        // source's title is null, an empty target title becomes null.
        if (target.title == null || target.title.isEmpty()) {
            target.title = source.title;
        }
        // The same rule applies to imageUrl only; thumbnailUrl, bannerUrl and the other fields are
        // never merged.
        if (target.imageUrl == null || target.imageUrl.isEmpty()) {
            target.imageUrl = source.imageUrl;
        }
    }
}
