package com.ixtania.myplay.activity.util;

/**
 * Analytics event categories; each constant's name is the category sent.
 */
public enum AnalyticsCategory {
    Artist,
    DynamicLyrics,
    Language,
    LinearTV,
    MoodRadio,
    MusicPage,
    Offline,
    Player,
    Playlists,
    RecentlyPlayed,
    Search,
    Streams,
    VideoPlayer,
    VideoPlayerSimilar
}
