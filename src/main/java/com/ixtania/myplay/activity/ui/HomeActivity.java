package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.core.BackgroundExecutor;
import com.ixtania.myplay.activity.core.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheDatabase;
import com.ixtania.myplay.activity.data.audiocaching.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.managers.DataController;
import com.ixtania.myplay.activity.managers.DataManager;
import com.ixtania.myplay.activity.managers.ads.units.AdPlacement;
import com.ixtania.myplay.activity.managers.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BrowseFragment;
import com.ixtania.myplay.activity.ui.fragments.BrowseHomeFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeTabFragment;
import com.ixtania.myplay.activity.ui.fragments.MainContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.MusicHomeFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.UserProfileFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoHomeFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.PlayerTypes;
import com.ixtania.myplay.activity.util.StartupHelper;
import com.ixtania.myplay.activity.util.UiState;
import com.ixtania.myplay.activity.util.cast.VideoPlayEventTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Home screen that hosts the bottom tabs, player bar, radial menu and cast playback. It reacts to
 * many broadcasts that refresh, clear or restart its content.
 */
public class HomeActivity extends MainActivity implements ResponseListener,
        MediaItemOptionListener, MediaDetailsFragment.MediaActionListener, HomeTabFragment.FragmentListener,
        MediaDetailsOptionListener, HomeListingListener, ListingTabs.TabListener, OnBrandHubItemClickListener,
        f.e.a.a.a.a.a_2 {

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD;
    }

    private class CacheStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache check runs on the background executor so that onReceive returns quickly on
            // the main thread.
            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
        }
    }

    private class ConfigChangeReceiver2 extends BroadcastReceiver {
        private ConfigChangeReceiver2() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the event in alertMarked. No UI work happens in the receiver.
            HomeActivity.this.alertMarked = true;
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is paused and the login, subscription and trial flags are cleared before
            // the activity closes. finish() then ends this instance before restartHome() runs.
            HomeActivity.this.playerBarFragment.pausePlayback();
            HomeActivity.this.appSettings.setLoggedIn(false);
            HomeActivity.this.appSettings.setSubscribed(false);
            HomeActivity.this.appSettings.setTrialActive(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.restartHome();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing every cache id forces config, home, video, membership and profile data to
            // be fetched again after the restart.
            HomeActivity.this.appSettings.setConfigCacheId(null);
            HomeActivity.this.appSettings.setHomeContentCacheId(null);
            HomeActivity.this.appSettings.setVideoContentCacheId(null);
            HomeActivity.this.appSettings.setStoreTimestamp(null);
            HomeActivity.this.appSettings.setMembershipCacheId(null);
            HomeActivity.this.appSettings.setProfileCacheId(null);
            HomeActivity.this.startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP removes any activities above an existing HomeActivity, and the
            // finish_restart extra marks this launch as a restart.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(restartIntent);
            HomeActivity.this.restartHome();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = "========================= cachestateupdatereceived ========" + intent.getAction();
            AppUtils.logMessage(message);
            // Only playlist-created and playlist-edited actions refresh the music tabs. Any other
            // action is only logged.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<MusicHomeFragment> list = HomeActivity.this.getMusicHomeFragments();
                if (list != null) {
                    for (MusicHomeFragment fragment : list) {
                        fragment.refreshPlaylists();
                    }
                }
            }
        }
    }

    public static HomeActivity instance;
    public static boolean isInForeground;
    public static boolean isAppForeground;
    private static boolean launchFlag;
    public static boolean exitingApp;
    public static boolean isCastConnected;
    public static DisplayMetrics displayMetrics;
    public static boolean sessionFlag;
    public static f.c.a.a.a_2 sharedHelper;
    // Sensor-based portrait orientation where the platform supports it, plain portrait otherwise.
    @SuppressLint("InlinedApi")
    private static final int PORTRAIT_ORIENTATION;
    // Sensor-based landscape orientation where the platform supports it, plain landscape otherwise.
    @SuppressLint("InlinedApi")
    private static final int LANDSCAPE_ORIENTATION;
    public MediaItem lastMediaItem;
    private Context context;
    public MediaItem pendingMediaItem;
    private AppPreferences appSettings;
    private PlayerBarFragment playerBarFragment;
    private String sourceId;
    private String currentSection;
    private String subSectionDescription;
    private int sourceIndex;
    public int currentVideoPosition;
    private DataController dataController;
    String currentItemId;
    private ConfigChangeReceiver2 connectivityReceiver;
    private boolean isLoaded;
    protected HomeBottomTabBar bottomTabBar;
    private OrientationState orientationState;
    private UserProfileFragment profileFragment;
    OrientationEventListener orientationListener;
    private View contentView;
    public float offsetX;
    private int lastOrientation;
    public float offsetY;
    private DataManager dataManager;
    private d.m.a.a_2 localBroadcastManager;
    private Bundle savedState;
    ViewPager viewPager;
    private Runnable hideTask;
    HomePagerAdapter pagerAdapter;
    private RadialButtonLayout radialMenu;
    private int menuOffsetX;
    private int menuOffsetY;
    private Fragment miniVideoFragment;
    LinearLayout bottomContainer;
    private Intent pendingIntent;
    public int currentPage;
    public MediaItem currentMediaItem;
    public Video currentVideo;
    public Object pendingItem;
    private PromoUnit promoUnit;
    private String deeplink;
    private PromoUnit pendingPromo;
    private ModeChangeReceiver modeChangeReceiver;
    private ConfigChangeReceiver mediaReloadReceiver;
    private PlaylistUpdateReceiver playlistReceiver;
    private RestartReceiver restartReceiver;
    private LogoutReceiver logoutReceiver;
    private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;
    private WifiReceiver wifiReceiver;
    private CacheStateReceiver cacheStateReceiver;
    public HomeTabFragment currentFragment;
    private VideoActivityView videoActivityView;
    private String pendingBucketId;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private boolean pendingRefresh = false;
    private boolean contentLoaded = false;
    private boolean fromNotification = false;
    /**
     * Bound to the main looper so that runnables posted from background executor threads touch
     * views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private int selectedTabId = com.ixtania.myplay.activimd.R.id.home_bottom_tab_music;
    private List<Integer> tabHistory = new ArrayList<>();
    private boolean isTabSwitching = false;
    private boolean isFirstLaunch = true;
    private List<ContinueListeningItem> continueListeningItems = new ArrayList<>();
    public int backStackCount = 0;
    Runnable refreshRunnable;
    public int castIndex;
    private boolean isContentReady;
    String currentLanguage;
    MediaContentType lastContentType;
    private boolean menuVisible;
    Runnable hideBannerTask;
    public boolean playerVisible;
    boolean videoPending;
    private boolean adShown;
    private boolean ignoreResume;
    private boolean restartPending;
    private int mediaIndex;
    private boolean alertMarked;
    private BroadcastReceiver recreateReceiver;
    private BroadcastReceiver refreshReceiver;
    private boolean contentRefreshNeeded;
    private boolean firstLoadPending;
    private boolean dataStale;
    private BroadcastReceiver contentUpdateReceiver;
    private BroadcastReceiver languageReceiver;
    public boolean castRequested;
    public boolean castStarted;
    public List<MediaItem> videoQueue;
    VideoPlayEventTracker mediaSessionHelper;
    public int castNextIndex;
    boolean distanceChanged;
    boolean isDragging;
    private boolean isCastSessionActive;
    private List<ContinueListeningItem> updatedContinueListening;
    private BroadcastReceiver continueListeningReceiver;
    int playerType;
    private ArrayList<Integer> backStackTabHistory;
    float dragStartX;
    float dragStartY;
    private SwipeDirectionListener.SwipeDirection activeMenuButton;
    private boolean isMiniPlayerShown;
    Runnable longPressRunnable;
    private boolean isLongPress;
    private int selectedTabId2;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // The values are the platform's ActivityInfo screen orientation codes. The sensor portrait
        // (7) and sensor landscape (6) variants exist only from API level 9, so older devices get
        // plain portrait (1) and landscape (0).
        PORTRAIT_ORIENTATION = sdkInt < 9 ? 1 : 7;
        LANDSCAPE_ORIENTATION = sdkInt < 9 ? 0 : 6;
    }

    public HomeActivity() {
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                HomeActivity.this.runScheduledRefresh();
            }
        };
        castIndex = 0;
        isContentReady = false;
        currentLanguage = "";
        lastContentType = null;
        menuVisible = false;
        hideBannerTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions thrown while submitting the cache check are logged so the posted
                    // runnable cannot crash the main thread.
                    BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        };
        playerVisible = false;
        videoPending = false;
        adShown = false;
        ignoreResume = false;
        restartPending = false;
        mediaIndex = -5;
        alertMarked = false;
        recreateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.logInfo("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
                // is_from_ad is only logged. Every broadcast recreates the activity.
                HomeActivity.this.recreate();
            }
        };
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HomeActivity.this.onRefreshRequested();
            }
        };
        contentRefreshNeeded = false;
        firstLoadPending = false;
        dataStale = false;
        // Refreshes the home content after an ad, a login, a logout or a subscription change.
        contentUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.logMessage(" ::::::::::::::::::- - reciver_notify " + intent.getBooleanExtra("is_from_ad", false));
                AppUtils.logInfo("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
                // Each extra only sets a flag. dataStale is consumed further down in this same
                // call, and firstLoadPending and contentRefreshNeeded are left for other code to
                // read.
                if (intent.getBooleanExtra("is_from_ad", false)) {
                    HomeActivity.this.contentRefreshNeeded = true;
                }
                if (intent.getBooleanExtra("is_login", false)) {
                    HomeActivity.this.firstLoadPending = true;
                }
                if (intent.getBooleanExtra("is_subscription_change", false)) {
                    HomeActivity.this.dataStale = true;
                }
                if (HomeActivity.this.videoActivityView != null) {
                    HomeActivity.this.videoActivityView.updateUI();
                }
                HomeActivity activity = HomeActivity.this;
                // The pending promo unit is applied on every content update, before any fragment
                // is refreshed.
                activity.updatePromoUnit(activity.pendingPromo);
                if (HomeActivity.this.dataStale) {
                    AudioCacheManager.getInstance().onSubscriptionChanged(HomeActivity.this.getApplicationContext());
                    try {
                        if (HomeActivity.this.profileFragment != null) {
                            HomeActivity.this.profileFragment.refreshSubscription();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HomeActivity.this.loadAd(AdPlacement.Home_Sticky_Banner);
                    // Ad banners are shown again unless the user is both logged in and subscribed.
                    if (!AppUtils.isLoggedIn(HomeActivity.this) || !AppUtils.isSubscribed(HomeActivity.this)) {
                        HomeActivity.this.showAdBanners();
                    }
                }
                AppUtils.logInfo("Refresh Content::",
                        "HomeContentAdapter :: is_from_logout : " + intent.getBooleanExtra("is_from_logout", false));
                if (intent.getBooleanExtra("is_from_logout", false)) {
                    List<MusicHomeFragment> musicFragments = HomeActivity.this.getMusicHomeFragments();
                    if (musicFragments != null) {
                        AppUtils.logInfo("Refresh Content::",
                                "HomeContentAdapter ::" + intent.getBooleanExtra("is_from_logout", false));
                        for (MusicHomeFragment fragment : musicFragments) {
                            // Each fragment gets an empty continue-listening list and the section
                            // is hidden, so no previous user's items stay visible after logout.
                            HomeActivity.this.updatedContinueListening = new ArrayList<>();
                            fragment.setContinueListeningItems(HomeActivity.this.updatedContinueListening);
                            fragment.setContinueListeningVisible(false);
                        }
                    }
                    HomeActivity.this.clearUserContent();
                }
                // dataStale is cleared before the fragments are refreshed. A fragment that throws
                // is logged and cannot leave the flag set for the next broadcast.
                if (CacheState.hasPendingUpdate(HomeActivity.this) || HomeActivity.this.dataStale) {
                    HomeActivity.this.dataStale = false;
                    try {
                        List<MusicHomeFragment> musicFragments = HomeActivity.this.getMusicHomeFragments();
                        if (musicFragments != null) {
                            for (MusicHomeFragment fragment : musicFragments) {
                                fragment.setPromoUnit(HomeActivity.this.promoUnit);
                                fragment.refreshContent();
                                fragment.refreshAds();
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    try {
                        List<VideoHomeFragment> videoFragments = HomeActivity.this.getVideoHomeFragments();
                        if (videoFragments != null) {
                            for (VideoHomeFragment fragment : videoFragments) {
                                fragment.setPromoUnit(HomeActivity.this.promoUnit);
                                fragment.refreshContent();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<BrowseHomeFragment> browseFragments = HomeActivity.this.getBrowseHomeFragments();
                        if (browseFragments != null) {
                            for (BrowseHomeFragment fragment : browseFragments) {
                                fragment.refreshContent();
                                fragment.setPromoUnit(HomeActivity.this.pendingPromo);
                            }
                            AppUtils.logMessage(" ::::::::::::::::::- - reciver_notify 4");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    MainActivity mainActivity = HomeActivity.this;
                    MainContentFragment contentFragment = mainActivity.mainContentFragment;
                    // Falls back to looking the fragment up when the field is not yet set. A null
                    // from either source throws and is logged by the catch below.
                    if (contentFragment == null) {
                        contentFragment = mainActivity.getMainContentFragment();
                    }
                    contentFragment.onResume();
                    if (intent.getBooleanExtra("is_from_logout", false)) {
                        final MainContentFragment fragment = contentFragment;
                        // The post-logout refresh runs 500 ms later on the main-thread handler.
                        // Its exceptions are logged, not rethrown.
                        HomeActivity.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    fragment.refreshAfterLogout();
                                } catch (Exception e) {
                                    AppUtils.logException(e);
                                }
                            }
                        }, 500L);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                // Cleared on every pass through this receiver, whatever branches ran above.
                HomeActivity.this.contentRefreshNeeded = false;
            }
        };
        // Stores the newly selected language and clears the cached home content.
        languageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String stringExtra = intent.getStringExtra("selectedLanguage");
                // With an empty or missing language the analytics event and preference write are
                // skipped. All cached content below is still cleared.
                if (!TextUtils.isEmpty(stringExtra)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(AnalyticsKey2.LanguageSelected.toString(), stringExtra);
                    AnalyticsTracker.logEvent(AnalyticsEvent.BrowseBy.toString(), map);
                    // The language is stored upper-cased under the current content type, so
                    // "hindi" on the video tab is saved as the video language "HINDI".
                    if (HomeActivity.this.currentContentType == MediaContentType.VIDEO) {
                        HomeActivity.this.appSettings.setVideoLanguage(stringExtra.toUpperCase());
                    } else {
                        HomeActivity.this.appSettings.setMusicLanguage(stringExtra.toUpperCase());
                    }
                    AppUtils.logMessage("PREFERENCES_SAVE onBrowseByCategoryItemSelected:" + stringExtra);
                }
                HomeActivity.this.onLanguageChanged();
                HomeActivity activity = HomeActivity.this;
                activity.firstLoadPending = true;
                HomeActivity activity1 = HomeActivity.this;
                activity1.updatePromoUnit(activity1.pendingPromo);
                // Dropping the cached categories, media items and cache ids makes the next home
                // load fetch content for the new language.
                OnApplicationStartsActivity.cachedCategories = new ArrayList<>();
                ArrayList<MediaItem> list = new ArrayList<>();
                OnApplicationStartsActivity.cachedMediaItems = list;
                HomeActivity.this.appSettings.setHomeContentCacheId(null);
                HomeActivity.this.appSettings.setLanguageCacheId("");
                try {
                    List<MusicHomeFragment> musicFragments = HomeActivity.this.getMusicHomeFragments();
                    if (musicFragments != null) {
                        for (MusicHomeFragment fragment : musicFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<VideoHomeFragment> videoFragments = HomeActivity.this.getVideoHomeFragments();
                    if (videoFragments != null) {
                        for (VideoHomeFragment fragment : videoFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<BrowseHomeFragment> browseFragments = HomeActivity.this.getBrowseHomeFragments();
                    if (browseFragments != null) {
                        for (BrowseHomeFragment fragment : browseFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failures while clearing the browse fragment are ignored without logging.
                try {
                    BrowseFragment browseFragment = HomeActivity.this.browseFragment;
                    if (browseFragment != null) {
                        browseFragment.clearContent();
                    }
                } catch (Exception e) {}
                try {
                    HomeActivity.this.getMainContentFragment().clearContent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        castRequested = false;
        castStarted = false;
        videoQueue = new ArrayList<>();
        mediaSessionHelper = null;
        castNextIndex = 0;
        distanceChanged = false;
        isDragging = false;
        isCastSessionActive = false;
        updatedContinueListening = new ArrayList<>();
        continueListeningReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppUtils.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 0" + intent.getAction());
                // Only updates not sent from the service are reloaded from the database. Every
                // other broadcast marks the list as not updated and hides the section if it is
                // shown.
                if (intent.getAction().equals("action_continue_listening_updated")
                        && !intent.getBooleanExtra("is_from_service", false)) {
                    // The database read runs off the main thread. Every view change is posted back
                    // through the main-thread handler.
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 1");
                            HomeActivity.this.updatedContinueListening = CacheDatabase.getContinueListeningItems();
                            AppUtils.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 2");
                            // An empty result hides the continue-listening view when it is
                            // currently shown, instead of showing an empty row.
                            if (HomeActivity.this.updatedContinueListening.size() > 0) {
                                HomeActivity current = HomeActivity.instance;
                                if (current != null) {
                                    current.setContinueListeningItems(HomeActivity.this.updatedContinueListening);
                                }
                                HomeActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            List<MusicHomeFragment> list = HomeActivity.this.getMusicHomeFragments();
                                            if (list != null) {
                                                for (MusicHomeFragment fragment : list) {
                                                    fragment.setContinueListeningItems(HomeActivity.this.updatedContinueListening);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                HomeActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            HomeActivity activity = HomeActivity.this;
                                            if (activity.continueListeningView != null && activity.appSettings != null
                                                    && HomeActivity.this.appSettings.isContinueListeningShown()) {
                                                HomeActivity activity1 = HomeActivity.this;
                                                activity1.continueListeningView.hide(activity1);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    HomeActivity.this.appSettings.setContinueListeningUpdated(false);
                    if (HomeActivity.this.appSettings != null) {
                        HomeActivity activity = HomeActivity.this;
                        if (activity.appSettings.isContinueListeningShown()) {
                            HomeActivity activity1 = HomeActivity.this;
                            activity1.continueListeningView.hide(activity1);
                        }
                    }
                }
            }
        };
        playerType = PlayerTypes.LOCAL;
        backStackTabHistory = new ArrayList<>();
        dragStartX = -1.0F;
        dragStartY = -1.0F;
        activeMenuButton = null;
        isMiniPlayerShown = false;
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                AppUtils.logInfo("SWIPE", "onTouch::::::  Open From LongPress: isTouch " + HomeActivity.this.isMiniPlayerShown);
                // Runs after a long press is detected and opens the radial menu.
                HomeActivity.this.expandRadialMenu();
            }
        };
        isLongPress = false;
        selectedTabId2 = -1;
        new Thread() {
            @Override
            public void run() {
                HomeActivity activity = HomeActivity.this;
                StartupHelper.initialize(activity, activity);
            }
        };
    }

    // Maps a content type code to its display name; unknown codes fall back to "Song".
    private String getContentTypeName(String type) {
        String name = "Song";
        // Matching is exact and case-sensitive, and a null type throws. For example, "1" gives
        // "Album", "userMyplaylist" gives "Playlist", and "21" or "abc" gives "Song".
        if (!type.equals("21")) {
            if (type.equals("1")) {
                name = "Album";
            } else if (type.equals("playlist") || type.equals("userMyplaylist")) {
                name = "Playlist";
            } else if (type.equals("22")) {
                return "Video";
            } else if (type.equals("video_pl")) {
                name = "Video Playlist";
            }
        }
        return name;
    }

    // Pauses local audio playback and sends the given video to the cast device.
    private void playCastVideo(int index, boolean autoPlay, MediaInfo mediaInfo) {
        PlayerService service = MusicService.service;
        // Local audio is paused only when the service exists, is the audio player and is actually
        // PLAYING. The broadcast lets listeners refresh their play or pause state after the pause.
        if (service != null && service.isAudioPlayer() && MusicService.service.getPlayerState() == PlayerService.State.PLAYING) {
            MusicService.service.pause();
            MusicService.service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
        }
        try {
            JSONObject customData = new JSONObject();
            customData.put("itemId", 1);
            customData.put("isVideo", "1");
            if (mediaInfo != null) {
                // The video position is added to the cast custom data only when mediaInfo is
                // non-null. itemId and isVideo are always sent.
                customData.put("videoPos", videoQueue.indexOf(mediaInfo));
            }
            // The player type is switched to REMOTE before the load call. If loadMedia throws, the
            // exception is only printed and the type stays REMOTE.
            setCurrentPlayerType(PlayerTypes.REMOTE);
            getCastController().loadMedia(mediaInfo, autoPlay, 0L, customData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetHomeScreen() {
        // The back stack is cleared first so the tab bar, toolbar and action bar are reset for the
        // root screen. The tab-change broadcast goes out last, after the UI is back in home state.
        clearBackStack();
        UiState.setFullScreenMode(false);
        hideSearchBar();
        resetToolbar();
        showBottomTabs();
        resetBottomTabs();
        updateActionBar();
        setBackEnabled(false);
        sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
        AppUtils.logInfo("HomeActivity", "back stack resetHomeScreen");
    }

    private Fragment getMiniVideoFragment() {
        Fragment fragment = miniVideoFragment;
        if (fragment != null) {
            return fragment;
        }
        // Only a non-null lookup result is worth keeping. When the fragment is not found, null is
        // stored and the lookup runs again on the next call.
        return miniVideoFragment = getSupportFragmentManager().findFragmentById(com.ixtania.myplay.activimd.R.id.miniVideo);
    }
}
