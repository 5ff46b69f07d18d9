/*
 * Runs on the UI thread once OfflineSongsLoader has filled the fragment's mediaItems. It shows the
 * empty-state text, or it builds a new DownloadsAdapter and tries to keep the scroll position.
 * When the device is online it then requests recommendations for the loaded track ids, and it
 * always hides the progress indicator that LoaderStartTask showed.
 */
package com.ixtania.myplay.activity.ui.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;

class LoaderDisplayTask implements Runnable {
    final OfflineSongsLoader loader;

    LoaderDisplayTask(OfflineSongsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // An empty list reports a count of zero and shows the empty-state text instead of an
        // adapter. Recommendations are still requested below.
        if (loader.fragment.mediaItems.size() == 0) {
            loader.fragment.onItemCountChanged(0);
            loader.fragment
                    .showEmptyMessage(R.string.search_results_layout_bottom_text_for_track);
        } else {
            int pos = 0;
            try {
                // Captures the first fully visible row before the adapter is replaced. A null or
                // non-linear layout manager is logged and leaves pos at 0.
                pos = ((LinearLayoutManager) loader.fragment.getRecyclerView()
                        .getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
                AppLogger.logMessage("Media items :::::::::::::::: 50 "
                        + pos);
            } catch (Exception e) {
                AppLogger.logException(e);
            }

            loader.fragment.onItemCountChanged(loader.fragment.mediaItems
                    .size());

            // A new adapter is built on every load rather than updating the existing one, so the
            // listener and mode are set again each time.
            loader.fragment.adapter = new DownloadsAdapter(
                    loader.fragment.getActivity(),
                    loader.fragment.mediaItems,
                    loader.fragment.getPlayerBar(), 0);

            loader.fragment.adapter
                    .setMode(0);

            loader.fragment.adapter
                    .setAdapterListener(loader.fragment.adapterListener);
            loader.fragment.getRecyclerView().setAdapter(
                    loader.fragment.adapter);

            loader.fragment.setMode(0);

            // Restore the previous scroll position after replacing the adapter
            if (pos > 0) {
                // The guard skips 0, which needs no scroll, and also -1, which
                // findFirstCompletelyVisibleItemPosition returns when no row is fully visible.
                try {
                    loader.fragment.getRecyclerView().getLayoutManager()
                            .scrollToPosition(pos);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            AppLogger.logMessage("Media items :::::::::::::::: 51");
        }

        if (AppUtils2.isOnline()) {
            // The ids are the comma-separated ids of the current mediaItems, or an empty string
            // when there are none. The fragment is passed as the response listener.
            String trackIds = loader.fragment.getTrackIdsCsv();
            loader.fragment.dataManager
                    .fetchRecommendations(loader.fragment, 1, 30, trackIds);
        }

        loader.fragment.hideProgress();
    }
}
