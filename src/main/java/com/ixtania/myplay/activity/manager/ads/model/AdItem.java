package com.ixtania.myplay.activity.manager.ads.model;

import android.os.Bundle;

/**
 * An audio ad to play between tracks: the ad's data as the ad SDK delivered it, its remote URL
 * and the local copy to play (the remote URL until a copy is downloaded).
 */
public class AdItem {

    private Bundle bundle;
    private String url;
    private String localPath;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** What the player plays: the local copy. */
    public String getMediaUrl() {
        return localPath;
    }

    /** What a cast device plays: the remote URL, which it can reach itself. */
    public String getCastUrl() {
        return url;
    }
}
