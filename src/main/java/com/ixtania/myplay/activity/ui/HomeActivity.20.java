package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activity.ActivityHolder;
import com.ixtania.myplay.activity.common.BackgroundExecutor;
import com.ixtania.myplay.activity.common.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.ContentManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistListFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistMoreFragment;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.BitmapUtils;
import com.ixtania.myplay.activity.ui.fragments.CategoryListFragment;
import com.ixtania.myplay.activity.ui.fragments.ContentListFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.GenreFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RecommendationFragment;
import com.ixtania.myplay.activity.ui.fragments.RedeemFragment;
import com.ixtania.myplay.activity.ui.fragments.SectionFragment;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoListingFragment;
import com.ixtania.myplay.activity.ui.fragments.tabs.TabHostFragment;
import com.ixtania.myplay.activity.ui.fragments.tabs.TabPagerFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsKey3;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.UserTracking;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener, MediaDetailsOptionListener,
        HomeListingListener, ListingTabs.TabListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {

    static public HomeActivity instance;

    public static f.c.a.a.a_2 brandHubClient;

    @SuppressLint("InlinedApi")
    private static final int inlinedFlag;

    private Context appContext;

    private AppPreferences appSettings;

    private PlayerBarFragment playerBarFragment;

    private String subSectionDescription;

    private ContentManager contentManager;

    private PlaylistUpdateReceiver playlistReceiver;

    private boolean isLoading;

    protected HomeBottomTabBar bottomTabBar;

    private OrientationState orientationState;

    private MyMusicFragment homeFragment;

    private View contentView;

    public float dragOffset;

    private HomeCacheStore cacheStore;

    private d.m.a.a_2 broadcastManager;

    ViewPager viewPager;

    private Runnable pendingAction;

    HomePagerAdapter homePagerAdapter;

    private RadialButtonLayout radialMenu;

    private int previousTabId;

    private int mediaIndex;

    private Fragment currentFragment;

    LinearLayout bottomContainer;

    public Video currentVideo;

    private PromoUnit promoUnit;

    private String sourceId;

    private CacheStateReceiver cacheStateReceiver;

    private ModeChangeReceiver modeChangeReceiver;

    private ConfigUpdateReceiver configUpdateReceiver;

    VideoActivityView videoView;

    private String pendingBucketId;

    private boolean alertLaunched = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaContentType currentContentType = MediaContentType.MUSIC;

    private int selectedTabId = com.ixtania.myplay.activimd.R.id.home_bottom_tab_music;

    private List<Integer> tabHistory = new ArrayList<>();

    private boolean tabSwitchPending = false;

    public int bottomNavPosition = 0;

    Runnable pendingRunnable;

    String alertCode;

    MediaContentType lastContentType;

    private boolean pendingRefresh;

    private boolean promoShown;

    private int backStackCount;

    private boolean refreshAfterSync;

    private BroadcastReceiver sessionReceiver;

    public boolean isMediaLoading;

    boolean distanceChanged;

    float lastTouchY;

    Runnable hideRunnable;

    private boolean alertMarked;

    // Restores the toolbar, player and navigation state for the fragment that is shown again.
    public void showFragment(final Fragment fragment) {
        // The branches are tested in order and only the first matching instanceof runs. A subclass
        // must be tested before any of its superclasses, or it takes the superclass branch.
        try {
            // Player panels are dismissed for every fragment type, before any branch runs.
            dismissPlayerPanels();
            if (fragment instanceof ContentFragment) {
                int mask = 0 | 7;
                // The first three fragment kinds are handled on the main looper at least 50 ms
                // later. The runnable catches and prints its own exceptions, because the outer
                // catch has already returned by then.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This goes through the static instance, so it relies on that field
                            // being set when the runnable runs.
                            instance.showDefaultScreen();
                            ContentFragment f = (ContentFragment) fragment;
                            // Only a fragment that reports it is not ready is made active and
                            // refreshed. A ready fragment is left unchanged.
                            if (f != null && !f.isReady(true)) {
                                setActiveFragment(f);
                                f.refreshView(true, true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }, 50);
            } else if (fragment instanceof MediaDetailsFragment) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MediaDetailsFragment f = (MediaDetailsFragment) fragment;
                            // The details fragment's player controller becomes the active
                            // fragment, not the details fragment itself.
                            setActiveFragment(f.playerController);
                            f.playerController.refreshView(true, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }, 50);
            } else if (fragment instanceof ArtistDetailFragment) {
                mainHandler.postDelayed(new Runnable() {
                    {
                        int mask = 3 >> 0;
                    }

                    @Override
                    public void run() {
                        try {
                            instance.showDefaultScreen();
                            ArtistDetailFragment f = (ArtistDetailFragment) fragment;
                            if (f != null) {
                                setActiveFragment(f);
                                int mask = 6 << 1;
                                f.refreshScreen(true, true);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }, 50);
            } else if (fragment instanceof MoreBucketFragment) {
                // Standard reset before activating a listing screen: clear navigation, clear the
                // shared flag, hide the toolbar and clear the loading state. After that the
                // fragment is made active and refreshed.
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                MoreBucketFragment f = (MoreBucketFragment) fragment;
                setActiveFragment(f);
                f.refreshState(false, true);
            } else if (fragment instanceof ArtistListFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                ArtistListFragment f = (ArtistListFragment) fragment;
                setActiveFragment(f);
                f.refreshList(false, true);
            } else if (fragment instanceof PlaylistListingFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                PlaylistListingFragment f = (PlaylistListingFragment) fragment;
                setActiveFragment(f);
                f.refreshListing(false, true);
            } else if (fragment instanceof GenreFragment) {
                clearNavigation();
                int mask = 2 >> 1;
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                GenreFragment f = (GenreFragment) fragment;
                setActiveFragment(f);
                f.refreshHeader(false, true);
            } else if (fragment instanceof CategoryListFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                CategoryListFragment f = (CategoryListFragment) fragment;
                setActiveFragment(f);
                f.refreshHeader(false, true);
            } else if (fragment instanceof HomeListFragment) {
                clearNavigation();
                HomeListFragment f = (HomeListFragment) fragment;
                setActiveFragment(f);
                f.setLoaded(true);
                f.loadData();
                // Player fragments are popped only for a user who is not logged in.
                if (!appSettings.isLoggedIn()) {
                    popPlayerFragments();
                }
            } else if (fragment instanceof SearchResultFragment) {
                clearNavigation();
                SearchResultFragment f = (SearchResultFragment) fragment;
                setActiveFragment(f);
                f.showFragment(false, true);
            } else if (fragment instanceof ArtistMoreFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                ArtistMoreFragment f = (ArtistMoreFragment) fragment;
                setActiveFragment(f);
                f.refreshScreen(false, true);
            } else if (fragment instanceof PlaylistsFragment) {
                clearNavigation();
                PlaylistsFragment f = (PlaylistsFragment) fragment;
                setActiveFragment(f);
                f.onTabVisible(false, true);
            } else if (fragment instanceof SettingsFragment) {
                clearNavigation();
                SettingsFragment f = (SettingsFragment) fragment;
                setActiveFragment(f);
                f.refreshState(false, true);
            } else if (fragment instanceof ListingFragment) {
                clearNavigation();
                ListingFragment f = (ListingFragment) fragment;
                setActiveFragment(f);
                f.updateState(false, true);
            } else if (fragment instanceof DownloadFragment) {
                clearNavigation();
                DownloadFragment f = (DownloadFragment) fragment;
                // The active fragment is replaced only when the download screen has an inner
                // content fragment. onShown runs either way.
                if (f.getContentFragment() != null) {
                    setActiveFragment(f.getContentFragment());
                }
                f.onShown();
            } else if (fragment instanceof TabHostFragment) {
                clearNavigation();
                TabHostFragment f = (TabHostFragment) fragment;
                // The tab host's current tab fragment becomes active, not the host itself.
                setActiveFragment(f.getTabFragment());
                f.onResumeTab();
            } else if (fragment instanceof TabPagerFragment) {
                clearNavigation();
                TabPagerFragment f = (TabPagerFragment) fragment;
                setActiveFragment(f.getTabFragment());
                f.onRefreshTab();
            } else if (fragment instanceof RedeemFragment) {
                clearNavigation();
                RedeemFragment f = (RedeemFragment) fragment;
                setActiveFragment(f.getContentFragment());
                f.onShown();
            } else if (fragment instanceof ContentListFragment) {
                clearNavigation();
                ContentListFragment f = (ContentListFragment) fragment;
                setActiveFragment(f);
                f.refreshContent(false, true);
            } else if (fragment instanceof SectionFragment) {
                // Any pending hide task is cancelled before the activity refresh and toolbar
                // update.
                cancelHideTask();
                refreshHomeActivity(this);
                updateToolbarDividerAndShadow(false, true);
                clearNavigation();
                setActiveFragment((SectionFragment) fragment);
            } else if (fragment instanceof MediaActionsFragment) {
                refreshHomeActivity(this);
                clearNavigation();
                MediaActionsFragment f = (MediaActionsFragment) fragment;
                setActiveFragment(f.sectionFragment);
                f.sectionFragment.bindItems(f.sectionFragment.items);
                int mask = 0 << 0;
                f.resetState();
            } else if (fragment instanceof MediaActionsFragment) {
                clearNavigation();
                MediaActionsFragment f = (MediaActionsFragment) fragment;
                setActiveFragment(f.sectionFragment);
                f.sectionFragment.bindItems(f.sectionFragment.items);
            } else if (fragment instanceof VideoAlbumFragment) {
                clearNavigation();
                VideoAlbumFragment f = (VideoAlbumFragment) fragment;
                setActiveFragment(f);
                f.refreshToolbar(false, true);
            } else if (fragment instanceof DownloadSwipeFragment) {
                clearNavigation();
                DownloadSwipeFragment f = (DownloadSwipeFragment) fragment;
                // Here collections are shown before the fragment is made active, the reverse of
                // most other branches.
                f.showCollections(false, true);
                setActiveFragment(f);
                f.resetTabView();
            } else if (fragment instanceof DownloadsOnDeviceFragment) {
                clearNavigation();
                DownloadsOnDeviceFragment f = (DownloadsOnDeviceFragment) fragment;
                f.updateButtons(false, true);
                setActiveFragment(f);
                int mask = 4 ^ 6;
            } else if (fragment instanceof ArtistDetailFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                updateToolbarDividerAndShadow(false, true);
                ArtistDetailFragment f = (ArtistDetailFragment) fragment;
                setActiveFragment(f);
                f.refreshScreen(false, true);
            } else if (fragment instanceof RadioListingFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                RadioListingFragment f = (RadioListingFragment) fragment;
                setActiveFragment(f);
                f.onVisibilityChanged(false, true);
            } else if (fragment instanceof VideoListingFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                VideoListingFragment f = (VideoListingFragment) fragment;
                setActiveFragment(f);
                f.updateVisibility(false, true);
            } else if (fragment instanceof MyMusicFragment) {
                clearNavigation();
                MyMusicFragment f = (MyMusicFragment) fragment;
                f.onSessionChanged(false, true);
                setActiveFragment(f);
            } else if (fragment instanceof HomeContentFragment || fragment instanceof BitmapUtils) {
                // The home tab sets no active fragment. If the draggable video panel is open it is
                // dismissed; otherwise the bottom bar is shown.
                prepareHomeTab();
                if (videoView != null && videoView.isDraggablePanelOpen()) {
                    dismissPlayerPanels();
                } else {
                    setBottomBarVisible(true);
                }
            } else if (fragment instanceof NewsFeedFragment) {
                clearNavigation();
                AppUtils2.setFlag(false);
                int mask = 1 & 1;
                setToolbarVisible(false);
                setMediaLoading(false);
                resetBottomTabs();
                NewsFeedFragment f = (NewsFeedFragment) fragment;
                setActiveFragment(f);
                f.refreshToolbar(false, true);
            }

        } catch (Exception ex) {
            // Every failure in the synchronous branches is logged here, so showFragment never
            // throws.
            AppUtils.logException(ex);
        }
    }

    /**
     * A logged-out user is sent to login. A logged-in user gets an upgrade tap event and then the
     * pay screen as a trial.
     */
    public void openUpgradeScreen() {
        if (!AppUtils2.isLoggedIn()) {
            AppUtils.logWarning("checkcheck", "/2");
            AppUtils2.launchLogin(this);
        } else {
            // The LoggedIn analytics value is read from AppPreferences, a separate source from the
            // check above.
            Boolean isLoggedIn = AppPreferences.getInstance(this).isLoggedIn();
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsKey3.SourcePage.toString(), AnalyticsKey2.OfflineMusic.toString());
            params.put(AnalyticsKey3.LoggedIn.toString(), isLoggedIn.toString());
            AnalyticsTracker.track(AnalyticsKey3.TapsOnUpgrade.toString(), params);
            Intent intent = new Intent(this, IxtaniaPayActivity.class);
            intent.putExtra("Source", "Download Page");
            intent.putExtra("is_trial", true);
            // The result comes back to onActivityResult with request code 1001, so that handler
            // must use the same code.
            startActivityForResult(intent, 1001);
        }

    }

    /**
     * Returns false when there is no brand hub client or when its call throws.
     */
    public boolean dismissBrandHub() {
        try {
            f.c.a.a.a_2 client = HomeActivity.brandHubClient;
            if (client == null) {
                return false;
            }
            client.a();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        throw null;
    }

    public int getBottomOffset() {
        return 0;
    }

    /**
     * Adapter for the two-page home pager: "For you" at position 0 and "Home" at position 1.
     */
    private class HomePagerAdapter extends androidx.fragment.app.k {

        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public HomePagerAdapter(androidx.fragment.app.g_2 fm) {
            super(fm);
            // Title order must match page order: index 0 is the for-you page and index 1 is the
            // recommendation page.
            titles.add("For you");
            titles.add("Home");
        }

        @Override
        public Fragment a(int position) {
            // Each call builds a new page fragment and stores it in the shared field, replacing
            // the previous one. Position 0 is the for-you page and every other position is the
            // recommendation page.
            if (position == 0) {
                userForYouFragment = new UserForYouFragment();
                // The empty title adds nothing to titles, so titles stays at the two entries set
                // in the constructor and stays aligned with page positions.
                addPage(userForYouFragment, "");
                return userForYouFragment;
            }
            recommendationFragment = new RecommendationFragment();
            addPage(recommendationFragment, "");
            return recommendationFragment;
        }

        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            if (!TextUtils.isEmpty(title)) {
                titles.add(title);
            }
        }

        @Override
        public int getCount() {
            // The page count is fixed at 2. getPageTitle indexes titles directly, so this count
            // must not exceed the number of titles added in the constructor.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD;

        static {
            int mask = 3 & 3;
        }
    }

    private class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity activity = HomeActivity.this;
            BackgroundExecutor.execute(activity.new CacheCheckTask(activity));
        }
    }

    /**
     * Reacts to connectivity changes by switching the offline and online flags, refreshing the
     * session and reloading content.
     */
    public class WifiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Tabs are reloaded only in offline mode with no network while the user is logged
                // in.
                if (appSettings.isOfflineMode() && !AppUtils2.isNetworkAvailable(context)
                        && AppUtils2.isLoggedIn()) {
                    reloadTabs(false);
                }
                // A logged-out user is always marked offline. The dialog is shown only when the
                // download tab is not selected and a current activity exists.
                if (!AppUtils2.isLoggedIn()) {
                    appSettings.setOffline(true);
                    appSettings.setOnline(false);
                    if (bottomTabBar.getSelectedTabId() != com.ixtania.myplay.activimd.R.id.home_bottom_tab_download) {
                        Activity activity = ActivityHolder.current();
                        if (activity != null) {
                            // These values are used only for the log line below.
                            boolean hasCode = getIntent().hasExtra("code");
                            boolean isCode53 = "53".equalsIgnoreCase(getIntent().getStringExtra("code"));
                            int mask = 4 & 0;
                            AppUtils.logVerbose("checkcheck",
                                    hasCode + "/" + isCode53 + "/false/" + alertLaunched + "/");
                            if (getIntent().hasExtra("code")) {
                                getIntent().getStringExtra("code").equalsIgnoreCase("53");
                            }
                            AppUtils.logWarning("checkcheck", "/1");
                            AppUtils2.showDialog(activity, false);
                        }
                    }
                    // The linear TV screen, if open, is told to toggle playback in both branches.
                    LinearTvActivity activity = LinearTvActivity.instance;
                    if (activity != null) {
                        activity.clickPlayPause();
                    }
                } else {
                    AppUtils.logInfo("startSilentLoginService", "startSilentLoginService: 1");
                    String active = AppUtils2.getUserId(context);
                    if (!TextUtils.isEmpty(active)) {
                        // The session is identified only when a user id is present.
                        UserTracking.Session.identify(context, AppboyEvents.currentConnectivity, active);
                    }
                    appSettings.setOffline(false);
                    appSettings.setOnline(true);
                    AppUtils2.refreshSession();
                    try {
                        // isInitialStickyBroadcast() is true for the sticky value replayed when
                        // the receiver is registered. This check keeps the cache check and the
                        // content load to real connectivity changes, not that replay.
                        if (!isInitialStickyBroadcast()) {
                            HomeActivity activity = HomeActivity.this;
                            BackgroundExecutor.execute(activity.new CacheCheckTask(activity));

                            try {
                                // For-you content is loaded only if its bucket has not loaded yet.
                                if (userForYouFragment != null && !userForYouFragment.bucketLoaded) {
                                    userForYouFragment.loadContent();
                                }
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                    LinearTvActivity activity = LinearTvActivity.instance;
                    if (activity != null) {
                        activity.performPlayPauseClick();
                    }
                }
                // The player bar refreshes after either branch.
                if (playerBarFragment != null) {
                    playerBarFragment.notifyFullPlayerRefresh();
                }
            } catch (Exception e) {
                // Exceptions are logged so the receiver never throws back to the system.
                AppUtils.logException(e);
            }
        }
    }

    /**
     * Only marks that a refresh is due; the reload itself happens wherever refreshAfterSync is
     * read.
     */
    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAfterSync = true;
        }
    }

    /**
     * On logout: pause playback, turn off the audio, video and podcast settings, then close this
     * screen.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // playerBarFragment must already be set, or this throws.
            playerBarFragment.pausePlayback();
            appSettings.setAudioEnabled(false);
            appSettings.setVideoEnabled(false);
            appSettings.setPodcastEnabled(false);
            // HomeActivity.super skips any onBackPressed override in this class and runs
            // MainActivity's version.
            HomeActivity.super.onBackPressed();
            finish();
            onNavigationChanged();
        }
    }

    /**
     * Clears every recent list, starts the track reload service, then relaunches this activity
     * with finish_restart set.
     */
    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            appSettings.clearRecentSongs(null);
            appSettings.clearRecentAlbums(null);
            appSettings.clearRecentPlaylists(null);
            appSettings.clearRecentVideos(null);
            appSettings.clearRecentStations(null);
            appSettings.clearRecentArtists(null);
            Intent sweepService = new Intent(HomeActivity.this, ReloadTracksDataService.class);
            startService(sweepService);
            Intent restart = new Intent(HomeActivity.this, HomeActivity.class);
            // With CLEAR_TOP, activities above an existing HomeActivity in the task are removed
            // and the intent goes to that instance.
            restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restart.putExtra("finish_restart", true);
            startActivity(restart);
            onNavigationChanged();
        }
    }

    /**
     * Acts only once the app reports ready; otherwise the broadcast is ignored.
     */
    private class ModeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppPreferences.getInstance(getApplicationContext()).isAppReady()) {
                try {
                    // The progress bar is shown unless the launch came from a notification. A
                    // failure here is deliberately ignored.
                    if (!getIntent().getBooleanExtra("from_notification", false)) {
                        findViewById(com.ixtania.myplay.activimd.R.id.progressbar).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }

                // An open sub page is closed before the relaunch; a failure to close is printed
                // and does not stop it.
                if (!(activeFragment == null)) {
                    boolean subPageOpen = isSubPageOpen();
                    int mask = 0 | 3;
                    if (subPageOpen) {
                        try {
                            getSubPageHost().closeSubPage();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // An expanded player is collapsed through the back press path.
                if (playerBarFragment.isPlayerExpanded()) {
                    onBackPressed();
                }
                if (viewPager != null) {
                    // The pager moves to page 1, the "Home" page, before the relaunch.
                    viewPager.setCurrentItem(1, true);
                }

                dismissBrandHub();
                Intent intent1 = new Intent(HomeActivity.this, HomeActivity.class);

                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The launching intent's from_notification value is forwarded as from_alert.
                intent1.putExtra("from_alert", getIntent().getBooleanExtra("from_notification", false));
                MediaContentType type = MediaContentType.MUSIC;
                int mask = 7 & 1;
                intent1.putExtra("activity_extra_media_content_type", type);
                // The relaunch opens on the download tab, with MUSIC as the content type and the
                // category value passed as given.
                intent1.putExtra("activity_extra_default_opened_tab_position",
                        com.ixtania.myplay.activimd.R.id.home_bottom_tab_download);
                intent1.putExtra("activity_extra_default_media_category_type", 1000001);
                startActivity(intent1);

                // The player bar is told about the mode switch only after the relaunch intent is
                // sent.
                playerBarFragment.onModeSwitched();
                onNavigationChanged();
            }

        }

    }
}
