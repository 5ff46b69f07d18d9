package com.ixtania.myplay.activity.util;

/** Where an item's menu was opened from, as analytics reports it (the constant's name is sent). */
public enum LongPressMenu {
    LongPressMenuSong,
    LongPressMenuAlbum,
    LongPressMenuPlaylist,
    LongPressMenuVideo,
    FullPlayer
}
