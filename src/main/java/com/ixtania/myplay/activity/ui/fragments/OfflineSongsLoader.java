/*
 * Loads the offline song list on a background thread. It first posts LoaderStartTask to show
 * progress, then reads cached or downloaded tracks depending on whether caching is enabled,
 * filters them by the current search text and applies the fragment's sort mode. It tags every item
 * with its screen source and source name, then posts LoaderDisplayTask to build the list. Any
 * exception is logged, and LoaderDisplayTask is then not posted.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.Collections;

class OfflineSongsLoader implements Runnable {
    /**
     * The fragment's lists are written from this background thread and read afterwards on the UI
     * thread by LoaderDisplayTask.
     */
    final OfflineSongsFragment fragment;

    OfflineSongsLoader(OfflineSongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            fragment.getActivity().runOnUiThread(new LoaderStartTask(this));
            AppLogger.logMessage("Media items :::::::::::::::: 2");
            if (AudioCacheUtils.isCacheEnabled(fragment.getActivity())) {
                fragment.allMediaItems = AudioCacheManager
                        .getCachedTracks(fragment.getActivity());
            } else {
                fragment.allMediaItems = AudioCacheManager
                        .getDownloadedTracks(fragment.getActivity());
            }

            // Reapplying the current search text means a reload keeps the active search. Without a
            // search box the filter text is empty.
            String name = fragment.searchBox != null ? fragment.searchBox.getText()
                    .toString().trim() : "";
            fragment.mediaItems = fragment.filterMediaItems(
                    fragment.allMediaItems, name);

            AppLogger.logMessage("Media items :::::::::::::::: 3");

            // Mirrors the sort in OfflineSongsFragment.updateFilteredResults. If either copy
            // changes, the list order can differ depending on which path produced it.
            if (fragment.sortByLatest || fragment.sortByAlbum) {
                if (fragment.sortByAlbum) {
                    fragment.sortByAlbumName();
                } else if (fragment.sortByLatest) {
                    if (!AudioCacheUtils.isCacheEnabled(
                            fragment.getActivity())) {
                        // For example, with a limit of 50, 40 downloaded items are reversed, while
                        // 60 items keep the order returned by getDownloadedTracks.
                        if (fragment.mediaItems.size() <= fragment.cacheManager.getCacheLimit()) {
                            Collections.reverse(fragment.mediaItems);
                        }
                    }
                }
            } else {
                fragment.sortByTitle();
            }

            if (fragment.mediaItems != null && fragment.mediaItems.size() > 0) {
                // Each item is tagged here so that playback started from this list reports the
                // offline-song source.
                for (MediaItem mediaItem : fragment.mediaItems) {
                    mediaItem.screensource = ScreenSource.offlinesong
                            .toString();
                    mediaItem.setSourceName("download_songs");
                }
            }
            AppLogger.logMessage("Media items :::::::::::::::: 4");
            AppLogger.logMessage("Media items :::::::::::::::: "
                    + fragment.mediaItems.size());
            // This is reached only if every step above succeeded.
            fragment.getActivity().runOnUiThread(new LoaderDisplayTask(this));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
