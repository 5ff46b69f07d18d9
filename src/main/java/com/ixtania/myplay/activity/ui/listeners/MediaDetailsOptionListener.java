package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;

/**
 * Receives what the user picked for one of his own playlists (a tap on it, or an option of its
 * menu), and changes made to a media item from a details screen.
 */
public interface MediaDetailsOptionListener {

    /**
     * Opens the details of the playlist. position is its row in the list it was picked from.
     */
    void onShowDetailsSelected(UserPlaylist playlist, int position);

    /**
     * Saves the playlist for offline listening. A listener that saves no playlists ignores it.
     */
    default void onSaveOfflineSelected(UserPlaylist playlist, int position) {
    }

    /**
     * The item was changed on a details screen; isAddToQueue tells whether it was added to the
     * play queue.
     */
    void onMediaItemUpdated(MediaItem item, boolean isAddToQueue);
}
