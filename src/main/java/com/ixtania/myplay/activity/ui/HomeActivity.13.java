package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.ActivityTracker;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.BitmapUtils;
import com.ixtania.myplay.activity.ui.fragments.MainSearchFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoPlaylistFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.cast.VideoPlayEventTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import java.util.ArrayList;
import java.util.List;
import support.broadcast.content.BroadcastSender;
import vendor.sdk.core.api.event.listener.SdkEventListener;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener, MediaDetailsOptionListener, HomeListingListener, ListingTabs.TabChangeListener, OnBrandHubItemClickListener, SdkEventListener {

    private static boolean homeStarted;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RadialButtonLayout radialMenu;
    protected HomeBottomTabBar bottomTabBar;
    private PlayerBarFragment playerBarFragment;
    private BroadcastSender localBroadcastManager;
    private AppPreferences appSettings;
    private ConfigChangeReceiver2 connectivityReceiver;
    private CacheStateReceiver connectivityReceiver2;
    private boolean isLoading2;
    private boolean isFinishing;
    public boolean isMediaLoading;
    private Context appContext;
    public int currentVideoPosition;
    public int castNextIndex;
    private String pendingBucketId;
    float initialTranslation;
    public static boolean exitingApp;
    private BroadcastReceiver adapterNotifyReceiver;
    private boolean contentLoaded;
    private String flurrySection;
    public float playerBarTranslation;
    ViewPager viewPager;
    private Runnable pendingRunnable;
    private String launchAction;
    Runnable hideTask;
    Runnable updateRunnable;
    private boolean pendingRefresh;
    VideoPlayEventTracker mediaSessionHelper;

    public MediaItem currentMediaItem;
    public MediaItem currentVideoItem;
    public Video currentVideo;
    public List<MediaItem> playlistItems;
    public boolean videoPlayRequested;
    private String currentSection, sourceId;
    private int sourceIndex, currentTab;
    /**
     * Runs on the main looper after delayMills. The three flags are written into the caller's
     * Bundle, so args must be non-null and is changed for the caller too. Any exception is
     * printed, and steps already done stay applied.
     */
    public void showSearchFragment(final Bundle args, int delayMills) {
        mainHandler.postDelayed(new Runnable() {

            public void run() {
                try {
                    // The container is shown before the fragment is added. It stays visible if a
                    // later step throws.
                    findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
                    HomeActivity.refreshHomeFragments();
                    Fragment fragment = new MainSearchFragment();
                    args.putBoolean("from_full_player", true);
                    args.putBoolean("from_full_player_search", true);
                    args.putBoolean("needToSearch", true);
                    fragment.setArguments(args);
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                    transaction.c(R.id.home_browse_by_fragmant_container, fragment, "MainSearchActivity");
                    transaction.g("MainSearchActivity");
                    transaction.j();
                    // Keeps the bottom bar and its navigation history in step with the fragment
                    // just shown.
                    bottomTabBar.selectTab(R.id.home_bottom_tab_search);
                    addBottomNavEntry(R.id.home_bottom_tab_search);
                    updateActionBar();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, delayMills);
    }

    /**
     * Read and reset by showVideoPlaylistDetails, so a true value lasts for one opening.
     */
    private boolean fromNotification = false;

    /**
     * When mediaItem is null the first item of the listing supplies the source section. If there
     * is none, no source section is passed.
     */
    public void showVideoPlaylistDetails(HomeListingContent homeListingContent, MediaItem mediaItem, boolean z) {
        VideoPlaylistFragment videoPlaylistFragment = new VideoPlaylistFragment();
        videoPlaylistFragment.setUiListener(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingContent);
        if (mediaItem == null) {
            mediaItem = AppUtils2.getFirstMediaItem(homeListingContent);
        }
        if (mediaItem != null) bundle.putString("flurry_source_section", mediaItem.getSourceSection());
        bundle.putBoolean("isnotification", fromNotification);
        videoPlaylistFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.c(R.id.home_browse_by_fragmant_container, videoPlaylistFragment, "VideoPlaylistDetailsFragment");
        transaction.g("VideoPlaylistDetailsFragment");
        transaction.j();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshHomeFragments();
        // Reset so the notification flag applies to this one opening only.
        fromNotification = false;
    }

    @Override
    public void onItemOptionSelected(final int action, final MediaItem item, final String label) {
        if (playerBar.getFullPlayerView() != null && playerBar != null && playerBar.isFullPlayerVisible()) {
            if (!playerBar.isFullPlayerMaximized() && playerBar.isFullPlayerExpanded()) {
                playerBar.collapseFullPlayerPanel();
            }
            playerBar.closeFullMusicPlayer();
            // Pops one level in addition to closing the full player.
            super.onBackPressed();
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (label.equals(getString(R.string.media_details_custom_dialog_long_click_view_details))) {
                    playMediaItem(item, false);
                } else if (label.equals(getString(R.string.music_detial_3dot_for_viewalbum))) {
                    playMediaItem(item, false);
                }

            }
        }, 700);

    }

    public boolean isBottomBarVisible() {
        return bottomTabBar != null && bottomTabBar.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onHomeListingLoaded(HomeListingData homeListingData) {
        showMoreBucket(homeListingData, false, false);
    }

    /**
     * The items are copied into playlistItems, reusing the list, so items must be non-null.
     * Nothing plays unless 0 <= index < items.size() and canPlayVideo() is true; in those cases
     * only the list is replaced.
     */
    public void playItemsFromList(List<MediaItem> items, int index) {
        if (playlistItems != null) {
            playlistItems.clear();
        } else {
            playlistItems = new ArrayList<>();
        }
        playlistItems.addAll(items);
        if (index > -1 && items.size() > index) {
            MediaItem item = items.get(index);
            if (canPlayVideo()) {
                if (!isItemPlaying(item)) {
                    Toast toast = AppUtils2.makeToast(this, "Please wait..", Toast.LENGTH_SHORT);
                    toast.show();
                    if (MusicService.playerService != null) {
                        removeUpcomingCastTracks();
                        MusicService.playerService.removeCastQueueItems();
                        MusicService.playerService.clearCastCallback();
                    }
                    // Only a track that is actually PLAYING is saved and stopped. A paused track
                    // is left as it is.
                    if (MusicService.playerService != null && MusicService.playerService.isPlayingOrPaused() &&
                            MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                        MusicService.playerService.saveCurrentTrackPosition();
                        MusicService.playerService.stopCurrentTrack();
                        MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));

                    }
                    isMediaLoading = true;
                    videoPlayRequested = true;
                    // indexOf returns the first equal entry. If the same item appears twice, this
                    // can differ from index.
                    currentVideoPosition = playlistItems.indexOf(item);
                    castNextIndex = playlistItems.indexOf(item);
                    currentMediaItem = item;
                    onPlayerReset();
                    showMiniCastPlayerBar();
                    // The status request is passed this activity as listener, and playback
                    // continues from its response.
                    dataManager.fetchItemStatus(item, sourceIndex, currentSection, sourceId, this, flurrySection);
                } else {
                    AppUtils2.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * True at zero or any downward offset. Any upward (negative) offset counts as not expanded.
     */
    public boolean isPlayerBarExpanded() {
        return playerBarContainer.getTranslationY() >= 0;
    }


    public void onPlayerStateHook() {
    }

    /**
     * Cleared by handleLaunchIntent the first time it is used.
     */
    private boolean isOnCreate;

    /**
     * The block guarded by isOnCreate runs once: the flag is cleared at once, so later calls skip
     * it. The search, video-search and song-catcher checks below run on every call.
     */
    public void handleLaunchIntent() {
        AppLogger.logMessage("isOnCreate ::::::::::::::: " + isOnCreate);
        if (isOnCreate) {
            isOnCreate = false;
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {

            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.logMessage("isOnCreate ::::::::::::::: " + getIntent().getStringExtra("global_menu_id") + "");
                        if (getIntent().getStringExtra("global_menu_link_type") != null) {

                            // Reuses the existing BitmapUtils when there is one. The inner request
                            // class needs an outer instance.
                            BitmapUtils mHelper = bitmapUtils == null ? createBitmapUtils() : bitmapUtils;
                            BitmapUtils.GlobalMenuRequest globalMenuRequest = mHelper.new GlobalMenuRequest("", null, "", getIntent().getStringExtra("global_menu_id"), getIntent().getStringExtra("global_menu_link_type"), getIntent().getStringExtra("global_menu_html_url"), getIntent().getStringExtra("global_menu_popup_msg"), null);
                            onGlobalMenuItemClick(globalMenuRequest, null);
                            // The global menu extras are removed after use, so the same intent
                            // does not repeat the menu action when handled again.
                            getIntent().removeExtra("global_menu_id");
                            getIntent().removeExtra("global_menu_html_url");
                            getIntent().removeExtra("global_menu_popup_msg");
                            getIntent().removeExtra("global_menu_link_type");

                        }
                        if (getIntent().getBooleanExtra("selected_search_option", false)) {
                            openSearch(true, true);
                        }
                        if (getIntent().getBooleanExtra("from_player_queqe", false)) {
                            getIntent().removeExtra("from_player_queqe");
                            // A missing player_queue_action reads as 0 and plays at the given
                            // index. Any other value opens the full player instead.
                            if (getIntent().getIntExtra("player_queue_action", 0) == 0) {
                                playerBarFragment.playAtIndex(getIntent().getIntExtra("play_from_position", 0));
                            } else {
                                playerBarFragment.onOpenFullPlayer(0);
                            }
                        }
                        if (getIntent().getBooleanExtra("from_player_bar", false)) {
                            getIntent().removeExtra("from_player_bar");
                            playerBarFragment.onOpenFullPlayer(getIntent().getIntExtra("player_bar_action", 0));
                        }

                        showInAppPrompts();
                        dataManager.fetchHomeBanner(HomeActivity.this);
                        refreshAudioCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is outside the try, so offline mode is still set when an earlier launch
                    // step threw.
                    if (!AppUtils2.isOnline()) {

                        appSettings.setOfflineMode(true);
                        appSettings.setOfflinePromptPending(false);
                        // The offline prompt is skipped while the downloads tab is selected. It is
                        // shown on the current foreground activity, which need not be this one.
                        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() != R.id.home_bottom_tab_download) {
                            final Activity activity = ActivityTracker.getCurrentActivity();
                            if (activity != null) {

                                AppLogger.logWarning("checkcheck", "/5");
                                if (getIntent().hasExtra("code")) {
                                    getIntent().getStringExtra("code").equalsIgnoreCase("53");
                                }
                                AppUtils2.showOfflinePrompt(activity, false);
                            }
                        }
                    }

                }
            }, 100);

        }
        if (getIntent().getBooleanExtra("search", false)) {

            openSearch(true, true);
            exitingApp = true;
        }

        if (getIntent().hasExtra("argument_search_video")) {
            final String query = getIntent().getStringExtra("argument_search_video");
            if (!TextUtils.isEmpty(query)) {
                // This waits 1000 ms, and showSearchFragment adds 500 ms, so the search opens
                // about 1.5 s after this call.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("fragment_argument_query", query);
                        args.putString("fragment_argument_type", "");
                        args.putString("fragment_argument_type_id", "0");
                        args.putString("flurry_search_action_selected", "No search action selected");
                        args.putBoolean("from_full_player", true);
                        showSearchFragment(args, 500);
                    }
                }, 1000);
                exitingApp = true;
            }
        }
        if (getIntent().getBooleanExtra("song_catcher", false)) {

            openSearch(true, true);
            exitingApp = true;
        }
        // Only sets the flag, and only the first time caching is available and enabled.
        if (!isLoading2 && AudioCacheUtils.isCacheServiceAvailable(appContext) && appSettings.isAudioCachingEnabled()) {
            isLoading2 = true;
        }
        showRegistrationPopup();
    }

    public void onPlayerReset() {
    }

    /**
     * After 500 ms, the cast button is refreshed only if the options menu and the route item
     * exist. The item is hidden after the refresh, so it always ends hidden.
     */
    public void updateMediaRouteItem(final boolean isSelected) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (optionsMenu == null)
                    return;
                MenuItem mediaRouteMenuItem = optionsMenu.findItem(R.id.media_route_menu_item);
                if (mediaRouteMenuItem == null) {
                    return;
                }
                refreshCastButton();
                mediaRouteMenuItem.setVisible(false);
            }
        }, 500);
    }

    /**
     * The top back stack entry's name is used as the fragment tag, which matches how fragments are
     * added in this class. An empty back stack makes the index -1, throws, and returns false.
     */
    public boolean isBrandFragmentFullScreen() {
        try {
            String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            AppLogger.logInfo("HomeActivity", "back stack name " + name);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment instanceof BrandFragment) {
                boolean status = ((BrandFragment) fragment).isFullScreenRequired();
                return status;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
        return false;
    }

    /**
     * The item at i (or item 0 when i <= 0) is used only for the offline check. Offline with that
     * track not cached shows the error and returns before the queue is touched. Any exception in
     * the check is logged and playback continues.
     */
    public void playPlaylist(final ArrayList<MediaItem> arrayList, int i) {
        try {
            final MediaItem mediaItem;
            if (i > 0) {
                mediaItem = arrayList.get(i);
            } else {
                mediaItem = arrayList.get(0);
            }

            if (mediaItem != null) {
                if (AppUtils2.isOnline()) {

                } else {
                    if (AudioCacheManager.getTrackCacheState(getApplicationContext(), mediaItem.getId() + "") != CacheStateHolder.CacheState.CACHED) {
                        try {
                            showOfflineError(new MainActivity.ErrorCallback() {
                            });
                            return;
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }

                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        PlayerQueueManager.clearQueue();
        PlayerQueueManager.addItems(arrayList);
        // With a negative i the queue is still replaced, but no video activity is started. When i
        // >= 0, arrayList must be non-empty, because the source section always comes from item 0,
        // whatever i is.
        if (i >= 0) {
            PlayerQueueManager.getInstance().setCurrentIndex(i);
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", PlayerQueueManager.getCurrentItem());
            intent.putExtra("play_from_position", true);
            intent.putExtra("flurry_source_section", arrayList.get(0).getSourceSection());
            intent.putExtra("ixtania_source_section", arrayList.get(0).getSourceSection());
            PlayerService.startVideoActivity(this,intent);
        }
    }

    /**
     * Reports the current video's position to the tracker only when the tracker holds details
     * whose content id matches this video. The reported position is the player's current position,
     * or the last saved position when the player reports 0. Nothing is reported when both are 0.
     */
    public void saveResumePosition(boolean pause) {
        if (mediaSessionHelper != null) {
            try {
                String contentId = currentVideoItem.getId() + "";
                if (!TextUtils.isEmpty(contentId)) {
                    VideoPlayEventTracker.MediaDetail details = mediaSessionHelper.mediaDetails.get(contentId);
                    // The long-to-int cast wraps for positions above 2,147,483,647 ms, which is
                    // about 24.8 days, so real video positions fit.
                    int mediaPosition = (int) lastVideoPosition;
                    if (!TextUtils.isEmpty(details.contentId)) {
                        if (contentId.equals(details.contentId)) {
                            try {
                                // Both branches compute the position the same way and differ only
                                // in the pause flag passed to stopTracking.
                                if (pause) {
                                    long playbackPostion = (getVideoPlayer().getCurrentPosition());
                                    if (playbackPostion == 0) {
                                        playbackPostion = mediaPosition;
                                    }
                                    if (playbackPostion > 0) {
                                        mediaSessionHelper.stopTracking(pause, (int) playbackPostion, contentId);
                                    }
                                } else {
                                    long playbackPostion = (getVideoPlayer().getCurrentPosition());
                                    if (playbackPostion == 0) {
                                        playbackPostion = mediaPosition;
                                    }
                                    if (playbackPostion > 0) {
                                        mediaSessionHelper.stopTracking(pause, (int) playbackPostion, contentId);
                                    }
                                }
                            } catch (Exception e) {
                                // fall back to the last known position
                                if (mediaPosition > 0) {
                                    mediaSessionHelper.stopTracking(pause, mediaPosition, contentId);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            // This runs even when the try above threw, for example when details is null. So the
            // saved position and the helper are always dropped, and a second call does nothing
            // until a new helper is set.
            lastVideoPosition = 0;
            mediaSessionHelper = null;
        }

    }


    /**
     * Returns to the first recorded tab, index 0, then clears the history. If the list is null or
     * empty, the exception is printed and the history is left as is.
     */
    public void restoreSelectedTab() {
        try {
            bottomTabBar.selectTab(backStackTabHistory.get(0));
            backStackTabHistory.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 is the tab restoreSelectedTab returns to.
     */
    private ArrayList<Integer> backStackTabHistory;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }


    /**
     * Same lookup as isBrandFragmentFullScreen; an empty back stack returns false.
     */
    public boolean isTopFragmentBrand() {
        try {
            String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            AppLogger.logInfo("HomeActivity", "back stack name " + name);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
            if (fragment instanceof BrandFragment) {
                return true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
        return false;
    }

    /**
     * Replaces both the player queue and playlistItems with this single item. Unlike
     * playItemsFromList, there is no canPlayVideo check, and the current video's position is
     * reported before switching.
     */
    public void playSingleItem(MediaItem item) {
        prepareVideoPlayer();
        PlayerQueueManager.getInstance();
        PlayerQueueManager.clearQueue();
        if (playlistItems != null) {
            playlistItems.clear();
        } else {
            playlistItems = new ArrayList<>();
        }
        playlistItems.add(item);
        PlayerQueueManager.addItem(item);
        if (!isItemPlaying(item)) {
            if (isVideoPlaying()) {
                saveResumePosition(false);
            }
            if (MusicService.playerService != null) {
                removeUpcomingCastTracks();
                MusicService.playerService.removeCastQueueItems();
                MusicService.playerService.clearCastCallback();
            }
            if (MusicService.playerService != null && MusicService.playerService.isPlayingOrPaused() &&
                    MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                MusicService.playerService.saveCurrentTrackPosition();
                MusicService.playerService.stopCurrentTrack();
                MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                // Cast state is synced only here, after an audio track was stopped.
                MusicService.playerService.syncCastState();
            }
            AppUtils2.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();

            isMediaLoading = true;
            videoPlayRequested = true;
            currentVideoPosition = playlistItems.indexOf(item);
            castNextIndex = playlistItems.indexOf(item);
            currentMediaItem = item;
            onPlayerReset();
            showMiniCastPlayerBar();
            dataManager.fetchItemStatus(item, sourceIndex, currentSection, sourceId, this, flurrySection);
        } else {
            AppUtils2.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();

        }
    }
}
