/*
 * Shows a list of offline media in a RecyclerView, with search, multi-select delete, play-all and
 * highlighting of the playing row. Subclasses fill allMediaItems, allMediaSets and mediaItems and
 * create the adapter in initAdapter. Each keystroke in the search box replaces the pending
 * SearchTask and posts it 100 ms later on the handler. The task filters on a background thread,
 * copies the result into mediaItems or mediaSets, passes it to updateFilteredResults, and then
 * refreshAdapter hands mediaItems and searchQuery to the adapter. Selection callbacks swap the
 * toolbar buttons, while the player listener and two broadcast receivers redraw rows; they are
 * registered during creation and released in onDestroyView.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;
import com.ixtania.myplay.activity.ui.listing.EmptyMessageAdapter;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.HidingScrollListener;
import com.ixtania.myplay.activity.util.ScreenSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment for the downloaded songs screen, also used for local songs.
 */
abstract class BaseDownloadFragment extends Fragment implements View.OnClickListener {
    /**
     * Unfiltered sources passed to every new SearchTask. The task only reads them and writes its
     * result into mediaItems or mediaSets.
     */
    protected List<MediaItem> allMediaItems = new ArrayList();
    protected List<MediaSetDetails> allMediaSets = new ArrayList();
    /**
     * Holds at most one search; every text change and every startSearch cancels the previous task
     * and replaces it.
     */
    private SearchTask searchTask;
    protected DataManager dataManager;
    private RecyclerView recyclerView;

    private PlayerBarFragment playerBar;
    /**
     * The list that refreshAdapter hands to the adapter. SearchTask refills it in place, and
     * playAllOffline plays exactly these entries, so play-all follows the current search result.
     */
    protected List<MediaItem> mediaItems;
    protected List<MediaSetDetails> mediaSets;
    /**
     * Assigned by setMode. It selects the track source in playAllOffline, the empty-list text, the
     * delete dialog wording and whether the play-all button is shown.
     */
    private int mode;
    protected DownloadsAdapter adapter;
    private View rootView;
    /**
     * Each receiver is created and registered at most once per view: onCreateView checks for null,
     * and onDestroyView unregisters it and nulls the field so the next view registers a new one.
     */
    private PlayStateReceiver playStateReceiver;
    private ClearQueueReceiver clearQueueReceiver;
    protected EmptyMessageAdapter messageAdapter;

    /**
     * When true, the create-playlist row is hidden while any item is selected and shown again when
     * the selection count returns to 0.
     */
    protected boolean hideCreatePlaylist = false;

    private LinearLayout sortingOptionsLayout;
    protected View createPlaylistView;

    /**
     * Passed to every EmptyMessageAdapter that showEmptyMessage builds, so an upgrade tap in the
     * empty view opens the payment screen.
     */
    EmptyMessageAdapter.UpgradeListener messageListener = new EmptyMessageAdapter.UpgradeListener() {
        @Override
        public void onUpgrade() {
            openUpgradePage();
        }
    };

    /**
     * Routes the adapter's selection events to updateSelectionCount, which switches the toolbar
     * between its normal buttons and its delete buttons.
     */
    DownloadsAdapter.SelectionListener adapterListener = new DownloadsAdapter.SelectionListener() {

        @Override
        public void onSelectionCountChanged(int selectionCount) {
            updateSelectionCount(selectionCount);
        }


        @Override
        public void onSelectAll() {
            // Reports the full visible count to the onItemCountChanged hook, then resets the
            // toolbar as if nothing were selected.
            onItemCountChanged(mediaItems.size());
            updateSelectionCount(0);
        }

        @Override
        public void onSelectionModeChanged() {
            // The scroll is posted 50 ms later on the handler rather than run at once. scrollToTop
            // also gives focus to the search box.
            if (handler != null) {
                handler.postDelayed(()->scrollToTop(), 50);
            }
        }
    };

