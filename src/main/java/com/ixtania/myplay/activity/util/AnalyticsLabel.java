/*
 * Lists the labels that analytics events carry, such as tabs, long-press menu options, audio
 * quality levels and play modes; the enum has no fields or methods, so each constant is only its
 * name.
 */
package com.ixtania.myplay.activity.util;

/**
 * Analytics event labels; each constant's name is the label sent.
 */
public enum AnalyticsLabel {
    AddtoPlaylist,
    Addtoqueue,
    Album,
    AlbumTab,
    AudioSettings,
    Auto,
    Comments,
    Download,
    EqualizerSettings,
    Free,
    GymMode,
    High,
    Local,
    Low,
    Medium,
    Offline,
    Online,
    PlayNext,
    Playlist,
    PlaylistTab,
    PodcastAlbumATab,
    PodcastEpisodeTab,
    Pro,
    Radio,
    Share,
    Similar,
    SleepMode,
    Song,
    SongsTab,
    Trivia,
    Video,
    VideoTab,
    ViewAlbum,
    ViewDetails
}
