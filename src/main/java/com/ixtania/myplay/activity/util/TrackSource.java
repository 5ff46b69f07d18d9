package com.ixtania.myplay.activity.util;

/**
 * Display names of a track's play source, as reported by AppboyEvents.getTrackSourceName.
 */
public enum TrackSource {
    Auto,
    Favorite_Albums,
    Favorite_Artists,
    Favorite_Playlists,
    Favorite_Songs,
    Search_Albums,
    Search_Playlists,
    Search_Songs,
    Similar_Tab
}
