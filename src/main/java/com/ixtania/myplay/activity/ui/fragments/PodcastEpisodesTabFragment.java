/*
 * Fills the downloads screen's episodes tab from the tracks saved offline, keeping only podcast
 * episodes. initViews registers a receiver for the track-cached broadcast and starts loadEpisodes.
 * loadEpisodes reads the cache on a background thread and builds a fresh adapter on the main
 * thread, and a later broadcast repeats the read. allMediaItems holds every episode in cache order
 * and mediaItems the filtered list shown, which the sort popup either sorts by title in place or
 * rebuilds from allMediaItems. refreshAdapter updates the existing adapter, or reloads from the
 * cache when none was built.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Episodes tab of the downloads screen: the saved tracks that are podcast episodes, sorted by
 * latest (the cache order) or A to Z, with the search, multi-delete and play-all of
 * BaseDownloadFragment.
 */
public class PodcastEpisodesTabFragment extends BaseDownloadFragment {

    private EpisodeCachedReceiver episodeCachedReceiver;
    /**
     * True keeps cache order (latest); false sorts the shown episodes by title. The choice is kept
     * when the list is reloaded.
     */
    private boolean sortByLatest = true;

    Runnable loadEpisodesRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                List<MediaItem> episodes = new ArrayList<>();
                for (MediaItem item : AudioCacheManager.getCachedTracks(getActivity())) {
                    if (item.getMediaType() == MediaType.PODCAST) {
                        // Each episode is marked as coming from the offline songs screen before it
                        // is listed.
                        item.screensource = ScreenSource.offlinesong.toString();
                        episodes.add(item);
                    }
                }
                allMediaItems = episodes;
                String query = searchBox != null ? searchBox.getText().toString().trim() : "";
                // The search text already typed is applied to the new list, so a reload keeps the
                // current filter.
                mediaItems = filterMediaItems(allMediaItems, query);
                if (!sortByLatest) {
                    sortEpisodesByTitle();
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result shows the episodes empty message; otherwise a new
                        // adapter replaces any earlier one and the selection count starts at zero.
                        if (mediaItems.size() == 0) {
                            onItemCountChanged(0);
                            showEmptyMessage(R.string.favorite_title_podcast_epiosde);
                        } else {
                            onItemCountChanged(mediaItems.size());
                            adapter = new DownloadsAdapter(getActivity(), mediaItems, getPlayerBar(), 0);
                            adapter.setAdapterListener(adapterListener);
                            getRecyclerView().setAdapter(adapter);
                            updateSelectionCount(0);
                        }
                        hideProgress();
                    }
                });
            } catch (Exception e) {
                // Any exception in this runnable is logged, and the list is left as it was.
                AppLogger.logException(e);
            }
        }
    };

    private void loadEpisodes() {
        showProgress();
        BackgroundExecutor.execute(loadEpisodesRunnable);
    }

    private void sortEpisodesByTitle() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                try {
                    // Titles compare ignoring case; if the comparison throws, for example on a
                    // null title, the pair counts as equal.
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return 0;
            }
        });
    }

    @Override
    void initViews(View view) {
        setMode(0);
        // Registered once per view and unregistered in onDestroyView, so each cached-track
        // broadcast triggers one reload.
        if (episodeCachedReceiver == null) {
            episodeCachedReceiver = new EpisodeCachedReceiver();
            getActivity().registerReceiver(episodeCachedReceiver,
                    new IntentFilter("com.ixtania.myplay.activity.intent.action.track_cached"));
        }
        searchBox.setHint(getString(R.string.download_search_hint_Podcast));
        setupSearch();
        if (createPlaylistView != null) {
            createPlaylistView.setVisibility(View.GONE);
        }
        loadEpisodes();
    }

    @Override
    void initAdapter() {
        sortOptionButton.setText(sortByLatest ? R.string.sort_by_latest : R.string.sort_by_a_z);
    }

    /**
     * Keeps the chosen order on the filtered list.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> filteredItems, ArrayList<MediaSetDetails> filteredSets) {
        // Sorts mediaItems, not the lists passed in, and only when A to Z is chosen.
        if (!sortByLatest) {
            sortEpisodesByTitle();
        }
    }

    @Override
    void onSortClicked(View v) {
        // The popup offers the order not in use plus settings, so it always has two options: while
        // sorted by latest, it offers A to Z.
        final String[] options = sortByLatest
                ? new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_settings)}
                : new String[]{getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_settings)};
        try {
            OptionsPopup2 popup = new OptionsPopup2(getActivity(), options, null, true);
            popup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onOptionSelected(int position) {
                    if (options[position].equals(getString(R.string.go_offline_option_sort_latest))) {
                        sortByLatest = true;
                        // Going back to latest rebuilds the shown list in place from
                        // allMediaItems, the cache order, filtered by the current search.
                        mediaItems.clear();
                        mediaItems.addAll(filterMediaItems(allMediaItems, searchQuery));
                    } else if (options[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                        sortByLatest = false;
                        sortEpisodesByTitle();
                    } else {
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                        // Opening settings leaves the order and list untouched, so the adapter
                        // refresh below is skipped.
                        return;
                    }
                    // The sort button label is updated first, then the adapter gets the reordered
                    // list.
                    initAdapter();
                    refreshAdapter();
                }

                @Override
                public void onItemSelected(String item) {
                }
            });
            popup.show(v);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.setSearchQuery(searchQuery);
            adapter.setItems(mediaItems);
        } else if (getActivity() != null) {
            loadEpisodes();
        }
    }

    @Override
    public void onDestroyView() {
        if (episodeCachedReceiver != null) {
            // Unregistered here so the activity holds no receiver for a destroyed view; initViews
            // registers a new one next time.
            getActivity().unregisterReceiver(episodeCachedReceiver);
            episodeCachedReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * A newly saved track may be an episode, so the list is read again.
     */
    private class EpisodeCachedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEpisodes();
        }
    }
}
