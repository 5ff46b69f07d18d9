package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.core.BackgroundExecutor;
import com.ixtania.myplay.activity.core.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.player.AudioFocusController;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.TabHelper;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen that hosts the bottom tab bar, the drawer and the player bar, and swaps the music,
 * search and downloads screens into one fragment container.
 */
public class HomeActivity extends MainActivity
        implements ResponseListener, MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener
        , MediaDetailsOptionListener, HomeListingListener, TabHelper.TabListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {
    public static HomeActivity instance;
    public static boolean exitingApp;
    public static DisplayMetrics displayMetrics;
    /**
     * Bound to the main looper, so every task posted through it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean isMediaLoading;
    private PlayerBarFragment playerBarFragment;
    boolean distanceChanged;
    protected HomeBottomTabBar bottomTabBar;
    private RadialButtonLayout radialMenu;
    Runnable pendingAction;
    Runnable pendingRunnable;
    private Context appContext;
    private Fragment currentFragment;
    private MyMusicFragment homeFragment;
    private View contentView;
    private Runnable hideTask;
    private AppPreferences appSettings;
    private BroadcastReceiver broadcastReceiver;
    private String flurrySection, subSectionDescription;
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private int selectedTabId = R.id.home_bottom_tab_music;
    private HomeCacheStore cacheStore;
    private AdManager adManager;
    private int selectedTabId2;
    private Bundle savedState;
    private List<ContinueListeningItem> continueListeningItems;
    private boolean fromNotification = false;
    private boolean alertLaunched = false;
    private int backStackCount2;
    private boolean isLoaded = false;
    private ConfigChangeReceiver2 connectivityReceiver;
    private boolean dataStale;
    private boolean isFirstLaunch = true;
    private boolean alertMarked;
    private PromoUnit promoUnit;
    private ScreenState screenState;
    private boolean pendingRefresh;
    private boolean contentLoaded;

    public void initHomeScreen() {
        addMiniCastPlayer();
        loadThemeBackground();
        cacheStore = new HomeCacheStore(this);
        initVideoPlayerFragment();

        initRadialMenu();
        AppLogger.logMessage("Track HomeActivity onCreate");
        AppLogger.logMessage("1 HomeTime:" + System.currentTimeMillis());

        // The static instance is set before the exit checks below, so even an instance that
        // finishes at once is the one other code reaches through this field.
        instance = null;
        instance = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from_alert")) {
                alertLaunched = bundle.getBoolean("from_alert");
            }
        }

        // Mirrors alertLaunched. It stays false unless the extras carry "from_alert" set to true.
        fromNotification = alertLaunched;

        // Only one exit path runs. The flags are checked in the order finish_all, finish_restart,
        // finish_app, and each returns before any receiver, listener or tab setup, so nothing
        // below has to be undone.
        if (getIntent().getBooleanExtra("finish_all", false)) {
            super.finish();
            return;
        }

        // RestartReceiver below relaunches this activity with this flag after clearing the home
        // caches, so that launch ends here.
        if (getIntent().getBooleanExtra("finish_restart", false)) {
            restartApplication();
            return;
        }

        // Playback is paused and the player, app and home flags are cleared before leaving, so
        // later launches do not see the screen as active.
        if (getIntent().getBooleanExtra("finish_app", false)) {
            playerBarFragment.pausePlayback();
            appSettings.setPlayerActive(false);
            appSettings.setAppActive(false);
            appSettings.setHomeActive(false);
            super.onBackPressed();
            finish();
            return;
        }

        AppLogger.logMessage("2 HomeTime:" + System.currentTimeMillis());
        FragmentManager.enableDebugLogging(false);
        AppLogger.logMessage("3 HomeTime:" + System.currentTimeMillis());
        prepareStartup();
        AppLogger.logMessage("4 HomeTime:" + System.currentTimeMillis());

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A new metrics object replaces the static one on each call, so code that kept the old
        // reference keeps the old values.
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        AppLogger.logMessage("6 HomeTime:" + System.currentTimeMillis());

        BackgroundExecutor.init();
        // The ads cache refresh runs off the main thread and is skipped only when the launch
        // intent has skip_ad set to true.
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (!getIntent().getBooleanExtra("skip_ad", false)) {
                    // force refresh ads cache since app is starting.
                    appSettings.refreshAdsCache();

                }
            }
        });
        AppLogger.logMessage("7 HomeTime:" + System.currentTimeMillis());
        AppLogger.logMessage("8 HomeTime:" + System.currentTimeMillis());
        // parseBoolean yields true only for "true" in any case. Any other value leaves rating as
        // it was, since nothing here turns it off.
        if (Boolean.parseBoolean(appContext.getResources().getString(R.string.rate_app_on_off))) {
            RateAppHelper.setEnabled(true);
        }
        AppLogger.logMessage("9 HomeTime:" + System.currentTimeMillis());
        playerBarFragment = getPlayerBar();
        AppLogger.logMessage("10 HomeTime:" + System.currentTimeMillis());
        AppLogger.logInfo("AudioFocusHelper", "AudioFocusManager Instance" + (AudioFocusController.peekInstance() != null));

        contentView = findViewById(R.id.toolbar_shadow);
        // If the lookup or cast throws, bottomTabBar stays null and all tab tinting and tab
        // listeners below are skipped.
        try {
            bottomTabBar = (HomeBottomTabBar) viewFinder.findView(R.id.home_bottom_tab_bar);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bottomTabBar != null && appSettings.isTabTintEnabled()) {
            // The states and colors rows are parallel and must stay the same length. The first row
            // that matches an item's state wins, so order matters.
            final int[][] states = new int[][]{
                    new int[]{android.R.attr.state_enabled}, // enabled
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };
            final int[] colors = new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.home_bottom_tab_color_gray), getResources().getColor(R.color.home_bottom_tab_color_gray),
                    getResources().getColor(R.color.white)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            bottomTabBar.setItemIconTintList(colorStateList);
            bottomTabBar.setItemTextColor(colorStateList);
        }
        if (bottomTabBar != null) {

            bottomTabBar.setOnTabChangeListener(new HomeBottomTabBar.OnTabChangeListener() {

                @Override
                public void onTabReselected(int newTabId) {
                    // A reselected tab acts only when the count check passes and the top entry's
                    // name, used as a fragment tag, does not resolve to that tab's own fragment
                    // type. This relies on entries being named like their tags, as with
                    // "tab_music" and "tab_download" below. Lookup errors are logged, not thrown.
                    if (newTabId == R.id.home_bottom_tab_music) {
                        try {
                            if (getSupportFragmentManager().h() > 1) {
                                String name = getSupportFragmentManager().g(getSupportFragmentManager().h() - 1).getName();

                                AppLogger.logInfo("HomeActivity", "back stack name " + name);

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);

                                if (!(fragment instanceof HomeContentFragment)) {
                                    selectMusicTab();
                                    resetHomeScreen();
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } else if (newTabId == R.id.home_bottom_tab_search) {
                        try {
                            if (getSupportFragmentManager().h() > 1) {
                                String name = getSupportFragmentManager().g(getSupportFragmentManager().h() - 1).getName();

                                AppLogger.logInfo("HomeActivity", "back stack name " + name);

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);

                                if (!(fragment instanceof SearchFragment)) {
                                    onTabSelected(R.id.home_bottom_tab_search);
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } else if (newTabId == R.id.home_bottom_tab_download) {
                        try {
                            if (getSupportFragmentManager().h() > 1) {
                                String name = getSupportFragmentManager().g(getSupportFragmentManager().h() - 1).getName();
                                AppLogger.logInfo("HomeActivity", "back stack name " + name);

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);

                                if (!(fragment instanceof MyMusicFragment)) {
                                    onTabSelected(R.id.home_bottom_tab_download);
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } else if (newTabId == R.id.home_bottom_tab_profile) {
                        // Reselecting profile toggles the end drawer instead of switching screens.
                        if (drawerLayout != null) {
                            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                drawerLayout.closeDrawers();
                            } else {
                                drawerLayout.openDrawer(Gravity.END);
                            }
                        }
                    } else {
                        AnalyticsTracker2.trackTabReselected();
                    }
                }

                @Override
                public void onTabSelected(final int newTabId) {
                    AppLogger.logMessage("showNoDataDialog ::::::::::::::::: onTabSelected " + newTabId);
                    // Every tab switch resets the no-data dialog flag and the sub-section text
                    // before the tab sets its own.
                    AppUtils2.setNoDataDialogShown(false);
                    subSectionDescription = "No sub section description";
                    switch (newTabId) {
                        case R.id.home_bottom_tab_music: {
                            // When this returns true the switch stops here, before any tab state
                            // below changes.
                            if (tryHandleIntent(null, false, R.id.home_bottom_tab_music)) {
                                return;
                            }
                            selectedTabId2 = R.id.home_bottom_tab_music;
                            currentContentType = MediaContentType.MUSIC;
                            updateToolbarDividerAndShadow(false, true);
                            updateUserInfo(false);
                            /******** Analytics Tracking ********/
                            String flurrySection = null;
                            try {
                                if (currentContentType == MediaContentType.VIDEO) {
                                    flurrySection = AnalyticsEvent.VideoSection.toString();
                                } else {
                                    subSectionDescription = SourceName.MusicNew.toString();
                                    flurrySection = AnalyticsEvent.MusicSection.toString();
                                }
                            } catch (Exception ex) {

                            }

                            if (drawerLayout != null) {
                                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                    drawerLayout.closeDrawers();
                                }
                            }

                            HomeContentFragment homeContentFragment = new HomeContentFragment();
                            homeContentFragment.updateContinueListening(continueListeningItems);
                            homeContentFragment.setHomeListener(HomeActivity.this);
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();

                            // Only the first music load skips the screen tracking, the slide
                            // animation and the "tab_music" entry name. isFirstLaunch then turns
                            // false, so every later music switch takes the else branch.
                            if (isFirstLaunch) {
                                fragmentTransaction.c(R.id.home_browse_by_fragmant_container, homeContentFragment,
                                        "tab_music");
                                isFirstLaunch = false;
                            } else {
                                Analytics.trackScreen(HomeActivity.this, "music_home");

                                fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                                fragmentTransaction.c(R.id.home_browse_by_fragmant_container, homeContentFragment,
                                        "tab_music");
                                fragmentTransaction.g("tab_music");
                            }
                            fragmentTransaction.j();

                            applyPromoUnitToFragments();

                            String typeStr = MediaCategoryType.NEW.toString();
                            addBottomNavEntry(newTabId);
                            resetHomeScreen();
                            refreshLoginState(true);

                            if (appSettings.getAppMode() == 2) {
                                if (appSettings.isAdRefreshPending()) {
                                    appSettings.refreshAdsCache();
                                }
                            }
                            Map<String, String> parameters = new HashMap<String, String>();
                            AppLogger.logInfo("HomeActivity", "TabSelected: " + typeStr);
                            parameters.put(AnalyticsKey.TabSelected.toString(), typeStr);
                            AnalyticsTracker.logEvent(flurrySection, parameters);

                            handleHomeMoreIntent();
                            refreshDownloadStatus();
                            ImageView logo = findViewById(R.id.toolbar_actionbar).findViewById(R.id.img_app_logo);

                            logo.setVisibility(View.VISIBLE);
                            break;
                        }

                        case R.id.home_bottom_tab_search:
                            if (tryHandleIntent(null, false, R.id.home_bottom_tab_search)) {
                                return;
                            }
                            selectedTabId2 = R.id.home_bottom_tab_search;
                            updateToolbarDividerAndShadow(false, true);
                            updateUserInfo(false);

                            Analytics.trackScreen(HomeActivity.this, "search");

                            openSearch(false, false);
                            addBottomNavEntry(newTabId);
                            break;

                        // Unlike the other tabs, downloads is not gated by tryHandleIntent. It
                        // always builds a new MyMusicFragment and also sets selectedTabId.
                        case R.id.home_bottom_tab_download: {
                            AnalyticsTracker.trackEvent(AnalyticsCategory.Offline.toString(),
                                    AnalyticsAction.open.toString(), "", 0L);
                            selectedTabId2 = R.id.home_bottom_tab_download;
                            updateToolbarDividerAndShadow(false, true);
                            homeFragment = new MyMusicFragment();
                            selectedTabId = R.id.home_bottom_tab_download;
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().b();
                            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                            fragmentTransaction.c(R.id.home_browse_by_fragmant_container, homeFragment,
                                    "tab_download");
                            fragmentTransaction.g("tab_download");
                            fragmentTransaction.j();

                            addBottomNavEntry(newTabId);

                            Analytics.trackScreen(HomeActivity.this, "my music");
                            refreshDownloadStatus();
                            break;
                        }

                        case R.id.home_bottom_tab_profile:
                            if (tryHandleIntent(null, false, R.id.home_bottom_tab_profile)) {
                                return;
                            }
                            // If the drawer is open, this only closes it, with no screen tracking.
                            // Otherwise the open is tracked first.
                            if (drawerLayout != null) {
                                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                                    drawerLayout.closeDrawers();
                                    break;
                                }
                                /******** Analytics Tracking ********/
                                Analytics.trackScreen(HomeActivity.this, "profile");
                                drawerLayout.openDrawer(Gravity.END);
                            }
                            break;

                        default:
                            break;
                    }
                }

            });
        }
        AppLogger.logMessage("14 HomeTime:" + System.currentTimeMillis());
        // The launch intent is routed through onNewIntent only when the app is not exiting.
        // contentLoaded turns true only on that path.
        if (!exitingApp) {
            onNewIntent(getIntent());
            contentLoaded = true;
        }
        AppLogger.logMessage("15 HomeTime:" + System.currentTimeMillis());


        // pendingAction runs on the main thread 3 seconds after setup.
        mainHandler.postDelayed(pendingAction, 3000);
        AppLogger.logMessage("16 HomeTime:" + System.currentTimeMillis());

        // The null check means this receiver is created and registered once per instance. Any
        // "ualink" broadcast only sets alertMarked.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConfigChangeReceiver2();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ixtania.myplay.activity.intent.action.ualink");
            registerReceiver(connectivityReceiver, filter);
        }

        AppLogger.logMessage("Track HomeActivity onCreate finish");

        // These flags are set only after all early exits, so a finishing launch leaves them
        // unchanged.
        appSettings.setAppClosed(false);
        appSettings.setAppLaunched(true);
        appSettings.setHomeLaunched(true);

        registerReceivers();

        updateUserState(true);

        if (!appSettings.isDeviceRegistered()) {
            AppStartHelper.registerDevice(this);
        }

        // The token is read before syncLoginState runs, so the check below uses the value from
        // before the sync.
        String accessToken = appSettings.getAccessToken();
        appSettings.syncLoginState();


        if (!appSettings.isLoggedOut()) {
            if (!TextUtils.isEmpty(accessToken)) {
                pendingRefresh = appSettings.isHomeRefreshPending();


                // Partner tokens are handled only when the user is not logged out, a token exists
                // and the launch extras lack "tatasky_token". With both partner id and key set, a
                // refresh happens when the stored date differs from today's "dd-MM-yy" string, at
                // most once per device calendar day. Otherwise the token is fetched by service id.
                if (bundle == null || !bundle.containsKey("tatasky_token")) {
                    String appId = appSettings.getPartnerId();
                    String appKey = appSettings.getPartnerKey();
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                        String lastDate = appSettings.getPartnerTokenDate();
                        String currentDate = AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy");
                        if (!lastDate.equals(currentDate)) {
                            AppStartHelper.refreshPartnerToken(this, appId, appKey);
                        } else {
                            String serviceId = AppUtils2.getServiceId(getApplicationContext());
                            AppStartHelper.fetchPartnerToken(this, serviceId);
                        }
                    } else {
                        String serviceId = AppUtils2.getServiceId(getApplicationContext());
                        AppStartHelper.fetchPartnerToken(this, serviceId);
                    }
                }
            }
        }

        // This runs after the tab listener is installed, so the initial selection goes through the
        // same listener as a user tap.
        selectBottomTab(selectedTabId);

        getSupportFragmentManager().a(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                AppLogger.logMessage(" ::::::::::::::::::: addOnBackStackChangedListener");
                HomeActivity.this.onBackStackChanged(false);
            }
        });

        setupNavigationDrawer();
        // The dialog is shown 2 seconds later, and any exception from it is printed and dropped.
        if (AppUtils2.isXiaomiDevice()) {
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        showMiDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 2000);
        }

        // This runs only on a restore. The loop runs once for each value of count above 1, so a
        // starting count of 4 gives 3 passes, each with POP_BACK_STACK_INCLUSIVE. Then the home
        // fragment and toolbar are rebuilt.
        if (savedState != null) {
            try {
                int count = getSupportFragmentManager().h();
                int oncreat_count = count;
                while (count > 1) {
                    AppLogger.logDebug("backCount", "" + oncreat_count);
                    int backStackId = getSupportFragmentManager().g(count - 1).getId();

                    getSupportFragmentManager().o(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    count = count - 1;
                }
                restoreHomeFragment();
                refreshToolbar();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        resolveCurrentFragment();
        adManager = AdManager.getInstance(this);

        // initVideoView is posted 50 ms later, so it runs after this method has returned.
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initVideoView();
            }
        }, 50);

        // Trace exists from API 18. endSection closes the most recent beginSection on the same
        // thread.
        if (Build.VERSION.SDK_INT >= 18) {
            Trace.endSection();
        }

        AppLogger.logInfo("Time Diff Test", "End Time ::::::::::::::::" + AppUtils2.getCurrentTime());

        // Sticky ad
        loadStickyAd(AdUnit.Home_Sticky_Banner);

        // The reported attribute is never below the threshold. With a threshold of 10, 4 downloads
        // report "10" and 12 report "12".
        int downloadCount = AudioCacheManager.getDownloadedItems(IxtaniaApplication.getContext()).size();
        if (downloadCount >= appSettings.getDownloadCountThreshold()) {
            HashMap<String, String> userattribute = new HashMap<>();
            userattribute.put("no_of_downloaded_songs", String.valueOf(downloadCount));
            MoEngageTracker.setUserAttributes(userattribute);

        } else {
            HashMap<String, String> userattribute = new HashMap<>();
            userattribute.put("no_of_downloaded_songs", String.valueOf(appSettings.getDownloadCountThreshold()));
            MoEngageTracker.setUserAttributes(userattribute);
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    private class ConfigChangeReceiver2 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            alertMarked = true;
        }
    }

    // Clears the cached home data and relaunches the home screen.
    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All home caches are cleared before the relaunch, so the next home load cannot reuse
            // them.
            appSettings.setMusicHomeCache(null);
            appSettings.setVideoHomeCache(null);
            appSettings.setRadioHomeCache(null);
            appSettings.setDiscoverCache(null);
            appSettings.setPlaylistCache(null);
            appSettings.setPromoCache(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP with finish_restart makes the new launch take the restart path at the top
            // of initHomeScreen.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            startActivity(restartIntent);
            closeActivity();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            // Only these two actions refresh playlists. A null fragment list means nothing is
            // refreshed.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> fragments = getHomeFragments();
                if (fragments != null) {
                    for (HomeContentFragment fragment : fragments) {
                        fragment.refreshPlaylists();
                    }
                }
            }
        }
    }
}
