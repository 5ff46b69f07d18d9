package com.ixtania.myplay.activity.ui;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.storage.settings.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.tracking.ScreenTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import external.ui.listeners.ItemClickListener;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import support.content.broadcast.BroadcastSender;

public class HomeActivity extends MainActivity implements ResponseListener,
        MediaItemOptionListener, MediaActionsFragment.MediaActionListener,
        BaseFragment.Listener, MediaDetailsOptionListener, HomeListingListener,
        ListingTabs.TabListener, OnBrandHubItemClickListener, ItemClickListener {
    /**
     * This is static, so it is shared by every instance of this activity.
     */
    public static boolean isAppForeground;
    private AppPreferences appSettings;
    private boolean isLoaded = false;
    public BaseFragment currentFragment2;
    private BroadcastSender localBroadcastManager;
    public boolean isMediaLoading;
    /**
     * Bound to the main looper, so posted and delayed runnables run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable pendingAction;
    Runnable delayedTask;
    private Bundle savedState;
    /**
     * The music tab is selected until a section switches to video or radio.
     */
    private int selectedTabId = R.id.home_bottom_tab_music;
    public int currentVideoPosition;

    private String currentSection;
    private String sourceId;
    private int sourceIndex;
    private String subSectionDescription;

    private String flurrySection;
    private String pendingBucketId;
    public MediaItem currentMediaItem;
    public MediaItem currentVideoItem;
    public Video currentVideo;
    protected HomeBottomTabBar bottomTabBar;
    public float scrollOffset;
    private CacheStateReceiver connectivityReceiver2;
    ViewPager viewPager;
    private Fragment currentFragment;
    LinearLayout bottomContainer;
    private VideoActivityView videoView;

    public boolean castPlaybackRequested;
    private boolean reloadPending;

    /**
     * Compares the itemId stored with the cast media against the item's id as text. For example,
     * an id of 42 becomes "42" through string concatenation and matches an itemId of "42".
     */
    public boolean isItemPlaying(MediaItem mediaItem) {
        boolean isPlaying = false;
        try {
            MediaInfo mediaInfo = getRemoteClient().h().Z();
            if (mediaInfo != null) {
                String id = mediaInfo.Z().get("itemId").toString();
                if (!TextUtils.isEmpty(id) && id.equals("" + mediaItem.getId())) {
                    isPlaying = true;
                }
            }
        } catch (Exception ignored) {
        }
        // This is false when there is no cast media info, when its itemId is empty, or when any
        // step throws.
        return isPlaying;
    }

    @Override
    public void onItemSelected(MediaItem item, List<MediaItem> items, boolean isRepetation) {
    }

    // Removes the video items queued on the cast device after the current one.
    public void removeUpcomingCastTracks() {
        if (!AppUtils2.canUseCast(this)) {
            return;
        }
        if (!isCastActive()) {
            return;
        }
        try {
            MediaStatus mediaStatus = getRemoteClient().m();
            List<MediaQueueItem> list = null;
            if (mediaStatus != null) {
                list = mediaStatus.m0();
            }
            int indexOfCurrent = list.indexOf(getRemoteClient().h());
            for (int i = indexOfCurrent + 1; i < list.size(); i++) {
                MediaQueueItem remoteItem = list.get(i);
                MediaInfo mediaInfo = remoteItem.Z();
                if (mediaInfo == null) continue;
                JSONObject entity = mediaInfo.Z();
                String itemId = entity.get("itemId").toString();
                // Only entries whose isVideo value is non-empty are removed. Entries with an empty
                // isVideo value are skipped and stay queued.
                if (TextUtils.isEmpty(entity.get("isVideo").toString())) continue;
                getRemoteClient().L(remoteItem.X(), remoteItem.W());
                AppUtils.logInfo("removeNextSongs", "removeNextSongs: Removed Track:::");
            }
        } catch (Exception ignored) {
        }
    }

    public List<MediaItem> playlistItems;

    public int castNextIndex;

    @Override
    public void setRequestedOrientation(int requestOrientation) {
        super.setRequestedOrientation(requestOrientation);
    }

    public boolean isReloadPending() {
        return reloadPending;
    }

    /**
     * Pauses the playing video when the audio output becomes noisy.
     */
    public void onAudioBecomingNoisy(String action) {
        // Only the becoming-noisy action is handled. Any other action is ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            try {
                if (playerBar != null && isPlayerBarVisible()) {
                    onMiniPlayerHidden();
                }

                if (videoView != null) {
                    AppUtils.logMessage("onPause HomeScreen ::::::::::::: 0 "+videoView.isVideoPlaying()+" ::: "+videoView.adHandler.isAdPlaying +" ::: "+videoView.isDraggableClosed());
                }

                // The video is paused only if it is playing or loading the next one and the
                // draggable view is still open.
                if (videoView != null && (videoView.isVideoPlaying() || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {

                    AppUtils.logMessage("onPause HomeScreen ::::::::::::: 1");
                    // The video is not paused while an ad is playing or loading.
                    if (!videoView.adHandler.isAdPlaying && !videoView.adHandler.isAdLoading) {
                        videoView.onPause();
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Only refreshes while casting and only when the local playlist already has items. An empty
     * playlist stays empty.
     */
    public void refreshPlaybackQueue() {
        if (isCastActive()) {
            if (playlistItems.size() > 0) {
                playlistItems.clear();
                playlistItems.addAll(PlayerQueueManager.getInstance().getQueue());
            }
        }
    }

    /**
     * Always returns false, whatever the arguments.
     */
    public boolean tryHandleIntent(Intent intent, boolean show, int screenIndex) {
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        // Caches are trimmed at every level except TRIM_MEMORY_RUNNING_MODERATE and
        // TRIM_MEMORY_MODERATE. For example, TRIM_MEMORY_UI_HIDDEN also trims.
        super.onTrimMemory(level);
        AppUtils.logDebug("onTrimMemory", "onTrimMemory" + level);
        // Check the level at which to begin trimming memory
        if (level != ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
                && level != ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            AppUtils2.trimCaches(true);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    private ArrayList<Integer> backStackTabHistory;

    /**
     * Rebuilds the local cast playlist from the player queue and starts playback at the queue's
     * current index. The item that plays is the queue entry at that index, not necessarily the
     * argument. The argument is used only for the already-playing check.
     */
    public void playItemFromQueue(MediaItem item) {
        // The index is read before prepareCastPlayback runs, and that same value sets both cursors
        // below.
        int queueIndex = PlayerQueueManager.getInstance().getCurrentIndex();
        prepareCastPlayback();
        // The existing list is cleared and refilled rather than replaced, so other holders of the
        // same list see the new contents.
        if (playlistItems != null) {
            playlistItems.clear();
        } else {
            playlistItems = new ArrayList<>();
        }
        playlistItems.addAll(PlayerQueueManager.getInstance().getQueue());
        if (!isItemPlaying(item)) {
            if (isPlayerActive()) {
                // The resume position is saved before the local player is stopped further down.
                saveResumePosition(false);
            }

            if (MusicService.playerService != null) {
                // Upcoming tracks are pruned on the device before the service clears its own cast
                // queue items and callback.
                removeUpcomingCastTracks();
                MusicService.playerService.removeCastQueueItems();
                MusicService.playerService.clearCastCallback();
            }
            if (MusicService.playerService != null
                    && MusicService.playerService.isPlayingOrPaused()) {
                // Only a PLAYING track is saved, stopped and announced by broadcast. A paused
                // track is left untouched.
                if (MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                    MusicService.playerService.saveCurrentTrackPosition();
                    MusicService.playerService.stopCurrentTrack();
                    MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                }
            }
            AppUtils2.makeText(this, "Please wait..", Toast.LENGTH_SHORT).show();
            isMediaLoading = true;
            castPlaybackRequested = true;
            // Both cursors start equal. The delayed check in syncQueueWithPlayer treats
            // castNextIndex == currentVideoPosition + 1 as the next item already being handled.
            currentVideoPosition = queueIndex;
            castNextIndex = queueIndex;
            currentMediaItem = playlistItems.get(queueIndex);
            onPlayerReset();
            showMiniCastPlayerBar();
            MediaManager.play(currentMediaItem, sourceIndex, currentSection, sourceId, this, flurrySection);
        } else {
            AppUtils2.makeText(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes a tapped listing entry by its section key. With no network, an error is shown and
     * nothing else happens. If showing the error throws, handling continues as if online.
     */
    @Override
    public void onListingClick(Object data) {
        try {

            if (!AppUtils2.isNetworkConnected()) {
                try {
                    showError(new MainActivity.ErrorCallback() {

                    });
                    return;
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

            if (data instanceof HomeListingContent) {
                HomeListingContent content = (HomeListingContent) data;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getTitle()))
                        AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.BucketTapped.toString(), content.getTitle(), 0L);

                    String sectionKey = content.getSectionKey();
                    if (!TextUtils.isEmpty(sectionKey)) {
                        if (sectionKey.equals("section_playlists")) {
                            ScreenTracker.trackScreen(this, "playlists");
                            showCategoryPlaylistFragment();
                        } else if (sectionKey.equals("section_videos")) {
                            ScreenTracker.trackScreen(this, "videos");
                            selectedTabId = R.id.home_bottom_tab_video;
                            selectBottomTab(R.id.home_bottom_tab_video);
                        } else if (sectionKey.equals("section_radio")) {
                            ScreenTracker.trackScreen(this, "Radio");
                            selectedTabId = R.id.home_bottom_tab_radio;
                            selectBottomTab(R.id.home_bottom_tab_radio);
                        } else if (sectionKey.equals("section_linear_tv")) {
                            ScreenTracker.trackScreen(this, "podcast_landing_screen");
                            AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.HomeTopNavigation.toString(), null, 0L);
                            showCategoryPodcastFragment();
                        } else {
                            MediaItem mediaItem = AppUtils2.toMediaItem(content);
                            // Sections "21" and "userMydownload" play the single item when the
                            // content has no item list. Otherwise play is handled against the item
                            // list.
                            if (sectionKey.equals("21")) {
                                if (AppUtils2.isListEmpty(content.getItems())) {
                                    playMediaItem(mediaItem, true);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("userMydownload")) {
                                if (AppUtils2.isListEmpty(content.getItems())) {
                                    playMediaItem(mediaItem, true);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("1")) {
                                playMediaItem(mediaItem, false);
                            } else if (sectionKey.equals("live_radio")) {
                                MediaCategoryType mediaCategoryType = MediaCategoryType.LIVE_STATIONS;
                                AppUtils2.saveLiveContent(content);
                                onRadioItemClick(mediaItem, mediaCategoryType);
                            } else if (sectionKey.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (sectionKey.equals("playlist") || sectionKey.equals("userMyplaylist")) {
                                playMediaItem(mediaItem, false);
                            } else if (sectionKey.equals("22")) {
                                playMediaItem(mediaItem, false);
                            } else if (sectionKey.equals("tp_link")) {
                                AppUtils2.openUrl(this, content.getUrl());
                            } else if (sectionKey.equals("genreBucketList")) {
                                showPlaylistBucketFragment(content);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Playlists.toString(), AnalyticsAction.Genre.toString(), content.getLabel(), 0L);
                            } else if (sectionKey.equals("browseBucketList")) {
                                showPlaylistBucketFragment(content);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Playlists.toString(), AnalyticsAction.Browse.toString(), content.getLabel(), 0L);
                            } else if (sectionKey.equals("radio")) {
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setRadio(true);
                                onRadioItemClick(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (sectionKey.equals("mood")) {
                                openMoodDiscover(mediaItem);
                            } else if (sectionKey.equals("video_pl")) {
                                showVideoPlaylistDetails(content, mediaItem, false);
                            } else if (sectionKey.equals("podcastCategoriesBucket")) {
                                // podcast category buckets open nothing here
                            } else if (sectionKey.equals("109")) {
                                openPodcastDetail(mediaItem, false);
                            } else if (sectionKey.equals("110")) {
                                handlePlayClick(content.getItems().indexOf(content), content.getItems(), mediaItem);
                            } else if (sectionKey.equals("60")) {
                                // The bucket id and loaded flag are set before the login check, so
                                // they hold whichever screen opens next.
                                isLoaded = true;
                                pendingBucketId = content.getBucketId();

                                AppPreferences settings = AppPreferences.getInstance(getApplicationContext());
                                if (!settings.isLoggedIn()) {
                                    openLoginScreen();
                                } else {
                                    openWebGame();
                                }
                            }

                        }
                    }

                }
            } else if (data instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) data;
                playMediaItem(mediaItem, false);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void clearContinueListeningItems() {
        if (continueListeningItems2 != null)
            continueListeningItems2.clear();
    }

    private List<ContinueListeningItem> continueListeningItems2 = new ArrayList<>();

    /**
     * Only acts while casting and while the local playlist is non-empty. An empty playlist is
     * never refilled here.
     */
    public void syncQueueWithPlayer() {
        if (isCastActive()) {
            if (playlistItems.size() > 0) {
                playlistItems.clear();
                playlistItems.addAll(PlayerQueueManager.getInstance().getQueue());
                if (PlayerQueueManager.getActiveItem() != null) {
                    int queueIndex = PlayerQueueManager.getInstance().getCurrentIndex();
                    currentVideoPosition = queueIndex;
                    castNextIndex = queueIndex;
                    removeUpcomingCastTracks();
                    // This is posted on the main-looper handler after 500 ms. If castNextIndex has
                    // meanwhile moved to one past the current position (for example current 3,
                    // next 4), no new item is loaded.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (castNextIndex == currentVideoPosition + 1) {
                                return;
                            }
                            loadQueueNextVideoForCast(null);
                        }
                    }, 500L);
                }

            }
        }
    }

    public void clearPendingItem() {
        currentVideoItem = null;
    }

    /**
     * Runs only when both the fragment and its container exist. Any exception is ignored and the
     * container may stay visible.
     */
    public void resetFragmentContainer() {
        try {
            if (currentFragment != null && bottomContainer != null) {
                onPlayerStateHook();
                currentFragment = getMiniVideoFragment();

                bottomContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public void refreshCurrentFragment() {
        try {
            // A MediaListFragment reloads its listing, and a TabContentFragment only updates its
            // padding. Other fragment types are left as they are.
            if (currentFragment2 != null) {
                if (currentFragment2 instanceof MediaListFragment) {
                    ((MediaListFragment) currentFragment2).refreshListing();
                } else if (currentFragment2 instanceof TabContentFragment) {
                    ((TabContentFragment) currentFragment2).updatePadding();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A followed item sends "set" and records follow analytics. An unfollowed item sends "del"
     * with no analytics.
     */
    public void toggleArtistFollow(MediaItem item, int position) {
        if (item.isFollowed()) {
            MediaManager.setFollow(item, position, "set", this);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.FollowArtist.toString(), null, 0L);
            AppsFlyerHelper.trackFavourite(getApplicationContext(), "Artist", String.valueOf(item.getId()));
        } else {
            MediaManager.removeFollow(item, position, "del", this);
        }
    }

    /**
     * On API 21 and above the shadow is drawn as elevation (8 or 0) and the divider flag is used
     * as passed. Below 21 there is no elevation, so the divider flag is forced to match
     * showShadow. With no toolbar layout, the flag is left as passed.
     */
    public void updateToolbarDividerAndShadow(boolean showDevider, boolean showShadow) {
        AppUtils.logInfo("HomeActivity", "updateToolbarDeviderAndShadow::: showDevider:" + showDevider + " :: showShadow:" + showShadow);
        ViewGroup view = toolbarLayout;
        if (view != null) {
            if (showShadow) {
                // set shadow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setElevation(8.0f);
                } else {
                    // show devider in below 21
                    showDevider = true;
                }
            } else {
                // do not show shadow
                // show devider only if in below 21
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setElevation(0);
                } else {
                    showDevider = false;
                }
            }
        }


        // The same view shows either the divider color or nothing, depending on the final flag.
        View tollbarShadow = findViewById(R.id.toolbar_shadow);
        if (tollbarShadow != null) {
            // prepare for devider
            if (showDevider) {
                tollbarShadow.setBackgroundColor(getResources().getColor(R.color.toolbar_devider_back));
            } else {
                tollbarShadow.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * When navigateToHome is true, the pager moves to page 1 before the tap is routed.
     */
    public void openHomeListingItem(Object data, boolean navigateToHome) {
        if (viewPager != null && navigateToHome)
            viewPager.setCurrentItem(1);

        onListingClick(data);
    }

    /**
     * Reselects the most recently recorded tab. With an empty history the current selection is
     * kept.
     */
    void restoreBottomTabSelection() {
        if (!AppUtils2.isListEmpty(backStackTabHistory))
            bottomTabBar.selectTab(backStackTabHistory.get(backStackTabHistory.size() - 1));

        AppUtils.logMessage("BottomNavigation Set ::::::: 1 " + backStackTabHistory.size());
    }

    public void refreshVideoViewMargin() {
        if (videoView != null) {
            videoView.updateDragableViewBottomMargin();
        }
    }

    /**
     * Unlike onListingClick, this always moves the pager to page 1 first, even when the device
     * turns out to be offline.
     */
    public void openContentWithList(Object data, List<HomeListingContent> list, int index) {
        try {

            if (viewPager != null)
                viewPager.setCurrentItem(1);

            if (!AppUtils2.isNetworkConnected()) {
                try {
                    showError(new MainActivity.ErrorCallback() {

                    });
                    return;
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }

            if (data instanceof HomeListingContent) {
                HomeListingContent content = (HomeListingContent) data;
                if (content != null) {

                    if (!TextUtils.isEmpty(content.getTitle()))
                        AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.BucketTapped.toString(), content.getTitle(), 0L);

                    String sectionKey = content.getSectionKey();
                    if (!TextUtils.isEmpty(sectionKey)) {
                        if (sectionKey.equals("section_playlists")) {

                            showCategoryPlaylistFragment();
                        } else if (sectionKey.equals("section_videos")) {
                            selectedTabId = R.id.home_bottom_tab_video;
                            selectBottomTab(R.id.home_bottom_tab_video);
                        } else if (sectionKey.equals("section_radio")) {
                            selectedTabId = R.id.home_bottom_tab_radio;
                            selectBottomTab(R.id.home_bottom_tab_radio);
                        } else if (sectionKey.equals("section_linear_tv")) {
                            AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.HomeTopNavigation.toString(), null, 0L);
                            // tryHandleIntent always returns false, so this branch always starts
                            // LinearTvActivity.
                            if (!tryHandleIntent(null, true, -1))
                                startActivity(new Intent(this, LinearTvActivity.class));
                        } else {

                            // Each listing entry is converted to a MediaItem. An entry that fails
                            // conversion is removed from the caller's list, and i steps back so
                            // the element that shifted into that slot is tried next. For example,
                            // a failure at i = 2 removes that element, sets i to 1, and the loop
                            // increment returns to 2. Afterwards the list and mediaItemList hold
                            // matching entries in the same order.
                            ArrayList<MediaItem> mediaItemList = new ArrayList<>();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    try {
                                        MediaItem mediaItem1 = AppUtils2.toMediaItem(list.get(i));
                                        mediaItemList.add(mediaItem1);
                                    } catch (Exception e) {
                                        list.remove(i);
                                        i = i - 1;
                                        e.printStackTrace();
                                    }
                                }
                            }

                            MediaItem mediaItem = AppUtils2.toMediaItem(content);
                            if (sectionKey.equals("21")) {
                                if (AppUtils2.isListEmpty(content.getItems())) {
                                    playMediaItem(mediaItem, true);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("userMydownload")) {
                                if (AppUtils2.isListEmpty(content.getItems())) {
                                    playMediaItem(mediaItem, true);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("1")) {
                                openMediaItem(mediaItem, false, mediaItemList, index, sectionKey, content);
                            } else if (sectionKey.equals("live_radio")) {
                                MediaCategoryType mediaCategoryType = MediaCategoryType.LIVE_STATIONS;
                                AppUtils2.saveLiveContent(content);
                                onRadioItemClick(mediaItem, mediaCategoryType);
                            } else if (sectionKey.equals("artist_detail")) {
                                openArtistDetail(mediaItem);
                            } else if (sectionKey.equals("playlist") || sectionKey.equals("userMyplaylist")) {
                                openMediaItem(mediaItem, false, mediaItemList, index, sectionKey, content);
                            } else if (sectionKey.equals("22")) {
                                playMediaItem(mediaItem, false);
                            } else if (sectionKey.equals("tp_link")) {
                                AppUtils2.openUrl(this, content.getUrl());
                            } else if (sectionKey.equals("genreBucketList")) {
                                showPlaylistBucketFragment(content);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Playlists.toString(), AnalyticsAction.Genre.toString(), content.getLabel(), 0L);
                            } else if (sectionKey.equals("browseBucketList")) {
                                showPlaylistBucketFragment(content);
                                AnalyticsTracker.trackEvent(AnalyticsCategory.Playlists.toString(), AnalyticsAction.Browse.toString(), content.getLabel(), 0L);
                            } else if (sectionKey.equals("podcastCategoriesBucket")) {
                                openMediaItem(mediaItem, false, mediaItemList, index, sectionKey, content);
                            } else if (sectionKey.equals("109")) {
                                openPodcastDetail(mediaItem, false);
                            } else if (sectionKey.equals("110")) {
                                // When the content has no item list, the index passed by the
                                // caller is used instead of a lookup.
                                if (content.getItems() != null)
                                    handlePlayClick(content.getItems().indexOf(content), content.getItems(), mediaItem);
                                else
                                    handlePlayClick(index, content.getItems(), mediaItem);
                            } else if (sectionKey.equals("radio")) {
                                mediaItem.setMediaType(MediaType.ARTIST);
                                mediaItem.setRadio(true);
                                onRadioItemClick(mediaItem, MediaCategoryType.TOP_ARTISTS_RADIO);
                            } else if (sectionKey.equals("mood")) {
                                openMoodDiscover(mediaItem);
                            } else if (sectionKey.equals("video_pl")) {
                                showVideoPlaylistDetails(content, mediaItem, false);
                            }
                        }
                    }
                }
            } else if (data instanceof PodcastDetails) {
                // A podcast detail is wrapped in a TRACK-typed MediaItem so it can go through the
                // same openPodcastDetail path as listing items.
                Podcast podcast = ((PodcastDetails) data).getPodcast();
                MediaItem podcastMediaItem = new MediaItem(podcast.getId(), podcast.getTitle(), "", podcast.getImageUrl(), podcast.getDescription(), "", MediaType.TRACK.name(), 0, 0L, "podcast");
                openPodcastDetail(podcastMediaItem, false);
            } else if (data instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) data;
                playMediaItem(mediaItem, false);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

}
