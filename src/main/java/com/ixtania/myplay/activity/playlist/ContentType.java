package com.ixtania.myplay.activity.playlist;

/**
 * The kind of content a ContentTracker event is about; the constant's name is the value sent.
 */
public enum ContentType {
    track,
    album,
    playlist,
    artist,
    podcast,
    video
}
