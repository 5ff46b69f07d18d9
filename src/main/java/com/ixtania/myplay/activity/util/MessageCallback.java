package com.ixtania.myplay.activity.util;

/**
 * Receives the buffered share of the current stream from the local player.
 */
public interface MessageCallback {

    /**
     * @param source  the reporting player
     * @param percent buffered share of the stream, 0 to 100
     */
    void onBufferingUpdate(Object source, int percent);
}
