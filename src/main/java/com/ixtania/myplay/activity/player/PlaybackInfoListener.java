package com.ixtania.myplay.activity.player;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Receives what a local player reports for the media session: its playback state, the metadata
 * of the item it plays and the end of that item.
 */
public abstract class PlaybackInfoListener {

    public abstract void onPlaybackStateChange(PlaybackStateCompat state);

    /**
     * @param duration the item's duration in ms, known once the player is ready
     */
    public abstract void onMetadataChanged(MediaMetadataCompat metadata, long duration);

    public void onPlaybackCompleted() {
    }
}
