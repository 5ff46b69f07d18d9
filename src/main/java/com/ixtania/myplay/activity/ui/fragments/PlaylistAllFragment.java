/*
 * Builds the All tab's rows by extending the By me list. The user's created playlists come first
 * from the parent's loader, then each playlist saved offline is appended as a
 * USER_OFFLINE_PLAYLIST row.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

import java.util.List;

/**
 * The "All" tab of the playlists hub: the user's own playlists followed by the playlists saved
 * offline.
 */
public class PlaylistAllFragment extends PlaylistByMeFragment {

    @Override
    protected String getSourceSection() {
        return "my_playlist_all";
    }

    @Override
    protected List<MediaItem> loadItems(Context context) {
        List<MediaItem> items = super.loadItems(context);
        // These rows are not put in playlistsById, so the parent's track lookup falls back to the
        // tracks saved with them.
        for (MediaSetDetails details : AudioCacheManager.getCachedPlaylists(context)) {
            MediaItem item = new MediaItem(details);
            item.setPlaylistType(MediaItem.USER_OFFLINE_PLAYLIST);
            item.setMediaType(MediaType.PLAYLIST);
            item.setSourceSection(getSourceSection());
            items.add(item);
        }
        return items;
    }
}
