package com.ixtania.myplay.activity.util;

/**
 * Analytics event names sent for taps and plays; each constant's name is the name sent.
 */
public enum AnalyticsEvent {
    AlbumSongs,
    BrowseBy,
    Download,
    FavoriteButton,
    FullPlayer,
    FullPlayerLyrics,
    FullPlayerTrivia,
    InfoTab,
    LiveRadio,
    LocalSongsPlayAll,
    MusicSection,
    OfflineSongsPlayAll,
    PlaylistDetail,
    RelatedVideos,
    SimilarSongs,
    SongSelectedForPlay,
    ThreeDotsClicked,
    TileClicked,
    TopArtistRadio,
    VideoSection,
    VideoSelected,
    VideosSection3dots
}
