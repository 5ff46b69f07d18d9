/*
 * Lists the media cached on the device, filtered by the search box text and ordered by the chosen
 * sort mode, in a DownloadsAdapter. Loading runs loadMediaRunnable on BackgroundExecutor, which
 * reads the cache off the UI thread and then switches to the UI thread to bind the list. The
 * inherited fields allMediaItems, mediaItems, searchBox and adapter are shared by the loader, the
 * sort menu and refreshAdapter. A receiver registered in initViews and removed in onDestroyView
 * reloads the list whenever the cached action is broadcast. Suggestion results handled in
 * onSuccess go to messageAdapter when it exists, otherwise to adapter.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup2;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Shows the list of downloaded (offline) videos.
 */
public class DownloadMusicFragment extends BaseDownloadFragment implements ResponseListener {


    /**
     * Created and registered only while null, and set back to null after unregistering, so it is
     * registered at most once per view.
     */
    private VideoCachedReceiver videoCachedReceiver;
    /**
     * The two flags make three modes: latest is (true, false), album is (false, true), and A to Z
     * is (false, false).
     */
    private boolean sortByLatest     = true;
    private boolean sortByAlbumEnabled     = false;


   /**
    * Any exception in the body is caught and logged, including one from getActivity() after the
    * fragment has been detached.
    */
   Runnable loadMediaRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        showProgress();
                    }
                });
                // allMediaItems keeps the cache order, which is what the latest mode shows;
                // mediaItems gets the filtered and possibly sorted copy.
                allMediaItems = AudioCacheManager.getCachedVideoItems(getActivity());
                // An empty query is passed when there is no search box.
                String filterQuery = "";
                if (searchBox != null) {
                    filterQuery = searchBox.getText().toString().trim();
                }
                mediaItems = filterMediaItems(allMediaItems, filterQuery);
                // Latest mode keeps the filtered cache order, album mode sorts by album name, and
                // only when both flags are false are items sorted by title.
                if (sortByLatest || sortByAlbumEnabled) {
                    if (sortByAlbumEnabled) {
                        sortItemsByAlbum();
                    }
                } else {
                    sortItemsByTitle();
                }
                if (mediaItems != null && mediaItems.size() > 0) {
                    // Each shown item is tagged with the offline video screen source before it
                    // reaches the adapter.
                    for (MediaItem item : mediaItems) {
                        item.screensource = ScreenSource.offlinevideo.toString();
                    }
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppLogger.logMessage("Media items :::::::::::::::: " + mediaItems.size());
                        if (mediaItems.size() == 0) {
                            onItemCountChanged(0);
                            showEmptyMessage(R.string.search_results_layout_bottom_text_for_video);
                        } else {
                            // The first fully visible position is read before the adapter is
                            // replaced, so the list can scroll back to it; a value of 0 or below,
                            // including a failed lookup, leaves the list at the top.
                            int currentScrollPosition = 0;
                            try {
                                currentScrollPosition = ((LinearLayoutManager) getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                                AppLogger.logMessage("Media items :::::::::::::::: 50 " + currentScrollPosition);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                            onItemCountChanged(mediaItems.size());
                            // A new adapter is built on every load, so the selection count is
                            // reset to 0 to match it.
                            adapter = new DownloadsAdapter(getActivity(), mediaItems, getPlayerBar(), 3);
                            adapter.setMode(3);
                            adapter.setAdapterListener(adapterListener);
                            getRecyclerView().setAdapter(adapter);
                            updateSelectionCount(0);
                            if (currentScrollPosition > 0) {
                                try {
                                    getRecyclerView().getLayoutManager().scrollToPosition(currentScrollPosition);
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        }
                        // When video is enabled, every load also asks for video media, and the
                        // reply arrives through this fragment's onSuccess.
                        if (AppUtils2.isVideoEnabled()) {
                            dataManager.fetchMediaByType(DownloadMusicFragment.this, MediaType.VIDEO, null);
                        }
                        hideProgress();
                    }
                });
            } catch (Exception e) {

                AppLogger.logException(e);
            }
        }
    };

    private void loadMediaAsync() {
        BackgroundExecutor.execute(loadMediaRunnable);
    }

    /**
     * Sorts mediaItems in place, comparing titles without regard to case; if a comparison throws,
     * for example on a null title, it is logged and the pair counts as equal.
     */
    private void sortItemsByTitle() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {
                try {
                    return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return 0;
            }
        });
    }

    /**
     * Same in-place sort as sortItemsByTitle, but on album name, and a failed comparison also
     * counts as equal.
     */
    private void sortItemsByAlbum() {
        Collections.sort(mediaItems, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem lhs, MediaItem rhs) {

                try {
                    return lhs.getAlbumName().compareToIgnoreCase(rhs.getAlbumName());
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                return 0;
            }
        });
    }

    /**
     * The passed lists are ignored; mediaItems is sorted again by the current mode, and latest
     * mode leaves the order unchanged.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> filteredMediaItems, ArrayList<MediaSetDetails> filteredMediaSetDetails) {
        if (sortByLatest || sortByAlbumEnabled) {
            if (sortByAlbumEnabled) {
                sortItemsByAlbum();
            }
        } else {
            sortItemsByTitle();
        }
    }

    @Override
    void initViews(View view) {
        if (videoCachedReceiver == null) {
            videoCachedReceiver = new VideoCachedReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // This action string must match the one checked in VideoCachedReceiver.onReceive, or
            // cached videos won't trigger a reload.
            intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
            getActivity().registerReceiver(videoCachedReceiver, intentFilter);
        }
        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_video));
        setupSearch();
        // The first load is started here; the create-playlist view is then hidden, if present,
        // because this screen does not use it.
        loadMediaAsync();
        if (createPlaylistView != null) {
            createPlaylistView.setVisibility(View.GONE);
        }
    }

    /**
     * The menu offers the two sort modes other than the current one, then settings. Because
     * positions shift with the mode, a choice is matched by its text: in A to Z mode the options
     * are latest, album and settings, so position 0 means latest.
     */
    @Override
    void onSortClicked(View v) {
        String[] options = null;
        if (sortByLatest) {
            options = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings)};
        }
        else if (sortByAlbumEnabled) {
            options = new String[]{getString(R.string.go_offline_option_sort_a_to_z), getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_settings)};

        } else {
            options = new String[]{getString(R.string.go_offline_option_sort_latest), getString(R.string.go_offline_option_sort_album), getString(R.string.go_offline_option_settings)};
        }
        try {
            final String[] finalOptions = options;
            OptionsPopup2 popup = new OptionsPopup2(getActivity(), options, null, true);
            popup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {

                @Override
                public void onOptionSelected(int position) {
                    if (finalOptions[position].equals(getString(R.string.go_offline_option_sort_latest))) {
                        sortByAlbumEnabled = false;
                        sortByLatest = true;
                        sortOptionButton.setText(R.string.sort_by_latest);
                        // Latest means the cache order, so the list is rebuilt from the filtered
                        // allMediaItems instead of being sorted.
                        String filterQuery = "";
                        if (searchBox != null) {
                            filterQuery = searchBox.getText().toString().trim();
                        }
                        // The filtered items are copied into a new list, and mediaItems is
                        // refilled in place rather than replaced.
                        List<MediaItem> filteredItems = new ArrayList<>(filterMediaItems(allMediaItems, filterQuery));
                        mediaItems.clear();
                        mediaItems.addAll(filteredItems);
                        refreshAdapter();
                    }else if (finalOptions[position].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                        sortByLatest = false;
                        sortByAlbumEnabled = false;
                        sortOptionButton.setText(R.string.sort_by_a_z);
                        // The mode and the button label change even when the list is empty; only
                        // the sort and refresh are skipped.
                        if (mediaItems != null && mediaItems.size() > 0) {
                            sortItemsByTitle();
                            refreshAdapter();
                        }
                    } else if (finalOptions[position].equals(getString(R.string.go_offline_option_sort_album))) {
                        sortByLatest = false;
                        sortByAlbumEnabled = true;
                        sortOptionButton.setText(R.string.sort_by_album);
                        if (mediaItems != null && mediaItems.size() > 0) {
                            sortItemsByAlbum();
                            refreshAdapter();
                        }
                    }else if (finalOptions[position].equals(getString(R.string.go_offline_option_settings))) {
                        // Settings opens with the load_save_offline extra set to true.
                        Intent intent = new Intent(getActivity(), SettingsActivity.class);
                        intent.putExtra("load_save_offline", true);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemSelected(String itemTitle) {

                }
            });
            popup.show(v);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only the sort button label is set here, matching the current mode; the adapter itself is
     * created by the loader.
     */
    @Override
    void initAdapter() {

        if (sortByLatest) {
            sortOptionButton.setText(R.string.sort_by_latest);
        }
        else if (sortByAlbumEnabled) {
            sortOptionButton.setText(R.string.sort_by_album);
        }else {
            sortOptionButton.setText(R.string.sort_by_a_z);

        }


    }

    /**
     * With an adapter, it is given the current search query and mediaItems as they stand; without
     * one, a full async load runs, which builds the adapter.
     */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            AppLogger.logInfo("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter");
            adapter.setSearchQuery(searchQuery);
            adapter.setItems(mediaItems);
        } else {
            loadMediaAsync();
        }
    }


    @Override
    public void onDestroyView() {

        // Unregistered before super.onDestroyView, and cleared so a later call does not unregister
        // it a second time.
        if (videoCachedReceiver != null) {
            getActivity().unregisterReceiver(videoCachedReceiver);
            videoCachedReceiver = null;
        }
        super.onDestroyView();
    }
    @Override
    public void onFailure(int arg0, ApiRequest.ErrorCode errorCode, String errorMessage) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStart(int arg0) {

    }

    @Override
    public void onSuccess(int requestType, Map<String, Object> response) {
        // Only request type 200457 is handled; a failed cast or a missing response is caught and
        // logged.
        if (requestType == 200457) {
            try {
                HomeListingResponse suggestionsResponse = (HomeListingResponse) response.get("response");
                if (messageAdapter != null) {
                    messageAdapter.setActivity((HomeActivity) getActivity());
                    messageAdapter.setItems(suggestionsResponse.getItems());
                } else {
                    adapter.setActivity((HomeActivity) getActivity());
                    adapter.setSuggestionItems(suggestionsResponse.getItems());
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }


    /**
     * Reloads the list when a video has finished caching.
     */
    private class VideoCachedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            // Any other action is ignored; a matching one reloads the whole list from the cache.
            if (intentAction.equals("com.ixtania.myplay.activity.intent.action.video_track_cached")) {
                loadMediaAsync();
            }
        }
    }

}
