package com.ixtania.myplay.activity.data.dao.ixtania;

/** A live radio station and its streams (its description and stream URL are MediaItem's). */
public class LiveStation extends MediaItem {
    private String stationType;
    private String mediumQualityUrl;
    private String highQualityUrl;
    private String hdUrl;

    public String getStationType() {
        return stationType;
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
