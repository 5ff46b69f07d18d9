/*
 * Base screen for the on-device music lists: it inflates the downloads layout, builds the toolbar,
 * and wires the list, search box, sort, play-all, delete and cancel controls, while subclasses
 * supply the adapter, extra view binding and the sort menu. onCreateView must run first, because
 * it sets rootView, recyclerView, playerBar and the action views that every other method reads.
 * Typing cancels any earlier SearchTask and posts a debounced run that filters allMediaItems off
 * the main thread, refills mediaItems in place and hands it to the adapter through onDataChanged.
 * Adapter selection callbacks swap the action bar between play-all/sort and delete/cancel, then
 * re-measure the header to fix the list's top padding. Two broadcast receivers and a player
 * listener keep playing rows fresh; they are registered in onCreateView and onActivityCreated and
 * removed in onDestroyView.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.IxtaniaPayActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.listing.DownloadsAdapter;
import com.ixtania.myplay.activity.ui.listing.EmptyMessageAdapter;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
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
 * The int listType picks behaviour: 0 plays downloaded songs, 7 plays local files and asks before
 * deleting, and 3 keeps play-all hidden when nothing is selected.
 */
abstract class OfflineMusicBaseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound to et_search in onCreateView; while it is null, filterItems returns an unfiltered copy
     * of its input.
     */
    protected EditText searchEditText;
    TextView sortOption;
    /**
     * Resolved once in onCreateView, either from the hosting HomeActivity or from
     * HomeActivity.instance; playAllOffline calls it without a null check.
     */
    private PlayerBarFragment playerBar;
    private RecyclerView recyclerView;
    /**
     * Created when the fragment is constructed; it only debounces searchRunnable.
     */
    private Handler handler = new Handler();
    private LinearLayout sortingOptionsLayout;
    /**
     * Cast to DownloadSwipeFragment wherever it is used, so the parent is expected to be that
     * type.
     */
    private Fragment parentFragment;
    private TextView playAllView, deleteView, deleteCountView, cancelView;
    private View rootView;
    /**
     * Trimmed text of the search box, pushed to the adapter together with the items in
     * onDataChanged.
     */
    public String searchQuery = "";
    private ClearQueueReceiver clearQueueReceiver;
    public Toolbar toolbar;

    /**
     * Sets the list's top padding to the measured height of the header that overlays it
     * (clipToPadding is off), so the first row starts below the header. A header not yet laid out
     * measures 0, which is why callers run this from post or postDelayed. The bottom padding is
     * forced to 0.
     */
    private void applyTopPadding() {
        final View downloadMainRl = rootView.findViewById(R.id.rlDownloadMain);
        int padding = downloadMainRl.getMeasuredHeight();
        AppLogger.logMessage("On Device padding top :::::::::: " + padding);
        int prevPadding = recyclerView.getPaddingTop();
        recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), 0);
        // When the height changed, the list scrolls by the difference and the header is put back
        // in place; for example, padding going from 120 to 180 gives scrollBy(0, -60).
        if (prevPadding != padding) {
            recyclerView.scrollBy(0, prevPadding - padding);
            resetDownloadTranslation();
        }
    }

    /**
     * Set through setListType and compared against the parent's current tab in showEmptyMessage.
     */
    private int listType;
    /**
     * The list shown by the adapter. SearchTask clears and refills this same object, and
     * notifyRecyclerAdapterForPosition treats its indexes as adapter positions.
     */
    protected List<MediaItem> mediaItems;
    private SearchTask searchTask;
    /**
     * Unfiltered source for every search; onSelectAll reports its size rather than the filtered
     * count.
     */
    protected List<MediaItem> allMediaItems = new ArrayList<>();
    protected DownloadsAdapter adapter;

    /**
     * Clears any vertical translation on the header so it rests at its laid-out position; a
     * missing view or a failed cast is caught and printed.
     */
    public void resetDownloadTranslation() {
        try {
            final View downloadMainRl = rootView.findViewById(R.id.rlDownloadMain);
            RelativeLayout searchLayout = (RelativeLayout) downloadMainRl;
            searchLayout.setTranslationY(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PlayerStateReceiver playerStateReceiver;

    /**
     * Registered for the play_state_changed action; it rebinds every row, unlike the player
     * listener, which refreshes only the affected rows.
     */
    class PlayerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            AppLogger.logDebug("Notify", "Notify:::::::::: PlayerStateReceiver");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Registered for the "TrackRemoved" action; it re-measures the header only when the intent
     * carries clearQueue set to true.
     */
    class ClearQueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            AppLogger.logDebug("Notify", "Notify:::::::::: PlayerClearQueuReceiver");
            if (arg1 != null) {
                if (arg1.hasExtra("clearQueue")) {
                    if (arg1.getBooleanExtra("clearQueue", false)) {
                        applyTopPadding();
                    }
                }
            }
        }
    }

    public void setListType(int type) {
        this.listType = type;
    }

    abstract void setupAdapter();

    abstract void bindViews(View view);

    abstract void showSortOptions(View view);

    /**
     * Builds the message by inserting the resId string into the no-results template, then swaps
     * the list to an EmptyMessageAdapter on the UI thread. The adapter field keeps the
     * DownloadsAdapter. onListEmpty fires only when this list is the parent's current tab. Any
     * exception in these steps is caught and printed.
     */
    void showEmptyMessage(int resId) {
        try {
            final String emptyMessage = getActivity().getResources().getString(R.string.txt_no_search_result_alert_msg, getActivity().getResources().getString(resId));
            if ((getActivity()) != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EmptyMessageAdapter adapter = new EmptyMessageAdapter(getActivity(), emptyMessage, upgradeListener);
                        getRecyclerView().setAdapter(adapter);
                    }
                });
            }
            if (listType == ((DownloadSwipeFragment) parentFragment).getCurrentTab()) {
                onListEmpty();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both flags are ignored; the toolbar is rebuilt from rootView, and that does nothing before
     * onCreateView has set it.
     */
    public void updateToolbar(boolean showToolbar, boolean edit_mode) {
        setupToolbar(rootView);
    }

    /**
     * Shows the rl_progress overlay; both progress methods do nothing before rootView exists.
     */
    void showProgress() {
        if (rootView != null)
            rootView.findViewById(R.id.rl_progress).setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        if (rootView != null)
            rootView.findViewById(R.id.rl_progress).setVisibility(View.GONE);
    }

    /**
     * Hook for subclasses, called from showEmptyMessage only when this tab is the visible one; it
     * is empty by default.
     */
    void onListEmpty() {

    }

    /**
     * Upgrade tap from the empty-message row, routed to openUpgradePage.
     */
    EmptyMessageAdapter.UpgradeListener upgradeListener = new EmptyMessageAdapter.UpgradeListener() {
        @Override
        public void onUpgrade() {
            openUpgradePage();
        }
    };

    /**
     * Turns DownloadsAdapter selection callbacks into action-bar changes.
     */
    DownloadsAdapter.SelectionListener adapterListener = new DownloadsAdapter.SelectionListener() {
        @Override
        public void onSelectionCountChanged(int selectedCount) {
            updateSelectionUi(selectedCount);
        }

        @Override
        public void onSelectAll() {
            // Reports the full unfiltered count to the parent tab, then resets the action bar
            // through the zero-selection branch.
            updateParentCount(allMediaItems.size());
            updateSelectionUi(0);
        }

        @Override
        public void onSelectionModeChanged() {

        }
    };

    /**
     * Does nothing while searchEditText is null. The keyboard search action only hides the
     * keyboard, because filtering already happens on each text change.
     */
    public void setupSearch() {
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (getActivity() != null && actionId == EditorInfo.IME_ACTION_SEARCH) {
                        AppUtils2.hideSoftKeyboard(getActivity());
                        return true;
                    }
                    return false;
                }

            });
            TextWatcher watcher = new TextWatcher() {


                @Override
                public void afterTextChanged(Editable arg0) {

                }


                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

                    // An AsyncTask that is still running is cancelled so its onPostExecute is
                    // skipped and its stale results never replace newer ones.
                    if (searchTask != null) {
                        if (!searchTask.isCancelled()) {
                            searchTask.cancel(true);
                        }
                        searchTask = null;
                    }
                    String query = searchEditText.getText().toString().trim();
                    searchQuery = searchEditText.getText().toString().trim();

                    // Each search starts from allMediaItems, not from the previous result, so
                    // deleting characters widens the list again. The third argument is not used by
                    // SearchTask.
                    searchTask = new SearchTask(query, allMediaItems, null);

                    // debounce the filtering while the user is typing
                    handler.removeCallbacks(searchRunnable);
                    // Keystrokes less than 100 ms apart remove the pending run, and searchRunnable
                    // reads the searchTask field when it fires, so only the task from the last
                    // keystroke executes; for example, typing "ab" quickly filters once, for "ab".
                    handler.postDelayed(searchRunnable, 100);

                }
            };
            searchEditText.addTextChangedListener(watcher);
        }
    }

    /**
     * Uses the thread-pool executor on API 11 and above, so a new search does not wait behind a
     * cancelled one on the serial default executor. Each task instance is executed at most once,
     * because every post follows the creation of a new task.
     */
    Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= 11) {
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                searchTask.execute();
            }
        }
    };

    /**
     * With a nonzero count it shows delete, "(n)" and cancel, and hides play-all and sort. With
     * zero it reverses that, but keeps play-all hidden for listType 3. The "(n)" text is later
     * read by onClick to choose a singular or plural prompt. Both branches change the
     * sorting-options row, which can change the header height, so the padding is recomputed after
     * the next layout pass.
     */
    void updateSelectionUi(int selection) {
        try {
            if (selection != 0) {
                deleteView.setVisibility(View.VISIBLE);
                // For example, a selection of 3 shows "(3)", and a selection of exactly 1 gives
                // "(1)", which selects the single-song delete message.
                deleteCountView.setText("(" + selection + ")");
                deleteCountView.setVisibility(View.VISIBLE);
                playAllView.setVisibility(View.GONE);
                sortOption.setVisibility(View.GONE);
                cancelView.setVisibility(View.VISIBLE);
                sortingOptionsLayout.setVisibility(View.VISIBLE);
                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        applyTopPadding();
                    }
                });
            } else {
                deleteView.setVisibility(View.GONE);
                deleteCountView.setText("");
                deleteCountView.setVisibility(View.GONE);
                if (listType == 3) {
                    playAllView.setVisibility(View.GONE);
                } else {
                    playAllView.setVisibility(View.VISIBLE);
                }
                sortOption.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
                sortingOptionsLayout.setVisibility(View.GONE);
                sortingOptionsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        applyTopPadding();
                    }
                });

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Registered in onActivityCreated only if the music service exists, and removed in
     * onDestroyView.
     */
    PlayerService.PlayerListener playerListener = new PlayerService.PlayerListener() {
        @Override
        public void onStartPlayingTrack(Track currentTrack) {
            AppLogger.logDebug("Notify", "Notify:::::::::: onStartPlayingTrack");
            notifyRecyclerAdapterForPosition(currentTrack);
        }

        @Override
        public void onStateChanged(PlayerService.PlayerState state) {

        }

        @Override
        public void onTrackStopped(Track currentTrack) {

        }

        // Clears the adapter's loading marker, refreshes the old and new playing rows, and
        // re-measures the header, whose height can change while a track loads.
        @Override
        public void onStartLoadingTrack(Track currentTrack) {
            if (adapter != null)
                adapter.setLoadingTrackId(-1L);
            notifyRecyclerAdapterForPosition(currentTrack);
            AppLogger.logDebug("Notify", "Notify:::::::::: onStartLoadingTrack");
            applyTopPadding();
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingEnd() {

        }

        @Override
        public void onTrackProgress(Track currentTrack, int currentTrackPositionInMilliseconds) {

        }

        @Override
        public void onFinishPlayingTrack(Track currentTrack) {
            AppLogger.logDebug("Notify", "Notify:::::::::: onFinishPlayingTrack");
            notifyRecyclerAdapterForPosition(currentTrack);
        }

        // Playback stopped as a whole, so every row is rebound rather than a single position.
        @Override
        public void onPlaybackStopped() {
            AppLogger.logDebug("Notify", "Notify:::::::::: onFinishPlayingQueue");
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

        @Override
        public void onAdBreak(AdItem adItem) {

        }

        // Scans mediaItems up to the smaller of the layout's item count plus one and the list
        // size. It finds the index of the new track and the index of the row the adapter last
        // marked as playing, then refreshes only those two rows. The adapter's playing id is reset
        // to -1 only when its row is found.
        private void notifyRecyclerAdapterForPosition(Track currentTrack) {
            AppLogger.logDebug("Notify", "Notify:::::::::: notifyRecyclerAdapterForPosition Called");
            if (adapter == null || recyclerView == null)
                return;
            int currentPlayingTrackId = -1;
            int lastPlayedTrackId = -1;
            int totalCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();

            for (int i = 0; i <= totalCount && mediaItems.size() > i; i++) {
                try {
                    MediaItem mediaItem = mediaItems.get(i);
                    // For example, with ids [10, 20, 30], the adapter playing 20 and the new track
                    // 30, lastPlayedTrackId becomes 1 and currentPlayingTrackId becomes 2, so rows
                    // 1 and 2 are refreshed.
                    if (currentTrack.getId() == mediaItem.getId()) {
                        currentPlayingTrackId = i;
                        continue;
                    }
                    if (mediaItem.getId() != adapter.getPlayingTrackId())
                        continue;
                    if (adapter.getPlayingTrackId() == -1L)
                        continue;
                    lastPlayedTrackId = i;
                    adapter.setPlayingTrackId(-1L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            AppLogger.logDebug("notifyRecyclerAdapterForPosition", "notifyRecyclerAdapterForPosition Prev pos:" + lastPlayedTrackId + " :: Current Pos:" + currentPlayingTrackId);

            if (lastPlayedTrackId != -1)
                adapter.notifyItemChanged(lastPlayedTrackId);
            if (currentPlayingTrackId != -1) {
                adapter.notifyItemChanged(currentPlayingTrackId);
            }


        }
    };

    /**
     * Builds the toolbar again once the activity exists. Without a running service at this point,
     * this fragment receives no player callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateToolbar(false, false);
        if (MusicService.playerService != null)
            MusicService.playerService.addPlayerStateListener(playerListener);
    }

    /**
     * Sets the query before the items, so the adapter already has the current search text when the
     * new list arrives.
     */
    public void onDataChanged() {
        if (adapter != null) {
            AppLogger.logDebug("DownloadMusicFragment", "DownloadMusicFragment onResume downloadsAdapter");
            adapter.setSearchQuery(searchQuery);
            adapter.setItems(mediaItems);
        }
    }

    /**
     * Tells the parent tab host this list's type and its selection count; onCreateView sends 0 to
     * reset it.
     */
    public void updateParentCount(int selectionCount) {
        if (parentFragment != null)
            ((DownloadSwipeFragment) parentFragment).onTabScrolled(listType, selectionCount);
    }


    /**
     * Deleting from listType 7 asks for confirmation first, on a dialog skipped if the activity is
     * finishing. Choosing No or cancelling the dialog clears the selection. Other list types
     * delete at once. Exceptions here are logged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_delete:
                try {
                    if (listType == 7) {
                        if (!getActivity().isFinishing()) {
                            CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
                            // set the message
                            if (deleteCountView.getText().toString().equals("(1)"))
                                dialog.setMessage(AppUtils2.translateText(getActivity(), getResources().getString(R.string.delete_local_song_single)));
                            else
                                dialog.setMessage(AppUtils2.translateText(getActivity(), getResources().getString(R.string.delete_local_song_multiple)));
                            // set the button click actions
                            dialog.setPositiveButton(AppUtils2.translateText(getActivity(), getResources().getString(R.string.exit_dialog_text_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelected();
                                }
                            });
                            dialog.setNegativeButton(AppUtils2.translateText(getActivity(), getResources().getString(R.string.exit_dialog_text_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelSelection();
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    cancelSelection();
                                }
                            });
                            dialog.show();
                        }
                    } else deleteSelected();
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
                break;
            case R.id.txt_play_all:
                playAllOffline();
                break;
            case R.id.txt_sort_option:
                showSortOptions(view);
                break;
            case R.id.txt_cancel:
                cancelSelection();
                break;
        }
    }

    private void cancelSelection() {
        if (adapter != null)
            adapter.clearSelection();
    }

    /**
     * After deleting, an emptied local-songs list (type 7) gets the no-results row with the local
     * songs label.
     */
    private void deleteSelected() {
        if (adapter != null) {
            adapter.deleteSelected();
            if (adapter.getDataSize() == 0 && listType == 7) {
                showEmptyMessage(R.string.main_actionbar_settings_menu_item_local_songs);
            }
        }
    }

    /**
     * Builds Tracks from mediaItems, so only the rows currently shown after filtering are queued.
     * Type 0 tracks are tagged as offline songs from download_songs. Type 7 tracks carry their
     * file path and playback source 3. Other types build nothing and play nothing, though types 0
     * and 7 log their analytics event even when the list is empty.
     */
    private void playAllOffline() {
        List<Track> mDownloadsTrackList = new ArrayList<>();

        if (listType == 0 && mediaItems != null && mediaItems.size() > 0) {
            for (MediaItem item : mediaItems) {
                Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), ScreenSource.offlinesong.toString());
                track.setSourceSection("download_songs");
                mDownloadsTrackList.add(track);
            }
        } else if (listType == 7 && mediaItems != null && mediaItems.size() > 0) {

            for (MediaItem item : mediaItems) {
                Track track;
                track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), ScreenSource.offlinemusic.toString());
                track.setFilePath(item.getFilePath());
                track.setPlaybackSource(3);
                mDownloadsTrackList.add(track);
            }
        }

        if (mDownloadsTrackList.size() > 0) {
            playerBar.playNow(mDownloadsTrackList, null, null);
        }
        if (listType == 0) {
            AnalyticsTracker.logEvent(AnalyticsEvent.OfflineSongsPlayAll.toString());
        } else if (listType == 7) {
            AnalyticsTracker.logEvent(AnalyticsEvent.LocalSongsPlayAll.toString());
        }
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    PlayerBarFragment getPlayerBar() {
        return playerBar;
    }

    /**
     * Runs the setup in order: layout, toolbar, search field, list, header padding, action views,
     * the subclass adapter, search listeners, receivers, then subclass bindViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloads, null);
        setupToolbar(rootView);
        searchEditText = rootView.findViewById(R.id.et_search);
        if (AppPreferences.getInstance(getActivity()).isDarkMode())
            searchEditText.setBackgroundResource(R.drawable.background_search_round_dark);
        recyclerView = rootView.findViewById(R.id.go_offline_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setClipToPadding(false);
        parentFragment = getParentFragment();
        // Waits 100 ms so the header has been measured before padding is applied and the list is
        // scrolled to the top.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    applyTopPadding();
                    recyclerView.scrollToPosition(0);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        }, 100);
        sortingOptionsLayout = rootView.findViewById(R.id.ll_sorting_options);
        updateParentCount(0);
        recyclerView.addOnScrollListener(new HidingScrollListener(getActivity(), true) {
            @Override
            public void onHidden() {
                if (HomeActivity.instance != null)
                    HomeActivity.instance.clearOrientationFlag();
            }

            @Override
            public void onShown() {
                if (HomeActivity.instance != null)
                    HomeActivity.instance.clearOrientationPending();
            }

            @Override
            public void onOffsetChanged(int deltaY) {
                Log.i("onMoved", "onMoved:" + deltaY);
            }
        });
        // Resolved only when still null, so a recreated view keeps the existing player bar.
        if (playerBar == null) {
            if (getActivity() instanceof HomeActivity)
                playerBar = ((HomeActivity) getActivity()).playerBar;
            else if (HomeActivity.instance != null)
                playerBar = ((MainActivity) HomeActivity.instance).playerBar;
        }
        // Play-all starts hidden and reappears only through updateSelectionUi(0) for list types
        // other than 3.
        rootView.findViewById(R.id.txt_play_all).setVisibility(View.GONE);
        sortOption = rootView.findViewById(R.id.txt_sort_option);
        sortOption.setOnClickListener(this);
        sortOption.setVisibility(View.VISIBLE);
        playAllView = rootView.findViewById(R.id.txt_play_all);
        deleteView = rootView.findViewById(R.id.txt_delete);
        deleteCountView = rootView.findViewById(R.id.txt_delete_count);
        cancelView = rootView.findViewById(R.id.txt_cancel);
        playAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteCountView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        setupAdapter();
        setupSearch();

        try {
            // The null checks register each receiver only once per view. Exceptions are ignored,
            // and an Error makes the app free memory instead of crashing.
            if (playerStateReceiver == null) {
                playerStateReceiver = new PlayerStateReceiver();
                getActivity().registerReceiver(playerStateReceiver, new IntentFilter("com.ixtania.myplay.activity.intent.action.play_state_changed"));
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils2.freeMemory();
        }
        try {
            if (clearQueueReceiver == null) {
                clearQueueReceiver = new ClearQueueReceiver();
                getActivity().registerReceiver(clearQueueReceiver, new IntentFilter("TrackRemoved"));
            }
        } catch (Exception e) {
        } catch (Error e) {
            AppUtils2.freeMemory();
        }
        bindViews(rootView);
        return rootView;
    }

    /**
     * Assumes the host is a MainActivity, which prepares for and then receives the toolbar. The
     * header shows the on-device title, back navigation goes through onBackPressed, and a stored
     * theme JSON picks themed styling over the default.
     */
    private void setupToolbar(View view) {

        if (view == null)
            return;
        ((MainActivity) getActivity()).prepareToolbar();
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_actionbar_fragment);
        toolbar.setTitle("");
        LanguageTextView tvHeader = (LanguageTextView) toolbar.findViewById(R.id.header);
        LanguageTextView tvHeaderSub = (LanguageTextView) toolbar.findViewById(R.id.header_sub);
        tvHeader.setText(getString(R.string.downloads_tab_tile_on_device));
        tvHeaderSub.setVisibility(View.GONE);
        toolbar.findViewById(R.id.ll_texts).setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(R.drawable.back_material_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (!TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getThemeJson())) {
            AppUtils2.applyThemedToolbar(getActivity(), toolbar);
        } else {
            AppUtils2.styleToolbar(getActivity(), toolbar);
        }
        ((MainActivity) getActivity()).setFragmentToolbar(toolbar);
    }

    /**
     * Each receiver is unregistered in its own try, so a failure with one still leaves the other
     * handled. Nulling the fields lets the next onCreateView register again. If the music service
     * is null, removing the listener throws and the exception is swallowed.
     */
    @Override
    public void onDestroyView() {

        try {
            if (playerStateReceiver != null) {
                getActivity().unregisterReceiver(playerStateReceiver);
                playerStateReceiver = null;
            }
        } catch (Exception e) {
        }
        try {
            if (clearQueueReceiver != null) {
                getActivity().unregisterReceiver(clearQueueReceiver);
                clearQueueReceiver = null;
            }
            MusicService.playerService.removePlayerStateListener(playerListener);
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * The home/up item behaves like the toolbar's back arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With the full player open, back goes to the player first, and the player is closed if it
     * does not handle it; the press is consumed either way. Otherwise the back stack is popped
     * when the player bar declines the press. The method returns false when there is no player
     * bar, when the bar handled back itself, or on an exception.
     */
    @Override
    public boolean onBackPressed() {

        try {
            if (((MainActivity) getActivity()).playerBar != null && ((MainActivity) getActivity()).playerBar.isFullPlayerOpen()) {

                if (!((MainActivity) getActivity()).playerBar.handleBackPressed()) {
                    ((MainActivity) getActivity()).playerBar.closeFullMusicPlayer();
                }
                return true;
            }

            if (((MainActivity) getActivity()).playerBar != null && !((MainActivity) getActivity()).playerBar.handleBackPressed()) {
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return false;
    }

    /**
     * Matches case-insensitively: items whose title contains the query come first, then items
     * matched only by album name, each group in source order. An item is never added twice. For
     * example, query "Love" over titles "Lovely", "X" (album "Love Songs") and "Y" returns
     * [Lovely, X]. Empty titles or album names never match.
     */
    protected ArrayList filterItems(List<MediaItem> arrMediaItemParam, String query) {
        if (searchEditText == null)
            return new ArrayList(arrMediaItemParam);
        // A new list is returned even when nothing is filtered: onPostExecute clears mediaItems
        // before adding the results, so returning the source itself would lose every item if the
        // two were the same list.
        if (TextUtils.isEmpty(query))
            return new ArrayList(arrMediaItemParam);
        query = query.toLowerCase();

        int size = arrMediaItemParam.size();
        final ArrayList<MediaItem> titleFilteredList = new ArrayList<>();
        final ArrayList<MediaItem> albumFilteredList = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            MediaItem tempMediaItem = arrMediaItemParam.get(i);
            String detailSuperTitle = tempMediaItem.getTitle();
            String albumName = tempMediaItem.getAlbumName();
            String artistName = tempMediaItem.getArtistName();
            String fileSize = tempMediaItem.getFileSize();
            if (!TextUtils.isEmpty(detailSuperTitle) && detailSuperTitle.toLowerCase().contains(query)) {
                titleFilteredList.add(tempMediaItem);
            } else {
                if (!TextUtils.isEmpty(albumName) && albumName.toLowerCase().contains(query)) {
                    albumFilteredList.add(tempMediaItem);
                }
            }
        }
        ArrayList filteredList = new ArrayList();
        if (!AppUtils2.isNullOrEmpty(titleFilteredList))
            filteredList.addAll(titleFilteredList);
        if (!AppUtils2.isNullOrEmpty(albumFilteredList))
            filteredList.addAll(albumFilteredList);

        return filteredList;
    }

    /**
     * Offline, it only shows the no-network dialog. Online, it logs the upgrade tap with the
     * source page and login state, then opens the pay screen as a trial from the download page,
     * using request code 1001.
     */
    private void openUpgradePage() {
        if (AppUtils2.isOnline()) {
            Boolean isLoggedIn = AppPreferences.getInstance(getContext()).isLoggedIn();
            Map<String, String> options = new HashMap<String, String>();
            options.put(AnalyticsKey.SourcePage.toString(), AnalyticsKey.OfflineMusic.toString());
            options.put(AnalyticsKey.LoggedIn.toString(), isLoggedIn.toString());
            AnalyticsTracker.logEvent(AnalyticsKey.TapsOnUpgrade.toString(), options);

            Intent iUpgrade = new Intent(getActivity(), IxtaniaPayActivity.class);
            iUpgrade.putExtra("Source", "Download Page");
            iUpgrade.putExtra("is_trial", true);
            startActivityForResult(iUpgrade, 1001);
        } else
            AppUtils2.showNoNetworkDialog(getActivity());
    }

    /**
     * Holds one query and its source list. Each instance is created per keystroke and executed at
     * most once by searchRunnable.
     */
    private class SearchTask extends AsyncTask<String, String, String> {
        private List<MediaItem> sourceItems;
        private ArrayList results = null;
        private String query = "";

        public SearchTask(String query, List<MediaItem> items, List<MediaSetDetails> packageItems) {
            this.query = query;
            this.sourceItems = items;
        }

        /**
         * Runs off the main thread and only filters. onPostExecute clears and refills mediaItems in
         * place rather than reassigning it, so every holder of that list object sees the new
         * contents. With a null or empty source, mediaItems is left unchanged, but onPostExecute
         * still pushes it to the adapter.
         */
        protected String doInBackground(String... args) {
            if (sourceItems != null && sourceItems.size() > 0) {
                results = filterItems(sourceItems, query);
                // A filterItems override in a subclass may return null; the empty list then clears
                // mediaItems instead of leaving stale rows.
                if (results == null)
                    results = new ArrayList();
            }
            return "";
        }

        protected void onPostExecute(String result) {
            if (results != null) {
                if (mediaItems == null)
                    mediaItems = new ArrayList<>();

                mediaItems.clear();
                mediaItems.addAll(results);
            }
            onDataChanged();
        }
    }
}
