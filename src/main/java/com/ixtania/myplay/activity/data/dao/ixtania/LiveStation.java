package com.ixtania.myplay.activity.data.dao.ixtania;

/** A live radio station and its streams. */
public class LiveStation extends MediaItem {
    private String description;
    private String stationType;
    private String streamUrl;
    private String mediumQualityUrl;
    private String highQualityUrl;
    private String hdUrl;

    public String getDescription() {
        return description;
    }

    public String getStationType() {
        return stationType;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getMediumQualityUrl() {
        return mediumQualityUrl;
    }

    public String getHighQualityUrl() {
        return highQualityUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }
}
