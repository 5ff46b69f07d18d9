package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.core.prefs.AppPreferences;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.ui.fragments.BitmapUtils;
import com.ixtania.myplay.activity.ui.fragments.HomeTabFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.fragments.MediaActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemClickListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;

/**
 * The home screen of the app and starting point. contains the bottom tab bar
 * that holds tabs, the main screen and the side menu with main sections
 * navigation.
 */
public class HomeActivity extends MainActivity implements ResponseListener,
        MediaActionListener,
        MediaDetailsFragment.OptionListener,
        HomeTabFragment.Callback,
        HomeListingListener,
        MediaItemClickListener,
        ListingTabs.TabChangeListener,
        OnBrandHubItemClickListener,
        f.e.a.a.a.a.a_2 {

    private CacheStateReceiver connectivityReceiver2;
    private PlaylistUpdateReceiver playlistReceiver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaContentType currentContentType = MediaContentType.MUSIC;
    private static boolean freshLaunch;
    public static boolean exitingApp = false;
    protected HomeBottomTabBar bottomTabBar;
    private int selectedTabId = R.id.home_bottom_tab_music;
    private boolean tabSelectionPending = false;
    ViewPager viewPager;
    private View contentView;
    private boolean contentLoaded;
    private AppPreferences appSettings;
    private boolean isLoading2;
    private boolean refreshPending;
    private String pendingBucketId;
    private boolean isLoaded = false;
    private boolean fromNotification = false;
    private boolean alertMarked;
    public static boolean isAppForeground;
    Runnable pendingRunnable;

    /*
     * Alert Click Logic
     * */
    private void handleAlertIntent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int backCount = getSupportFragmentManager().getBackStackEntryCount();
                    if (getIntent().getBooleanExtra("from_alert", false)) {
                        for (int i3 = backCount; i3 > 1; i3--) {
                            AppUtils.logDebug("backCount", "" + backCount);
                            try {
                                int entryId = getSupportFragmentManager().getBackStackEntryAt(i3 - 1).getId();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.o(entryId, 1);
                            } catch (Exception e4) {
                                e4.printStackTrace();
                            }
                        }
                    }

                    if (!exitingApp && getIntent().getBooleanExtra("from_alert", false)) {

                        if (getIntent().getBooleanExtra("rate", false)) {
                            appRater.showRateDialog(HomeActivity.this);
                            exitingApp = true;
                            getIntent().removeExtra("rate");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("faq", false)) {
                            Intent intent = new Intent(getApplicationContext(), HelpAndFAQActivity.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("faq");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("is_mini_games", false)) {
                            isLoaded = true;
                            pendingBucketId = getIntent().getStringExtra("weburl");
                            if (!AppPreferences.getInstance(getApplicationContext()).isMiniGamesEnabled()) {
                                openMiniGame(HomeActivity.this);
                            } else {
                                openWebGame();
                            }
                            exitingApp = true;
                            getIntent().removeExtra("is_mini_games");
                            getIntent().removeExtra("weburl");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("container1", false) || getIntent().getBooleanExtra("container2", false)) {
                            Intent intent = new Intent(getApplicationContext(), WebviewNativeActivity.class);
                            intent.putExtra("is_inapp", false);
                            intent.putExtra("title_menu", "Ixtania");
                            intent.putExtra("url", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("container1");
                            getIntent().removeExtra("container2");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("feedback", false)) {
                            Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("feedback");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("about", false)) {
                            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("about");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("Promo_Code", false)) {
                            Intent intent = new Intent(getApplicationContext(), PromoCodeActivity.class);
                            intent.putExtra("coupon_code", getIntent().getExtras().getString("coupon_code", ""));
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("Promo_Code");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("invite", false)) {
                            exitingApp = true;
                            getIntent().removeExtra("invite");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("gamification", false)) {
                            Intent intent = new Intent(getApplicationContext(), RedeemActivityNew.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("gamification");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("rewards", false)) {
                            Intent intent = new Intent(getApplicationContext(), RedeemActivity.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("rewards");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("my_profile", false)) {
                            selectPageOne();
                            openMyProfile(false);
                            exitingApp = true;
                            getIntent().removeExtra("my_profile");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("badges", false)) {
                            selectPageOne();
                            openProfileSection(false, "badges");
                            exitingApp = true;
                            getIntent().removeExtra("badges");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("leaderboard-7", false)) {
                            selectPageOne();
                            openProfileSection(false, "leaderboard-7");
                            exitingApp = true;
                            getIntent().removeExtra("leaderboard-7");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("leaderboard-all", false)) {
                            selectPageOne();
                            openProfileSection(false, "leaderboard-all");
                            exitingApp = true;
                            getIntent().removeExtra("leaderboard-all");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("my_stream", false)) {
                            exitingApp = true;
                            getIntent().removeExtra("my_stream");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("login", false)) {
                            selectPageOne();
                            if (!appSettings.isUserLoggedIn()) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.putExtra("login_source", "Notification");
                                intent.putExtra("argument_home_activity", "home_activity");
                                intent.putExtra("flurry_source", ScreenSource.Home.toString());
                                intent.putExtra("activity_extra_openned_from_push", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, 1002);
                            }
                            exitingApp = true;
                            getIntent().removeExtra("login");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("my_collection", false)) {
                            exitingApp = true;
                            getIntent().removeExtra("my_collection");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("my_favourites", false)) {
                            selectPageOne();
                            showFavoritesFragment();
                            exitingApp = true;
                            getIntent().removeExtra("my_favourites");
                            fromNotification = false;
                        } else if (getIntent().getBooleanExtra("my_playlists", false)) {
                            selectPageOne();
                            selectedTabId = R.id.home_bottom_tab_download;
                            bottomTabBar.selectTab(selectedTabId, false);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    int selectedTab = PlaylistsFragment.TAB_ALL;
                                    if (getIntent().getExtras().containsKey("content_type")) {
                                        String contentType = getIntent().getExtras().getString("content_type");
                                        if (!TextUtils.isEmpty(contentType)) {
                                            if (contentType.equals("all")) {
                                                selectedTab = PlaylistsFragment.TAB_ALL;
                                            } else if (contentType.equals("byme")) {
                                                selectedTab = PlaylistsFragment.TAB_BY_ME;
                                            } else if (contentType.equals("favorite")) {
                                                selectedTab = PlaylistsFragment.TAB_FAVORITES;
                                            } else if (contentType.equals("download")) {
                                                selectedTab = PlaylistsFragment.TAB_DOWNLOADS;
                                            }
                                        }
                                    }
                                    showPlaylistFragment(selectedTab);
                                    exitingApp = true;
                                    getIntent().removeExtra("my_playlists");
                                    fromNotification = false;
                                }
                            }, 200);
                        } else if (getIntent().getBooleanExtra("audio_latest", false)) {
                            selectPageOne();
                            selectedTabId = R.id.home_bottom_tab_music;
                            exitingApp = true;
                            getIntent().removeExtra("audio_latest");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("discover", false)) {
                            if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                exitingApp = true;
                                getIntent().removeExtra("discover");
                                fromNotification = false;
                            }

                        } else if (getIntent().getBooleanExtra("discover_hash", false)) {
                            if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                exitingApp = true;
                                getIntent().removeExtra("discover_hash");
                                fromNotification = false;
                            }
                        } else if (getIntent().getBooleanExtra("live_radio", false) || getIntent().getStringExtra("radio_id") != null || getIntent().getStringExtra("mood_id") != null || getIntent().getStringExtra("era_id") != null) {
                            selectPageOne();
                            if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                selectedTabId = R.id.home_bottom_tab_radio;
                                selectBottomTab(selectedTabId);
                                exitingApp = true;
                                fromNotification = false;
                            }

                        } else if (getIntent().getStringExtra("artist_id") != null || getIntent().getBooleanExtra("top_celebs", false) || getIntent().getStringExtra("Station_ID") != null) {
                            selectPageOne();
                            selectedTabId = R.id.home_bottom_tab_radio;
                            selectBottomTab(selectedTabId);
                            exitingApp = true;
                            MediaType mediaType = MediaType.ARTIST_OLD;
                            if (getIntent().getStringExtra("artist_id") != null) {
                                try {
                                    long id = Long.parseLong(getIntent().getStringExtra("artist_id"));
                                    MediaItem item = new MediaItem(id, "", "", "", "", "", mediaType.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
                                    item.setMediaContentType(MediaContentType.RADIO);
                                    openArtistDetail(item);
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            } else if (getIntent().getStringExtra("Station_ID") != null) {
                                try {
                                    long id = Long.parseLong(getIntent().getStringExtra("Station_ID"));
                                    MediaType stationType = MediaType.ARTIST;
                                    MediaItem item = new MediaItem(id, "", "", "", "", "", stationType.toString(), 0, 0, ScreenSource2.ad_deeplink.toString());
                                    item.setMediaContentType(MediaContentType.RADIO);
                                    item.setMediaType(stationType);
                                    item.setRadioStation(true);
                                    onRadioItemClick(item, MediaCategoryType.TOP_ARTISTS_RADIO);
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            }
                            getIntent().removeExtra("top_celebs");
                            getIntent().removeExtra("artist_id");
                            getIntent().removeExtra("Station_ID");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("download_songs", false) || getIntent().getBooleanExtra("download_videos", false) || getIntent().getBooleanExtra("download_playlist", false) || getIntent().getBooleanExtra("download_album", false)) {
                            selectPageOne();
                            if (!exitingApp) {
                                selectedTabId = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(selectedTabId, false);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showOfflineFragment();
                                        exitingApp = true;
                                        fromNotification = false;
                                        getIntent().removeExtra("download_songs");
                                        getIntent().removeExtra("download_videos");
                                        getIntent().removeExtra("download_playlist");
                                        getIntent().removeExtra("download_album");
                                    }
                                }, 200);
                            }

                        } else if (getIntent().getBooleanExtra("download_ondevice", false)) {
                            selectPageOne();
                            if (!exitingApp) {
                                selectedTabId = R.id.home_bottom_tab_download;
                                bottomTabBar.selectTab(selectedTabId, false);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openOnDeviceMusic();
                                        exitingApp = true;
                                        fromNotification = false;
                                        getIntent().removeExtra("download_ondevice");
                                    }
                                }, 200);
                            }

                        } else if (getIntent().getBooleanExtra("home_more", false)) {
                            selectPageOne();
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_music) {
                                handleHomeMoreIntent();
                            } else if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                selectedTabId = R.id.home_bottom_tab_music;
                                selectBottomTab(selectedTabId);
                                exitingApp = true;
                                fromNotification = false;
                            }

                        } else if (getIntent().getBooleanExtra("video_more", false)) {
                            selectPageOne();
                            if (bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_video) {
                                handleVideoMoreIntent();
                            } else if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                selectedTabId = R.id.home_bottom_tab_video;
                                selectBottomTab(selectedTabId);
                                exitingApp = true;
                                fromNotification = false;
                            }

                        } else if (getIntent().getBooleanExtra("settings", false)) {
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("settings");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("app_tour", false)) {
                            exitingApp = true;
                            getIntent().removeExtra("app_tour");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("search", false) || getIntent().getBooleanExtra("song_catcher", false)) {
                            selectPageOne();
                            if (contentLoaded) {
                                scheduleDeepLink();
                            }
                            openSearch(false, false);
                            exitingApp = true;
                            getIntent().removeExtra("search");
                            getIntent().removeExtra("song_catcher");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("show_languages", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_languages", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("show_languages");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("show_membership", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("show_membership", true);
                            intent.putExtra("deeplink", true);
                            intent.putExtra("weburl", getIntent().getStringExtra("weburl"));
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("show_membership");
                            getIntent().removeExtra("weburl");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("audio_download_quality", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("audio_download_quality", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("audio_download_quality");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("lang_selection", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("lang_selection", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("lang_selection");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("video_download_quality", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("video_download_quality", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("video_download_quality");
                            fromNotification = false;


                        } else if (getIntent().getBooleanExtra("download_setting", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("download_setting", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("download_setting");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("audio_quality", false)) {
                            selectPageOne();
                            Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
                            intent.putExtra("isAudioSetting", true);
                            startActivity(intent);
                            exitingApp = true;
                            getIntent().removeExtra("isAudioSetting");
                            fromNotification = false;

                        } else if (getIntent().getBooleanExtra("video_latest", false)) {
                            selectPageOne();
                            if (!exitingApp) {
                                if (contentLoaded) {
                                    scheduleDeepLink();
                                }
                                selectedTabId = R.id.home_bottom_tab_video;
                                selectBottomTab(selectedTabId);
                                exitingApp = true;
                                getIntent().removeExtra("video_latest");
                            }

                        } else if (!getIntent().getBooleanExtra("audio_featured", false)) {
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("Subscription_Plans"))) {
                                selectPageOne();
                                String wkey = getIntent().getStringExtra("Subscription_Plans");
                                AppUtils.logMessage(wkey + " key ::::::::::::::::::::::: " + wkey);
                                try {
                                    String directory = new HomeCacheStore(HomeActivity.this).getLeftMenuJson();
                                    LeftMenuResponse leftMenuResponse = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).fromJson(directory, LeftMenuResponse.class);
                                    if (leftMenuResponse != null) {
                                        // open the first side menu entry whose title or label matches the key
                                        for (LeftMenuItem subscriptionPlan : leftMenuResponse.getItems()) {
                                            if ((!TextUtils.isEmpty(subscriptionPlan.getTitle()) && subscriptionPlan.getTitle().equalsIgnoreCase(wkey))
                                                    || (!TextUtils.isEmpty(subscriptionPlan.getLabel()) && subscriptionPlan.getLabel().equalsIgnoreCase(wkey))) {
                                                BitmapUtils leftMenu = leftMenuFragment == null ? createLeftMenuFragment() : leftMenuFragment;
                                                BitmapUtils.MenuItemData data = null;
                                                if (subscriptionPlan.getTitle() != null && !subscriptionPlan.getTitle().equals("")) {
                                                    data = leftMenu.new MenuItemData(subscriptionPlan.getTitle(), "", subscriptionPlan.getType(), subscriptionPlan.getValue(), subscriptionPlan.getIconUrl(), subscriptionPlan.getUrl(), subscriptionPlan.getId());
                                                } else if (subscriptionPlan.getLabel() != null && !subscriptionPlan.getLabel().equals("")) {
                                                    data = leftMenu.new MenuItemData(subscriptionPlan.getLabel(), "", subscriptionPlan.getType(), subscriptionPlan.getValue(), subscriptionPlan.getIconUrl(), subscriptionPlan.getUrl(), subscriptionPlan.getId());
                                                }
                                                if (data != null) {
                                                    onLeftMenuItemSelected(data, null);
                                                }
                                                exitingApp = true;
                                                getIntent().removeExtra("Subscription_Plans");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    pendingMenuItem = null;
                                    AppUtils.logException(e);
                                }
                                fromNotification = false;
                            } else if (getIntent().hasExtra("podcasts")) {
                                selectPageOne();
                                showCategoryPodcastFragment();
                                exitingApp = true;
                                getIntent().removeExtra("podcasts");
                                fromNotification = false;
                            } else if (getIntent().getBooleanExtra("playlist_page", false)) {
                                selectPageOne();
                                showCategoryPlaylistFragment();
                                exitingApp = true;
                                getIntent().removeExtra("playlist_page");
                                fromNotification = false;
                            } else if (getIntent().getBooleanExtra("playlist_genre_page", false)) {
                                selectPageOne();
                                showCategoryPlaylistFragment();
                                String category_name = getIntent().getStringExtra("playlist_title");
                                String category_value = getIntent().getStringExtra("playlist_value");
                                if (!TextUtils.isEmpty(category_value) && !TextUtils.isEmpty(category_name)) {
                                    HomeListingContent bucket = new HomeListingContent();
                                    bucket.setTitle(category_name);
                                    bucket.setGenreId(category_value);
                                    bucket.setBucketType("genreBucketList");
                                    showPlaylistBucketFragment(bucket);
                                }
                                exitingApp = true;
                                getIntent().removeExtra("playlist_genre_page");
                                fromNotification = false;
                            } else if (getIntent().getBooleanExtra("playlist_browse_page", false)) {
                                selectPageOne();
                                showCategoryPlaylistFragment();
                                String category_name = getIntent().getStringExtra("playlist_title");
                                String category_value = getIntent().getStringExtra("playlist_value");
                                if (!TextUtils.isEmpty(category_value) && !TextUtils.isEmpty(category_name)) {
                                    HomeListingContent bucket = new HomeListingContent();
                                    bucket.setTitle(category_name);
                                    bucket.setBrowseId(category_value);
                                    bucket.setBucketType("browseBucketList");
                                    showPlaylistBucketFragment(bucket);
                                }
                                exitingApp = true;
                                getIntent().removeExtra("playlist_browse_page");
                                fromNotification = false;
                            } else if (getIntent().getBooleanExtra("mymusic", false)) {
                                selectPageOne();
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        selectedTabId = R.id.home_bottom_tab_download;
                                        bottomTabBar.selectTab(selectedTabId, false);
                                    }
                                }, 400);
                                exitingApp = true;
                                getIntent().removeExtra("mymusic");
                                fromNotification = false;
                            } else if (getIntent().getBooleanExtra("foryou", false)) {
                                selectPageOne();
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (viewPager != null) {
                                            viewPager.setCurrentItem(0, true);
                                        }
                                    }
                                }, 400);
                                exitingApp = true;
                                getIntent().removeExtra("foryou");
                                fromNotification = false;
                            }
                        }
                        if (!getIntent().hasExtra("code") || TextUtils.isEmpty(getIntent().getStringExtra("code"))) {
                            fromNotification = false;
                        }
                        AppUtils.logMessage(currentContentType + " wasInBackground ::::::::::::::::::::::: " + freshLaunch);

                        if (!handleIntentDeeplinks()) {
                            freshLaunch = true;
                            handleDeepLink();
                        }
                    }
                    getIntent().removeExtra("from_alert");
                    ActionBarDrawerToggle actionBarDrawerToggle = drawerToggle;
                    if (actionBarDrawerToggle != null) {
                        actionBarDrawerToggle.syncState();
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }, 500);
    }


}
