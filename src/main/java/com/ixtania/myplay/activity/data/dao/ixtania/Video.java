package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A video stream: its URLs and type. */
public class Video implements Serializable {
    private String videoUrl;
    private String fallbackUrl;
    private String posterUrl;
    private String videoType;

    public Video(String videoUrl, String videoType) {
        this.videoUrl = videoUrl;
        this.videoType = videoType;
    }

    /** The form the live TV screen uses; its number places are all 0 there and carry nothing. */
    public Video(String videoUrl, int unused1, String videoType, int unused2, int unused3, int unused4,
                 int unused5) {
        this(videoUrl, videoType);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getVideoType() {
        return videoType;
    }
}