    /**
     * Sets the list's top padding to the measured height of rlDownloadMain and its bottom padding
     * to a third of the screen height. For example, a 2400 px screen gives 800 px at the bottom.
     * Measured heights are 0 until layout has run, so every caller posts this method instead of
     * calling it directly.
     */
    private void updateListPadding() {

        float fDeviceName = getResources().getDimension(R.dimen.home_tabwidget_height);
        int iStatusBarHeight = AppUtils2.getStatusBarHeight(getActivity());
        View llSortingOption = rootView.findViewById(R.id.ll_sorting_options);
        final int sortingLayoutHeight = llSortingOption.getMeasuredHeight();
        final int playerBarHeight = rootView.findViewById(R.id.rlDownloadMain).getMeasuredHeight();
        int space = AppUtils2.getScreenHeight(getActivity())/3;
        // Because clipToPadding is off, rows scroll through the padded areas. The top padding only
        // places the first row below rlDownloadMain, whose height includes the top padding set in
        // onCreateView.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), playerBarHeight,
                recyclerView.getPaddingRight(), space);

    }

    /**
     * Called last in onCreateView with the inflated root, after the adapter, toolbar buttons and
     * receivers are set up.
     */
    abstract void initViews(View view);

    private void cancelSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * The adapter removes the selected rows. Only in mode 7 does an emptied list switch to the
     * empty-message view here.
     */
    private void deleteSelectedItems() {
        if (adapter != null) {

            adapter.deleteSelected();

            // 7: local songs
            if (adapter.getDataSize() == 0) {
                if (mode == 7) {

                    showEmptyMessage(
                            R.string.main_actionbar_settings_menu_item_local_songs);
                }
            }
        }
    }

    /**
     * Builds one Track per entry of mediaItems. Mode 0 tags tracks as offline songs with a
     * download section. Mode 7 adds each file path and playback source 3. In any other mode the
     * list stays empty, nothing plays and no event is logged.
     */
    private void playAllOffline() {
        List<Track> tracks = new ArrayList<>();
        // 0: downloaded songs, 7: local songs
        if (mode == 0) {
            if (mediaItems != null && mediaItems.size() > 0) {
                for (MediaItem item : mediaItems) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getArtistName(), item.getAlbumName(),
                            item.getImageUrl(), item.getBigImageUrl(), item.getImages(),item.getAlbumId(),
                            ScreenSource.offlinesong.toString());
                    track.setSourceSection("download_songs");
                    tracks.add(track);
                }
            }
        } else if (mode == 7) {
            if (mediaItems != null && mediaItems.size() > 0) {
                for (MediaItem item : mediaItems) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getArtistName(), item.getAlbumName(),
                            item.getImageUrl(), item.getBigImageUrl(), item.getImages(),item.getAlbumId(),
                            ScreenSource.offlinemusic.toString());
                    track.setFilePath(item.getFilePath());
                    track.setPlaybackSource(3);
                    tracks.add(track);
                }
            }
        }
        if (tracks.size() > 0) {
            playerBar.playNow(tracks, null, null);
        }
        // The event is logged even when mediaItems was empty and nothing was started.
        if (mode == 7) {
            AnalyticsTracker.logEvent(AnalyticsEvent.LocalSongsPlayAll
                    .toString());
        } else if (mode == 0) {
            AnalyticsTracker.logEvent(AnalyticsEvent.OfflineSongsPlayAll
                    .toString());
        }
    }

    /**
     * Without a network it shows the no-network dialog and returns before logging. Otherwise it
     * logs TapsOnUpgrade with the source page and login state, then opens the payment activity in
     * trial mode for a result with request code 1001.
     */
    private void openUpgradePage(){
        boolean isNetworkAvailable = AppUtils2.isOnline();
        if (!isNetworkAvailable) {
            AppUtils2.showNoNetworkDialog(getActivity());
            return;
        }

        // Boxed as Boolean so toString gives "true" or "false" for the analytics map.
        Boolean loggedIn = AppPreferences.getInstance(getContext()).isLoggedIn();

        Map<String, String> dataDownload = new HashMap<>();
        dataDownload.put(AnalyticsKey.SourcePage.toString(), AnalyticsKey.OfflineMusic.toString());
        dataDownload.put(AnalyticsKey.LoggedIn.toString(), loggedIn.toString());
        AnalyticsTracker.logEvent(AnalyticsKey.TapsOnUpgrade.toString(), dataDownload);

        Intent intent = new Intent(getActivity(), IxtaniaPayActivity.class);
        intent.putExtra("Source", "Download Page");
        intent.putExtra("is_trial", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Shows the rl_progress overlay; before onCreateView has set rootView, this and hideProgress
     * do nothing.
     */
    void showProgress(){
        if(rootView != null){
            RelativeLayout rl_progress = rootView.findViewById(R.id.rl_progress);
            rl_progress.setVisibility(View.VISIBLE);
        }
    }

    void hideProgress(){
        if(rootView != null){
            RelativeLayout rl_progress = rootView.findViewById(R.id.rl_progress);
            rl_progress.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list of the sets whose title contains the query, ignoring case and keeping the
     * source order. A null search box or an empty query returns a full copy. Example: the query
     * "Rock" is lower-cased to "rock" and matches "Classic Rock Hits".
     */
    protected ArrayList filterMediaSets(List<MediaSetDetails> itemLs, String query) {

        ArrayList results = new ArrayList();

        if (searchBox == null) {
            return new ArrayList(itemLs);
        }

        if (TextUtils.isEmpty(query)) {
            results = new ArrayList(itemLs);
            return results;
        }

        query = query.toLowerCase();


        ArrayList<MediaSetDetails> nameMatchLs = new ArrayList<>();


        for (int i = 0; i < itemLs.size(); i++) {
            MediaSetDetails item = itemLs.get(i);

            String name = item.getTitle();
            String albumName = item.getTitle();

            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(query)) {
                nameMatchLs.add(item);
            }
        }


        if(!AppUtils2.isNullOrEmpty(nameMatchLs)){
            results.addAll(nameMatchLs);
        }

        return results;
    }

    /**
     * Returns matches in two groups: title matches first, then artist-only matches, each in source
     * order. Only title and artist are compared. Example: for "love", with A titled "Love Song", B
     * by artist "Lovers" and C titled "Loveless", the result is A, C, B. An item matching both
     * fields appears once, in the title group.
     */
    protected ArrayList filterMediaItems(List<MediaItem> itemLs, String query) {

        ArrayList results = new ArrayList();

        if (searchBox == null) {
            return new ArrayList(itemLs);
        }

        if (TextUtils.isEmpty(query)) {
            results = new ArrayList(itemLs);
            return results;
        }

        // The no-argument toLowerCase uses the device's default locale, and so does the
        // lower-casing of each field below.
        query = query.toLowerCase();


        ArrayList<MediaItem> nameMatchLs = new ArrayList<>();
        ArrayList<MediaItem> artistNameMatchLs = new ArrayList<>();

        for (int i = 0; i < itemLs.size(); i++) {
            MediaItem item = itemLs.get(i);

            String name = item.getTitle();
            String artist = item.getArtistName();
            String album = item.getAlbumName();
            String lang = item.getLanguage();

            if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(query)) {
                nameMatchLs.add(item);
            } else if (!TextUtils.isEmpty(artist) && artist.toLowerCase().contains(query)) {
                artistNameMatchLs.add(item);
            }
        }


        if(!AppUtils2.isNullOrEmpty(nameMatchLs)){
            results.addAll(nameMatchLs);
        }

        if(!AppUtils2.isNullOrEmpty(artistNameMatchLs)){
            results.addAll(artistNameMatchLs);
        }
        return results;
    }

    /**
     * Filters on a background thread and publishes on the UI thread. Items take precedence: if
     * itemSource has entries, setSource is not searched. A task cancelled by the next keystroke
     * gets onCancelled instead of onPostExecute, so its stale result never reaches the lists.
     */
    private class SearchTask extends AsyncTask<String, String, String> {

        private String query;
        private List<MediaItem> itemSource;
        private List<MediaSetDetails> setSource;
        /**
         * A raw list that holds either MediaItem or MediaSetDetails, depending on which branch
         * ran; the two flags tell onPostExecute which one.
         */
        private ArrayList results = new ArrayList();
        private boolean searchedItems;
        private boolean searchedSets;

        public SearchTask(String query, List<MediaItem> itemSource, List<MediaSetDetails> setSource) {
            this.query = query;
            this.itemSource = itemSource;
            this.setSource = setSource;
        }

        @Override
        protected String doInBackground(String... strings) {

            // If both sources are empty, neither flag is set and onPostExecute only calls
            // refreshAdapter.
            if(itemSource != null && itemSource.size() > 0) {
                results = filterMediaItems(itemSource, query);

                if (results == null) {
                    results = new ArrayList();
                }
                searchedItems = true;

            }else if(setSource != null && setSource.size() > 0){
                results = filterMediaSets(setSource, query);


                if (results == null) {
                    results = new ArrayList();
                }
                searchedSets = true;
            }
            // The return value is unused; the searchedItems and searchedSets flags carry the
            // outcome to onPostExecute.
            return "";
        }

        /**
         * Runs on the UI thread: replaces the contents of mediaItems or mediaSets with the
         * filtered results, so the adapter receives the filtered list.
         */
        @Override
        protected void onPostExecute(String result) {
            if (searchedItems) {
                if (mediaItems == null) {
                    mediaItems = new ArrayList<>();
                }

                // Clearing and refilling keeps the same list object, so any holder of mediaItems
                // sees the new contents.
                mediaItems.clear();
                mediaItems.addAll(results);

                updateFilteredResults((ArrayList) results, null);
            } else if (searchedSets) {
                if (mediaSets == null) {
                    mediaSets = new ArrayList<>();
                }

                mediaSets.clear();
                mediaSets.addAll(results);

                updateFilteredResults(null, (ArrayList) results);
            }
            // Runs in every case, including when neither source was searched.
            refreshAdapter();
        }
    }

    /**
     * Called with exactly one non-null argument: the filtered items or the filtered sets.
     */
    abstract void updateFilteredResults(ArrayList<MediaItem> itemls, ArrayList<MediaSetDetails> setLs);


    PlayerBarFragment getPlayerBar() {
        return playerBar;
    }

    int getMode() {
        return mode;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Registers playerListener only if the static player service already exists; onDestroyView
     * removes it again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PlayerService playerService = MusicService.playerService;

        if (playerService != null) {
            playerService.addPlayerStateListener(playerListener);
        }
    }

    PlayerService.PlayerListener playerListener = new PlayerService.PlayerListener() {

        // Finds the row of the given track and the row of the adapter's playing id, resets the
        // playing id to -1, and notifies only those two rows. Example: ids [10, 20, 30] with 20
        // playing and track 30 arriving give prevPos 1 and currentPos 2, so rows 1 and 2 are
        // redrawn.
        private void notifyAdapterForTrack(Track item) {
            AppLogger.logInfo("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");

            if (adapter == null || recyclerView == null) {
                return;
            }

            int itemCount = ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .getItemCount();

            int prevPos = -1;
            int currentPos = -1;
            List<MediaItem> ls = adapter.getItems();

            for (int position = 0; position <= itemCount; position++) {

                // The layout manager's count and the adapter list can differ; this break keeps get
                // from reading past the list.
                if (ls.size() <= position) {
                    break;
                }

                try {

                    MediaItem mediaItem = ls.get(position);
                    if (item.getId() == mediaItem.getId()) {
                        currentPos = position;
                    } else if (mediaItem.getId() == adapter.getPlayingTrackId()) {

                        // Once reset to -1, the playing id matches no later row except one with id
                        // -1, which this inner check skips, so at most one previous row is found.
                        if (adapter.getPlayingTrackId() != -1) {
                            prevPos = position;
                            adapter.setPlayingTrackId(-1);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            AppLogger.logInfo("notifyRecyclerAdapterForPosition", "notifyRecyclerAdapterForPosition Prev pos:"+prevPos+" :: Current Pos:" + currentPos);
            if(prevPos != -1){
                adapter.notifyItemChanged(prevPos);
            }
            if(currentPos != -1){
                adapter.notifyItemChanged(currentPos);
            }
        }

        @Override
        public void onPlaybackStopped() {
            AppLogger.logInfo("Notify", "Notify:::::::::: onFinishPlayingQueue");

            // Playback stopped for the whole queue, so every row is redrawn.
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAdBreak(AdItem adItem) {

        }

        @Override
        public void onTrackAdded(Track item) {
        }

        @Override
        public void onTrackCompleted(Track item) {

            // Clears the loading marker before the rows for this track are redrawn, then measures
            // the padding again.
            if(adapter != null){
                adapter.setLoadingTrackId(-1);
            }

            notifyAdapterForTrack(item);

            AppLogger.logInfo("Notify", "Notify:::::::::: onStartLoadingTrack");
            updateListPadding();
        }

        @Override
        public void onTrackChanged(Track item) {
            AppLogger.logInfo("Notify", "Notify:::::::::: onFinishPlayingTrack");
            notifyAdapterForTrack(item);
        }

        @Override
        public void onTrackProgress(Track item, int progressPercentage) {
        }

        @Override
        public void onError2(PlayerService.PlayerError event) {
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onTrackPrepared(Track item) {
            AppLogger.logInfo("Notify", "Notify:::::::::: onStartPlayingTrack");
            notifyAdapterForTrack(item);
        }

        @Override
        public void onPlaybackStarted() {

        }
    };

    /**
     * Moves rlDownloadMain back to its laid-out position. Any exception, including one thrown
     * before the view exists, is printed and ignored.
     */
    public void resetLayoutTranslation() {
        try {
            RelativeLayout rootView = (RelativeLayout) this.rootView.findViewById(R.id.rlDownloadMain);
            rootView.setTranslationY(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps to the first row without animation and then focuses the search box, if there is one.
     */
    public void scrollToTop() {
        try {
            if (recyclerView != null) {
                recyclerView.getLayoutManager().scrollToPosition(0);
            }

            if(searchBox != null){
                searchBox.requestFocus();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private int tabPosition;

    /**
     * The page of this tab in DownloadSwipeFragment's pager.
     */
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Its page was selected: the list is shown again from the current items.
     */
    public void onTabSelected() {
        refreshAdapter();
    }

    /**
     * Its page is on screen, after every tab was reset: the list padding is measured again.
     */
    public void onTabShown() {
        // Posted so that the padding is measured after the pending layout pass.
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateListPadding();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * The download screen was paused: the keyboard of the search box is closed.
     */
    public void onParentPaused() {
        if (getActivity() != null) {
            AppUtils2.hideSoftKeyboard(getActivity());
        }
    }


    abstract void initAdapter();

    /**
     * On the play-state broadcast registered in onCreateView, the whole list is redrawn.
     */
    class PlayStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logInfo("Notify", "Notify:::::::::: PlayerStateReceiver");

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered for the "TrackRemoved" action; it measures the padding again only when the
     * clearQueue extra is true.
     */
    class ClearQueueReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.logInfo("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (intent != null && intent.hasExtra("clearQueue")
                    && intent.getBooleanExtra("clearQueue", false)) {

                updateListPadding();
            }
        }
    }

    /**
     * An empty hook in the base class. It is called with 0 in onCreateView and with the visible
     * count when all items are selected.
     */
    public void onItemCountChanged(int count) {

    }

    /**
     * The toolbar buttons are bound in onCreateView. updateSelectionCount and onClick expect them
     * to be set.
     */
    TextView sortOptionButton;
    private TextView playAllButton;
    private TextView deleteButton;
    private TextView deleteCountView;
    private TextView cancelButton;
    protected EditText searchBox;
    /**
     * The trimmed search text, updated on every keystroke before the debounced task runs;
     * refreshAdapter passes it to the adapter.
     */
    public String searchQuery = "";

    /**
     * A non-zero count shows the selection toolbar. Example: count 3 shows delete with "(3)" and
     * cancel, and hides play-all and sort. A count of 0 restores the normal toolbar. onClick
     * compares the count text with "(1)" to choose the singular dialog, so the "(n)" format here
     * matters. Exceptions from unbound views are logged.
     */
    void updateSelectionCount(int count){
        try {
            if (count != 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteCountView.setText("(" + count + ")");
                deleteCountView.setVisibility(View.VISIBLE);
                playAllButton.setVisibility(View.GONE);
                sortOptionButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                sortingOptionsLayout.setVisibility(View.VISIBLE);

                // Posted so the padding is measured after the now-visible sorting layout is laid
                // out.
                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateListPadding();
                    }
                });

                if(hideCreatePlaylist){
                    createPlaylistView.setVisibility(View.GONE);
                }
            } else {
                sortingOptionsLayout.setVisibility(View.GONE);
                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateListPadding();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });

                if(hideCreatePlaylist){
                    createPlaylistView.setVisibility(View.VISIBLE);
                }

                deleteButton.setVisibility(View.GONE);
                deleteCountView.setText("");
                deleteCountView.setVisibility(View.GONE);
                // no play-all button in mode 3
                if (mode == 3) {

                    playAllButton.setVisibility(View.GONE);
                } else {
                    playAllButton.setVisibility(View.VISIBLE);
                }
                sortOptionButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    abstract void onSortClicked(View v);

    /**
     * Order of setup: inflate and bind the list, post the first padding pass, attach the scroll
     * listener, find the player bar, pad the header, bind the buttons, then run initAdapter,
     * register the receivers and finally call initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, null);
        dataManager = DataManager.getInstance(getContext());
        AppPreferences.getInstance(getContext());
        createPlaylistView = rootView.findViewById(R.id.rl_create_playlist);


        recyclerView = rootView.findViewById(R.id.go_offline_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        searchBox = rootView.findViewById(R.id.et_search);

        if(AppPreferences.getInstance(getActivity()).isDarkMode()){
            searchBox.setBackgroundResource(R.drawable.background_search_round_dark);
        }

        recyclerView.setClipToPadding(false);

        getParentFragment();
        // The 100 ms delay lets the first layout finish, so updateListPadding reads real measured
        // heights instead of 0.
        recyclerView.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    updateListPadding();
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

            }
        }, 100);


        sortingOptionsLayout = rootView.findViewById(R.id.ll_sorting_options);

        onItemCountChanged(0);

        // Scroll offsets are only logged. Hide and show events only call orientation methods on
        // the static HomeActivity instance, when it exists.
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(),
                true) {

            @Override
            public void onOffsetChanged(int offset) {
                Log.i("onMoved", "onMoved:" + offset);
            }

            @Override
            public void onHidden() {

                HomeActivity hm = HomeActivity.instance;
                if (hm != null) {
                    hm.clearOrientationFlag();
                }
            }

            @Override
            public void onShown() {
                HomeActivity hm = HomeActivity.instance;
                if (hm != null) {
                    hm.clearOrientationPending();
                }
            }
        });



        // The player bar comes from the hosting HomeActivity, or else from the static instance. If
        // neither exists it stays null.
        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity) {
                playerBar = ((HomeActivity) getActivity()).playerBarFragment;
            } else if (HomeActivity.instance != null) {
                playerBar = HomeActivity.instance.playerBarFragment;
            }
        }

        float fDeviceName = getResources().getDimension(R.dimen.home_tabwidget_height);
        int iStatusBarHeight = AppUtils2.getStatusBarHeight(getActivity());
        // getDimension returns pixels, so the sum is a pixel value truncated to int. Example: a 56
        // dp tab bar at density 3 (168 px) plus a 72 px status bar gives 240 px.
        int topMargin = (int) (fDeviceName + iStatusBarHeight);

        RelativeLayout downloadMainLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlDownloadMain);
        downloadMainLayout.setPadding(downloadMainLayout.getPaddingLeft(),topMargin, downloadMainLayout.getPaddingRight(), downloadMainLayout.getPaddingBottom());

        // Play-all starts hidden; updateSelectionCount(0) shows it again in every mode except 3.
        rootView.findViewById(R.id.txt_play_all).setVisibility(View.GONE);
        sortOptionButton = (TextView) rootView.findViewById(R.id.txt_sort_option);
        sortOptionButton.setOnClickListener(this);
        sortOptionButton.setVisibility(View.VISIBLE);
        playAllButton = (TextView) rootView.findViewById(R.id.txt_play_all);
        deleteButton = (TextView) rootView.findViewById(R.id.txt_delete);
        deleteCountView = (TextView) rootView.findViewById(R.id.txt_delete_count);
        cancelButton = (TextView) rootView.findViewById(R.id.txt_cancel);

        playAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteCountView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        initAdapter();

        // Registered on the activity, so the receiver stays active until onDestroyView unregisters
        // it. An Error here frees memory; an Exception is ignored.
        try {
            if (playStateReceiver == null) {
                playStateReceiver = new PlayStateReceiver();
                getActivity().registerReceiver(playStateReceiver,
                        new IntentFilter("com.ixtania.myplay.activity.intent.action.play_state_changed"));
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils2.freeMemory();
        }

        try {
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                getActivity().registerReceiver(clearQueueReceiver,
                        new IntentFilter("TrackRemoved"));
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils2.freeMemory();
        }

        initViews(rootView);


        return rootView;
    }

    /**
     * Unregisters both receivers and the player listener so that this destroyed view's adapter no
     * longer gets callbacks.
     */
    @Override
    public void onDestroyView() {

        try {
            if (playStateReceiver != null) {
                getActivity().unregisterReceiver(playStateReceiver);
                playStateReceiver = null;
            }
        } catch (Exception e) {
            // just ignore
        }

        try {
            if (clearQueueReceiver != null) {
                getActivity().unregisterReceiver(clearQueueReceiver);
                clearQueueReceiver = null;
            }
            // Kept after the receiver unregistering, so a null MusicService.playerService throws only
            // after the receivers are released. The catch below then swallows the exception.
            MusicService.playerService.removePlayerStateListener(playerListener);
        } catch (Exception e) {
            // just ignore
        }

        super.onDestroyView();
    }

    /**
     * Taps on the delete count view, which also has this listener, reach default and are ignored.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {



            case R.id.txt_play_all:
                playAllOffline();
                break;
            case R.id.txt_sort_option:
                onSortClicked(v);
                break;
            case R.id.txt_delete:
                try {
                    // A dialog cannot be shown on a finishing activity, so the delete prompt is
                    // skipped then.
                    if (!getActivity().isFinishing()) {
                        final CustomAlertDialog dialog = new CustomAlertDialog(
                                getActivity());

                        if (mode == 7) {
                            // Depends on the "(n)" text written by updateSelectionCount; any count
                            // other than 1 gets the plural message.
                            if (deleteCountView.getText().toString().equals("(1)")) {
                                dialog.setMessage(AppUtils2.translateText(getActivity(), getResources()
                                        .getString(R.string.delete_local_song_single)));
                            } else {
                                dialog.setMessage(AppUtils2.translateText(getActivity(), getResources()
                                        .getString(R.string.delete_local_song_multiple)));
                            }

                        } else {
                            dialog.setMessage(AppUtils2.translateText(getActivity(), getResources()
                                    .getString(R.string.delete_selected_items)));
                        }

                        String yesMessage = getResources()
                                .getString(R.string.exit_dialog_text_yes);
                        dialog.setPositiveButton(AppUtils2.translateText(getActivity(), yesMessage),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteSelectedItems();
                                    }

                                });

                        String noMessage = getResources().getString(R.string.exit_dialog_text_no);
                        dialog.setNegativeButton(AppUtils2.translateText(getActivity(), noMessage),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cancelSelection();
                                    }
                                });

                        // Dismissing the dialog clears the selection just as "No" does; only "Yes"
                        // deletes.
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                cancelSelection();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                break;
            case R.id.txt_cancel:
                cancelSelection();
                break;

            default:
                break;
        }
    }


    /**
     * Modes 0 and 3 have their own empty texts. Every other mode formats the no-result text with
     * the given label, for example the local-songs label from deleteSelectedItems. The list's
     * adapter is replaced on the UI thread, so this may be called from any thread. Exceptions are
     * printed.
     */
    void showEmptyMessage(int typeStringID) {
        try {

            String message = null;

            if(mode == 0) {
                message = getActivity().getResources().getString(R.string.download_no_content_song);
            } else if (mode == 3) {
                message = getActivity().getResources().getString(R.string.download_no_content_video);
            }

            if(TextUtils.isEmpty(message)) {
                message = getActivity().getResources().getString(R.string.txt_no_search_result_alert_msg,
                        getActivity().getResources().getString(typeStringID));
            }

            final String finalMessage = message;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter = new EmptyMessageAdapter(getActivity(), finalMessage, messageListener);
                        messageAdapter.setMode(mode);
                        getRecyclerView().setAdapter(messageAdapter);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a search box. The search key only hides the keyboard; searching itself
     * is driven by the text watcher below.
     */
    public void setupSearch(){
        if(searchBox == null){
            return;
        }
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (getActivity() != null) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // search action
                        AppUtils2.hideSoftKeyboard(getActivity());
                        return true;
                    }
                }

                return false;
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Debounce example: typing "a" then "b" within 100 ms cancels the unstarted "a"
                // task, removes its pending runnable and posts a new one, so only "ab" is
                // searched.
                if (searchTask != null) {

                    if (!searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }

                    searchTask = null;
                }

                String query = searchBox.getText().toString().trim();

                searchQuery  = searchBox.getText().toString().trim();
                searchTask = new SearchTask(query, allMediaItems, allMediaSets);

                // searchRunnable reads the searchTask field when it runs, so it always starts the
                // newest task.
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, 100);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        searchBox.addTextChangedListener(textWatcher);

    }

    void onSearchCleared(){

    }


    /**
     * Starts a search at once without the debounce. Unlike setupSearch it does not check
     * searchBox, so it needs the view from onCreateView.
     */
    public void startSearch() {

        if (searchTask != null) {

            if (!searchTask.isCancelled()) {
                searchTask.cancel(true);
            }

            searchTask = null;
        }

        String query = searchBox.getText().toString().trim();

        searchTask = new SearchTask(query, allMediaItems, allMediaSets);

        // The thread-pool executor lets tasks run in parallel instead of one after another on the
        // default serial executor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            searchTask.execute();
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment, and used to delay
     * searches and scrolls.
     */
    private Handler handler = new Handler();

    /**
     * Runs the current searchTask. An AsyncTask can execute only once, and exceptions such as
     * running an already started task are logged.
     */
    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    searchTask.execute();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

    /**
     * Does nothing until initAdapter has set the adapter. mediaSets is not passed here; subclasses
     * receive filtered sets through updateFilteredResults.
     */
    public void refreshAdapter() {
        if (adapter != null){
            AppLogger.logInfo("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter");
            adapter.setSearchQuery(searchQuery);
            adapter.setItems(mediaItems);

        }
    }

}
