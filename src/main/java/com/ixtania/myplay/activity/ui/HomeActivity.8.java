package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.errors.ErrorCode;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.content.ContentLoader;
import com.ixtania.myplay.activity.manager.ads.units.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoListingFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import external.brandhub.ads.banner.click.listener.BrandHubClickListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity
        implements ResponseListener,
        MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener,
        BaseFragment.FragmentListener,
        MediaDetailsOptionListener,
        HomeListingListener,
        ListingTabs.ListingTabsListener,
        OnBrandHubItemClickListener, BrandHubClickListener {

    public static boolean isCastConnected;
    public float scrollOffset;
    protected HomeBottomTabBar bottomTabBar;
    Runnable pendingRunnable;
    String alertCode;
    private int selectedTabId2;
    private boolean alertLaunched = false;
    private boolean fromNotification = false;
    /**
     * Bound to the main looper, so every delayed task posted here runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private List<Integer> tabHistory = new ArrayList<>();
    private boolean isFirstLaunch = true;
    private boolean contentLoaded;
    private List<ContinueListeningItem> continueListeningItems;
    private RadialButtonLayout radialMenu;
    private BroadcastReceiver actionReceiver;
    private CacheStateReceiver connectivityReceiver2;
    private ArrayList<Integer> backStackTabHistory;
    private int backStackCount2;
    private boolean homeStateFlag;
    private VideoActivityView videoView;
    private AppPreferences appSettings;
    private PromoUnit promoUnit;
    private PlaylistUpdateReceiver playlistReceiver;
    private Bundle savedState;
    /**
     * Static reference to the activity, read by resetHomeState.
     */
    public static HomeActivity instance;
    private boolean isLoading;
    private RestartReceiver restartReceiver;

    public BaseFragment currentFragment2;

    // The touch point is shifted by the child view's position and the status bar height
    private boolean isTouchInsideView(View view, MotionEvent event, View package_name) {
        float x = event.getX() + package_name.getLeft();
        int package_level = AppUtils2.getStatusBarHeight(HomeActivity.this);
        float y = event.getY() + package_name.getTop() + package_level;
        return getViewScreenBounds(view).contains((int) x, (int) y);
    }

    /**
     * Shows the brand hub banner only when ads are allowed, the new-user ad rule passes and the
     * zone id is non-empty. Otherwise the banner is emptied and hidden.
     */
    private void loadBrandHubBanner(String brandHubZoneId) {
        try {
            AdUnit adUnit = AdUnit.Home_Brandhub_Banner;
            // The zone id is written onto the static AdUnit.Home_Brandhub_Banner value, so every
            // later user of that unit sees this id.
            adUnit.setAd_unit_id(brandHubZoneId);

            final RelativeLayout banner = (RelativeLayout) viewFinder.findView(R.id.rl_ad_banner_brandhub);


            AdManager adManager = AdManager.getInstance(this);
            if (AppUtils.canShowAds(this) && AppUtils.shouldShowAdsForNewUsers(this)
                    && !TextUtils.isEmpty(brandHubZoneId)) {

                banner.setVisibility(View.VISIBLE);
                adManager.loadBannerWithListener(this, banner,
                        adUnit,
                        new AdManager.AdLoadListener() {
                            @Override
                            public void onloadcomplete(AdUnit adUnit, RelativeLayout root) {
                                // The banner height changes after loading, so the video margin is
                                // recomputed on success and on failure alike.
                                refreshVideoViewMargin();
                            }

                            @Override
                            public void onloadfail(AdUnit adUnit, RelativeLayout root) {
                                refreshVideoViewMargin();
                            }
                        });
            } else {
                if (banner.getChildCount() > 0) {
                    banner.removeAllViews();
                }
                banner.setVisibility(View.GONE);
            }
            // The sticky banner is hidden in both the shown and hidden cases. The margin is then
            // recomputed for the new layout.
            setStickyBannerVisible(false);
            refreshVideoViewMargin();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Reads the deep-link extras into a media type and a content id, then schedules the matching
     * screen. If the id is missing or cannot be parsed, the id stays 0 and nothing is opened.
     */
    private void handleDeepLinkIntent() {
        MediaType type = null;
        if (getIntent().getStringExtra("content_type") != null) {
            if (getIntent().getStringExtra("content_type").equals("0")) {
                type = MediaType.TRACK;
            } else if (getIntent().getStringExtra("content_type").equals("1")) {
                type = MediaType.ALBUM;
            } else if (getIntent().getStringExtra("content_type").equals("2")) {
                type = MediaType.PLAYLIST;
            }
            AppUtils.logMessage(" :::::: content_type :::::::::::::: " + getIntent().getStringExtra("content_type"));
        }
        // Category is checked after content_type, so when both are present and recognised,
        // Category wins. Values other than "0", "1" or "2" leave the type unchanged.
        if (getIntent().getStringExtra("Category") != null) {
            if (getIntent().getStringExtra("Category").equals("0")) {
                type = MediaType.TRACK;
            } else if (getIntent().getStringExtra("Category").equals("1")) {
                type = MediaType.ALBUM;
            } else if (getIntent().getStringExtra("Category").equals("2")) {
                type = MediaType.PLAYLIST;
            }
        }
        // The first non-null id extra in this order is used. For example, with both
        // video_content_id and podcast_id set, the video id is taken. A parse failure leaves the
        // id at 0.
        long contentId = 0L;
        try {
            if (getIntent().getStringExtra("video_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("video_content_id"));
            } else if (getIntent().getStringExtra("audio_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("audio_content_id"));
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("video_in_audio_content_id"));
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("video_album_content_id"));
            } else if (getIntent().getStringExtra("live_tv_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("live_tv_content_id"));
            } else if (getIntent().getStringExtra("activity_extra_default_media_content_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("activity_extra_default_media_content_id"));
            } else if (getIntent().getStringExtra("podcast_id") != null) {
                contentId = Long.parseLong(getIntent().getStringExtra("podcast_id"));
            }

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // A zero id stops everything below, including the alert code 62 and 63 playlist paths,
        // even though those read their own extra.
        if (contentId != 0) {
            selectPageOne();

            // This podcast check sits outside the else-if chain below, so a podcast deep link can
            // also run one of the later branches.
            if (getIntent().getStringExtra("podcast_id") != null) {
                long finalContentId1 = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When a podcast title is present, the podcast is fetched and played
                        // straight away. Without a title, only its detail page is opened.
                        if (getIntent().hasExtra("podcast_title")) {
                            MediaItem mediaItem1 = new MediaItem(finalContentId1, "", "", "", "", "", MediaContentType.MUSIC.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
                            DataManager.getInstance(getApplicationContext()).fetchStreamUrl(mediaItem1, new ResponseListener() {
                                @Override
                                public void onFailure(int networkCommandId, ErrorCode errorCode, String errorMessage) {

                                }

                                @Override
                                public void onStart(int networkCommandId) {

                                }

                                @Override
                                public void onSuccess(int networkCommandId, Map<String, Object> responseObjects) {
                                    // Assumes the success map holds a PodcastDetails under this
                                    // key. Anything else throws inside the callback.
                                    Podcast podcast = ((PodcastDetails) responseObjects.get("result_key_object_media_items")).getPodcast();
                                    MediaItem mediaItem;

                                    mediaItem = new MediaItem(podcast.getId(), podcast.getTitle(), "", podcast.getAuthor(), podcast.getImageUrl(), "", MediaType.TRACK.name(), 0, 0L, "podcast");
                                    mediaItem.setSourceId("110");

                                    ArrayList<MediaItem> trackList = new ArrayList<>();
                                    trackList.add(mediaItem);

                                    List convertedTracks = toTracks(trackList);
                                    playerController.playTracks(convertedTracks, null, SourceName.FullPlayer.toString(), 0);
                                    // The player state is updated 500 ms after playTracks is
                                    // called, not right away.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            playerController.updatePlayerState(false);
                                        }
                                    }, 500);

                                }
                            });

                        } else {
                            try {
                                MediaItem podcastMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", MediaContentType.PODCAST.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
                                podcastMediaItem.setMediaContentType(MediaContentType.PODCAST);
                                podcastMediaItem.setSourceId("109");
                                openPodcastDetail(podcastMediaItem, false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }, 200);
            }

            if (getIntent().getStringExtra("video_content_id") != null) {
                long finalContentId = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaItem videoContentItem = new MediaItem(finalContentId, "", "", "", "", "", "video", 0, 0, ScreenSource2.ad_deeplink.toString());
                            videoContentItem.setMediaContentType(MediaContentType.VIDEO);
                            onMediaItemOptionShowDetailsSelected(videoContentItem, -1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("audio_content_id") != null && AlertActivity.isFromActivity) {
                // A missing or unrecognised content_type or Category falls back to TRACK.
                MediaType finalType = type == null ? MediaType.TRACK : type;
                long finalContentId1 = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AlertActivity.isFromActivity) {
                                MediaItem audioMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", finalType.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
                                audioMediaItem.setMediaContentType(MediaContentType.MUSIC);
                                onMediaItemOptionShowDetailsSelected(audioMediaItem, -1);
                            }
                        } catch (Exception ignored) {
                        }
                        // Cleared whether or not the open succeeded, so one alert opens the
                        // details at most once.
                        AlertActivity.isFromActivity = false;
                    }
                }, 200);
            } else if (getIntent().getStringExtra("live_tv_content_id") != null && AlertActivity.isFromActivity) {
                long finalContentId1 = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (AlertActivity.isFromActivity) {
                                openLiveTv(finalContentId1);
                            }
                        } catch (Exception ignored) {
                        }
                        AlertActivity.isFromActivity = false;
                    }
                }, 500);
            } else if (getIntent().getStringExtra("video_in_audio_content_id") != null && !isCastConnected) {
                MediaType finalType1 = type == null ? MediaType.TRACK : type;
                long finalContentId2 = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaItem videoInAudioMediaItem = new MediaItem(finalContentId2, "", "", "", "", "", finalType1.toString(), -1, 0, ScreenSource2.ad_deeplink.toString());
                            videoInAudioMediaItem.setMediaContentType(MediaContentType.MUSIC);
                            onMediaItemOptionShowDetailsSelected(videoInAudioMediaItem, -1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 200);
            } else if (getIntent().getStringExtra("video_album_content_id") != null) {
                long finalContentId1 = contentId;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaItem videoAlbumMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", "video", 0, finalContentId1, ScreenSource2.ad_deeplink.toString());
                            videoAlbumMediaItem.setMediaContentType(MediaContentType.VIDEO);
                            onMediaItemOptionViewAlubmSelected(videoAlbumMediaItem, -1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 200);
            } else if (alertCode.equals("62")) {
                try {
                    String playlistId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(playlistId)) {
                        HomeListingData homeListingData = new HomeListingData();
                        homeListingData.setId(playlistId);
                        homeListingData.setTitle("");
                        homeListingData.setType("video_pl");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                openListing(homeListingData, "video");
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reset only on this path.
                fromNotification = false;
            } else if (alertCode.equals("63")) {
                try {
                    String playlistId = getIntent().getExtras().getString("activity_extra_default_media_content_id");
                    if (!TextUtils.isEmpty(playlistId)) {
                        HomeListingContent content = new HomeListingContent();
                        content.setId(contentId);
                        content.setTitle("");
                        content.setSource(ScreenSource2.notification.toString());
                        content.setCategory("notification");
                        content.setType("video_pl");
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showVideoPlaylistDetails(content, null, false);
                            }
                        }, 1000);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }


    /**
     * Does nothing until content has loaded. The deep link is handled 200 ms later on the main
     * thread, and any exception is caught and printed.
     */
    private void scheduleDeepLink() {
        if (contentLoaded) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleDeepLinkIntent();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 200);
        }
    }

    /**
     * Synchronous form of scheduleDeepLink, also gated on contentLoaded. Exceptions from
     * handleDeepLinkIntent reach the caller.
     */
    private void handleDeepLink() {
        if (contentLoaded) {
            handleDeepLinkIntent();
        }
    }

    /**
     * With exactly one back stack entry, navigates back to home. Otherwise navigates back only
     * when the top entry's name is the tag of a HomeContentFragment; any other top fragment is
     * left alone.
     */
    private void handleBackPress() {
        try {
            int backCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backCount == 1) {
                navigateBack(true);
            } else {
                // Relies on back stack entry names being the same strings as the fragment tags.
                String name = getSupportFragmentManager().getBackStackEntryAt(backCount - 1).getName();
                AppUtils.logInfo("HomeActivity", "back stack name " + name);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                if (fragment instanceof HomeContentFragment) {
                    navigateBack(true);
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    /**
     * The refresh flag is cleared before the offline check, so the offline music screen opens at
     * most once per raised flag.
     */
    private void refreshAudioCache() {
        boolean downloadRefresh = appSettings.isDownloadRefreshNeeded();
        if (downloadRefresh) appSettings.setDownloadRefreshNeeded(false);
        // Offline with a pending refresh goes to offline music, and the continue-listening rows
        // are not reloaded.
        if (downloadRefresh && appSettings.isOfflineMode()) {
            Navigator.openOfflineMusic(HomeActivity.this);
        } else {
            // Cached items are read off the main thread. The fragment update is posted back
            // through mainHandler, since it touches views.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    continueListeningItems = AudioCacheManager.getContinueListeningItems();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<HomeContentFragment> homeFragments = getHomeFragments();
                            if (homeFragments != null) {
                                for (HomeContentFragment fragment : homeFragments) {
                                    fragment.updateContinueListening(continueListeningItems);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the home screen to its initial state: clears the tab and back stack tab records,
     * refreshes and hides fragments, and resets the home session.
     */
    private void resetHomeState() {
        alertLaunched = false;

        if (bottomTabBar != null && bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_download) {
            updateToolbarDividerAndShadow(false, true);
        } else {
            updateToolbarDividerAndShadow(false, true);
        }

        AppUtils2.resetScreenState(HomeActivity.this);
        clearTabState();
        viewFinder.findView(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        clearBackStackTabs();
        refreshFragments();
        if (instance != null) {
            instance.setTabBarVisible(true);
        }

        // Cleared before hideAllFragments, so no fragment remains marked current after the reset.
        currentFragment2 = null;
        hideAllFragments();
        updateMediaRouteItem(true);
        refreshHomeActivity(this);
        IxtaniaApplication.resetHomeSession();
        // The screen state is refreshed 700 ms after the reset, once the fragment changes above
        // have been posted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils2.refreshScreenState(HomeActivity.this);
                } catch (Exception E) {
                    E.printStackTrace();
                }
            }
        }, 700);

    }




    @Override
    protected ContentTabType getContentTabType() {
        if (currentContentType == MediaContentType.MUSIC) {
            return ContentTabType.MUSIC;
        } else {
            return ContentTabType.VIDEOS;
        }
    }


    @Override
    public void onAdLoaded(ContentLoader loader, int index) {

    }

    /**
     * Returns an empty list, never null, when no RadioListingFragment is currently in the fragment
     * manager.
     */
    List<RadioListingFragment> getLoadedFragments() {

        List<RadioListingFragment> fragments = new ArrayList<>();
        List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
        if (!AppUtils2.isNullOrEmpty(existingFragments)) {
            for (Fragment fragment : existingFragments) {
                if (fragment instanceof RadioListingFragment) {
                    fragments.add((RadioListingFragment) fragment);
                }
            }
        }

        return fragments;
    }

    @Override
    public void onAdFailed(ContentLoader loader, int index) {

    }

    public void setTabBarVisible(boolean bool){

    }


    public void refreshTabs() {
        expandRadialMenu();
    }

    /**
     * backStackTabHistory is parallel to the fragment back stack: entry i is the tab selected for
     * back stack entry i. For example, with 3 entries the index is 2, history[2] is selected, and
     * history[3] is removed if present.
     */
    void restoreTabSelection() {
        int backStackToSet = getSupportFragmentManager().getBackStackEntryCount() - 1;
        AppUtils.logMessage("BottomNavigation Set ::::::: 0 " + backStackToSet);
        // An empty back stack gives -1, and the selection is left unchanged. backStackTabHistory
        // must already be non-null here.
        if (backStackToSet >= 0 && backStackTabHistory.size() > backStackToSet) {
            selectedTabId2 = backStackTabHistory.get(backStackToSet);
            bottomTabBar.selectTab(selectedTabId2);
            // Only the single entry just above the restored index is dropped.
            if (backStackTabHistory.size() > backStackToSet + 1) {
                backStackTabHistory.remove(backStackToSet + 1);
            }
        }
        AppUtils.logMessage("BottomNavigation Set ::::::: 1 " + backStackTabHistory.size());
    }


    @Override
    public MoreBucketFragment2 openListing(final HomeListingData homeListingData, final String headerTitle) {

        final MoreBucketFragment2 moreListingFragment = openMoreListingFragment(homeListingData, headerTitle, false);
        return moreListingFragment;
    }

    /**
     * Never returns null. Only fragments currently held by the support fragment manager are
     * included.
     */
    List<HomeContentFragment> getHomeFragments() {

        List<HomeContentFragment> fragments = new ArrayList<>();
        List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
        if (!AppUtils2.isNullOrEmpty(existingFragments)) {
            for (Fragment fragment : existingFragments) {
                if (fragment instanceof HomeContentFragment) {
                    fragments.add((HomeContentFragment) fragment);
                }
            }
        }

        return fragments;
    }

    public void openBrowser(String uri) {
        Navigator.openContentPage(this, "" + uri, "", 4);
    }

    /**
     * When offline, an error is shown and no page is opened.
     */
    @Override
    public void onContentClicked(HomeListingContent parentContent, HomeListingContent subContent, int position, int contentUsage) {
        if (!AppUtils2.isOnline()) {
            try {
                showError(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception Ex) {
                AppUtils.logException(Ex);
            }

        }
        String id = "";

        // A null subContent passes an empty sub id.
        if (subContent != null) id = "" + subContent.getId();

        Navigator.openContentPage(this, "" + parentContent.getId(), id, contentUsage);
    }

    /**
     * Never returns null. The list is empty when no VideoListingFragment is held by the support
     * fragment manager.
     */
    List<VideoListingFragment> getHomeListFragments() {

        List<VideoListingFragment> fragments = new ArrayList<>();
        List<Fragment> existingFragments = getSupportFragmentManager().getFragments();
        if (!AppUtils2.isNullOrEmpty(existingFragments)) {
            for (Fragment fragment : existingFragments) {
                if (fragment instanceof VideoListingFragment) {
                    fragments.add((VideoListingFragment) fragment);
                }
            }
        }

        return fragments;
    }

    /**
     * Transient and permanent focus loss are handled the same way: the mini player is hidden, and
     * the video pauses only when playing, showing an ad or loading the next video while the
     * draggable player is not closed. Other focus changes, such as ducking, are ignored.
     */
    public void handleAudioFocusChange(int focusChange) {

        try {
            AppUtils.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    try {
                        if (miniPlayer != null && isPlayerActive()) {
                            onMiniPlayerHidden();
                        }

                        if (videoView != null) {
                            AppUtils.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() || videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            AppUtils.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                        }

                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback
                    try {
                        // Video resumes on focus gain only when the draggable player is open.
                        if (videoView != null && videoView.isDraggableOpened())
                            videoView.onResume();
                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (miniPlayer != null && isPlayerActive()) {
                            onMiniPlayerHidden();
                        }

                        if (videoView != null) {
                            AppUtils.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() || videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            AppUtils.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                        }

                    } catch (Exception ex) {
                        AppUtils.logException(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppUtils.logDebug(getClass().getName() + ":" + (605), ex.toString());
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    /**
     * Any broadcast delivered here starts a cache check on the background executor, off the main
     * thread.
     */
    private class ConfigChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
        }
    }
}
