/*
 * Holds a video playlist's id, title, image URL and its videos, all set once by the constructor
 * and then only read back.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A video playlist and its videos. */
public class PlaylistVideo implements Serializable {
    private String id;
    private String title;
    private String imageUrl;
    private List<MediaItem> videoList;

    public PlaylistVideo(String id, String title, String imageUrl, List<MediaItem> videoList) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        // The list is stored by reference, not copied, so a caller that later changes its own list
        // also changes what getVideoList returns.
        this.videoList = videoList;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<MediaItem> getVideoList() {
        return videoList;
    }
}
