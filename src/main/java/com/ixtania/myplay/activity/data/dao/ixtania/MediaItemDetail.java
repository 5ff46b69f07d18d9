/*
 * Represents one row of a details list. A row may carry a track and its position, a pair of items
 * with their positions, a title with a media type, or an ad unit. Rows are plain containers:
 * fillTrackDetails in MediaSetDetails creates one per track and sets only its track and position,
 * and other builders set the fields their row kind uses.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.ixtania.myplay.activity.manager.ads.model.AdUnit;

import java.io.Serializable;

/** One row of a details screen: a track, a pair of items side by side, a header or an ad. */
public class MediaItemDetail implements Serializable {
    /**
     * Public as well as reachable through getTrack and setTrack, so both routes change the same
     * reference.
     */
    public Track track;
    /**
     * The 0-based index of the track; fillTrackDetails sets it to the row's index, so the first
     * row gets 0.
     */
    private int trackPosition;
    private MediaType mediaType;
    private String title;
    /**
     * The left and right items of a paired row, each with its own position below; secondItem may
     * be null when a row has only one item.
     */
    private MediaItem firstItem;
    private MediaItem secondItem;
    private int firstPosition;
    private int secondPosition;
    private boolean expanded;
    private boolean showMore;
    private boolean showSectionTitle;
    /**
     * There is no setter in this class, so a row built through the setters keeps it false and
     * hasAction returns false.
     */
    private boolean action;
    /**
     * Set on ad rows; other rows leave it null.
     */
    private AdUnit adUnit;

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public int getTrackPosition() {
        return trackPosition;
    }

    public void setTrackPosition(int trackPosition) {
        this.trackPosition = trackPosition;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaItem getFirstItem() {
        return firstItem;
    }

    public void setFirstItem(MediaItem firstItem) {
        this.firstItem = firstItem;
    }

    public MediaItem getSecondItem() {
        return secondItem;
    }

    public void setSecondItem(MediaItem secondItem) {
        this.secondItem = secondItem;
    }

    public int getFirstPosition() {
        return firstPosition;
    }

    public void setFirstPosition(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    public int getSecondPosition() {
        return secondPosition;
    }

    public void setSecondPosition(int secondPosition) {
        this.secondPosition = secondPosition;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowSectionTitle(boolean showSectionTitle) {
        this.showSectionTitle = showSectionTitle;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public boolean hasAction() {
        return action;
    }
}
