package com.ixtania.myplay.activity.util.cast;

/**
 * Receives state, error and metadata updates from cast playback.
 */
public interface CastPlaybackCallback {
    void onComplete();
    /**
     * state is a reported code: 1 stopped, 2 paused, 3 playing, 6 buffering.
     */
    void onStateChanged(int state);
    void onError(String error);
    void onMetadataChanged2(String mediaId);
}
