package com.ixtania.myplay.activity.util;

/**
 * Source names passed with tracks played from a screen and sent as analytics values.
 */
public enum SourceName {
    FullPlayer,
    FullPlayerSimilarSongs,
    MiniPlayer,
    MusicNew,
    MyFavorite,
    OfflineMusic,
    SearchResults,
    Video,
    VideoRelatedAudio
}
