/*
 * Lists offline songs, which are the cached tracks when caching is enabled and the downloaded
 * tracks otherwise, with search, three sort modes and a shortcut to settings. Loading runs
 * OfflineSongsLoader on a new thread: it reads and sorts the tracks off the UI thread, then posts
 * LoaderStartTask and LoaderDisplayTask back to it. The sortByLatest and sortByAlbum flags are
 * state shared by the loader, updateFilteredResults and the sort popup, and both sorting paths
 * must agree. A receiver registered in initViews and unregistered in onDestroyView reloads the
 * list when a track-cached broadcast arrives. Recommendation results come back through onSuccess.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.SettingsActivity;
import com.ixtania.myplay.activity.ui.dialog.CreatePlaylistDialog;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.OptionsPopup2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OfflineSongsFragment extends BaseDownloadFragment implements
        ResponseListener {
    /**
     * Non-null only between registration in initViews and unregistration in onDestroyView. The
     * null check stops the receiver being registered twice.
     */
    private TrackCachedReceiver cacheReceiver;
    /**
     * Assigned in initViews. The loader and updateFilteredResults read getCacheLimit() from it, so
     * it must be set before any load starts.
     */
    AppPreferences cacheManager;
    /**
     * Mode flags: latest when sortByLatest is true, album when sortByAlbum is true, and A to Z
     * when both are false. The sort popup sets at most one of them.
     */
    boolean sortByLatest = true;
    boolean sortByAlbum = false;
    /**
     * One shared instance. Each startLoading call runs this same Runnable on a fresh Thread.
     */
    Runnable loadTask = new OfflineSongsLoader(this);

    /**
     * Joins the ids of a snapshot of mediaItems with commas. For example, ids 5, 9 and 12 give
     * "5,9,12", and an empty list gives "".
     */
    final String getTrackIdsCsv() {
        List<MediaItem> items = new ArrayList<>(mediaItems);

        String csv = "";
        for (int i = 0; i < items.size(); i++) {
            long trackId = items.get(i).getId();

            // The first id goes in without a leading comma. This works because a number's string
            // form is never empty.
            if (TextUtils.isEmpty(csv)) {
                csv += trackId;
            } else {
                csv += "," + trackId;
            }
        }

        return csv;
    }

    private void startLoading() {
        // The loader switches back to the UI thread itself through runOnUiThread before touching
        // views.
        new Thread(loadTask).start();
    }

    final void sortByTitle() {
        // Sorts mediaItems in place by title, ignoring case. If a comparison throws, for example
        // on a null title, the exception is logged and the pair counts as equal.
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
     * Orders by getAlbumName(), ignoring case. Exceptions are handled as in sortByTitle.
     */
    final void sortByAlbumName() {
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
     * Reapplies the current sort mode to mediaItems; both parameters are ignored. Latest reverses
     * the list only when caching is disabled and the list size is within getCacheLimit();
     * otherwise the source order is kept. This must match the sort step in OfflineSongsLoader.
     */
    @Override
    void updateFilteredResults(ArrayList<MediaItem> mediaItems2,
                               ArrayList<MediaSetDetails> arrayList) {
        if (sortByLatest || sortByAlbum) {
            // Album is checked first, so it wins if both flags were ever set together.
            if (sortByAlbum) {
                sortByAlbumName();
            } else if (sortByLatest) {
                if (!AudioCacheUtils.isCacheEnabled(getActivity())) {
                    // For example, with a limit of 50, a list of 40 downloaded items is reversed,
                    // while a list of 60 keeps its source order.
                    if (mediaItems.size() <= cacheManager.getCacheLimit()) {
                        Collections.reverse(mediaItems);
                    }
                }
            }
        } else {
            sortByTitle();
        }
    }

    @Override
    void initViews(View rootView) {
        // Must be set before startLoading at the end of this method, because the loader reads the
        // cache limit from it.
        cacheManager = AppPreferences.getInstance(getContext());
        Log.d("545454", "onCreateView: ");
        if (cacheReceiver == null) {
            cacheReceiver = new TrackCachedReceiver();
            IntentFilter cacheFilter = new IntentFilter();
            // This is the same action string that TrackCachedReceiver checks before reloading.
            cacheFilter.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            getActivity().registerReceiver(cacheReceiver, cacheFilter);
        }
        searchBox.setHint(getActivity().getResources().getString(R.string.download_search_hint_song));
        setupSearch();

        // The create-playlist view is optional in the layout. When it is present it is shown and
        // hideCreatePlaylist is set.
        if (createPlaylistView != null) {
            hideCreatePlaylist = true;
            createPlaylistView.setVisibility(View.VISIBLE);

            createPlaylistView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Creating a playlist needs a connection. Offline, the no-network dialog is
                    // shown and no playlist dialog opens.
                    if (!AppUtils2
                            .isOnline()) {
                        AppUtils2
                                .showNoNetworkDialog(getActivity());
                        return;
                    }

                    new CreatePlaylistDialog(getActivity()).show();
                }
            });
        }
        // Loading starts last, after the search box is set up, because the loader reads its text
        // as the filter.
        startLoading();
    }

    @Override
    void onSortClicked(View v) {
        // The popup lists the two modes that are not active, followed by settings. In latest mode
        // it shows A to Z, album and settings; in album mode A to Z, latest and settings; in A to
        // Z mode latest, album and settings.
        final String[] dropdown_items = sortByLatest ? new String[]{
                getString(R.string.go_offline_option_sort_a_to_z),
                getString(R.string.go_offline_option_sort_album),
                getString(R.string.go_offline_option_settings)} : (sortByAlbum ? new String[]{
                getString(R.string.go_offline_option_sort_a_to_z),
                getString(R.string.go_offline_option_sort_latest),
                getString(R.string.go_offline_option_settings)
        } : new String[]{
                getString(R.string.go_offline_option_sort_latest),
                getString(R.string.go_offline_option_sort_album),
                getString(R.string.go_offline_option_settings)});

        try {
            OptionsPopup2 optionsPopup = new OptionsPopup2(getActivity(), dropdown_items, null, true);
            optionsPopup.setOptionSelectListener(new OptionsPopup2.OptionSelectListener() {
                @Override
                public void onOptionSelected(int selectedIndex) {
                    try {
                        // Options are matched by their text rather than by index, because their
                        // order changes with the current mode.
                        if (dropdown_items[selectedIndex].equals(getString(R.string.go_offline_option_sort_latest))) {
                            sortByAlbum = false;
                            sortByLatest = true;
                            sortOptionButton.setText(R.string.sort_by_latest);
                            // Latest order cannot be rebuilt by sorting, so mediaItems is refilled
                            // from allMediaItems in loader order before startSearch runs.
                            mediaItems.clear();
                            mediaItems.addAll(new ArrayList<>(allMediaItems));
                            startSearch();
                        } else if (dropdown_items[selectedIndex].equals(getString(R.string.go_offline_option_sort_a_to_z))) {
                            sortByLatest = false;
                            sortByAlbum = false;
                            sortOptionButton.setText(R.string.sort_by_a_z);
                            // The A to Z and album options reorder the current list in place and
                            // refresh it. With an empty list only the button label changes.
                            if (mediaItems != null && mediaItems.size() > 0) {
                                sortByTitle();
                                refreshAdapter();
                            }

                        } else if (dropdown_items[selectedIndex].equals(getString(R.string.go_offline_option_sort_album))) {
                            sortByLatest = false;
                            sortByAlbum = true;
                            sortOptionButton.setText(R.string.sort_by_album);
                            if (mediaItems != null && mediaItems.size() > 0) {
                                sortByAlbumName();
                                refreshAdapter();
                            }
                        } else if (dropdown_items[selectedIndex].equals(getString(R.string.go_offline_option_settings))) {
                            Intent intent = new Intent(getActivity(), SettingsActivity.class);
                            intent.putExtra("load_save_offline", true);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }

                @Override
                public void onItemSelected(String itemSelected) {

                }
            });
            // Any failure while building or showing the popup is logged, and no popup appears.
            optionsPopup.show(v);
        } catch (Exception e1) {
            AppLogger.logException(e1);
        }
    }

    @Override
    void initAdapter() {
        // Only syncs the sort button label with the current mode flags.
        if (sortByLatest)
            sortOptionButton.setText(R.string.sort_by_latest);
        else if (sortByAlbum)
            sortOptionButton.setText(R.string.sort_by_album);
        else
            sortOptionButton.setText(R.string.sort_by_a_z);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered from the same activity it was registered on. Nulling the
        // field lets the next initViews register it again.
        if (cacheReceiver != null) {
            getActivity().unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Reloads the whole list from storage on each matching broadcast, running a new loader thread
     * each time.
     */
    private class TrackCachedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {
                Bundle bundle = intent.getExtras();
                // Only reload when the broadcast targets the songs tab (or no tab)
                if (bundle.containsKey("current_tab")) {
                    int currentTab = bundle.getInt("current_tab");
                    if (currentTab != 0) {
                        return;
                    }
                }

                startLoading();
            }
        }

    }

    @Override
    public void onSuccess(int identifier, Map<String, Object> dataMap) {
        // Only identifier 200455 is handled. Its items go to messageAdapter when one exists, and
        // otherwise to the list adapter as suggestions; either adapter first receives the host as
        // a HomeActivity.
        if (identifier == 200455) {
            try {
                HomeListingResponse model = (HomeListingResponse) dataMap
                        .get("response");
                if (messageAdapter != null) {
                    messageAdapter
                            .setActivity((HomeActivity) getActivity());
                    messageAdapter.setItems(model.getItems());
                } else {
                    adapter.setActivity((HomeActivity) getActivity());
                    adapter.setSuggestionItems(model.getItems());
                }

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onFailure(int identifier, ApiRequest.ErrorCode errorCode,
                          String restErrorDescription) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStart(int identifier) {
    }
}
