package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * Receives the option picked from a media item's options menu. position is the row of the item
 * in the list the menu was opened from.
 */
public interface MediaItemOptionListener {

    void onMediaItemOptionPlayNowSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionSaveOfflineSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShareSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShowDetailsSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionViewAlubmSelected(MediaItem mediaItem, int position);

    void onMediaItemOptionShowVideoSelected(MediaItem mediaItem, int position);
}
