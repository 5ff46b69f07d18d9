package com.ixtania.myplay.activity.util;

/**
 * How a play was started, sent as the analytics "Source" value.
 */
public enum PlaySource {
    TapOnAddToQueueInContextualMenu,
    TapOnPlayAlbumPlaylistDetail,
    TapOnPlaySearchResult,
    TapOnPlaySongDetail
}
