package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.EventTracker;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener.SwipeDirection;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.HomeTabHelper;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activimd.R;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity
        implements ResponseListener,
        MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener,
        BaseFragment.FragmentListener,
        MediaDetailsOptionListener,
        HomeListingListener,
        HomeTabHelper.OnTabSelectedListener,
        OnBrandHubItemClickListener,
        f.e.a.a.a.a.a_2 {
    public static HomeActivity instance;
    public static boolean exitingApp;
    public MediaItem currentMediaItem;
    private AppPreferences appSettings;
    private PlayerBarFragment playerBarFragment;
    private String videoSource;
    private String videoSection;
    private String videoSubSection;
    private int videoPosition;
    public int currentVideoIndex;
    protected HomeBottomTabBar bottomTabBar;
    public float scrollOffset;
    private HomeCacheStore adManager;
    private d.m.a.a_2 localBroadcastManager;
    ViewPager viewPager;
    private RadialButtonLayout radialMenu;
    private int backStackCount;
    private int currentTab;
    public Video currentVideo;
    private String subSectionDescription;
    private PlaylistUpdateReceiver playlistReceiver;
    private RestartReceiver restartReceiver;
    private CacheStateReceiver cacheStateReceiver;
    private boolean fromNotification = false;
    /**
     * Bound to the main Looper so every delayed runnable posted here touches views on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int selectedTabId = R.id.home_bottom_tab_music;
    private boolean isFirstLaunch = true;
    Runnable pendingAction;
    String alertCode;
    Runnable pendingRunnable;
    private boolean isLoading;
    public boolean isVideoMode;
    public boolean isVideoLoading;
    public List<MediaItem> videoQueue;
    public int playingVideoIndex;
    Runnable delayedRunnable;
    private boolean isClosing;

    // Music items open the details screen; videos play inline or in the video player.
    private void showMediaDetails(MediaItem item, int position) {
        // Everything here, including Errors, is caught and logged, so a failure anywhere skips
        // hiding the progress bar and the home refresh at the end.
        try {
            if (appSettings == null) {
                appSettings = (dataManager = DataManager.getInstance(this)).getAppPreferences();
            }
            // When offline, a missing terms acceptance or a missing privacy acceptance shows the
            // consent dialog and opens nothing; the item is dropped, not retried after consent.
            if (!AppUtils2.isOnline() && !appSettings.isTermsAccepted()) {
                try {
                    showConsentDialog(new MainActivity.ConsentCallback() {});
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            }
            if (!AppUtils2.isOnline() && !appSettings.isPrivacyAccepted()) {
                try {
                    showConsentDialog(new MainActivity.ConsentCallback() {});
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    return;
                }
            }
            MediaContentType contentType = item.getMediaContentType();
            MediaContentType musicType = MediaContentType.MUSIC;
            MediaDetailsFragment detailsFragment = null;
            if (contentType == musicType) {
                MediaDetailsFragment newDetailsFragment = new MediaDetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", item);
                // fromNotification is one-shot: it tags only the next opened item and is then
                // reset.
                if (fromNotification) {
                    bundle.putString("flurry_source_section", ScreenSource2.notification.toString());
                    fromNotification = false;
                } else {
                    bundle.putString("flurry_source_section", item.getSource());
                }
                // This extra is consumed once: it is copied into the arguments and removed from
                // the intent, and the item is queued instead of replacing playback.
                if (getIntent().getStringExtra("video_in_audio_content_id") != null) {
                    bundle.putString("video_in_audio_content_id",
                            getIntent().getStringExtra("video_in_audio_content_id"));
                    getIntent().removeExtra("video_in_audio_content_id");
                    bundle.putBoolean("add_to_queue", true);
                    newDetailsFragment.setArguments(bundle);
                } else if (!AlertActivity.isShowing && position != -1) {
                    // Position -2 on a track plays just that one track through the player bar.
                    if (position == -2 && item.getMediaType() == MediaType.TRACK) {
                        AppLogger.debug("HomeActivity", "Show Details MediaType.TRACK: " + item.getId());
                        Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(),
                                item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getImages(),
                                item.getAlbumId(), item.getSource());
                        List<Track> tracks = new ArrayList<>();
                        tracks.add(track);
                        playerBarFragment.playNow(tracks, null, subSectionDescription);
                    } else {
                        newDetailsFragment.setArguments(bundle);
                    }
                } else {
                    bundle.putBoolean("add_to_queue", true);
                    String defaultCode = getIntent().getStringExtra("activity_extra_default_code");
                    String extra = getIntent().getStringExtra("extra");
                    if (defaultCode != null) {
                        bundle.putString("code", defaultCode);
                    }
                    if (extra != null) {
                        bundle.putString("extra", extra);
                    }
                    newDetailsFragment.setArguments(bundle);
                }
                detailsFragment = newDetailsFragment;
            } else if (isInlineVideoMode()) {
                closeVideoOverlay();
                List<MediaItem> queue = videoQueue;
                if (queue != null) {
                    // The list is cleared in place rather than replaced, so anything holding the
                    // same reference also sees it emptied.
                    queue.clear();
                } else {
                    videoQueue = new ArrayList<>();
                }
                if (!isVideoAlreadyPlaying(item)) {
                    if (isPlayerBarExpanded()) {
                        setPlayerBarExpanded(false);
                    }
                    // Player state is saved and audio focus released before the pause check below.
                    // The pause, notification update and play_state_changed broadcast happen only
                    // when media is loaded and actually PLAYING.
                    if (MusicService.playerService != null) {
                        savePlayerState();
                        MusicService.playerService.prepareForVideo();
                        MusicService.playerService.releaseAudioFocus();
                    }
                    PlayerService service = MusicService.playerService;
                    if (service != null && service.isMediaLoaded()
                            && MusicService.playerService.getPlayerState() == PlayerService.State.PLAYING) {
                        MusicService.playerService.pause();
                        MusicService.playerService.updateNotification();
                        MusicService.playerService.sendBroadcast(
                                new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    }
                    AppUtils2.makeToast(this, "Please wait..", 0).show();
                    // Both flags and currentMediaItem are set before the fetch so the response
                    // handler can find the pending video.
                    isVideoLoading = true;
                    isVideoMode = true;
                    // The queue was just cleared or created empty, so indexOf returns -1 for both
                    // indices here.
                    currentVideoIndex = videoQueue.indexOf(item);
                    playingVideoIndex = videoQueue.indexOf(item);
                    currentMediaItem = item;
                    resetVideoPlayer();
                    showVideoPlayerView();
                    dataManager.fetchVideoDetails(item, videoPosition, videoSection, videoSubSection, this,
                            videoSource);
                } else {
                    AppUtils2.makeToast(this, "Video already playing", 0).show();
                }
            } else {
                boolean openedFromNotification;
                try {
                    // getExtras() may be null; the resulting exception is treated as not from a
                    // notification.
                    openedFromNotification = getIntent().getExtras().getBoolean("from_notification", false);
                } catch (Exception e) {
                    openedFromNotification = false;
                }
                Intent videoIntent = new Intent();
                videoIntent.putExtra("extra_media_item_video", item);
                videoIntent.putExtra("extra_media_pos_video", position);
                if (fromNotification) {
                    ScreenSource2 notification = ScreenSource2.notification;
                    videoIntent.putExtra("ixtania_source_section", notification.toString());
                    videoIntent.putExtra("flurry_source_section", notification.toString());
                    fromNotification = false;
                } else {
                    ScreenSource2 video = ScreenSource2.video;
                    videoIntent.putExtra("flurry_source_section", video.toString());
                    videoIntent.putExtra("ixtania_source_section", video.toString());
                }
                // These extras are removed so a later pass over the same intent does not reopen
                // the video.
                getIntent().removeExtra("video_content_id");
                getIntent().removeExtra("from_notification");
                if (openedFromNotification) {
                    // Launch from a notification is postponed by one second. The runnable has its
                    // own catch because it runs outside the surrounding try.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlayerService.startVideoActivity(HomeActivity.this, videoIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000L);
                } else {
                    PlayerService.startVideoActivity(this, videoIntent);
                }
            }
            if (detailsFragment != null) {
                // Opened from an alert: show the details screen after a short delay.
                if (position == -1) {
                    // Copied to a local so the anonymous runnable captures a fixed reference.
                    MediaDetailsFragment fragmentToAdd = detailsFragment;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!HomeActivity.this.isFinishing()) {
                                    androidx.fragment.app.l transaction = HomeActivity.this.getSupportFragmentManager().b();
                                    transaction.u(R.anim.screen_slide_bottom_enter,
                                            R.anim.screen_slide_bottom_exit,
                                            R.anim.screen_slide_bottom_enter,
                                            R.anim.screen_slide_bottom_exit);
                                    transaction.c(R.id.home_browse_by_fragmant_container, fragmentToAdd,
                                            "MediaDetailsActivity");
                                    transaction.g("MediaDetailsActivity");
                                    transaction.j();
                                    HomeActivity.this.showMiniCastPlayerBar();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500L);
                    getIntent().removeExtra("from_alert");
                } else {
                    try {
                        if (!isFinishing()) {
                            androidx.fragment.app.l transaction = getSupportFragmentManager().b();
                            transaction.u(R.anim.screen_slide_bottom_enter,
                                    R.anim.screen_slide_bottom_exit,
                                    R.anim.screen_slide_bottom_enter,
                                    R.anim.screen_slide_bottom_exit);
                            transaction.c(R.id.home_browse_by_fragmant_container, detailsFragment,
                                    "MediaDetailsActivity");
                            transaction.g("MediaDetailsActivity");
                            transaction.j();
                            showMiniCastPlayerBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 8 is View.GONE.
            findViewById(R.id.progressbar).setVisibility(8);
            refreshHomeFragments();
        } catch (Exception e) {
            AppLogger.logException(e);
        } catch (Error e) {
            AppLogger.logError(e);
        }
    }

    private void initVideoQueue() {
        videoQueue = new ArrayList<>();
    }

    private void noOp() {}

    /**
     * Unlike the single-track build in showMediaDetails, this also copies language, category and
     * tags. A null list throws.
     */
    private List<Track> toTracks(List<MediaItem> items) {
        List<Track> tracks = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            MediaItem item = items.get(index);
            Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(),
                    item.getImageUrl(), item.getBigImageUrl(), item.getImages(), item.getAlbumId(), item.getSource());
            track.setLanguage(item.getLanguage());
            track.setCategory(item.getCategory());
            track.setTags(item.getTags());
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * An empty theme JSON hides the theme image. Malformed JSON or missing views are caught and
     * only printed.
     */
    private void applyAppTheme() {
        try {
            ImageView themeView = (ImageView) viewFinder.findView(R.id.img_theme);
            String themeJson = dataManager.getAppPreferences().getAppThemeJson();
            if (!TextUtils.isEmpty(themeJson)) {
                AppTheme theme = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).fromJson(themeJson,
                        AppTheme.class);
                String imageUrl;
                // Dark mode picks the dark image and splash_logo; light mode picks the light image
                // and home_top_logo_.
                if (dataManager.getAppPreferences().isDarkMode()) {
                    imageUrl = theme.getDarkImageUrl();
                    ((ImageView) findViewById(R.id.toolbar_actionbar).findViewById(R.id.img_app_logo))
                            .setImageResource(R.drawable.splash_logo);
                } else {
                    ((ImageView) findViewById(R.id.toolbar_actionbar).findViewById(R.id.img_app_logo))
                            .setImageResource(R.drawable.home_top_logo_);
                    imageUrl = theme.getLightImageUrl();
                }
                ImageLoader.getInstance(this)
                        .loadImage(null, imageUrl, themeView,
                                appSettings.isDarkMode() ? R.drawable.bg_home_default_dark
                                        : R.drawable.bg_home_default, ImageLoader.DEFAULT_OPTIONS);
            } else {
                themeView.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input gives null, not an empty list. Every track gets the mood_radio source
     * regardless of the item's own source.
     */
    public static List<Track> toMoodRadioTracks(List<MediaItem> list) {
        if (AppUtils2.isEmpty(list)) {
            return null;
        }
        List<Track> tracks = new ArrayList();
        for (MediaItem mediaItem : list) {
            // An item is skipped only when title, album name and artist name are all non-empty and
            // equal "no" ignoring case; any other combination is kept.
            if (TextUtils.isEmpty(mediaItem.getTitle()) || !mediaItem.getTitle().equalsIgnoreCase("no") || TextUtils.isEmpty(mediaItem.getAlbumName()) || !mediaItem.getAlbumName().equalsIgnoreCase("no") || TextUtils.isEmpty(mediaItem.getArtistName()) || !mediaItem.getArtistName().equalsIgnoreCase("no")) {
                tracks.add(new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), ScreenSource2.mood_radio.toString()));
            }
        }
        return tracks;
    }

    // Returns whether an intent extra opened a screen.
    private boolean handleIntentDeeplinks() {
        boolean deepLinkHandled = false;
        if (getIntent().getBooleanExtra("video_featured", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "video featured should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("video_latest", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "Video latest should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("audio_featured", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "Audio featured should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("audio_latest", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "Audio latest should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "Video Playlist more should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist_Detail", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.debug("Failure", "Video Playlist detail should open");
            exitingApp = true;
        }
        // Any favorites flag switches to the download tab first, then adds FavoritesFragment 100
        // ms later with the whole intent extras as its arguments.
        if (getIntent().getBooleanExtra("fav_songs", false) || getIntent().getBooleanExtra("fav_albums", false) || getIntent().getBooleanExtra("fav_playlists", false) || getIntent().getBooleanExtra("fav_videos", false) || getIntent().getBooleanExtra("fav_artists", false) || getIntent().getBooleanExtra("fav_video_playlist", false)) {
            this.selectedTabId = R.id.home_bottom_tab_download;
            selectBottomTab(R.id.home_bottom_tab_download);
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    Fragment favoritesFragment = new FavoritesFragment();
                    androidx.fragment.app.l transaction = getSupportFragmentManager().b();
                    transaction.t(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
                    favoritesFragment.setArguments(getIntent().getExtras());
                    transaction.u(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                    transaction.c(R.id.home_browse_by_fragmant_container, favoritesFragment, "FavoritesActivity");
                    transaction.g("FavoritesActivity");
                    transaction.j();
                    // 0 is View.VISIBLE.
                    findViewById(R.id.home_browse_by_fragmant_container).setVisibility(0);
                    showMiniCastPlayerBar();
                    refreshHomeFragments();
                    int ignored = 3 >> 3;
                    HomeActivity.exitingApp = true;
                    fromNotification = false;
                }
            }, 100);
            deepLinkHandled = true;
        }
        // Content-id extras take precedence; alertCode is consulted only when none of them is
        // present, and at most one alert branch runs.
        if (getIntent().getStringExtra("video_content_id") != null || getIntent().getStringExtra("audio_content_id") != null || getIntent().getStringExtra("video_in_audio_content_id") != null || getIntent().getStringExtra("video_album_content_id") != null || getIntent().getStringExtra("live_tv_content_id") != null || getIntent().hasExtra("podcast_content_play")) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            exitingApp = true;
        } else if (this.alertCode != null && this.alertCode.equals("76")) {
            openLiveTv(-1);
        } else if (this.alertCode != null && this.alertCode.equals("87")) {
            handleDeepLinkIntent();
        } else if (this.alertCode != null && this.alertCode.equals("88")) {
            selectPageOne();
            handleHomeMoreIntent();
        } else if (this.alertCode != null && this.alertCode.equals("89")) {
            selectPageOne();
            ArrayList<MediaItem> podcastDeepLinkItems = new ArrayList<>();
            HomeListingContent priorityFeed = new HomeListingContent();
            priorityFeed.setType("podcastCategoriesBucket");
            priorityFeed.setTitle(getIntent().getStringExtra("category_name"));
            MediaItem podcastCategory = new MediaItem(0, getIntent().getStringExtra("category_name"), "", "", "", "", MediaType.PODCAST.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
            podcastCategory.setMediaContentType(MediaContentType.PODCAST);
            podcastCategory.setCategoryId("109");
            podcastDeepLinkItems.add(podcastCategory);
            openMediaItem(podcastCategory, false, podcastDeepLinkItems, 0, "podcastCategoriesBucket", priorityFeed);
        } else if (this.alertCode != null && this.alertCode.equals("95")) {
            try {
                // The content_id value has "brandhub_id" removed before use. A missing extra
                // throws and is caught here. The call goes through the static instance, not this.
                instance.showBrandHub(getIntent().getExtras().getString("content_id").replace("brandhub_id", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deepLinkHandled;
    }

    /**
     * The bar's own selection is changed only when the activity is not closing and
     * handleTabSelected returns false.
     */
    private void selectBottomTab(int tabId) {
        try {
            if (!isActivityClosing() && !handleTabSelected(tabId)) {
                this.bottomTabBar.selectTab(tabId);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void openBrowserIntentReceiver() {
        if (BrowserIntentReceiverActivity.pendingData != null) {
            startActivity(new Intent(this, BrowserIntentReceiverActivity.class));
        }
    }

    /**
     * -1 means no content_id extra is put, so the live TV screen opens without a preselected item.
     */
    private void openLiveTv(long contentId) {
        AppLogger.log("Live TV Deeplink :::::::::::::::::: 0");
        AppLogger.log("Live TV Deeplink :::::::::::::::::: 2");
        Intent intent = new Intent(this, LinearTvActivity.class);
        if (contentId != -1) {
            intent.putExtra("content_id", contentId);
        }
        startActivity(intent);
    }

    /**
     * All actions run 300 ms after the swipe. Up always triggers play/pause. Up-left needs
     * favorite enabled and checkLoginForAction returning false. Up-right needs next enabled.
     */
    private void handleRadialAction(SwipeDirection direction) {
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                SwipeDirection current = direction;
                if (current == SwipeDirection.up) {
                    EventTracker.PlayerEvents.logAction("play_pause");
                    playerBar.playFromFullPlayer();
                } else if (current == SwipeDirection.up_left && radialMenu != null && radialMenu.isFavoriteEnabled()) {
                    if (!playerBar.checkLoginForAction(1010)) {
                        PlayerService playerService = MusicService.playerService;
                        int ignored = 6 ^ 3;
                        // Favorite toggles only while the music service exists; otherwise nothing
                        // is logged.
                        if (playerService != null) {
                            playerService.toggleFavorite();
                            EventTracker.PlayerEvents.logAction("favorite");
                        }
                    }
                } else if (direction == SwipeDirection.up_right && radialMenu != null && radialMenu.isNextEnabled()) {
                    PlayerBarFragment currentPlayerBar = playerBar;
                    if (currentPlayerBar != null) {
                        currentPlayerBar.expandAndSkipNext();
                        EventTracker.PlayerEvents.logAction("next");
                    }
                }
            }
        }, 300);
    }

    private void showBrandHub(String value) {
        try {
            // If the brand hub is not ready yet, one retry is made 1.5 s later; after that the
            // request is dropped.
            if (IxtaniaApplication.getInstance().getBrandHub() != null) {
                IxtaniaApplication.getInstance().getBrandHub().canShowBrand(value, 500);
            } else {
                // A Handler built without a Looper binds to the calling thread's Looper.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (IxtaniaApplication.getInstance().getBrandHub() != null) {
                            IxtaniaApplication.getInstance().getBrandHub().canShowBrand(value, 500);
                        }
                    }
                }, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD;

        static {
            int ignored = 3 & 3;
        }
    }

    private class ConfigChangeReceiver2 extends BroadcastReceiver {
        private ConfigChangeReceiver2() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            alertMarked = true;
        }
    }

}
