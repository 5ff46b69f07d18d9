/*
 * Carries the media item, title and subtitle of the offline row, fixed by the constructor, plus
 * one mutable flag, showSubscribe.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The offline row of the My Music screen. */
public class MyMusicOfflineItem implements Serializable {
    private MediaItem mediaItem;
    private String title;
    private String subtitle;
    /**
     * Starts false because the constructor does not set it; only setShowSubscribe changes it
     * afterwards.
     */
    private boolean showSubscribe;

    public MyMusicOfflineItem(MediaItem mediaItem, String title, String subtitle) {
        this.mediaItem = mediaItem;
        this.title = title;
        this.subtitle = subtitle;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isShowSubscribe() {
        return showSubscribe;
    }

    public void setShowSubscribe(boolean showSubscribe) {
        this.showSubscribe = showSubscribe;
    }
}
