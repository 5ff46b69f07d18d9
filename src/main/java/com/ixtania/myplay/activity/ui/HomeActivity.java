package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ApiRequest.ErrorCode;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager2;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.data.dao.ixtania.AppTheme;
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuItem;
import com.ixtania.myplay.activity.data.dao.ixtania.LeftMenuResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaCategoryType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Podcast;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.VersionCheckResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.dialogs.ShareDialogFragment;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.network.request.RequestMediaContent;
import com.ixtania.myplay.activity.player.AudioFocusController;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.ui.dialog.MiLoginDialog;
import com.ixtania.myplay.activity.ui.fragments.ArtistDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistListFragment;
import com.ixtania.myplay.activity.ui.fragments.ArtistMoreFragment;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.BitmapUtils;
import com.ixtania.myplay.activity.ui.fragments.DownloadFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadSwipeFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListingFragment;
import com.ixtania.myplay.activity.ui.fragments.MainContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaDetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.NewsFeedFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistBucketFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistListingFragment;
import com.ixtania.myplay.activity.ui.fragments.PodcastCategoryFragment;
import com.ixtania.myplay.activity.ui.fragments.PodcastDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.RadioListingFragment;
import com.ixtania.myplay.activity.ui.fragments.RedeemFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeListFragment;
import com.ixtania.myplay.activity.ui.fragments.FavoritesFragment;
import com.ixtania.myplay.activity.ui.fragments.SettingsFragment;
import com.ixtania.sdk.brandhub.ui.fragments.PopupFragment;
import com.ixtania.myplay.activity.ui.fragments.SectionFragment;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.fragments.UserProfileFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoAlbumFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoListingFragment;
import com.ixtania.myplay.activity.ui.fragments.VideoPlaylistFragment;
import com.ixtania.myplay.activity.ui.fragments.tabs.TabHostFragment;
import com.ixtania.myplay.activity.ui.fragments.tabs.TabPagerFragment;
import com.ixtania.myplay.activity.ui.inappprompts.FeedbackPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.RatingPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.ReviewPrompt;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsEvents;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppStateManager;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.CacheUtils;
import com.ixtania.myplay.activity.util.DeviceUtils;
import com.ixtania.myplay.activity.util.EventTracker;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener;
import com.ixtania.myplay.activity.util.GooeyMenu.SwipeDirectionListener.SwipeDirection;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.LongPressMenu;
import com.ixtania.myplay.activity.util.analytics.TrackingEvent;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.StartupHelper;
import com.ixtania.myplay.activity.util.ToastExpander;
import com.ixtania.myplay.activity.util.UserTracking;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;
import com.ixtania.myplay.activity.util.cast.VideoPlayEventTracker;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.sdk.brandhub.BrandHub;
import com.ixtania.sdk.brandhub.IBrandHubItem;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.SdkEventListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen that hosts the bottom tabs, player bar, radial menu and cast playback. It reacts to
 * many broadcasts that refresh, clear or restart its content.
 */
public class HomeActivity extends MainActivity implements ResponseListener,
        MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener,
        MediaDetailsOptionListener, HomeListingListener, ListingTabs.TabListener, OnBrandHubItemClickListener,
        SdkEventListener {

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD;

        static {
            int ignored = 3 & 3;
        }
    }

    /**
     * Keeps the player and the home fragments in step with changes to the audio cache. Actions
     * other than the three listed are ignored.
     */
    private class CacheStateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.logMessage("========================= cachestateupdatereceived ========"+intent.getAction());
            if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.cache_state_updated")
                    || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")
                    || intent.getAction().equals("action_local_song_deleted"))
            {
                // Any exception here, including one from an unset playerBarFragment, is only
                // logged. That way the content refreshes below still run.
                try
                {
                    playerBarFragment.refreshQueueView();
                }
                catch (Exception e)
                {
                    AppLogger.logException(e);
                }
                // A newly cached track and a deleted local song both refresh the downloaded
                // content. cache_state_updated only refreshes the player UI.
                if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached"))
                {
                    List<HomeContentFragment> homeFragments = getHomeFragments();
                    if (homeFragments != null)
                    {
                        for (HomeContentFragment fragment : homeFragments) {
                            fragment.refreshDownloadedContent();
                        }
                    }
                }

                if(intent.getAction().equals("action_local_song_deleted"))
                {
                    List<HomeContentFragment> homeFragments = getHomeFragments();
                    if (homeFragments != null)
                    {
                        for (HomeContentFragment fragment : homeFragments) {
                            fragment.refreshDownloadedContent();
                        }
                    }
                }
                // This runs only for track_cached. Errors from the cache lookups or the analytics
                // calls are logged and never reach the receiver.
                try {
                    if(intent.getAction().equals("com.ixtania.myplay.activity.intent.action.track_cached")) {

                        // Both the number of cached tracks and the stored free-cache count must
                        // equal the free cache limit. The analytics event below is sent once,
                        // guarded by a preference flag, but the in-app prompt fires every time
                        // this holds.
                        if( AudioCacheManager.getCachedTracks(appContext).size() == AudioCacheUtils.getFreeCacheLimit(appContext) && appSettings.getFreeCachedCount() == AudioCacheUtils.getFreeCacheLimit(appContext)) {
                            if (!appSettings.isFreeDownloadsCompletedTracked())
                            {
                                AppsFlyerHelper.logEvent(getApplicationContext(), "completed_20_free_downloads");
                                appSettings.setFreeDownloadsCompletedTracked(true);
                                HashMap<String, String> map= new HashMap<>();
                                map.put("completed_20_free_downloads","true");
                                MoEngageTracker.setUserAttributes(map);
                            }
                            String string = getString(com.ixtania.myplay.activimd.R.string.inapp_prompt_action_apppromptofflinecaching3rdsong);
                            AppUtils2.triggerInAppPrompt(context, string);
                        }
                    }
                }
                catch (Exception ex)
                {
                    AppLogger.logException(ex);
                }

            }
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
            HomeActivity.this.appSettings.setAppActive(false);
            HomeActivity.this.appSettings.setSessionStarted(false);
            HomeActivity.this.appSettings.setHomeActive(false);
            HomeActivity.this.appSettings.setUserRegistered(false);
            HomeActivity.this.appSettings.setPremium(false);
            HomeActivity.this.appSettings.setSilentUser(false);
            appSettings.setAudioEnabled(false);
            appSettings.setVideoEnabled(false);
            appSettings.setPodcastEnabled(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.restartHome();
            HomeActivity.this.hideLoadingDialog();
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
            // The restart follows a language change. All six cached listing responses are cleared
            // so the restarted screens fetch content again instead of showing the old language.
            HomeActivity.this.appSettings.setCachedHomeResponse((String)null);
            HomeActivity.this.appSettings.setCachedMusicResponse((String)null);
            HomeActivity.this.appSettings.setCachedVideoResponse((String)null);
            HomeActivity.this.appSettings.setCachedRadioResponse((String)null);
            HomeActivity.this.appSettings.setCachedPlaylistResponse((String)null);
            HomeActivity.this.appSettings.setCachedArtistResponse((String)null);
            // All home caches are cleared before the relaunch, so the next home load cannot reuse
            // them.
            appSettings.setMusicHomeCache(null);
            appSettings.setVideoHomeCache(null);
            appSettings.setRadioHomeCache(null);
            appSettings.setDiscoverCache(null);
            appSettings.setPlaylistCache(null);
            appSettings.setPromoCache(null);
            // All six content ETags are cleared before the reload service starts and the activity
            // is relaunched.
            appSettings.setHomeContentETag(null);
            appSettings.setFeaturedContentETag(null);
            appSettings.setLatestContentETag(null);
            appSettings.setVideoContentETag(null);
            appSettings.setRadioContentETag(null);
            appSettings.setDiscoverContentETag(null);
            appSettings.clearRecentSongs(null);
            appSettings.clearRecentAlbums(null);
            appSettings.clearRecentPlaylists(null);
            appSettings.clearRecentVideos(null);
            appSettings.clearRecentStations(null);
            appSettings.clearRecentArtists(null);
            HomeActivity.this.startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // CLEAR_TOP removes any activities above an existing HomeActivity, and the
            // finish_restart extra marks this launch as a restart.
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            restartIntent.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(restartIntent);
            HomeActivity.this.restartHome();
            hideLoadingDialog();
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = "========================= cachestateupdatereceived ========" + intent.getAction();
            AppLogger.logMessage(message);
            // Only playlist-created and playlist-edited actions refresh the music tabs. Any other
            // action is only logged.
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> list = HomeActivity.this.getHomeFragments();
                if (list != null) {
                    for (HomeContentFragment fragment : list) {
                        fragment.refreshPlaylists();
                    }
                }
                List<PlaylistsFragment> fragments = getPlaylistsFragments();
                if (fragments != null) {
                    for (PlaylistsFragment playlistsFragment :
                            fragments) {
                        playlistsFragment.refreshPlaylists();
                    }
                }
                refreshAfterSync = true;
            }
        }
    }

    /**
     * Runs the cache check task in the background.
     */
    private class ConfigChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cache check runs on BackgroundExecutor rather than on the main thread that
            // delivers the broadcast.
            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
        }
    }

	/**
	 * Flags that the home content should be refreshed when a refresh broadcast arrives.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		private RefreshReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver only raises the flag.
			HomeActivity.this.contentRefreshNeeded = true;
		}
	}

    /**
     * Adapter for the two-page home pager: "For you" at position 0 and "Home" at position 1.
     */
    private class HomePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public HomePagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
            // Title order must match page order: index 0 is the for-you page and index 1 is the
            // recommendation page.
            titles.add("For you");
            titles.add("Home");
        }

        @Override
        public Fragment getItem(int position) {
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
            recommendationFragment = new MainContentFragment();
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
                if (appSettings.isOfflineMode() && !AppUtils2.isOnline(context)
                        && AppUtils2.isLoggedIn()) {
                    refreshScreen();
                }
                // A logged-out user is always marked offline. The dialog is shown only when the
                // download tab is not selected and a current activity exists.
                if (!AppUtils2.isLoggedIn()) {
                    appSettings.setOffline(true);
                    appSettings.setOnline(false);
                    if (bottomTabBar.getSelectedTabId() != com.ixtania.myplay.activimd.R.id.home_bottom_tab_download) {
                        Activity activity = IxtaniaApplication.getInstance().getCurrentActivity();
                        if (activity != null) {
                            // These values are used only for the log line below.
                            boolean hasCode = getIntent().hasExtra("code");
                            boolean isCode53 = "53".equalsIgnoreCase(getIntent().getStringExtra("code"));
                            int mask = 4 & 0;
                            AppLogger.logVerbose("checkcheck",
                                    hasCode + "/" + isCode53 + "/false/" + alertLaunched + "/");
                            if (getIntent().hasExtra("code")) {
                                getIntent().getStringExtra("code").equalsIgnoreCase("53");
                            }
                            AppLogger.logWarning("checkcheck", "/1");
                            AppUtils2.showOfflineDialog(activity, false);
                        }
                    }
                    // The linear TV screen, if open, is told to toggle playback in both branches.
                    LinearTvActivity activity = LinearTvActivity.instance;
                    if (activity != null) {
                        activity.clickPlayPause();
                    }
                } else {
                    AppLogger.logInfo("startSilentLoginService", "startSilentLoginService: 1");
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
                                AppLogger.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    LinearTvActivity activity = LinearTvActivity.instance;
                    if (activity != null) {
                        activity.performPlayPauseClick();
                    }
                }
                // The player bar refreshes after either branch.
                if (playerBarFragment != null) {
                    playerBarFragment.refreshQueueView();
                }
            } catch (Exception e) {
                // Exceptions are logged so the receiver never throws back to the system.
                AppLogger.logException(e);
            }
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
                if (!(currentFragment2 == null)) {
                    boolean subPageOpen = isSubPageOpen();
                    int mask = 0 | 3;
                    if (subPageOpen) {
                        try {
                            closeSubPage();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                // An expanded player is collapsed through the back press path.
                if (playerBarFragment.isFullPlayerOpen()) {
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
                playerBarFragment.refreshMiniPlayer();
                refreshToolbar();
            }

        }

    }


    // Marks the home content as needing a refresh.
    private class ContentRefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            contentRefreshNeeded = true;
        }

    }

    /**
     * Checks audio and video cache availability, makes sure the downloader is running, and then
     * announces the new cache state.
     */
    private class CacheCheckTask implements Runnable
    {
        private Context context;

        public CacheCheckTask(Context context)
        {
            this.context = context;

        }

        @Override
        public void run()
        {
            try
            {
                // Called first so the application is initialized before any cache manager call in
                // this task.
                IxtaniaApplication.ensureInitialized();
                AppLogger.logMessage("CM ---------- 2");

                AppLogger.logMessage(" :::::::::::::checkTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkTracksAvailability(context);
                AppLogger.logMessage(" :::::::::::::checkVideoTracksAvailability:::::::::::::::  started");
                AudioCacheManager.checkVideoTracksAvailability(context);
                ensureDownloaderRunning();
                // Cache state is refreshed only after both availability checks. The broadcast
                // below then carries the updated state to CacheStateReceiver.
                AudioCacheUtils.refreshCacheState(context);
                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.cache_state_updated");
                IxtaniaApplication.getAppContext().sendBroadcast(intent);

                // The offline lists are rebuilt after the broadcast, so receivers may see the new
                // cache state before these lists change.
                offlineContentHelper.refreshSongs();
                offlineContentHelper.refreshAlbums();
                offlineContentHelper.refreshPlaylists();
                offlineContentHelper.refreshVideos();
                AppLogger.logMessage("CM ---------- 3");
            }
            catch (Exception e)
            {
                AppLogger.logException(e);
            } catch (Error e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * The static player-type accessors go through this reference. While it is null,
     * setCurrentPlayerType does nothing and getCurrentPlayerType returns its fallback.
     */
    public static HomeActivity instance;
    public static boolean isInForeground;
    /**
     * This is static, so it is shared by every instance of this activity.
     */
    public static boolean isAppForeground;
    /**
     * Static, so the flag outlives this instance and is shared by every HomeActivity; it is set
     * when a resume finds an intent with no extras.
     */
    private static boolean freshLaunch;
    public static boolean exitingApp;
    public static boolean isCastConnected;
    public static DisplayMetrics displayMetrics;
    public static boolean sessionFlag;
    public static BrandHub brandHubClient;
    // Sensor-based portrait orientation where the platform supports it, plain portrait otherwise.
    @SuppressLint("InlinedApi")
    private static final int PORTRAIT_ORIENTATION;
    // Sensor-based landscape orientation where the platform supports it, plain landscape otherwise.
    @SuppressLint("InlinedApi")
    private static final int LANDSCAPE_ORIENTATION;
    public MediaItem selectedMediaItem;
    private Context appContext;
    public MediaItem currentVideoItem;
    private AppPreferences appSettings;
    /**
     * The sliding bar with the player control command.
     */
    public PlayerBarFragment playerBarFragment;
    private String sourceId;
    private String currentSection;
    private String subSectionDescription;
    private int sourceIndex;
    public int currentVideoPosition;
    private DataManager contentManager;
    String currentItemId;
    private ConfigChangeReceiver2 connectivityReceiver;
    private boolean isLoaded;
    protected HomeBottomTabBar bottomTabBar;
    /**
     * How we determine that we're switching from landscape to standard; and
     * from potrait to standard.
     */
    private OrientationState orientationState;
    private UserProfileFragment profileFragment;
    OrientationEventListener orientationListener;
    public View contentView;
    public float scrollOffset;
    private int lastOrientation;
    public float dragStartY;
    private DataManager dataManager;
    private LocalBroadcastManager localBroadcastManager;
    private Bundle savedState;
    ViewPager viewPager;
    /**
     * Holds the last posted player-tab update so the next setBottomViewVisible call can cancel it
     * before it runs.
     */
    private Runnable hideTask;
    HomePagerAdapter homePagerAdapter;
    private RadialButtonLayout radialMenu;
    /**
     * Horizontal offset added to touch positions of the radial menu.
     */
    private int backStackCount2;
    /**
     * Vertical offset added to touch positions of the radial menu.
     */
    private int currentTab;
    private Fragment currentFragment;
    LinearLayout bottomContainer;
    private Intent pendingIntent;
    public int currentPage;
    public MediaItem currentMediaItem;
    public Video currentVideo;
    public Object pendingItem;
    /**
     * The current promoUnit we have on the app
     */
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
    private CacheStateReceiver connectivityReceiver2;
    public BaseFragment currentFragment2;
    private VideoActivityView videoView;
    private String pendingBucketId;
    private DiscoverSearchResultIndexer searchResultIndexer;
    private boolean pendingRefresh = false;
    private boolean contentLoaded = false;
    /**
     * Read and reset by showVideoPlaylistDetails, so a true value lasts for one opening.
     */
    private boolean fromNotification = false;
    /**
     * Bound to the main looper so that runnables posted from background executor threads touch
     * views on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * current content type represents the latest tab tapped - defualt is Music
     */
    private MediaContentType currentContentType = MediaContentType.MUSIC;
    /**
     * Defaults to the music tab and is replaced by activity_extra_default_opened_tab_position from
     * a new intent.
     */
    private int selectedTabId = com.ixtania.myplay.activimd.R.id.home_bottom_tab_music;
    /**
     * Action codes from onStart(int) in arrival order; duplicates are kept.
     */
    private List<Integer> tabHistory = new ArrayList<>();
    private boolean keepLoadingDialog = false;
    private boolean isFirstLaunch = true;
    private List<ContinueListeningItem> continueListeningItems = new ArrayList<>();
    public int backStackCount = 0;
    Runnable refreshRunnable;
    public int bottomNavPosition;
    private boolean isContentReady;
    String alertCode;
    MediaContentType lastContentType;
    private boolean menuVisible;
    Runnable hideBannerTask;
    public boolean playerVisible;
    /**
     * Indicates content is waiting for a refresh.
     */
    boolean contentPending;
    private boolean adShown;
    private boolean ignoreResume;
    private boolean restartPending;
    /**
     * -5 means no details screen is waiting to be opened after play.
     */
    private int mediaIndex;
    private boolean alertMarked;
    private BroadcastReceiver sessionReceiver;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Indicates if the fragments needs Refresh after a change in the promoUnit
     */
    private boolean contentRefreshNeeded;
    /**
     * Indicates if an event that requires an update of the PromoUnit is pending.
     */
    private boolean firstLoadPending;
    /**
     * Indicates if the data is stale and needs Refresh.
     */
    private boolean dataStale;
    private BroadcastReceiver adapterNotifyReceiver;
    private BroadcastReceiver dataReceiver;
    public boolean castRequested;
    public boolean isMediaLoading;
    public List<MediaItem> playlistItems;
    VideoPlayEventTracker mediaSessionHelper;
    public int castNextIndex;
    boolean distanceChanged;
    boolean isDragging;
    private boolean isCastSessionActive;
    private List<ContinueListeningItem> continueListeningItems2;
    private BroadcastReceiver actionReceiver;
    int castState;
    /**
     * Index 0 is the tab restoreSelectedTab returns to.
     */
    private ArrayList<Integer> backStackTabHistory;
    float initialTranslation;
    float miniPlayerCenterY;
    private SwipeDirectionListener.SwipeDirection activeMenuButton;
    private boolean isMiniPlayerShown;
    Runnable pendingRunnable;
    private boolean isLongPress;
    private int selectedTabId2;
    private HomeCacheStore cacheStore;

    Runnable delayedTask;
    private String flurrySection;
    Runnable pendingAction;
    private boolean isLoading;
    Runnable delayedRunnable;
    private boolean isClosing;
    private boolean stateFlag = false;
    private boolean isReady;
    private boolean isWaiting;
    private boolean isRestored;
    public boolean isExpanded;
    boolean nextVideoLoading;
    @SuppressLint("InlinedApi")
    private static final int inlinedFlag = 12;
    /**
     * Whether the promo unit applies and the content should be refreshed.
     */
    private boolean promoUnitUpdated;
    private boolean isLoading2;
    private boolean refreshPending;
    private boolean alertLaunched = false;
    private boolean homeStateFlag;
	@SuppressLint("InlinedApi")
	private static final int standardOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	private boolean LOADING_INITIALLY = true;
    /**
     * The main Fragment used in this Activity.
     */
    private MyMusicFragment homeFragment;
    public float scaleFactor;

    public boolean ignoreCastUpdates;
    Runnable scheduledTask;

    /**
     * Set elsewhere when the storage request is made, and cleared after each result.
     */
    private boolean isPermissionDialogShown;
    private AdManager adManager;
    private boolean isFinishing;
    public float playerBarTranslation;
    private String launchAction;
    Runnable updateRunnable;

    /**
     * Cleared by handleLaunchIntent the first time it is used.
     */
    private boolean isOnCreate;

        private boolean wasPaused;

        private boolean landscapeLocked;

        /**
         * A value of -1 means no tab is to be opened when a 1145 result comes back as OK.
         */
        private int defaultOpenedTab;
    private boolean launchHandled;
    private boolean playbackPending;
	private AudioCacheManager cacheManager;
	/**
	 * Tab to return to when the storage permission is denied.
	 */
	private int previousTabId;

	private String lastFragmentTag;
	public boolean isPaused;

    private boolean isStopped = false;

    Runnable launchTask;
    private boolean promoDisplayed;
    Runnable refreshTask;
	private boolean subscriptionActive;
	private MediaActionsFragment mediaActionsFragment;
	private String playNextSource;
	private boolean started = false;
	private boolean restoringState;
	private boolean playAfterQueueing;
	private BroadcastReceiver receiver;
    private boolean reloadPending;

    private boolean promoShown;

    private boolean refreshAfterSync;

    float lastTouchY;

    Runnable hideRunnable;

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
        bottomNavPosition = 0;
        isContentReady = false;
        alertCode = "";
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
                    AppLogger.logException(e);
                }
            }
        };
        playerVisible = false;
        contentPending = false;
        adShown = false;
        ignoreResume = false;
        restartPending = false;
        mediaIndex = -5;
        alertMarked = false;
        sessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLogger.logInfo("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
                // is_from_ad is only logged. Every broadcast recreates the activity.
                HomeActivity.this.recreate();
            }
        };
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HomeActivity.this.onRefreshRequested();
            }
        };
        contentRefreshNeeded = false;
        firstLoadPending = false;
        dataStale = false;
        // Refreshes the home content after an ad, a login, a logout or a subscription change.
        adapterNotifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLogger.logMessage(" ::::::::::::::::::- - reciver_notify " + intent.getBooleanExtra("is_from_ad", false));
                AppLogger.logInfo("Refresh Content::", "" + intent.getBooleanExtra("is_from_ad", false));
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
                if (HomeActivity.this.videoView != null) {
                    HomeActivity.this.videoView.updateUI();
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
                    HomeActivity.this.loadStickyAd(AdUnit.Home_Sticky_Banner);
                    // Ad banners are shown again unless the user is both logged in and subscribed.
                    if (!AppUtils2.isLoggedIn() || !AppUtils2.isSubscribedUser()) {
                        HomeActivity.this.showAdBanners();
                    }
                }
                AppLogger.logInfo("Refresh Content::",
                        "HomeContentAdapter :: is_from_logout : " + intent.getBooleanExtra("is_from_logout", false));
                if (intent.getBooleanExtra("is_from_logout", false)) {
                    List<HomeContentFragment> musicFragments = HomeActivity.this.getHomeFragments();
                    if (musicFragments != null) {
                        AppLogger.logInfo("Refresh Content::",
                                "HomeContentAdapter ::" + intent.getBooleanExtra("is_from_logout", false));
                        for (HomeContentFragment fragment : musicFragments) {
                            // Each fragment gets an empty continue-listening list and the section
                            // is hidden, so no previous user's items stay visible after logout.
                            HomeActivity.this.continueListeningItems2 = new ArrayList<>();
                            fragment.setContinueListeningItems(HomeActivity.this.continueListeningItems2);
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
                        List<HomeContentFragment> musicFragments = HomeActivity.this.getHomeFragments();
                        if (musicFragments != null) {
                            for (HomeContentFragment fragment : musicFragments) {
                                fragment.setPromoUnit(HomeActivity.this.promoUnit);
                                fragment.refreshContent();
                                fragment.refreshAds();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    try {
                        List<VideoListingFragment> videoFragments = HomeActivity.this.getHomeListFragments();
                        if (videoFragments != null) {
                            for (VideoListingFragment fragment : videoFragments) {
                                fragment.setPromoUnit(HomeActivity.this.promoUnit);
                                fragment.refreshContent();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<RadioListingFragment> browseFragments = HomeActivity.this.getLoadedFragments();
                        if (browseFragments != null) {
                            for (RadioListingFragment fragment : browseFragments) {
                                fragment.refreshContent();
                                fragment.setPromoUnit(HomeActivity.this.pendingPromo);
                            }
                            AppLogger.logMessage(" ::::::::::::::::::- - reciver_notify 4");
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
                        HomeActivity.this.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    fragment.refreshAfterLogout();
                                } catch (Exception e) {
                                    AppLogger.logException(e);
                                }
                            }
                        }, 500L);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                // Cleared on every pass through this receiver, whatever branches ran above.
                HomeActivity.this.contentRefreshNeeded = false;
            }
        };
        // Stores the newly selected language and clears the cached home content.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String stringExtra = intent.getStringExtra("selectedLanguage");
                // With an empty or missing language the analytics event and preference write are
                // skipped. All cached content below is still cleared.
                if (!TextUtils.isEmpty(stringExtra)) {
                    Map<String, String> map = new HashMap<>();
                    map.put(AnalyticsKey.LanguageSelected.toString(), stringExtra);
                    AnalyticsTracker.logEvent(AnalyticsEvent.BrowseBy.toString(), map);
                    // The language is stored upper-cased under the current content type, so
                    // "hindi" on the video tab is saved as the video language "HINDI".
                    if (HomeActivity.this.currentContentType == MediaContentType.VIDEO) {
                        HomeActivity.this.appSettings.setVideoLanguage(stringExtra.toUpperCase());
                    } else {
                        HomeActivity.this.appSettings.setMusicLanguage(stringExtra.toUpperCase());
                    }
                    AppLogger.logMessage("PREFERENCES_SAVE onBrowseByCategoryItemSelected:" + stringExtra);
                }
                HomeActivity.this.refreshScreen();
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
                    List<HomeContentFragment> musicFragments = HomeActivity.this.getHomeFragments();
                    if (musicFragments != null) {
                        for (HomeContentFragment fragment : musicFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<VideoListingFragment> videoFragments = HomeActivity.this.getHomeListFragments();
                    if (videoFragments != null) {
                        for (VideoListingFragment fragment : videoFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<RadioListingFragment> browseFragments = HomeActivity.this.getLoadedFragments();
                    if (browseFragments != null) {
                        for (RadioListingFragment fragment : browseFragments) {
                            fragment.clearContent();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failures while clearing the browse fragment are ignored without logging.
                try {
                    PlaylistListingFragment browseFragment = HomeActivity.this.browseFragment;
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
        isMediaLoading = false;
        playlistItems = new ArrayList<>();
        mediaSessionHelper = null;
        castNextIndex = 0;
        distanceChanged = false;
        isDragging = false;
        isCastSessionActive = false;
        continueListeningItems2 = new ArrayList<>();
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppLogger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 0" + intent.getAction());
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
                            AppLogger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 1");
                            HomeActivity.this.continueListeningItems2 = AudioCacheManager.getContinueListeningItems();
                            AppLogger.logMessage("ContinueListeningUpdateReceiver ::::::::::::::: 2");
                            // An empty result hides the continue-listening view when it is
                            // currently shown, instead of showing an empty row.
                            if (HomeActivity.this.continueListeningItems2.size() > 0) {
                                HomeActivity current = HomeActivity.instance;
                                if (current != null) {
                                    current.setContinueListeningItems(HomeActivity.this.continueListeningItems2);
                                }
                                HomeActivity.this.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            List<HomeContentFragment> list = HomeActivity.this.getHomeFragments();
                                            if (list != null) {
                                                for (HomeContentFragment fragment : list) {
                                                    fragment.setContinueListeningItems(HomeActivity.this.continueListeningItems2);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                HomeActivity.this.mainHandler.post(new Runnable() {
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
        castState = LanguageConfig.levelOne;
        backStackTabHistory = new ArrayList<>();
        initialTranslation = -1.0F;
        miniPlayerCenterY = -1.0F;
        activeMenuButton = null;
        isMiniPlayerShown = false;
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                AppLogger.logInfo("SWIPE", "onTouch::::::  Open From LongPress: isTouch " + HomeActivity.this.isMiniPlayerShown);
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
        PlayerService service = MusicService.playerService;
        // Local audio is paused only when the service exists, is the audio player and is actually
        // PLAYING. The broadcast lets listeners refresh their play or pause state after the pause.
        if (service != null && service.isAudioTrack() && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
            MusicService.playerService.pausePlayback2();
            MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
        }
        try {
            JSONObject customData = new JSONObject();
            customData.put("itemId", 1);
            customData.put("isVideo", "1");
            if (mediaInfo != null) {
                // The video position is added to the cast custom data only when mediaInfo is
                // non-null. itemId and isVideo are always sent.
                customData.put("videoPos", playlistItems.indexOf(mediaInfo));
            }
            // The player type is switched to REMOTE before the load call. If loadMedia throws, the
            // exception is only printed and the type stays REMOTE.
            setCurrentPlayerType(LanguageConfig.levelTwo);
            getCastManager().load(mediaInfo, autoPlay, 0L, customData);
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
        setBottomBarVisible(true);
        resetBottomTabs();
        refreshToolbar();
        setBackButtonVisible(false);
        sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
        AppLogger.logInfo("HomeActivity", "back stack resetHomeScreen");
    }

    private Fragment getMiniVideoFragment() {
        Fragment fragment = currentFragment;
        if (fragment != null) {
            return fragment;
        }
        // Only a non-null lookup result is worth keeping. When the fragment is not found, null is
        // stored and the lookup runs again on the next call.
        return currentFragment = getSupportFragmentManager().findFragmentById(com.ixtania.myplay.activimd.R.id.miniVideo);
    }

    /**
     * The sticky banner is shown only when both ad checks pass. The video margin is recomputed
     * straight away and again when the asynchronous load completes or fails, because the banner's
     * height is known only then.
     */
    private void loadStickyAd(AdUnit adUnit) {
        try {
            RelativeLayout stickyAdLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_sticky);
            AdManager adManager = AdManager.getInstance(this);
            if (!AppLogger.canShowAds(this) || !AppLogger.shouldShowAdsForNewUsers(this)) {
                stickyAdLayout.setVisibility(View.GONE);
            } else {
                stickyAdLayout.setVisibility(View.VISIBLE);
                adManager.loadBannerWithListener(this, stickyAdLayout, adUnit, new AdManager.AdLoadListener() {
                    @Override
                    public void onloadcomplete(AdUnit adUnit, RelativeLayout adLayout) {
                        HomeActivity.this.updateVideoViewMargin();
                    }

                    @Override
                    public void onloadfail(AdUnit adUnit, RelativeLayout adLayout) {
                        HomeActivity.this.updateVideoViewMargin();
                    }
                });
            }
            // The brand hub banner is hidden whether or not the sticky ad is shown.
            setBrandHubBannerVisible(false);
            updateVideoViewMargin();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The first fill uses the window service of any context. When the context is an Activity, the
     * metrics are filled again from that activity's own window manager. Each call assigns a new
     * DisplayMetrics object, so references taken earlier keep the old values.
     */
    public static void captureDisplayMetrics(Context context) {
        AppLogger.logMessage("4 HomeTime:" + System.currentTimeMillis());
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    /**
     * Waits 1000 ms on the bottom bar's handler, so it runs on the main thread after startup. A
     * listing opens only when both content_type and bucket_id are non-empty, and the title may be
     * empty.
     */
    private void handleHomeMoreIntent() {
        this.bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                String str = "";
                if (HomeActivity.this.getIntent().getBooleanExtra("home_more", false) || HomeActivity.this.getIntent().hasExtra("podcast_more_bucket")) {
                    String contentType = HomeActivity.this.getIntent().getExtras().containsKey("content_type") ? HomeActivity.this.getIntent().getStringExtra("content_type") : str;
                    if (HomeActivity.this.getIntent().getExtras().containsKey("bucket_id")) {
                        str = HomeActivity.this.getIntent().getStringExtra("bucket_id");
                    }
                    String bucketTitle = HomeActivity.this.getIntent().getExtras().containsKey("bucket_title") ? HomeActivity.this.getIntent().getStringExtra("bucket_title") : "";
                    if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(str)) {
                        HomeListingData homeListingData = new HomeListingData();
                        homeListingData.setBucketId(str);
                        homeListingData.setTitle(bucketTitle);
                        homeListingData.setType(contentType);
                        HomeActivity.this.onHomeListingLoaded(homeListingData);
                    }
                    // The extras are removed even when no listing was opened, so handling the same
                    // intent again does not reopen it.
                    HomeActivity.this.getIntent().removeExtra("home_more");
                    HomeActivity.this.getIntent().removeExtra("podcast_more_bucket");
                    HomeActivity.this.fromNotification = false;
                }
            }
        }, 1000);
    }

    /**
     * Schedules OnApplicationStartsActivity 300 ms ahead and then finishes this activity. Alarm
     * type 1 is RTC, which uses wall-clock time and does not wake the device.
     */
    private void restartApplication() {
        exitingApp = false;
        Intent mainIntent = new Intent(this, OnApplicationStartsActivity.class);
        mainIntent.putExtra("skip_ad", true);
        mainIntent.putExtra("is_restart", true);
        // 268435456 is FLAG_CANCEL_CURRENT, so any pending intent already registered under this
        // request code is cancelled and replaced.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) getSystemService("alarm")).set(1, System.currentTimeMillis() + 300, mPendingIntent);
        super.finish();
    }

    /**
     * Returns null on any failure, for example when there is no remote client or no media status.
     */
    private MediaInfo getCastMediaInfo() {
        try {
            return getCastManager().getCurrentItem().getMedia();
        } catch (Exception mediaItem) {
            return null;
        }
    }

    /**
     * Same flow as handleHomeMoreIntent, but it opens the listing as "video" and clears only
     * video_more.
     */
    private void handleVideoMoreIntent() {
        this.bottomTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                String str = "";
                if (HomeActivity.this.getIntent().getBooleanExtra("video_more", false)) {
                    String contentType = HomeActivity.this.getIntent().getExtras().containsKey("content_type") ? HomeActivity.this.getIntent().getStringExtra("content_type") : str;
                    if (HomeActivity.this.getIntent().getExtras().containsKey("bucket_id")) {
                        str = HomeActivity.this.getIntent().getStringExtra("bucket_id");
                    }
                    String bucketTitle = HomeActivity.this.getIntent().getExtras().containsKey("bucket_title") ? HomeActivity.this.getIntent().getStringExtra("bucket_title") : "";
                    if (!TextUtils.isEmpty(contentType) && !TextUtils.isEmpty(str)) {
                        HomeListingData homeListingData = new HomeListingData();
                        homeListingData.setBucketId(str);
                        homeListingData.setTitle(bucketTitle);
                        homeListingData.setType(contentType);
                        HomeActivity.this.openListing(homeListingData, "video");
                    }
                    HomeActivity.this.getIntent().removeExtra("video_more");
                    HomeActivity.this.fromNotification = false;
                }
            }
        }, 1000);
    }

    public static int getCurrentPlayerType() {
        if (instance != null) {
            AppLogger.logInfo("Casting Player Type", "getCurrentPlayerType: " + instance.castState);
            return instance.castState;
        }
        return LanguageConfig.levelOne;
    }

    /**
     * Runs on the background executor because the OkHttp call blocks. The offer message is posted
     * back with runOnUiThread, since a toast must be shown on the main thread.
     */
    private void fetchDeviceOffer() {
        BackgroundExecutor.getInstance();
        final HomeActivity activity = this;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceInfo deviceInfo = HomeActivity.this.dataManager.getDeviceInfo();
                    // The local variable named instance is the preferences object and hides the
                    // static activity field inside this runnable, so instance.isLoggedIn() reads
                    // the stored login state and not the activity.
                    AppPreferences instance = AppPreferences.getInstance(HomeActivity.this.getBaseContext());
                    String deviceInfoJson = deviceInfo.getUserAgent(HomeActivity.this, HomeActivity.this.mainHandler);
                    String macAddress = deviceInfo.getMacAddress(HomeActivity.this);
                    AppLogger.logInfo("", "SecuredThread");
                    String dt = AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getDeviceToken();
                    if (TextUtils.isEmpty(dt)) {
                        dt = "";
                    }
                    String dnsFetchUrl = DeviceUtils.isOemDevice() ? HomeActivity.this.getString(R.string.ixtania_server_url_oem_device_offer_dev) : HomeActivity.this.getString(R.string.ixtania_server_url_device_offer_dev);
                    String deviceId = DeviceUtils.getDeviceQueryParams(HomeActivity.this.getPackageName());
                    if (!TextUtils.isEmpty(HomeActivity.this.appSettings.getSource())) {
                        deviceId = deviceId + "&source=" + HomeActivity.this.appSettings.getSource();
                    }
                    if (!TextUtils.isEmpty(HomeActivity.this.appSettings.getDeeplinkLanguage())) {
                        deviceId = deviceId + "&dlang=" + HomeActivity.this.appSettings.getDeeplinkLanguage();
                    }
                    // The query string is built in a fixed order: device params, encoded MAC and
                    // user agent, login 1 or 0, app and os, dt (empty when no token is stored),
                    // dtype tab or phone, then the device query params with optional source and
                    // dlang appended.
                    URL url = new URL(dnsFetchUrl + DeviceInfo.getDeviceParams(HomeActivity.this.getApplicationContext()) + "&mac=" + IxtaniaApplication.urlEncode(macAddress) + "&user_agent=" + IxtaniaApplication.urlEncode(deviceInfoJson) + "&login=" + (instance.isLoggedIn() ? "1" : "0") + "&app=music&os=android&dt=" + dt + "&dtype=" + (AppUtils2.isTablet(HomeActivity.this) ? "tab" : "phone") + deviceId);
                    AppLogger.logInfo("HomeActivity", "URL:::::::::::::::::::::::::::::::::::" + url.toString());
                    OkHttpClient client = ApiRequest.getHttpClient();
                    Request.Builder builder = ApiRequest.newRequestBuilder(HomeActivity.this, url);
                    // These two extra headers are sent only for this one device model. Every other
                    // device gets the plain request.
                    if (DeviceUtils.getDeviceModel() == DeviceUtils.DeviceModel.MOTOE4PLUS) {
                        builder.addHeader("aff_id", "1198");
                        builder.addHeader("pre_burn", "1");
                    }
                    // The elapsed time measured around the execute call is reported together with
                    // the status code for every response, not only for successes.
                    long startTime = System.currentTimeMillis();
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(builder.build()));
                    AnalyticsTracker.trackApiResponse(String.valueOf(url), response.code(), System.currentTimeMillis() - startTime, "", false);
                    // The body is read and parsed only on HTTP 200. Any other status is tracked
                    // and then dropped without showing anything.
                    if (response.code() == 200) {
                        final String offerMessage = AppInfo.getInstance(HomeActivity.this).parseOfferMessage(response.body().string(), HomeActivity.this);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HomeActivity.this.showToast(offerMessage);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    AppLogger.logInfo("Error-response-", "" + e);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    AppLogger.logInfo("Error-response-", "" + e2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    AppLogger.logInfo("Error-response-", "" + e3);
                } catch (Error e4) {
                    System.gc();
                    System.runFinalization();
                    System.gc();
                }
            }
        });
    }

    /**
     * A null pager is ignored, and the call is skipped when page 1 is already showing.
     */
    private void selectPageOne() {
        if (this.viewPager != null && this.viewPager.getCurrentItem() != 1) {
            this.viewPager.setCurrentItem(1);
        }
    }

    /**
     * Matches the numeric itemId from the cast media's custom data against the playlist ids. If
     * there is no match, the media info is null, the id is not numeric, or anything else fails, it
     * returns a copy of currentMediaItem instead.
     */
    private MediaItem findCurrentCastItem() {
        try {
            String itemId = getCastMediaInfo().getCustomData().get("itemId").toString();
            int i = 0;
            while (i < this.playlistItems.size()) {
                MediaItem mMediaItem = this.playlistItems.get(i);
                if (mMediaItem.getId() == Long.parseLong(itemId)) {
                    return mMediaItem.copy();
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.currentMediaItem.copy();
    }

    /**
     * Falls back to currentVideoPosition when the playlist is null or empty, when there is no
     * remote media, or on any lookup error. The ids are compared as strings, and the last matching
     * item wins because the loop never breaks.
     */
    private int getCurrentVideoCastPosition() {
        int temp = this.currentVideoPosition;
        if (this.playlistItems == null || this.playlistItems.size() <= 0) {
            return temp;
        }
        try {
            AppLogger.logInfo("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::1 " + this.playlistItems.indexOf(this.currentVideoItem));
            MediaInfo remoteMediaInformation = getCastManager().getCurrentItem().getMedia();
            if (remoteMediaInformation == null) {
                return temp;
            }
            JSONObject jsonObject = remoteMediaInformation.getCustomData();
            String videoItemID = jsonObject.get("itemId").toString();
            // videoPos is read only for logging, but a missing key still throws JSONException, and
            // that sends the whole method back to currentVideoPosition.
            AppLogger.logInfo("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::videoPos: " + jsonObject.get("videoPos").toString());
            int index = temp;
            for (int i = 0; i < this.playlistItems.size(); i++) {
                MediaItem item = this.playlistItems.get(i);
                if (!TextUtils.isEmpty(videoItemID) && videoItemID.equals("" + item.getId())) {
                    index = i;
                    AppLogger.logInfo("setCastCurrentIndex ", "getCurrentVideoCastPos:::::::::::2 " + index);
                }
            }
            return index;
        } catch (Exception e) {
            return temp;
        }
    }

    /**
     * Runs only for users without an MSISDN or who are not logged in, and only while a stored
     * registration response exists. The popup needs code 1, display 1, a non-empty message and a
     * live activity.
     */
    private void showRegistrationPopup() {
        try {
            String userMsisdn = dataManager.getAppSettings().getMsisdn();
            Boolean registered = dataManager.getAppSettings().isLoggedIn();
            if ((TextUtils.isEmpty(userMsisdn) || !registered.booleanValue()) && OnApplicationStartsActivity.registrationResponse != null) {
                JSONObject registrationPopJson = new JSONObject(OnApplicationStartsActivity.registrationResponse).getJSONObject("response");
                // pro_redirect is parsed in its own try, so a missing key does not stop the popup
                // logic that follows.
                try {
                    if (registrationPopJson.getInt("pro_redirect") == 1) {
                        dataManager.getAppSettings().setProRedirect(true);
                    } else {
                        dataManager.getAppSettings().setProRedirect(false);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                if (registrationPopJson.getInt("code") == 1 && registrationPopJson.getInt("display") == 1) {
                    String message = registrationPopJson.getString("message");
                    if (message != null && message.length() > 0 && !isFinishing()) {
                        CustomAlertDialog dialog = new CustomAlertDialog(this);
                        AppUtils2.translateText(this.appContext, message);
                        dialog.setMessage(message);
                        if (registrationPopJson.getInt("signup") == 1) {
                            String msisdn2 = registrationPopJson.getString("msisdn");
                            if (msisdn2 != null) {
                                this.appSettings.setMsisdn(msisdn2);
                            } else {
                                this.appSettings.setMsisdn("");
                            }
                            AppUtils2.translateText(this.appContext, "Ok");
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("login_source", "Registration Pop Up");
                                    intent.putExtra("argument_home_activity", "home_activity");
                                    intent.putExtra("flurry_source", ScreenSource.Home.toString());
                                    // 65536 is FLAG_ACTIVITY_NO_ANIMATION. The result comes back
                                    // under request code 1002.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    HomeActivity.this.startActivityForResult(intent, 1002);
                                }
                            });
                        } else {
                            AppUtils2.translateText(this.appContext, "Ok");
                            dialog.setPositiveButton("Ok", null);
                        }
                        dialog.show();
                    }
                }
                // Clearing the stored response makes the popup appear once per response. An
                // exception thrown earlier skips this line and leaves it set for a later call.
                OnApplicationStartsActivity.registrationResponse = null;
            }
        } catch (Exception e2) {
            AppLogger.logException(e2);
        }
    }

    /**
     * Does anything only when casting is supported and a connected session exists. resetPlaylist
     * runs before the playlist is read, and the first item whose id matches the remote itemId sets
     * both indices. Any exception leaves both indices unchanged.
     */
    private void updateCastCurrentIndex() {
        if (!AppUtils2.isCastSupported(this)) {
            return;
        }
        if (castContext != null && isCastAvailable()) {
            if (isCastConnected()) {
                resetPlaylist();
                if (this.playlistItems != null && this.playlistItems.size() > 0) {
                    try {
                        MediaInfo mRemoteMediaInformation = getCastManager().getCurrentItem().getMedia();
                        if (mRemoteMediaInformation != null) {
                            String videoItemID = mRemoteMediaInformation.getCustomData().get("itemId").toString();
                            for (int i = 0; i < this.playlistItems.size(); i++) {
                                MediaItem item = this.playlistItems.get(i);
                                if (!TextUtils.isEmpty(videoItemID) && videoItemID.equals("" + item.getId())) {
                                    AppLogger.logInfo("setCastCurrentIndex ", "setCastCurrentIndex mCurruntVideoPosition :" + i);
                                    this.currentVideoPosition = i;
                                    // The next index stops at the last item. With 5 items, a match
                                    // at 2 gives castNextIndex 3, and a match at 4 keeps it at 4.
                                    if (i == this.playlistItems.size() - 1) {
                                        this.castNextIndex = i;
                                        return;
                                    } else {
                                        this.castNextIndex = i + 1;
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * currentFragment is replaced by the mini fragment even when that fragment is not a
     * MiniControllerFragment or is null. The text colours are applied only to a
     * MiniControllerFragment.
     */
    private void styleMiniPlayer() {
        Fragment fragment = getMiniVideoFragment();
        this.currentFragment = fragment;
        if (fragment instanceof MiniControllerFragment) {
            try {
                ImageView iconView = (ImageView) fragment.getView().findViewById(R.id.icon_view);
                ((AppCompatTextView) this.currentFragment.getView().findViewById(R.id.title_view)).setTextColor(Color.BLACK);
                ((AppCompatTextView) this.currentFragment.getView().findViewById(R.id.subtitle_view)).setTextColor(Color.GRAY);
                AppLogger.logInfo("MiniPlayerArtwork", "Image not already available");
            } catch (Exception ex3) {
                AppLogger.logException(ex3);
            }
        }
    }

    /**
     * Returns absolute screen coordinates. A 300x50 view at (10, 200) gives left 10, top 200,
     * right 310 and bottom 250.
     */
    private Rect getViewScreenBounds(View view) {
        Rect contentRect = new Rect();
        int[] coords = new int[2];
        view.getLocationOnScreen(coords);
        contentRect.left = coords[0];
        contentRect.top = coords[1];
        contentRect.right = coords[0] + view.getWidth();
        contentRect.bottom = coords[1] + view.getHeight();
        return contentRect;
    }

    public static void setCurrentPlayerType(int playerType) {
        if (instance != null) {
            instance.castState = playerType;
            AppLogger.logMessage("CurrentPlayerType :::::::::: " + instance.castState);
        }
    }

    /**
     * The bottom bar changes only when tab changes are not blocked and handleTabSelected reports
     * that it did not handle the position.
     */
    private void selectTab(int position) {
        try {
            if (!isActivityClosing() && !handleTabSelected(position)) {
                this.bottomTabBar.selectHomeTab(position);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void showInAppPrompts() {
        // No prompt is shown when the activity was started with skip_ad or show_toast.
        if (!getIntent().getBooleanExtra("skip_ad", false) && !getIntent().getBooleanExtra("show_toast", false)) {
            // The rating prompt is tried first. Because of the short-circuit, the review prompt is
            // not even checked once the rating prompt has been shown.
            boolean shownRatingPrompt = new RatingPrompt(this).showIfNeeded(true);
            // The feedback prompt is only offered when neither the rating nor the review prompt was shown.
            if (!shownRatingPrompt && !new ReviewPrompt(this).showIfNeeded(true)) {
                new FeedbackPrompt(this).show(true, false);
            }
        }
    }

    // Music items open the details screen; videos play inline or in the video player.
    private void showMediaDetails(MediaItem item, int position) {
        // Everything here, including Errors, is caught and logged, so a failure anywhere skips
        // hiding the progress bar and the home refresh at the end.
        try {
            if (appSettings == null) {
                appSettings = (dataManager = DataManager.getInstance(this)).getAppSettings();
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
            ContentFragment detailsFragment = null;
            if (contentType == musicType) {
                ContentFragment newDetailsFragment = new ContentFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_MEDIA_ITEM", item);
                // fromNotification is one-shot: it tags only the next opened item and is then
                // reset.
                if (fromNotification) {
                    bundle.putString("flurry_source_section", ScreenSource.notification.toString());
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
                        AppLogger.logDebug("HomeActivity", "Show Details MediaType.TRACK: " + item.getId());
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
                List<MediaItem> queue = playlistItems;
                if (queue != null) {
                    // The list is cleared in place rather than replaced, so anything holding the
                    // same reference also sees it emptied.
                    queue.clear();
                } else {
                    playlistItems = new ArrayList<>();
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
                        MusicService.playerService.setPausedFromVideo(true);
                        AudioFocusController.getInstance().release();
                    }
                    PlayerService service = MusicService.playerService;
                    if (service != null && service.isPlayingOrPaused()
                            && MusicService.playerService.getPlaybackState() == PlayerService.PlayerState.PLAYING) {
                        MusicService.playerService.pausePlayback2();
                        MusicService.playerService.updateNotification();
                        MusicService.playerService.sendBroadcast(
                                new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    }
                    AppUtils2.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
                    // Both flags and currentMediaItem are set before the fetch so the response
                    // handler can find the pending video.
                    isMediaLoading = true;
                    castRequested = true;
                    // The queue was just cleared or created empty, so indexOf returns -1 for both
                    // indices here.
                    currentVideoPosition = playlistItems.indexOf(item);
                    castNextIndex = playlistItems.indexOf(item);
                    currentMediaItem = item;
                    resetVideoPlayer();
                    showVideoPlayerView();
                    dataManager.fetchItemStatus(item, sourceIndex, currentSection, sourceId, this,
                            flurrySection);
                } else {
                    AppUtils2.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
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
                    ScreenSource notification = ScreenSource.notification;
                    videoIntent.putExtra("ixtania_source_section", notification.toString());
                    videoIntent.putExtra("flurry_source_section", notification.toString());
                    fromNotification = false;
                } else {
                    ScreenSource video = ScreenSource.video;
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
                    ContentFragment fragmentToAdd = detailsFragment;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!HomeActivity.this.isFinishing()) {
                                    androidx.fragment.app.FragmentTransaction transaction = HomeActivity.this.getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                                            R.anim.screen_slide_bottom_exit,
                                            R.anim.screen_slide_bottom_enter,
                                            R.anim.screen_slide_bottom_exit);
                                    transaction.add(R.id.home_browse_by_fragmant_container, fragmentToAdd,
                                            "MediaDetailsActivity");
                                    transaction.addToBackStack("MediaDetailsActivity");
                                    transaction.commitAllowingStateLoss();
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
                            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter,
                                    R.anim.screen_slide_bottom_exit,
                                    R.anim.screen_slide_bottom_enter,
                                    R.anim.screen_slide_bottom_exit);
                            transaction.add(R.id.home_browse_by_fragmant_container, detailsFragment,
                                    "MediaDetailsActivity");
                            transaction.addToBackStack("MediaDetailsActivity");
                            transaction.commitAllowingStateLoss();
                            showMiniCastPlayerBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 8 is View.GONE.
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            refreshHomeFragments();
        } catch (Exception e) {
            AppLogger.logException(e);
        } catch (Error e) {
            AppLogger.logErrorTrace(e);
        }
    }

    private void initVideoQueue() {
        playlistItems = new ArrayList<>();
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
     * The activity's theme from the settings: dark or light.
     */
    private void applyTheme() {
        setTheme(AppPreferences.getInstance(this).isDarkMode() ? R.style.Theme_App_dark : R.style.Theme_App_light);
    }

    /**
     * An empty theme JSON hides the theme image. Malformed JSON or missing views are caught and
     * only printed.
     */
    private void applyAppTheme() {
        try {
            ImageView themeView = (ImageView) findViewById(R.id.img_theme);
            String themeJson = dataManager.getAppSettings().getThemeJson();
            if (!TextUtils.isEmpty(themeJson)) {
                AppTheme theme = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(themeJson,
                        AppTheme.class);
                String imageUrl;
                // Dark mode picks the dark image and splash_logo; light mode picks the light image
                // and home_top_logo_.
                if (dataManager.getAppSettings().isDarkMode()) {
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
                                        : R.drawable.bg_home_default, ImageLoader.REQUEST_TAG);
            } else {
                themeView.setVisibility(View.GONE);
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
        if (AppUtils2.isNullOrEmpty(list)) {
            return null;
        }
        List<Track> tracks = new ArrayList();
        for (MediaItem mediaItem : list) {
            // An item is skipped only when title, album name and artist name are all non-empty and
            // equal "no" ignoring case; any other combination is kept.
            if (TextUtils.isEmpty(mediaItem.getTitle()) || !mediaItem.getTitle().equalsIgnoreCase("no") || TextUtils.isEmpty(mediaItem.getAlbumName()) || !mediaItem.getAlbumName().equalsIgnoreCase("no") || TextUtils.isEmpty(mediaItem.getArtistName()) || !mediaItem.getArtistName().equalsIgnoreCase("no")) {
                tracks.add(new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), ScreenSource.mood_radio.toString()));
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
            AppLogger.logDebug("Failure", "video featured should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("video_latest", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.logDebug("Failure", "Video latest should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("audio_featured", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.logDebug("Failure", "Audio featured should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("audio_latest", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.logDebug("Failure", "Audio latest should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.logDebug("Failure", "Video Playlist more should open");
            exitingApp = true;
        }
        if (getIntent().getBooleanExtra("Video_Playlist_Detail", false)) {
            deepLinkHandled = true;
            handleDeepLinkIntent();
            AppLogger.logDebug("Failure", "Video Playlist detail should open");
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
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_and_show_bottom_enter, R.anim.slide_and_show_bottom_exit);
                    favoritesFragment.setArguments(getIntent().getExtras());
                    transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                    transaction.add(R.id.home_browse_by_fragmant_container, favoritesFragment, "FavoritesActivity");
                    transaction.addToBackStack("FavoritesActivity");
                    transaction.commitAllowingStateLoss();
                    // 0 is View.VISIBLE.
                    findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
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
            MediaItem podcastCategory = new MediaItem(0, getIntent().getStringExtra("category_name"), "", "", "", "", MediaType.PODCAST.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
            podcastCategory.setMediaContentType(MediaContentType.PODCAST);
            podcastCategory.setContentTypeId("109");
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
        AppLogger.logMessage("Live TV Deeplink :::::::::::::::::: 0");
        AppLogger.logMessage("Live TV Deeplink :::::::::::::::::: 2");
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
                    if (!playerBar.showOfflineIfNeeded(1010)) {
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
                        currentPlayerBar.skipToNext();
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


    private void playOrShowDetails(String jsonURL, final MediaItem mediaItem, final boolean isMediaDetail, final boolean isPlayNow) {
        // The first check covers being offline with offline mode off. The second covers being
        // offline with offline mode on but locked. Both only show the connection dialog. Reaching
        // the else branch means the device is online, or offline mode is on and unlocked.
        if (!AppUtils2.isOnline() && !appSettings.isOfflineMode()) {
            showNoInternetDialog(new ErrorCallback() {
            });

        } else if (!AppUtils2.isOnline() && appSettings.isOfflineContentExpired()) {
            try {
                showNoInternetDialog(new ErrorCallback() {
                });
            } catch (Exception ex) {

                AppLogger.logException(ex);
            }

        } else {

            boolean fetchDetails = false;

            if (jsonURL != null && jsonURL.length() > 0) {
                fetchDetails = true;

                MediaRequest mediaDetailRequest = null;
                if (isMediaDetail) {
                    // The option depends on both flags: a detail play opens the player
                    // (PLAY_NOW_AND_OPEN), a plain play does not (PLAY_NOW), and whenever
                    // isPlayNow is false the item is queued.
                    mediaDetailRequest = new MediaRequest("", "", "", mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                } else {
                    mediaDetailRequest = new MediaRequest("", "", "", mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW : PlayerOption.OPTION_ADD_TO_QUEUE, null);
                }

                // The JSON is handed to the parser as a ready response with code 200, so onSuccess
                // runs without a network call. If parsing throws, the error is only printed, and
                // because fetchDetails is already true, no network request follows.
                try {
                    RequestParams params = new RequestParams();
                    params.responseBody = jsonURL;
                    params.statusCode = 200;
                    onSuccess(mediaDetailRequest.getOperationId(), mediaDetailRequest.parseResponse(params));
                } catch (PlaceholderAd e) {
                    e.printStackTrace();
                } catch (ConnectionException e) {
                    e.printStackTrace();
                } catch (ParseFailedException e) {
                    e.printStackTrace();
                } catch (InterruptedRequestException e) {
                    e.printStackTrace();
                }
            }
            AppLogger.logInfo("MediaTilesAdapter", "Play button click: showMediaDetails OnSuccess 3");
            // The details are fetched through dataManager only when no inline JSON was given (null
            // or empty jsonURL).
            if (!fetchDetails) {
                if (isMediaDetail) {
                    dataManager.fetchMediaItem(mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW_AND_OPEN : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                } else {
                    dataManager.fetchMediaItem(mediaItem, isPlayNow ? PlayerOption.OPTION_PLAY_NOW : PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }

            }
        }
    }

    private void handlePlayClick(int position, List<HomeListingContent> items, MediaItem selectItem) {
        try {

            // The position indexes the converted list, which keeps the order and size of items.
            List<MediaItem> list = new ArrayList<MediaItem>();

            for (HomeListingContent homeListingContent : items) {
                list.add(AppUtils2.toMediaItem(homeListingContent));
            }

            AppLogger.logMessage("handlePlayClick :::::::: " + position + " :::::: " + selectItem.getMediaType());

            // Only a TRACK selection starts playback. Other media types are converted and then
            // ignored.
            if (selectItem.getMediaType() == MediaType.TRACK) {
                List<Track> t = toTracks(list);
                playerBar.playNow(t, null, SourceName.OfflineMusic.toString(), position);

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void showCategoryPlaylistFragment() {
        PlaylistListingFragment mPlaylistListFragment = new PlaylistListingFragment();
        mPlaylistListFragment.setAdapterListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        // The fragment tag and the back-stack name are the same string, so the fragment can be
        // found by tag and popped by that name.
        ft.add(R.id.home_browse_by_fragmant_container, mPlaylistListFragment, "CategoryPlaylistFragment");
        ft.addToBackStack("CategoryPlaylistFragment");
        ft.commitAllowingStateLoss();

        // The progress bar is hidden after the transaction is committed, and the home fragments
        // are then refreshed.
        findViewById(R.id.progressbar).setVisibility(View.GONE);

        refreshHomeFragments();
    }

    private void showCategoryPodcastFragment() {
        PodcastCategoryFragment mPlaylistListFragment = new PodcastCategoryFragment();
        mPlaylistListFragment.setItemCallback(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
                R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        ft.add(R.id.home_browse_by_fragmant_container, mPlaylistListFragment, "CategoryPodcasttFragment");
        ft.addToBackStack("CategoryPodcasttFragment");
        ft.commitAllowingStateLoss();

        findViewById(R.id.progressbar).setVisibility(View.GONE);
        refreshHomeFragments();
    }

    private void showNewVersionDialog(final NewVersionCheckResponse response) {
        try {
            // No dialog is shown once the activity is finishing, because showing a dialog on a
            // window that is going away can throw.
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);

                String title = getResources().getString(R.string.new_version_title);
                AppUtils2.translateText(appContext, title);
                dialog.setTitle(title);

                String message = getResources().getString(R.string.new_version_message);
                AppUtils2.translateText(appContext, message);

                dialog.setMessage(message);
                // A mandatory update cannot be dismissed: it is not cancellable, it has no
                // negative button, and tapping upgrade finishes the activity after the store or
                // URL is opened.
                dialog.setCancelable(!response.isMandatory());
                String upgrade = getResources().getString(R.string.upgrade_now_button);
                AppUtils2.translateText(appContext, upgrade);
                dialog.setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Any update URL that does not start with "http" is replaced by the Play
                        // Store URL from resources.
                        if (!response.getUpdateUrl().startsWith("http")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_url)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.getUpdateUrl()));
                            startActivity(intent);
                        }

                        if (response.isMandatory()) {
                            // The application must finish if an upgrade is mandatory
                            finish();
                        }
                    }
                });

                if (!response.isMandatory()) {
                    // We are here since we already know the update is optional, we can let the user close this dialog
                    String remindMeLater = getResources().getString(R.string.remind_me_later_button);
                    AppUtils2.translateText(appContext, remindMeLater);
                    dialog.setNegativeButton(remindMeLater, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                }

                dialog.show();
            }
        } catch (Exception | Error ex) {
            //ignore this exception
        }
    }

    private void applyPromoUnitToFragments() {
        List<HomeContentFragment> homeContentFragments = getHomeFragments();
        if (homeContentFragments != null) {
            for (HomeContentFragment homeContentFragment : homeContentFragments) {
                homeContentFragment.setPromoUnit(promoUnit);
            }
        }
        // Home fragments always get the promo unit. Video and radio listings get it only while no
        // content refresh is pending.
        if (!contentRefreshNeeded) {

            List<VideoListingFragment> listingFragments = getHomeListFragments();
            if (listingFragments != null) {
                for (
                        VideoListingFragment listingFragment : listingFragments) {
                    listingFragment.setPromoUnit(promoUnit);

                }
            }

            // The radio listing update is wrapped on its own, so a failure there cannot undo the
            // updates already made above.
            try {
                List<RadioListingFragment> radioListingFragments = getLoadedFragments();
                if (radioListingFragments != null) {
                    for (RadioListingFragment radioListingFragment : radioListingFragments) {
                        radioListingFragment.setPromoUnit(promoUnit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    private void collapseRadialMenu() {
        // expandRadialMenu uses the same main-button call to open the menu, so it acts as a
        // toggle. This guard keeps a collapse from reopening the menu.
        if (radialMenu.isExpanded()) {
            radialMenu.onMainButtonClick();
            setRadialMenuOpen(false);
            findViewById(R.id.viewMiniPlayerShadow).setVisibility(View.GONE);
        }
    }

    private void showFavoritesFragment() {
        FavoritesFragment mFavoritesFragment = new FavoritesFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_left_exit, R.anim.slide_right_enter, R.anim.slide_right_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, mFavoritesFragment, "FavoritesActivity");
        fragmentTransaction.addToBackStack("FavoritesActivity");
        fragmentTransaction.commitAllowingStateLoss();

        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        onFragmentOpened();
        refreshHomeFragments();
    }

    private void showToast(String text) {
        // A null text shows nothing.
        if (null == text) return;
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        // The toast is held for 5000 ms instead of the standard LONG duration.
        ToastExpander.showFor(toast, 5000L);
    }

    private void openLoginScreen() {
        Intent intent;
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("login_source", "Mini Games");
        intent.putExtra("argument_home_activity", "home_activity");
        intent.putExtra("flurry_source", "Mini Games");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The login result comes back through onActivityResult with request code 1002.
        startActivityForResult(intent, 1002);
    }

    private void expandRadialMenu() {
        // The menu opens only while the mini player is shown and the menu is still closed.
        if (isMiniPlayerShown && !radialMenu.isExpanded()) {
            collapseFullPlayer();
            radialMenu.onMainButtonClick();
            findViewById(R.id.viewMiniPlayerShadow).setVisibility(View.VISIBLE);
        }
    }

    private void selectMusicTab() {
        AppUtils2.setVideoTabSelected(false);
        subSectionDescription = "No sub section description";
        selectedTabId2 = R.id.home_bottom_tab_music;
        currentContentType = MediaContentType.MUSIC;
        updateToolbarDividerAndShadow(false, true);

        setBackButtonVisible(false);

        String sectionDescription = null;
        try {
            if (currentContentType == MediaContentType.VIDEO) {
                sectionDescription = AnalyticsEvent.VideoSection.toString();
            } else {
                subSectionDescription = SourceName.MusicNew.toString();
                sectionDescription = AnalyticsEvent.MusicSection.toString();
            }
        } catch (Exception e) {
        }
        HomeContentFragment mHomeContentFragment = new HomeContentFragment();
        mHomeContentFragment.updateContinueListening(continueListeningItems);
        mHomeContentFragment.setHomeListener(this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The first music tab goes in without animation and without a back-stack entry, so Back
        // cannot pop the home screen to an empty container. Later selections animate and push a
        // "tab_music" entry.
        if (isFirstLaunch) {
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, mHomeContentFragment, "tab_music");
            isFirstLaunch = false;
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, mHomeContentFragment, "tab_music");
            fragmentTransaction.addToBackStack("tab_music");
        }
        fragmentTransaction.commitAllowingStateLoss();

        applyPromoUnitToFragments();
        setBottomBarVisible(true);

        int settingsGenreLanguageUpdateStatus = appSettings.getGenreLanguageUpdateStatus();
        // The genre/language update flag is cleared only when its status is 2 and an update is
        // still marked as needed.
        if (settingsGenreLanguageUpdateStatus == 2 && appSettings.isGenreLanguageUpdateNeeded()) {
            appSettings.clearGenreLanguageUpdate();
        }

        // Music tab analytics always report the NEW category.
        String selected = MediaCategoryType.NEW.toString();

        Map<String, String> params = new HashMap<String, String>();
        AppLogger.logInfo("HomeActivity", "TabSelected: " + selected);
        params.put(AnalyticsKey.TabSelected.toString(), selected);
        AnalyticsTracker.logEvent(sectionDescription, params);

        handleHomeMoreIntent();
    }


    /**
     * Unlike showNewVersionDialog, this dialog is always cancellable, always offers "remind me
     * later" and always opens the Play Store URL.
     */
    private void showOptionalUpdateDialog() {
        try {
            if (!isFinishing()) {
                CustomAlertDialog dialog = new CustomAlertDialog(this);

                String title = getResources().getString(R.string.new_version_title);
                AppUtils2.translateText(appContext, title);
                dialog.setTitle(title);

                String message = getResources().getString(R.string.new_version_message);
                AppUtils2.translateText(appContext, message);

                dialog.setMessage(message).setCancelable(true);
                String upgrade = getResources().getString(R.string.upgrade_now_button);
                AppUtils2.translateText(appContext, upgrade);
                dialog.setPositiveButton(upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_play_url)));
                        startActivity(intent);

                    }
                });

                // We are here since we already know the update is optional, we can let the user close this dialog
                String remindMeLater = getResources().getString(R.string.remind_me_later_button);
                AppUtils2.translateText(appContext, remindMeLater);
                dialog.setNegativeButton(remindMeLater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void showPlaylistBucketFragment(HomeListingContent bucket) {
        PlaylistBucketFragment mPlaylistBucketFragment = new PlaylistBucketFragment();
        mPlaylistBucketFragment.setListener(this);
        // Set the arguments required to open the playlist listing.
        Bundle fragmentArguments = new Bundle();
        // The bucket travels as a Serializable argument under this key, so HomeListingContent must
        // stay Serializable.
        fragmentArguments.putSerializable("EXTRA_HOME_LISTING_DATA", bucket);

        mPlaylistBucketFragment.setArguments(fragmentArguments);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        ft.add(R.id.home_browse_by_fragmant_container, mPlaylistBucketFragment, "CategoryPlaylistBucketFragment");
        ft.addToBackStack("CategoryPlaylistBucketFragment");
        ft.commitAllowingStateLoss();

        // This screen makes the container visible but, unlike the other category screens, does not
        // call refreshHomeFragments.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

    }

    public static void refreshHomeActivity(Context context) {
        // A null context, or any context other than HomeActivity, makes this call a no-op.
        if (context != null && context instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) context;
            homeActivity.clearOrientationPending();
            homeActivity.showDefaultScreen();
        }
    }

    private void refreshFragments() {
        // Refreshing is skipped until the static instance has been set.
        if (instance != null) {
            List<HomeContentFragment> homeContentFragments = getHomeFragments();
            if (homeContentFragments != null) {
                for (HomeContentFragment homeContentFragment : homeContentFragments) {
                    homeContentFragment.refreshContent();
                }
            }
        }
    }


    private void addMiniCastPlayer() {
        boolean isSupportCastPlayBack = false;

        try {

            bottomContainer = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);
            bottomContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(this);
            View miniCastPlayer = inflater.inflate(R.layout.include_mini_video_cast_player, bottomContainer, false);

            bottomContainer.addView(miniCastPlayer);
            styleMiniPlayer();
            isSupportCastPlayBack = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        // Cast support is stored only the first time. A failed inflation, whether it throws an
        // Exception or an Error, counts as unsupported.
        if (!appSettings.isCastingSupportSet()) {
            appSettings.setCastingSupported(isSupportCastPlayBack);
        }
        // updateCastState runs whether or not the cast bar could be inflated.
        updateCastState();
        AppLogger.logInfo("isCastingSupport", "IxtaniaApplication isCastingSupport:" + isSupportCastPlayBack);
    }

    private void onMiniPlayerHidden() {

    }

    private void postTouchViewLayoutCapture() {

        final View touchView = findViewById(R.id.rlTouchView);
        final View bottomView = findViewById(R.id.ivBottom);

        bottomView.post(new Runnable() {
            @Override
            public void run() {

                final int[] location = new int[2];
                bottomView.getLocationOnScreen(location);

                // The posted runnable runs after layout, when the view has a real size and screen
                // position. The centre uses integer division: x = 100 and width 61 give 100 + 30 =
                // 130.
                initialTranslation = location[0] + (bottomView.getWidth() / 2);
                miniPlayerCenterY = location[1] + (bottomView.getHeight() / 2);

                backStackCount2 = touchView.getLeft();

                // INVISIBLE keeps the view's layout space, so the measured centre stays valid
                // while the view is hidden.
                bottomView.setVisibility(View.INVISIBLE);
            }
        });


        touchView.post(new Runnable() {
            @Override
            public void run() {
                if (touchView.getTop() > 0) {
                    // currentTab records the touch view's top only once: the first time it is
                    // positive while currentTab is still 0.
                    if (currentTab == 0) {
                        currentTab = touchView.getTop();

                    }
                }
            }
        });
    }


    private void initVideoView() {

        // The layout is inflated without a parent and then attached to the draggable frame by
        // hand.
        View vieww = getLayoutInflater().inflate(R.layout.activity_video_main, null);

        FrameLayout frm = (FrameLayout) findViewById(R.id.fragm_draggable);
        frm.addView(vieww);
        videoView = new VideoActivityView();

        try {
            videoView.initialize(this, findViewById(R.id.rlVideoViewMain));
            // If initialize throws, the margin update is skipped and the error is only printed.
            updateVideoViewMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the same measurement as postTouchViewLayoutCapture, but it runs immediately instead
     * of after layout.
     */
    private void calculateTouchCoordinates() {
        try {
            // Coordinates are only calculated once.
            if (initialTranslation > 0 && miniPlayerCenterY > 0) return;

            final View touchView = findViewById(R.id.rlTouchView);
            final View bottomView = findViewById(R.id.ivBottom);

            final int[] location = new int[2];
            bottomView.getLocationOnScreen(location);

            initialTranslation = location[0] + (bottomView.getWidth() / 2);
            miniPlayerCenterY = location[1] + (bottomView.getHeight() / 2);

            backStackCount2 = touchView.getLeft();
            if (touchView.getTop() > 0 && currentTab == 0)
                currentTab = touchView.getTop();

            AppLogger.logInfo("calculateXY", "calculateXY::: X1:" + initialTranslation + " ::: Y1:" + miniPlayerCenterY + " :: Top:" + currentTab);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Enable/diable a Orientation Event listener for detecting if the screen
     * orientation had changed due to the device orientation, and if its true
     * then cancel activity orientation locking (-1).
     */
    private void enableOrientationListener(boolean enable) {
        // The rate 3 is SensorManager.SENSOR_DELAY_NORMAL. A new listener replaces the field on
        // every call, and the callbacks disable whatever listener the field holds at that moment.
        orientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Two-step hysteresis. From WATCH_FOR_LANDSCAPE_CHANGES, a reading of 60–120 or
                // 240–300 degrees moves to the switch state. Only a later reading of 40 or less,
                // or 320 or more, unlocks rotation. For example 90 then 10 unlocks, while a device
                // held at 50 never does. The gaps between the bands keep a wobble near one edge
                // from toggling the state.
                if (orientationState != null
                        && (orientationState == OrientationState.WATCH_FOR_LANDSCAPE_CHANGES)
                        && ((orientation >= 60 && orientation <= 120) || (orientation >= 240 && orientation <= 300))) {
                    // Possible landscape orientation.
                    orientationState = OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                } else if (orientationState != null
                        && (orientationState == OrientationState.SWITCH_FROM_LANDSCAPE_TO_STANDARD)
                        && ((orientation <= 40 || orientation >= 320))) {
                    // Switched from landscape, stop listening to changes.
                    if (AppUtils2.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        // With a null state every branch below fails, so the listener does nothing
                        // further even before disable takes effect.
                        orientationState = null;
                        orientationListener.disable();
                    }
                } else if (orientationState != null
                        && (orientationState == OrientationState.WATCH_FOR_POTRAIT_CHANGES)
                        && ((orientation >= 300 && orientation <= 359) || (orientation >= 0 && orientation <= 45))) {
                    // Possible portrait orientation.
                    orientationState = OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD;
                } else if (orientationState != null
                        && (orientationState == OrientationState.SWITCH_FROM_POTRAIT_TO_STANDARD)
                        && ((orientation <= 300 && orientation >= 240) || (orientation <= 130 && orientation >= 60))) {
                    // Switched from portrait, stop listening to changes.
                    if (AppUtils2.isAutoRotateEnabled(HomeActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        orientationState = null;
                        orientationListener.disable();
                    }
                }
            }
        };
        // With false the new listener is stored but never enabled, so no orientation state changes
        // happen.
        if (enable) {
            orientationListener.enable();
        }
    }

    private void openWebGame() {
        // Cleared before handing off to the game screen.
        isLoaded = false;
        Intent intent = new Intent(this, WebViewGameActivity.class);
        // The session id is joined with "&" when the address already has a query, else with "?".
        // "g?x=1" becomes "g?x=1&session_id=S" and "g" becomes "g?session_id=S". pendingBucketId
        // must be non-null and is itself rewritten, so each call appends another session_id.
        if (pendingBucketId.contains("?")) {
            pendingBucketId = pendingBucketId
                    + "&session_id="
                    + AppPreferences.getInstance(getApplicationContext())
                    .getSessionId();
        } else {
            pendingBucketId = pendingBucketId
                    + "?session_id="
                    + AppPreferences.getInstance(getApplicationContext())
                    .getSessionId();
        }
        intent.putExtra("web_address", pendingBucketId);
        startActivity(intent);
    }

    private void loadCastItemDetails() {
        if (mediaSessionHelper == null) {
            try {
                // Runs only while mediaSessionHelper is null. Null custom data, a missing key or a
                // non-numeric DeliveryId throws before the helper is set, leaving it null so a
                // later call tries again.
                JSONObject data = getCastMediaInfo().getCustomData();
                String itemId = data.get("itemId").toString();
                String title = data.get("title").toString();
                String deveryId = data.get("DeliveryId").toString();
                if (!TextUtils.isEmpty(itemId)) {
                    mediaSessionHelper = VideoPlayEventTracker.getInstance(this);
                    mediaSessionHelper.startTracking(itemId, title, Long.parseLong(deveryId));
                }
            } catch (Exception e) {

            }
        }
    }

    private void loadNextVideoForCast(final MediaInfo mediaInfo) {
        AppLogger.logDebug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading);
        // Guards against overlapping related-video fetches. The flag is cleared on both success
        // and failure, so one failed request does not block the next.
        if (nextVideoLoading) {
            return;
        }
        nextVideoLoading = true;
        AppLogger.logDebug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: loadedCount:" + castNextIndex);
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onStart(int index) {
                nextVideoLoading = true;
            }

            @Override
            public void onSuccess(int index, Map<String, Object> response) {
                List<MediaItem> mediaItem = (List<MediaItem>) response
                        .get("response_key_related_video");
                if (mediaItem != null && mediaItem.size() > 0) {
                    // Queue the first related video that isn't the current one.
                    for (int mediaCount = 0; mediaCount < mediaItem.size(); mediaCount++) {
                        final MediaItem item = mediaItem.get(mediaCount);
                        item.setSourceSection("video_similar");
                        if (item.getId() == currentVideoItem.getId()) {
                            continue;
                        } else {
                            AppLogger.logDebug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: New Added :" + item.getTitle());
                            PlayerQueueManager.addItem(mediaItem.get(mediaCount));
                            playlistItems.clear();
                            playlistItems.addAll(PlayerQueueManager.getInstance().getQueue());
                            break;
                        }
                    }

                    // The next index is one past the current position, so position 2 gives 3. If
                    // item 3 is to be skipped and an item follows it, currentVideoPosition itself
                    // advances to 3 and the index becomes 4. Only one item is skipped this way; a
                    // last item to be skipped is not fetched.
                    castNextIndex = currentVideoPosition + 1;
                    // Nothing is fetched when the current video is already last in the playlist.
                    if (castNextIndex < playlistItems.size()) {
                        currentMediaItem = playlistItems.get(castNextIndex);
                        if (AppUtils2.shouldSkipItem(currentMediaItem) && castNextIndex + 1 < playlistItems.size()) {
                            castNextIndex = ++currentVideoPosition + 1;
                            currentMediaItem = playlistItems.get(castNextIndex);
                        }
                        AppLogger.logDebug("NextVideoAdd", "NextVideoCast::" + currentMediaItem.getTitle());
                        if (!AppUtils2.shouldSkipItem(currentMediaItem) && currentMediaItem != null) {
                            dataManager.fetchItemStatus(currentMediaItem,
                                    sourceIndex, currentSection, sourceId, HomeActivity.this, flurrySection);
                        }
                    }
                }

                nextVideoLoading = false;
            }

            @Override
            public void onFailure(int requestId,
                                  ApiRequest.ErrorCode errorCode, String message) {
                nextVideoLoading = false;
            }
        };

        dataManager.fetchSimilarContent(null, currentVideoItem,
                responseListener, 1, "");
    }

    private void refreshForYouFragments() {
        for (int i = 0; i < getSupportFragmentManager().getFragments().size(); i++) {
            if (getSupportFragmentManager().getFragments().get(i) instanceof UserForYouFragment) {
                ((UserForYouFragment) getSupportFragmentManager().getFragments().get(i)).loadContent();
            }
        }
    }

    /**
     * A station's details, fetched for a tile that named only its id (onMediaCategoryItemClick):
     * the station, with its streams now, plays.
     */
    private void openMediaItemDetails(MediaItem item) {
        playLiveStation(item);
    }

    private void playLiveStation(MediaItem item) {
        PlayerBarFragment playerBar = playerBarFragment;
        // The player bar's last played item is cleared before playback switches to the station.
        if (playerBar != null) {
            playerBar.mediaItem = null;
        }
        // The item must be a LiveStation; any other type fails this cast.
        LiveStation station = (LiveStation) item;
        Track track = new Track(station.getId(), station.getTitle(), station.getDescription(), null,
                station.getImageUrl(), station.getImageUrl(), item.getImages(), item.getAlbumId(), String.valueOf(item.getMediaType()));
        track.setSourceSection(item.getSourceSection());
        track.setStationType(station.getStationType());
        // Prefer the higher quality streams when audio caching allows it.
        if (AudioCacheUtils.isCacheEnabled(appContext) && !TextUtils.isEmpty(station.getHighQualityUrl())) {
            track.setMediaHandle(station.getHighQualityUrl());
        } else if (AudioCacheUtils.isCacheEnabled(appContext) && !TextUtils.isEmpty(station.getMediumQualityUrl())) {
            track.setMediaHandle(station.getMediumQualityUrl());
        } else {
            track.setMediaHandle(station.getStreamUrl());
        }
        List<Track> tracks = new ArrayList<>();
        tracks.add(track);
        for (Track stationTrack : tracks) {
            stationTrack.setTag(station);
        }
        getPlayerService().startPlayback(tracks, 0, PlayerMode.LIVE_STATION_RADIO);
        // Details and track info are both keyed by the station id as a string together with the
        // LIVE type.
        String stationId = "" + station.getId();
        AudioCacheManager.saveMediaDetails(this, stationId, MediaType.LIVE.toString(),
                GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(station));
        AudioCacheManager.saveRecentlyPlayed(this, "" + station.getId(), MediaType.LIVE.toString(), station.getTitle(),
                station.getImages(), null, null);
    }

    public static void refreshHomeFragments() {
        HomeActivity activity = instance;
        // Does nothing when no instance is set or it has no home fragments.
        if (activity != null) {
            List<HomeContentFragment> fragments = activity.getHomeFragments();
            if (fragments != null) {
                for (HomeContentFragment fragment : fragments) {
                    fragment.refreshContent();
                }
            }
        }
    }

    // To load next item in queue for cast
    private void loadQueueNextVideoForCast(final MediaInfo mediaInfo) {
        AppLogger.logDebug("NextVideoAdd", "FromQueueNextVideoCast::::::::" + nextVideoLoading);
        MediaItem queueMediaItem = null;
        try {
            queueMediaItem = PlayerQueueManager.getNextItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null next item, or an exception from the queue, falls back to fetching related videos.
        if (queueMediaItem == null) {
            // If Queue is empty
            loadNextVideoForCast(mediaInfo);
        } else {

            if (nextVideoLoading) {
                return;
            }
            AppLogger.logDebug("NextVideoAdd", "NextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: New Added1 :" + queueMediaItem.getTitle());
            nextVideoLoading = true;
            AppLogger.logDebug("NextVideoAdd", "FromQueueNextVideoCast::::::::" + nextVideoLoading + " ::: mCurruntVideoPosition:" + currentVideoPosition + " :: loadedCount:" + castNextIndex);
            // The item fetched is the playlist entry after currentVideoPosition, not the queue
            // item logged above. The loading flag is set and cleared within this one call.
            castNextIndex = currentVideoPosition + 1;
            if (castNextIndex < playlistItems.size()) {
                currentMediaItem = playlistItems.get(castNextIndex);
                AppLogger.logDebug("NextVideoAdd", "FromQueueNextVideoCast::" + currentMediaItem.getTitle());
                if (!AppUtils2.shouldSkipItem(currentMediaItem) && currentMediaItem != null) {
                    dataManager.fetchItemStatus(currentMediaItem,
                            sourceIndex, currentSection, sourceId, this, flurrySection);
                }
            }
            nextVideoLoading = false;
        }
    }

    private void openMoodDiscover(MediaItem item) {
        MusicCategoriesResponse categoriesResponse = cacheStore.getMusicCategories();
        // The item id is narrowed to int for the Mood.
        Mood mood = new Mood((int) item.getId(), item.getTitle(), "", "");
        Discover discover = Discover.newInstance();
        discover.setMood(mood);
        discover.setName(getResources().getString(R.string.editore_categories_title));
        // With no connection in offline mode, the dialog is shown and nothing is fetched, even if
        // showing the dialog throws.
        if (!AppUtils2.isOnline() && appSettings.isOfflineMode()) {
            try {
                showOfflineDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception e) {
                AppLogger.logException(e);
                return;
            }
        }
        dataManager.fetchDiscoverSearch(String.valueOf(item.getId()), searchResultIndexer, this, discover);
        // Categories are requested only when none are cached, after the discover request has been
        // sent.
        if (categoriesResponse == null) {
            dataManager.fetchMusicCategories(this);
        }
    }

    /**
     * Pops the brand hub fragments from the top of the back stack, one at a time.
     */
    private void popBrandFragments() {
        try {
            // Stops when one back-stack entry or fewer remain, so the bottom entry is never taken,
            // or when the top entry is not a BrandFragment. The top fragment is looked up by using
            // the entry name as a tag, so brand fragments must be added with a matching tag and
            // back-stack name.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                String name = getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                AppLogger.logDebug("HomeActivity", "back stack name " + name);
                if (getSupportFragmentManager().findFragmentByTag(name) instanceof BrandFragment) {
                    // The back-stack call runs 200 ms after the check, and the next check runs 500
                    // ms after that, so each brand fragment in the chain takes about 700 ms.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getSupportFragmentManager().popBackStack();
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popBrandFragments();
                                    }
                                }, 500L);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }, 200L);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Update the displayed fragment according to the selected tab.
     *
     * @param selectedTabIndex the id of the selected tab.
     * @return whether the tab was handled.
     */
    private boolean setRootFragment(int selectedTabIndex) {
        // Returns false for any id other than the video and radio tabs, so the caller can handle
        // it.
        AppLogger.logMessage("showNoDataDialog ::::::::::::::::: onTabSelected " + selectedTabIndex);
        AppUtils2.setNoDataDialogShown(false);
        subSectionDescription = "No sub section description";
        switch (selectedTabIndex) {
            case R.id.home_bottom_tab_video:
                currentContentType = MediaContentType.VIDEO;
                updateToolbarDividerAndShadow(false, true);
                setTabsVisible(false);
                String sectionName = null;
                try {
                    subSectionDescription = SourceName.Video.toString();
                    sectionName = AnalyticsEvent.VideoSection.toString();
                } catch (Exception e) {
                }

                VideoListingFragment videoListingFragment = new VideoListingFragment();
                videoListingFragment.setPromoFactory(this);
                Bundle args = new Bundle();
                args.putSerializable("fragment_argument_media_content_type",
                        MediaContentType.VIDEO);
                args.putSerializable(
                        "fragment_argument_media_category_type",
                        MediaCategoryType.LATEST);
                args.putString("flurry_sub_section_description",
                        subSectionDescription);
                videoListingFragment.setArguments(args);
                videoListingFragment.setPromoUnit(promoUnit);

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit, // exit
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
                // The tag and the back-stack name are the same string. The back-stack helpers rely
                // on this to find the top fragment by tag.
                transaction.add(R.id.home_browse_by_fragmant_container,
                        videoListingFragment, "tab_video");
                transaction.addToBackStack("tab_video");
                transaction.commitAllowingStateLoss();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                refreshHomeFragments();

                if (!contentRefreshNeeded) {
                    videoListingFragment.setPromoUnit(promoUnit);
                }

                // The video hint is cleared only on exactly the second visit, and only while it is
                // still pending.
                if (appSettings.getVideoSectionVisits() == 2 && appSettings.isVideoHintPending()) {
                    appSettings.clearVideoHint();
                }
                String category = MediaCategoryType.NEW.toString();
                Map<String, String> params = new HashMap<String, String>();
                AppLogger.logDebug("HomeActivity", "TabSelected: " + category);
                params.put(AnalyticsKey.TabSelected.toString(), category);
                AnalyticsTracker.logEvent(sectionName, params);
                handleVideoMoreIntent();
                break;
            case R.id.home_bottom_tab_radio:

                updateToolbarDividerAndShadow(false, true);
                setTabsVisible(false);
                RadioListingFragment radioListingFragment = new RadioListingFragment();
                radioListingFragment.setListingListener(this);

                FragmentTransaction transactionRadio = getSupportFragmentManager()
                        .beginTransaction();
                transactionRadio.setCustomAnimations(
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit, // exit
                        R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
                transactionRadio.add(R.id.home_browse_by_fragmant_container,
                        radioListingFragment, "tab_radio");
                transactionRadio.addToBackStack("tab_radio");
                transactionRadio.commitAllowingStateLoss();
                findViewById(R.id.home_browse_by_fragmant_container)
                        .setVisibility(View.VISIBLE);
                refreshHomeFragments();
                if (!contentRefreshNeeded) {
                    radioListingFragment.setPromoUnit(promoUnit);
                }
                // Open the radio item requested through the launching intent, if any.
                bottomTabBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isLiveRadio = getIntent().getBooleanExtra(
                                    "live_radio", false);
                            if (isLiveRadio
                                    || getIntent().getStringExtra("radio_id") != null
                                    || getIntent().getStringExtra("mood_id") != null
                                    || getIntent().getStringExtra("era_id") != null) {
                                try {
                                    if (getIntent().getStringExtra("radio_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                        .getStringExtra(
                                                                "radio_id"));
                                        // A zero id is ignored. A non-numeric id throws and is
                                        // caught, and the extras are still cleared.
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "Live Radio", "",
                                                    "", "", "",
                                                    MediaType.LIVE.toString(), 0, 0L, ScreenSource.ad_deeplink.toString());
                                            mediaItem
                                                    .setMediaContentType(MediaContentType.RADIO);
                                            onRadioItemClick(
                                                    mediaItem,
                                                    MediaCategoryType.LIVE_STATIONS);
                                        }
                                    } else if (getIntent().getStringExtra("mood_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                .getStringExtra("mood_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "", "", "", "", "",
                                                    MediaType.DISCOVER.toString(),
                                                    0, 0L, ScreenSource.ad_deeplink.toString());
                                            // A mood id opens mood discovery rather than a radio
                                            // station.
                                            openMoodDiscover(mediaItem);
                                        }
                                    } else if (getIntent().getStringExtra("era_id") != null) {
                                        long radioId = Long.parseLong(getIntent()
                                                .getStringExtra("era_id"));
                                        if (radioId != 0) {
                                            MediaItem mediaItem = new MediaItem(
                                                    radioId, "", "", "", "", "",
                                                    MediaType.ARTIST.toString(),
                                                    0, 0L, ScreenSource.ad_deeplink.toString());
                                            // An era id is played as artist radio.
                                            mediaItem.setRadio(true);
                                            onRadioItemClick(
                                                    mediaItem,
                                                    MediaCategoryType.TOP_ARTISTS_RADIO);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Removing the extras keeps a later radio tab selection from
                                // opening the same item again.
                                getIntent().removeExtra("radio_id");
                                getIntent().removeExtra("mood_id");
                                getIntent().removeExtra("era_id");
                                getIntent().removeExtra("live_radio");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Moves the player bar and the content view up by the given distance.
     */
    private void translateBottomViews(int distance) {
        BaseFragment fragment = currentFragment2;
        // While a DetailsFragment is current, only a zero distance is applied, which resets both
        // views.
        if (fragment == null || !(fragment instanceof ContentFragment) || distance == 0) {
            View container = playerBarContainer;
            AppLogger.logDebug("Distance", "Distance:::" + distance);
            if (container != null) {
                // A negative translation moves the views up, so a distance of 120 gives -120 px.
                // contentView moves only while it is visible.
                float translation = -distance;
                container.setTranslationY(translation);
                View view = contentView;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    contentView.setTranslationY(translation);
                }
            }
            if (distance == 0) {
                distanceChanged = false;
            } else {
                distanceChanged = false;
            }
        }
    }

    /**
     * Pops the popup fragments from the top of the back stack, one at a time.
     */
    private void popPopupFragments() {
        try {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                String name = getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                AppLogger.logDebug("HomeActivity", "back stack name " + name);
                // Same rules as popBrandFragments, applied to PopupFragment entries.
                if (getSupportFragmentManager().findFragmentByTag(name) instanceof PopupFragment) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getSupportFragmentManager().popBackStack();
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popPopupFragments();
                                    }
                                }, 500L);
                            } catch (Exception e) {
                                AppLogger.logException(e);
                            }
                        }
                    }, 200L);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * 根据传入的状态变换位置
     * @param downloadPlayerFlag
     */
    public static void dispatchToActivity(Context context, int downloadPlayerFlag) {
        // A null context is ignored. Only a HomeActivity context moves the bottom views; any other
        // context does nothing.
        if(context==null){
            return;
        }
        if (context instanceof HomeActivity) {
            ((HomeActivity) context).translateBottomViews(downloadPlayerFlag);
        }
    }


    /**
     * MI登录对话框
     * Reads the MI settings and shows the MI login dialog when they ask for it.
     */
    private void showMiDialog() {
        boolean proceedWithMiDialog = true;
        SharedPreferences miPrefs = getSharedPreferences("oem", 0);    //0 - for private mode
        String layout = miPrefs.getString("MI", "");
        String top_text = "";
        String bottom_text = "";
        String button_color = "";
        String type = "";
        String button_text = "";
        String mi_icon = "";
        String silent_user = "";
        String popup = "";
        // With no stored "MI" JSON no dialog is shown. getString throws if any of the eight keys
        // is missing, and the catch then skips the dialog.
        if (!TextUtils.isEmpty(layout)) {
            try {
                JSONObject jsonObject = new JSONObject(layout);

                silent_user = jsonObject.getString("silent_user");
                popup = jsonObject.getString("popup");
                top_text = jsonObject.getString("top_text");
                bottom_text = jsonObject.getString("bottom_text");
                button_color = jsonObject.getString("button_color");
                type = jsonObject.getString("type");
                button_text = jsonObject.getString("button_text");
                mi_icon = jsonObject.getString("mi_icon");

                //If SilentUser is true:
                if (!TextUtils.isEmpty(silent_user)) {
                    // A silent user who is already logged in never sees the dialog.
                    if (silent_user.equalsIgnoreCase("true")) {
                        if (appSettings.isLoggedIn()) {
                            proceedWithMiDialog = false;
                        }
                    }
                }

                //The dialog is shown only once and only when popup is true:
                if (!TextUtils.isEmpty(popup) && popup.equalsIgnoreCase("true")) {
                    // The dialog needs popup set to "true" and is shown at most once. The shown
                    // flag is set only after show() is called.
                    if (appSettings.isMiDialogShown()) {
                        proceedWithMiDialog = false;
                    }
                } else {
                    proceedWithMiDialog = false;
                }

                //Display MI Dialog With Specifications
                if (proceedWithMiDialog) {
                    // Type "0" is skipped for users who are already MI users. Any other type is
                    // shown to everyone who got this far.
                    if (!appSettings.isMiUser() || !type.equalsIgnoreCase("0")) {
                        MiLoginDialog dialog = MiLoginDialog.newInstance();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        });
                        dialog.setDialogContent(this, top_text, bottom_text, button_color, type, button_text, mi_icon);
                        dialog.show(getSupportFragmentManager(), "MiLoginDialog");
                        appSettings.setMiDialogShown(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新当前的PromoUnit
     *
     * @param promoUnit promoUnit
     */
    private void updatePromoUnit(PromoUnit promoUnit) {
        try {

            // Resets the flag on every call, so it ends true only when this unit matches the
            // current user or a placeholder is set below. A null target list throws inside the
            // inner try and leaves it false.
            this.promoUnitUpdated = false;

            boolean pro;
            if (promoUnit != null)
            {
                try
                {
                    // "All Users" matches anyone. Logged-in users also need "Logged in User" plus
                    // the tag for their tier: Pro, free trial, or free. The tiers are checked in
                    // that order, so a pro user is never matched by a free tag.
                    pro = promoUnit.getTargetUsers().contains("All Users");
                    if (pro)
                        this.promoUnitUpdated = true;
                    else if (this.appSettings.isLoggedIn())
                    {
                        if (promoUnit.getTargetUsers().contains("Logged in User"))
                        {
                            if (AudioCacheUtils.isProUser(this))
                            {
                                pro = promoUnit.getTargetUsers().contains("Pro User");
                                if (pro)
                                    this.promoUnitUpdated = true;
                            }
                            else if (AudioCacheUtils.isFreeTrialUser(this))
                            {
                                pro = promoUnit.getTargetUsers().contains("Free Trial Users");
                                if (pro)
                                    this.promoUnitUpdated = true;
                            }
                            else {
                                pro = promoUnit.getTargetUsers().contains("FREE Users");
                                if (pro)
                                    this.promoUnitUpdated = true;
                            }
                        }
                    }else
                        if (!this.appSettings.isLoggedIn() && promoUnit.getTargetUsers().contains("Non Logged Users"))
                        {

                            // A logged-out pro user needs an extra "Pro User" tag. A logged-out
                            // non-pro user only needs "Non Logged Users".
                            pro = AudioCacheUtils.isProUser(this);
                            if (!pro || promoUnit.getTargetUsers().contains("Pro User"))
                            {
                                this.promoUnitUpdated = true;
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            promoCheck:
            {
                if ((promoUnit == null) || (!this.promoUnitUpdated))
                {
                    if ((AppLogger.canShowAds(this)) && (AppLogger.shouldShowAdsForNewUsers(this)))
                    {
                        // With no match and ads allowed for new users, a placeholder with id -1 is
                        // stored. It triggers a refresh only while a first load, pending content
                        // or stale data is waiting. The labelled break then skips the replacement
                        // below.
                        this.promoUnit = new PromoUnit(-1, null, null, null, null, null, null);
                        if ((this.firstLoadPending) || (this.contentPending) || (this.dataStale)) {
                            pro = true;
                        }
                        else {
                            pro = false;
                        }
                        this.promoUnitUpdated = pro;
                        break promoCheck;
                    }
                }
                // The stored unit is replaced only while it is the -1 placeholder and the new unit
                // matched. A null stored unit is never replaced here.
                if ((this.promoUnit != null) && (promoUnit != null))
                    if ((this.promoUnit.getId() == -1) && (this.promoUnitUpdated))
                    {
                    this.promoUnit = promoUnit;
                    }
            }

            if (this.promoUnitUpdated) {
             AppLogger.logInfo("Refresh Content::","1");
                applyPromoUnitToFragments();
                // A refresh clears the first-load and content-pending flags but leaves dataStale
                // as it is. The contentRefreshNeeded path clears nothing.
                this.firstLoadPending = false;
                this.contentPending = false;
            } else if (this.contentRefreshNeeded) {
                applyPromoUnitToFragments();
            }
            AppLogger.logInfo("Refresh Content::","2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCurrentMediaSame() {
        boolean b = false;
        try {
            // Returns false when there is no current cast media or when any step throws.
            MediaInfo currentInfo = getCastManager().getCurrentItem().getMedia();
            if (currentInfo != null)
                b = AppUtils2.getCurrentContentId(this).equals(AppUtils2.getContentId(
                        currentInfo));
        } catch (Exception e) {

        }
        return b;
    }


    /**
     * Pops the back stack down to its first entry.
     */
    private void popBackStackFully() {
        int backCount;
        int startCount = getSupportFragmentManager().getBackStackEntryCount();
        backCount = startCount;
        // Stops at one entry, so the first back stack entry is never popped. popBackStack is
        // asynchronous, so the count is kept in a local counter instead of being read again. A
        // failed pop is logged and the loop moves on to the next lower entry.
        while (backCount > 1) {
            AppLogger.logDebug("backCount", startCount + "");
            try {
                int backId = getSupportFragmentManager().getBackStackEntryAt(backCount - 1).getId();
                // 1: also pop the entry with this id
                getSupportFragmentManager().popBackStack(backId, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            backCount--;
        }
    }

    private void updateVideoViewMargin() {
        if (videoView != null)
            videoView.updateDragableViewBottomMargin();
    }

    private void ensureDownloaderRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the service by package and class name strings, so renaming or moving
        // DownloaderService stops this from finding it. The service would then be started again on
        // every call.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isDownloaderServiceRunning = false;
        for (int i = 0; i < runningServices.size(); i++) {
            if ("com.ixtania.myplay.activity".equals(runningServices.get(i).service.getPackageName())) {
                if ("com.ixtania.myplay.activity.data.audiocaching.DownloaderService".equals(runningServices.get(i).service.getClassName())) {
                    isDownloaderServiceRunning = true;
                    break;
                }
            }
        }

        if (!isDownloaderServiceRunning) {
            try {
                // A failure to start the service is only logged and does not reach the caller.
                AudioCacheUtils.startDownloaderService(this);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    private void updateItemIdFromMedia() {
        try {
            MediaInfo mediaInfo = getCastManager().getMediaInfo();
            if (mediaInfo == null)
                return;

            JSONObject metadata = mediaInfo.getCustomData();
            // The current item id changes only when the metadata has an "itemId" key. Missing cast
            // media or metadata leaves it unchanged.
            if (metadata != null && metadata.has("itemId")) {
                String itemIdCurrent = metadata.getString("itemId");
                if (!TextUtils.equals(currentItemId, itemIdCurrent)) {
                    currentItemId = itemIdCurrent;
                }
            }
        } catch (JSONException e) {
            AppLogger.logVerbose("HomeActivity", "Exception processing update metadata");
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from API 33. Older versions use the call without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void registerReceivers() {
        AppLogger.logMessage(" ::::::::::::::::::- - registerReceivers");
        //Broadcast receiver to update Content

        IntentFilter filter = new IntentFilter();
        filter.addAction("preference_change");
        registerAppReceiver(this.dataReceiver, filter);
        IntentFilter filterAdaptor = new IntentFilter();
        filterAdaptor.addAction("notify_adapter");
        registerAppReceiver(this.adapterNotifyReceiver, filterAdaptor);
        IntentFilter filterTheme = new IntentFilter();
        filterTheme.addAction("notify_theme_change");
        registerAppReceiver(this.sessionReceiver, filterTheme);
        IntentFilter filterAction = new IntentFilter();
        filterAction.addAction("action_continue_listening_updated");
        registerAppReceiver(this.actionReceiver, filterAction);
        IntentFilter filterListener = new IntentFilter();
        filterListener.addAction("listener");
        registerAppReceiver(this.broadcastReceiver, filterListener);

//Broadcast receiver to restart the application when the language changes
        if (restartReceiver == null) {
            restartReceiver = new RestartReceiver();
            IntentFilter hfRestartFilter = new IntentFilter();
            hfRestartFilter.addAction("com.ixtania.myplay.activity.intent.action.language_changed");
            registerAppReceiver(restartReceiver, hfRestartFilter);
        }
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
            IntentFilter logoutFilter = new IntentFilter();
            logoutFilter.addAction("action_close_app");
            registerAppReceiver(logoutReceiver, logoutFilter);
        }
//Broadcast receiver of the player bar fragment for reloaded media details
        trackReloadReceiver = playerBarFragment.new TrackReloadReceiver();
        IntentFilter filterTrack = new IntentFilter();
        filterTrack.addAction("action_media_detail_reloaded");
        registerAppReceiver(trackReloadReceiver, filterTrack);
//WIFI receiver to trigger network State Change
        wifiReceiver = new WifiReceiver();
        IntentFilter hfIntentFilter = new IntentFilter();
        hfIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerAppReceiver(wifiReceiver, hfIntentFilter);
//Broadcast receiver for tracks that need to be downloaded again
        mediaReloadReceiver = new ConfigChangeReceiver();

        IntentFilter mediaIntentFilter = new IntentFilter();
        mediaIntentFilter.addAction("action_redownload_tracks_needed");
        registerAppReceiver(mediaReloadReceiver, mediaIntentFilter);
    }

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
                            AppLogger.logDebug("backCount", "" + backCount);
                            try {
                                int entryId = getSupportFragmentManager().getBackStackEntryAt(i3 - 1).getId();
                                FragmentManager fragmentManager = getSupportFragmentManager();
                                fragmentManager.popBackStack(entryId, 1);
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
                                openWebGame();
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
                            openProfileSection(false, null);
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
                            if (!appSettings.isLoggedIn()) {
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
                                    MediaItem item = new MediaItem(id, "", "", "", "", "", mediaType.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
                                    item.setMediaContentType(MediaContentType.RADIO);
                                    onShowArtist(item);
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                }
                            } else if (getIntent().getStringExtra("Station_ID") != null) {
                                try {
                                    long id = Long.parseLong(getIntent().getStringExtra("Station_ID"));
                                    MediaType stationType = MediaType.ARTIST;
                                    MediaItem item = new MediaItem(id, "", "", "", "", "", stationType.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
                                    item.setMediaContentType(MediaContentType.RADIO);
                                    item.setMediaType(stationType);
                                    item.setRadio(true);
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
                            openSearch(null, null, false);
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
                                AppLogger.logMessage(wkey + " key ::::::::::::::::::::::: " + wkey);
                                try {
                                    String directory = new HomeCacheStore(HomeActivity.this).getLeftMenuJson();
                                    LeftMenuResponse leftMenuResponse = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(directory, LeftMenuResponse.class);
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
                                                    leftMenu.onLeftMenuItemSelected(data, null);
                                                }
                                                exitingApp = true;
                                                getIntent().removeExtra("Subscription_Plans");
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    pendingMenuItem = null;
                                    AppLogger.logException(e);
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
                        AppLogger.logMessage(currentContentType + " wasInBackground ::::::::::::::::::::::: " + freshLaunch);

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

            final RelativeLayout banner = (RelativeLayout) findViewById(R.id.rl_ad_banner_brandhub);


            AdManager adManager = AdManager.getInstance(this);
            if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this)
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
            AppLogger.logException(e);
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
            AppLogger.logMessage(" :::::: content_type :::::::::::::: " + getIntent().getStringExtra("content_type"));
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
            AppLogger.logException(e);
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
                            MediaItem mediaItem1 = new MediaItem(finalContentId1, "", "", "", "", "", MediaContentType.MUSIC.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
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
                                    Podcast podcast = ((PodcastDetails) responseObjects.get("result_key_object_media_items")).getInfo();
                                    MediaItem mediaItem;

                                    mediaItem = new MediaItem(podcast.getId(), podcast.getTitle(), "", podcast.getAuthor(), podcast.getImageUrl(), "", MediaType.TRACK.name(), 0, 0L, "podcast");
                                    mediaItem.setContentTypeId("110");

                                    ArrayList<MediaItem> trackList = new ArrayList<>();
                                    trackList.add(mediaItem);

                                    List convertedTracks = toTracks(trackList);
                                    playerBar.playNow(convertedTracks, null, SourceName.FullPlayer.toString(), 0);
                                    // The player state is updated 500 ms after playTracks is
                                    // called, not right away.
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            playerBar.updatePlayerState(false);
                                        }
                                    }, 500);

                                }
                            });

                        } else {
                            try {
                                MediaItem podcastMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", MediaContentType.PODCAST.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
                                podcastMediaItem.setMediaContentType(MediaContentType.PODCAST);
                                podcastMediaItem.setContentTypeId("109");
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
                            MediaItem videoContentItem = new MediaItem(finalContentId, "", "", "", "", "", "video", 0, 0, ScreenSource.ad_deeplink.toString());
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
                                MediaItem audioMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", finalType.toString(), 0, 0, ScreenSource.ad_deeplink.toString());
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
                            MediaItem videoInAudioMediaItem = new MediaItem(finalContentId2, "", "", "", "", "", finalType1.toString(), -1, 0, ScreenSource.ad_deeplink.toString());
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
                            MediaItem videoAlbumMediaItem = new MediaItem(finalContentId1, "", "", "", "", "", "video", 0, finalContentId1, ScreenSource.ad_deeplink.toString());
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
                        content.setSource(ScreenSource.notification.toString());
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
     * left alone. Returns true when it navigated back.
     */
    private boolean handleBackPress() {
        try {
            int backCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backCount == 1) {
                navigateBack(true);
                return true;
            } else {
                // Relies on back stack entry names being the same strings as the fragment tags.
                String name = getSupportFragmentManager().getBackStackEntryAt(backCount - 1).getName();
                AppLogger.logInfo("HomeActivity", "back stack name " + name);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                if (fragment instanceof HomeContentFragment) {
                    navigateBack(true);
                    return true;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        return false;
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
            showOfflineFragment();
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
        resetBottomTabs();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        clearBackStack();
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
    public void onAdLoaded(AdManager loader, int index) {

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
    public void onAdFailed(AdManager loader, int index) {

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
        AppLogger.logMessage("BottomNavigation Set ::::::: 0 " + backStackToSet);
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
        AppLogger.logMessage("BottomNavigation Set ::::::: 1 " + backStackTabHistory.size());
    }


    @Override
    public MoreBucketFragment2 openListing(final HomeListingData homeListingData, final String headerTitle) {

        final MoreBucketFragment2 moreListingFragment = openMoreBucketFragment2(homeListingData, headerTitle);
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

    /**
     * The playlists screens the support fragment manager holds now; never null.
     */
    List<PlaylistsFragment> getPlaylistsFragments() {
        List<PlaylistsFragment> fragments = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaylistsFragment) {
                fragments.add((PlaylistsFragment) fragment);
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
                showNoInternetDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception Ex) {
                AppLogger.logException(Ex);
            }

        }
        String id = "";

        // A null subContent passes an empty sub id.
        if (subContent != null) id = "" + subContent.getId();

        Navigator.openContentPage(this, "" + parentContent.getId(), id, contentUsage, subContent == null ? "" : subContent.getTitle());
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
            AppLogger.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    try {
                        if (playerBar != null && isPlayerActive()) {
                            onMiniPlayerHidden();
                        }

                        if (videoView != null) {
                            AppLogger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() || videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            AppLogger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                        }

                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Resume playback
                    try {
                        // Video resumes on focus gain only when the draggable player is open.
                        if (videoView != null && videoView.isDraggableOpened())
                            videoView.onResume();
                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (playerBar != null && isPlayerActive()) {
                            onMiniPlayerHidden();
                        }

                        if (videoView != null) {
                            AppLogger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView.isDraggableClosed());
                        }
                        if (videoView != null && (videoView.isVideoPlaying() || videoView.adHandler.isAdPlaying || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {
                            AppLogger.logMessage("onPause HomeScreen ::::::::::::: 1");
                            videoView.onPause();
                        }

                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logDebug(getClass().getName() + ":" + (605), ex.toString());
        }
    }

	public void setContinueListeningItems(List<ContinueListeningItem> items) {
		continueListeningItems = items;
	}

	public void lockPortraitOrientation() {
		// The lock applies only when portrait is not already requested, and only then is the
		// orientation listener disabled.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (orientationListener != null) orientationListener.disable();
		}
	}

	public void unlockOrientationForVideo() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			VideoActivityView activityView = getVideoView();
			// Orientation is released only while the video panel is open.
			if (activityView != null && activityView.isDraggableOpened()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}

	/**
	 * No screen is stacked over home any more: home's navigation (toolbar, pages, tabs, bottom
	 * bar with its music tab selected, the side menu's drawer) is set up again.
	 */
	private void setUpNavigationFragment() {
		prepareHomeTab();
		resetBottomTabs();
		setDrawerEnabled(true);
	}

	public void onBackStackChanged(boolean reset) {
		try {
			int backStackChanged = getSupportFragmentManager()
					.getBackStackEntryCount();
			AppLogger.logInfo("HomeActivity", "back stack changed " + backStackChanged);
			AppLogger.logInfo("HomeActivity", "back stack fragmentCount " + backStackCount);
			// backStackChanged holds the new count and backStackCount the previous one. When a
			// non-empty stack becomes empty, navigation is rebuilt and the method returns before
			// backStackCount is updated or the tab-change broadcast is sent.
			if (backStackChanged == 0 && backStackCount > 0) {
				setUpNavigationFragment();
				AppLogger.logInfo("HomeActivity", "back stack setUpNavigationFragment");
				return;
			} else if (backStackChanged == 1 && backStackCount > 0) {
				resetHomeScreen();
				setHomeScreenVisible(true);
			}
			// Runs when entries were popped or a reset is requested. The name of the top entry is
			// used as the fragment tag, so every addToBackStack name must equal the tag added with
			// it.
			if (backStackCount > backStackChanged || reset) {
				String fragmentName = getSupportFragmentManager()
						.getBackStackEntryAt(
								getSupportFragmentManager().getBackStackEntryCount() - 1)
						.getName();
				AppLogger.logInfo("HomeActivity", "back stack name " + fragmentName);
				Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(fragmentName);
				showFragment(fragmentByTag);
				restoreTabSelection();
				if (fragmentByTag instanceof BrandFragment) {
					// Brand fragments that require full screen hide the bottom bar, and the sticky
					// banner is always hidden under a brand fragment.
					setBottomBarVisible(!((BrandFragment) fragmentByTag).isFullScreenRequired());
					setStickyBannerVisible(false);
					Bundle args = fragmentByTag.getArguments();
					// The brand banner loads only for a non-empty "ad_id" argument.
					if (args != null && args.containsKey("ad_id")) {
						String adId = args.getString("ad_id");
						if (!TextUtils.isEmpty(adId)) {
							loadBrandHubBanner(adId);
						}
					}
					// Brand fragments are popped again when ads may not be shown at all or not to
					// this user.
					if (!AppLogger.canShowAds(this) || !AppLogger.shouldShowAdsForNewUsers(this)) {
						popBrandFragments();
					}
				}
				else {
					setBottomBarVisible(true);
					setStickyBannerVisible(true);
					setBrandHubBannerVisible(false);
					refreshVideoViewMargin();
				}
			}
			
			// Kept as the previous count for the next call.
			backStackCount = backStackChanged;
			
			// Sent after every handled change except an emptied stack.
			sendBroadcast(new Intent("com.ixtania.myplay.activity.HOME_TAB_CHANGE"));
			
		} catch (Exception e) {
			AppLogger.logException(e);
		} catch (Error e) {
			AppLogger.logErrorTrace(e);
		}

	}

	@Override
	public void refreshLayout() {
        super.refreshLayout();
	}

	public Menu getMenu() {
		return menu;
	}

	public void showMoreBucket(final HomeListingData data, final boolean fromRecommended, final boolean fromPodcast) {

		// When offline, the retry callback repeats this call with the same arguments. If showing
		// the error throws, the method carries on as if online.
		if (!AppUtils2.isOnline()) {
			try {
				MainActivity.ErrorCallback callback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						showMoreBucket(data, fromRecommended, fromPodcast);
					}
				};
                showOfflineDialog(callback);
                return;
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		// Recommended buckets first switch the pager to page 1 with a smooth scroll.
		if (fromRecommended) {
			ViewPager pager = viewPager;
			if (pager != null) {
				pager.setCurrentItem(1, true);
			}
		}
		// data must be non-null, because its title is read here.
		AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.MoreButtonTapped.toString(), data.getTitle(), 0L);

		final MoreBucketFragment moreBucketFragment = new MoreBucketFragment();
		moreBucketFragment.setListener(this);
		Bundle bucketBundle = new Bundle();
		bucketBundle.putSerializable(
				"EXTRA_HOME_LISTING_DATA",
				data);
		bucketBundle.putBoolean(
				"EXTRA_IS_FROM_RECOMMENDED",
				fromRecommended);
		bucketBundle.putBoolean(
				"EXTRA_IS_FROM_PODCAST",
				fromPodcast);
		moreBucketFragment.setArguments(bucketBundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit
					);
		fragmentTransaction.add(
				R.id.home_browse_by_fragmant_container,
				moreBucketFragment, "MoreBucketFragment");
		// The back stack name matches the tag so onBackStackChanged can find this fragment again.
		fragmentTransaction.addToBackStack("MoreBucketFragment");
		fragmentTransaction.commitAllowingStateLoss();

		findViewById(R.id.progressbar).setVisibility(
				View.GONE);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment2;
	}

	public void requestRefresh() {
		refreshScreen();
	}

	public void showOfflineFragment() {

		HomeActivity.refreshHomeActivity(this);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		final DownloadSwipeFragment downloadSwipeFragment = new DownloadSwipeFragment();
		// The activity's own intent extras become the fragment arguments, so they may be null.
		Bundle bundle = getIntent().getExtras();
		downloadSwipeFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit);
		fragmentTransaction.add(
				R.id.home_browse_by_fragmant_container,
				downloadSwipeFragment, "Offline");
		fragmentTransaction.addToBackStack("Offline");
		// The fragment is marked active before the commit.
		setActiveFragment(downloadSwipeFragment);
		fragmentTransaction.commitAllowingStateLoss();
		onFragmentOpened();
	}

	public VideoActivityView getVideoView() {
		return videoView;
	}

	public void showPlaylistFragment(int playlistType) {
		HomeActivity.refreshHomeActivity(this);
		findViewById(
				R.id.home_browse_by_fragmant_container)
				.setVisibility(View.VISIBLE);
		refreshHomeFragments();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		PlaylistsFragment playlistFragment = new PlaylistsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("flurry_source_section", ScreenSource.myplaylist.toString());
		bundle.putInt(PlaylistsFragment.REDIRECT_TO_KEY, playlistType);
		playlistFragment.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit,
						R.anim.screen_slide_bottom_enter,
						R.anim.screen_slide_bottom_exit);
		fragmentTransaction.add(
				R.id.home_browse_by_fragmant_container,
				playlistFragment, "PlayListActivity");
		fragmentTransaction.addToBackStack("PlayListActivity");
		setActiveFragment(playlistFragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void openMediaItem(MediaItem mediaItem, boolean artistPageAutoPlay, ArrayList<MediaItem>
			mediaItems, int itemPosition, String section, HomeListingContent fragmentListingContent) {
		if (!AppUtils2.isOnline() && appSettings.shouldShowOfflineError()) {
			try {
				MainActivity.ErrorCallback callback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						openMediaItem(mediaItem, artistPageAutoPlay, mediaItems, itemPosition, section, fragmentListingContent);
					}
				};
                showOfflineDialog(callback);
                return;
			} catch (Exception e) {
				AppLogger.logException(e);
			}
		}
		// Videos go straight to the player service, and no detail screen is pushed.
		if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
			Intent serviceIntent = new Intent();
			serviceIntent.putExtra(
					"extra_media_item_video",
					mediaItem);
			if (fromNotification) {
				serviceIntent.putExtra(
						"flurry_source_section",
						ScreenSource.notification
								.toString());
				// fromNotification applies to one item only. It is cleared after use, so later
				// items report their own source section.
				fromNotification = false;
			} else
				serviceIntent.putExtra(
						"flurry_source_section",
						mediaItem.getSourceSection());
			serviceIntent.putExtra(
					"ixtania_source_section",
					ScreenSource.video.toString());
			PlayerService.startVideoActivity(this,
					serviceIntent);
		} else {
			// Auto-played tracks skip the detail screen and only play. Other types still open
			// details and are then played as well.
			if (artistPageAutoPlay && mediaItem.getMediaType() == MediaType.TRACK) {
				AppLogger.logInfo("Track Click", "Just Play Song");
			} else {
				Fragment contentFragment = new ContentFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"EXTRA_MEDIA_ITEM",
						mediaItem);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_ARRAY", mediaItems);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_POS", itemPosition);
				bundle.putSerializable("EXTRA_MEDIA_ITEM_TYPE_ID", section);
                bundle.putSerializable("EXTRA_MEDIA_ITEM_HOME_LISTING_CONTENT", fragmentListingContent);


				if (fromNotification) {
					bundle.putString(
							"flurry_source_section",
							ScreenSource.notification
									.toString());
					fromNotification = false;
				} else
					bundle.putString(
							"flurry_source_section",
							mediaItem.getSourceSection());

				contentFragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(
								R.anim.screen_slide_bottom_enter,
								R.anim.screen_slide_bottom_exit,
								R.anim.screen_slide_bottom_enter,
								R.anim.screen_slide_bottom_exit
							);
				transaction.add(R.id.home_browse_by_fragmant_container,
						contentFragment, "MediaDetailsActivity");
				transaction.addToBackStack("MediaDetailsActivity");
				transaction.commitAllowingStateLoss();
				findViewById(R.id.progressbar)
						.setVisibility(View.GONE);
				onFragmentOpened();
				refreshHomeFragments();
			}
			if (artistPageAutoPlay) {
				onPlayNow(mediaItem);
				try {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}
		}
	}

	public void initRadialMenu() {
		currentTab = 0;
	    radialMenu = (RadialButtonLayout) findViewById(R.id.radialButtonLayout);
		View rlTouchView = findViewById(R.id.rlTouchView);
		View ivBottom = findViewById(R.id.ivBottom);


		if(ivBottom!=null)
		    ivBottom.setVisibility(View.VISIBLE);

		// ivBottom is made visible before its bounds are measured. Failures while measuring are
		// swallowed so the rest of the setup still runs.
		try {
			getViewScreenBounds(ivBottom);
			postTouchViewLayoutCapture();
		} catch (Exception e) {

		}

		// Without a radial menu no touch listener is attached, but the bounds above have already
		// been captured.
		if (radialMenu == null) return;

		int distance = radialMenu.getDistanceBetweenButtons1();
		int detectDistance = getResources().getDimensionPixelSize(R.dimen.mini_player_menu_detect1);
		// Diagonal swipes get a shorter upper limit, two thirds of the straight one: a
		// detectDistance of 90 px gives 60 px.
		int detectDistanceDiagonal = (int) (detectDistance / 1.5);

		rlTouchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppLogger.logInfo("SWIPE", "onTouch:::::: " + event.getAction() +" " + radialMenu.isExpanded() + " isTouch: " + isMiniPlayerShown);

				if (!radialMenu.isExpanded() && ivBottom != null && isTouchInsideView(ivBottom, event, rlTouchView)) {
					AppLogger.logInfo("SWIPE", "onTouch:::: ivBottom");
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							calculateTouchCoordinates();
							isMiniPlayerShown = true;
							// A press on ivBottom starts a long-press timer. Releasing cancels it
							// at ACTION_UP and opens the full player while the menu is still
							// collapsed, so a short tap opens the player and only a held press
							// runs pendingRunnable.
							mainHandler.postDelayed(pendingRunnable, ViewConfiguration.getLongPressTimeout());
								return true;
						case MotionEvent.ACTION_MOVE:
							return true;
						case MotionEvent.ACTION_UP:
							isMiniPlayerShown = false;
							AppLogger.logInfo("SWIPE", "onTouch:::::: 1 " + event.getAction() +" " + radialMenu.isExpanded() + " isTouch: " + isMiniPlayerShown);
							if(!radialMenu.isExpanded()) {
								if (playerBarFragment != null)
									playerBarFragment.openFullMusicPlayer(false);
							}
							mainHandler.removeCallbacks(pendingRunnable);
							return true;
						default:
							return false;
					}
				}

				// With the menu collapsed and the touch outside ivBottom, the event is not
				// consumed and reaches the views beneath.
				if (!radialMenu.isExpanded()) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						isMiniPlayerShown = false;
					}
					AppLogger.logInfo("SWIPE", "onTouch:::::: 2 " + event.getAction() + "  isTouch: " + isMiniPlayerShown);
					return false;
				}

				AppLogger.logInfo("SWIPE", "onTouch:::: rlMain");

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isMiniPlayerShown = true;
						AppLogger.logInfo("SWIPE", "onTouch:::::: " + event.getAction() +" " + "Open From Down");
						calculateTouchCoordinates();
						expandRadialMenu();
						return true;
					case MotionEvent.ACTION_MOVE:
						// Both start values at -1 mean no start point has been recorded, so the
						// move is ignored and left unconsumed.
						if (initialTranslation == -1 && miniPlayerCenterY == -1) return false;

						// The touch position is shifted by backStackCount2 and currentTab into the
						// same frame as the start point before the direction is measured.
						float endX = event.getX() + backStackCount2;
						float endY = event.getY() + currentTab;

						SwipeDirectionListener.SwipeDirection direction = SwipeDirectionListener.directionBetween(initialTranslation, miniPlayerCenterY, endX, endY);
						boolean isValidSwipe = false;
						if (direction == SwipeDirectionListener.SwipeDirection.up) {
							// Calculate the distance between the start and end
							float distanceY = miniPlayerCenterY - endY;

							// An upward swipe counts only inside an open window: farther than the
							// button spacing but short of detectDistance. With distance 40 and
							// detectDistance 90, a rise of 60 px selects a button; 30 or 100 px
							// does not.
							isValidSwipe = distanceY > distance && distanceY < detectDistance;
						} else {
							if (direction == SwipeDirectionListener.SwipeDirection.up_left) {
								isValidSwipe = initialTranslation - endX > distance && initialTranslation - endX < detectDistanceDiagonal;
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_right) {
								isValidSwipe = endX - initialTranslation > distance && endX - initialTranslation < detectDistanceDiagonal;
							}
						}
						// Leaving the valid window clears the selection, so a release there passes
						// null to handleRadialAction.
						if (!isValidSwipe) {
							activeMenuButton = null;
							radialMenu.resetScales();
							AppLogger.logInfo("SWIPE", "onSwipe:::: R x1 : " + initialTranslation + " :: x2 :" + endX + " y1 : " + miniPlayerCenterY + " :: y2 :" + endY + " :: " + detectDistance);
							return false;
						} else {
							if (direction == SwipeDirectionListener.SwipeDirection.up) {
								// The button is scaled only when the direction first changes, so
								// repeated moves in the same direction don't scale it again.
								if (activeMenuButton == null || activeMenuButton != direction) {

									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up");
									activeMenuButton = direction;
									radialMenu.scalePlayButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up");
								}
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_left) {
								if (activeMenuButton == null || activeMenuButton != direction) {

									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up_left");
									activeMenuButton = direction;
									radialMenu.scaleFavoriteButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up_left");
								}
							} else if (direction == SwipeDirectionListener.SwipeDirection.up_right) {
								if (activeMenuButton == null || activeMenuButton != direction) {
									AppLogger.logInfo("SWIPE", "onSwipe: Selected : up_right");
									activeMenuButton = direction;
									radialMenu.scaleNextButton();
								}
								else {
									AppLogger.logInfo("SWIPE", "onSwipe: up_right");
								}
							}
							else{
								AppLogger.logInfo("SWIPE", "onSwipe: " + direction.name());
							}
							AppLogger.logInfo("SWIPE", "onSwipe:::: x1 : " + initialTranslation + " :: x2 :" + endX + " y1 : " + miniPlayerCenterY + " :: y2 :" + endY + " :: " + direction.name());

						}
						return true;
					case MotionEvent.ACTION_UP:
						isMiniPlayerShown = false;
						AppLogger.logInfo("SWIPE", "onTouch:::::: 3 " + event.getAction() + "  isTouch: " + isMiniPlayerShown);

						if (radialMenu.isExpanded()) {
							// Releasing runs the action of the last selected button, then always
							// clears the selection and collapses the menu.
							handleRadialAction(activeMenuButton);
						}
						activeMenuButton = null;
						collapseRadialMenu();
						return true;
					default:
						return true;
				}
			}
		});


	}

	public void enableLandscapeOrientation() {
		setRequestedOrientation(standardOrientation);
		// The state is set before the listener is enabled. A missing listener is created through
		// enableOrientationListener(true).
		orientationState = OrientationState.WATCH_FOR_LANDSCAPE_CHANGES;
		if (orientationListener == null)
			enableOrientationListener(true);
		else
			orientationListener.enable();
	}

	public void onRadioItemClick(MediaItem mediaItem, MediaCategoryType mediaCategoryType) {
		if (!AppUtils2.isOnline() && appSettings.shouldShowOfflineError()) {
			try {
				MainActivity.ErrorCallback errorCallback = new MainActivity.ErrorCallback() {
					@Override
					public void performAction() {
						onRadioItemClick(mediaItem, mediaCategoryType);
					}
				};
                showOfflineDialog(errorCallback);
			} catch (Exception e) {
				AppLogger.logException(e);
			}
			// The return sits outside the try, so an offline call never proceeds, even if showing
			// the error fails.
			return;
		}

		// Only top artist radio and live stations are handled; any other category does nothing.
		if (mediaCategoryType == MediaCategoryType.TOP_ARTISTS_RADIO) {
			Map<String, String> eventParams = new HashMap<>();
			eventParams.put(AnalyticsKey.ArtistName.toString(), mediaItem.getTitle());
			AnalyticsTracker.logEvent(AnalyticsEvent.TopArtistRadio.toString(), eventParams);

			// Artist items are marked as artist radio and handled as a category item. Other types
			// in this category open the artist detail instead.
			if (mediaItem.getMediaType() == MediaType.ARTIST) {
				mediaItem.setRadio(true);
				onMediaCategoryItemClick(mediaItem, mediaCategoryType);
			} else {
				onShowArtist(mediaItem);
			}

		} else if (mediaCategoryType == MediaCategoryType.LIVE_STATIONS) {
			Map<String, String> eventParams = new HashMap<>();
			eventParams.put(AnalyticsKey.Title.toString(), mediaItem.getTitle());
			AnalyticsTracker.logEvent(AnalyticsEvent.LiveRadio.toString(), eventParams);

			onMediaCategoryItemClick(mediaItem, mediaCategoryType);

		}
	}

    /**
     * Returns null when offline and the error state was shown, so callers must handle a null
     * fragment.
     */
    public MoreBucketFragment openMoreListingFragment(HomeListingData homeListingData, String section, boolean isFromRecommended) {
        if (!AppUtils2.isOnline()) {
            try {
                // If showing the error state throws, the exception is only logged and the listing
                // still opens.
                showNoInternetDialog(new ErrorCallback() {});
                return null;
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        // Recommended entries move the pager to its second page before the listing opens.
        if (viewPager != null && isFromRecommended) {
            viewPager.setCurrentItem(1);
        }

        // Track the more button tap
        if (!TextUtils.isEmpty(homeListingData.getTitle())) {

            AnalyticsTracker.trackEvent(AnalyticsCategory.MusicPage.toString(), AnalyticsAction.MoreButtonTapped.toString(), homeListingData.getTitle(), 0L);
        }

        MoreBucketFragment moreVideoFragments = new MoreBucketFragment();
        moreVideoFragments.setListener(this);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingData);
        arguments.putSerializable("EXTRA_HOME_LISTING_SECTION", section);
        arguments.putBoolean("EXTRA_IS_FROM_RECOMMENDED", isFromRecommended);

        moreVideoFragments.setArguments(arguments);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);


        fragmentTransaction.add(R.id.home_browse_by_fragmant_container,
                moreVideoFragments, "MoreVideoBucketFragment");
        fragmentTransaction.addToBackStack("MoreVideoBucketFragment");
        fragmentTransaction.commitAllowingStateLoss();

        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        refreshHomeFragments();

        return moreVideoFragments;
    }

    // Plays an artist radio or a live station
    public void onMediaCategoryItemClick(MediaItem mediaItem,MediaCategoryType type) {
        // Only artist radio and live station types act; any other type does nothing.
        try{
            if(type==MediaCategoryType.TOP_ARTISTS_RADIO){
                dataManager.fetchTrackList(mediaItem, this);
            }else if(type==MediaCategoryType.LIVE_STATIONS){
                playLiveStation(mediaItem);
            }
        }catch (Exception e){
            // On failure a LiveStation is played again directly. A live-station item of another
            // class is fetched by id instead. An artist radio failure does nothing more.
            if(mediaItem instanceof LiveStation) {
                playLiveStation(mediaItem);
            }else if(type==MediaCategoryType.LIVE_STATIONS){
                // The numeric id is turned into a string by concatenation.
                dataManager.fetchStationDetails(""+mediaItem.getId(), this);
            }

        }
    }
    @Override
    public void onSwitchTab(int tab) {
        super.onSwitchTab(tab);
    }


    public void onShowArtist(MediaItem item) {
        // Offline blocks the screen only when the network check setting is on. Unlike the listing
        // screen, this returns even if showing the error state throws.
        if (!AppUtils2.isOnline() && appSettings.isNetworkCheckEnabled()) {
            try {
                showNoInternetDialog(new ErrorCallback() {});
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return;
        }
        Fragment fragment = new ArtistDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIAITEM_DATA", item);
        bundle.putString("flurry_source_section", item.getSourceSection());
        bundle.putBoolean("isnotification", this.fromNotification);
        // The artist page is asked to play when the intent has "artistpage". It is also asked when
        // it has "artistpagemore" together with a content_type, which is forwarded as
        // moreContnetType.
        boolean isneedtoplay = this.getIntent().getBooleanExtra("artistpage", false);
        if(getIntent().getBooleanExtra("artistpagemore",false)){
            // getExtras() is non-null here, since the boolean extra was just read as true from it.
            if(  this.getIntent().getExtras().containsKey("content_type")){
                bundle.putString("moreContnetType", this.getIntent().getStringExtra("content_type"));
                isneedtoplay=true;
            }


        }

        bundle.putBoolean("isneedtoplay", isneedtoplay);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);

        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, fragment, "ArtistDetailFragment");
        fragmentTransaction.addToBackStack("ArtistDetailFragment");
        fragmentTransaction.commitAllowingStateLoss();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        hideSearchBar();
        refreshHomeFragments();
        // Cleared so only the first artist page opened after a notification gets isnotification
        // set.
        fromNotification = false;


    }

    @Override
    public void onShowDetailsSelected(UserPlaylist item, int sectionType) {
        // Offline here shows a dialog, not the error state used by the other screens.
        if (!AppUtils2.isOnline()) {
            AppLogger.logInfo("checkcheck","/3");
            AppUtils2.showNoNetworkDialog(HomeActivity.this);
            return;
        }
        MediaItem mediaItem = null;
        PlaylistCM playlist = item.getPlaylist();
        Map<String, List<String>> images = null;
        // Images go under the "image_500x500" key only when getImages(6) returns any; otherwise
        // the item's image map stays null.
        if (playlist.getImages(6).size() > 0) {
            images = new HashMap<String, List<String>>();
            images.put("image_500x500", playlist.getImages(6));
        }
        mediaItem = new MediaItem(playlist.getId(), playlist.getName(), null,
                null, null, playlist.getDescription(), MediaType.PLAYLIST.toString().toLowerCase(), 0, 0L, ScreenSource.myplaylist.toString());
        mediaItem.setSourceType("my_playlist");
        mediaItem.setMediaType(MediaType.PLAYLIST);
        mediaItem.setImages(images);
        // The track count is narrowed to int.
        mediaItem.setTrackCount((int) playlist.getTrackCount());
        mediaItem.setMediaContentType(MediaContentType.MUSIC);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment playlistTransactionFrgment;
        Bundle arguments = new Bundle();
        playlistTransactionFrgment = new MediaDetailsFragment();
        arguments.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        arguments.putString("flurry_source_section", ScreenSource.recently_played.toString());
        arguments.putBoolean("isfrom_user_playlist", true);
        playlistTransactionFrgment.setArguments(arguments);

        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, playlistTransactionFrgment, "MediaDetailsActivity");
        fragmentTransaction.addToBackStack("MediaDetailsActivity");
        fragmentTransaction.commitAllowingStateLoss();
        hideSearchBar();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);

        refreshHomeFragments();
    }



    // Hides the mini cast player bar
    public void refreshMiniPlayerBar() {
        // Does nothing until showMiniCastPlayerBar has looked up bottomContainer, and nothing
        // without a media service.
        if (mediaService != null) {
            if (bottomContainer != null) {
                onPlayerStateHook();
                currentFragment = getMiniVideoFragment();
                if (bottomContainer.getVisibility() != View.GONE) {
                    bottomContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showDefaultScreen() {
        translateBottomViews(0);
    }

    public void showMiniCastPlayerBar() {

        // The container is looked up lazily once and reused afterwards.
        if (bottomContainer == null) {

            bottomContainer = (LinearLayout) findViewById(R.id.llMiniCastPlayerBar);

        }

        // The bar is shown only while the service exists and is bound.
        if (mediaService != null && isMediaServiceBound()) {
            isLoading = true;
            onPlayerStateHook();
            currentFragment = getMiniVideoFragment();
            if (currentFragment instanceof MiniControllerFragment) {
                // Artwork is loaded only for this cast state, and only from the static instance's
                // selected item when its image URL is non-empty.
                if (castState == LanguageConfig.levelThree) {

                    try {
                        // getView() may be null before the fragment's view exists; the resulting
                        // exception is caught below.
                        ImageView imageView = currentFragment.getView().findViewById(R.id.icon_view);
                        if (imageView != null) {
                            AppLogger.logDebug("MiniPlayerArtwork", "Image not already available");
                            if (instance != null && instance.selectedMediaItem != null) {
                                String artwork = instance.selectedMediaItem.getImageUrl();
                                AppLogger.logDebug("MiniPlayerArtwork", "Image not already available :: " + artwork);
                                if (!TextUtils.isEmpty(artwork)) {
                                    ImageLoader.getInstance(this).loadImage(null, artwork, imageView, R.drawable.ic_default_blur_music, null);
                                }
                            }
                        }else {
                            AppLogger.logDebug("MiniPlayerArtwork", "Image already available");
                        }

                    } catch (Exception ex) {
                        AppLogger.logException(ex);
                    }
                }
            }
            // The container is made visible even when the artwork step failed, because that
            // failure is caught inside.
            if (bottomContainer.getVisibility() != View.VISIBLE) {
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }


    public void selectDownloadTab() {

        // The tab id is recorded before the bar selects it. The offline screen opens 200 ms later
        // on the main thread.
        selectedTabId = R.id.home_bottom_tab_download;
        bottomTabBar.selectTab(R.id.home_bottom_tab_download, false);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOfflineFragment();
            }
        }, 200L);

    }

    public void setStickyBannerVisible(boolean visible) {
        try
        {
            // A missing layout throws, and it is only logged. The banner
            // shows only when asked for and ads are both enabled and available.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_ad_banner_sticky);

            if (visible && AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this))
                layout.setVisibility(View.VISIBLE);
            else
                layout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    public void setBrandHubBannerVisible(boolean visible) {
        try
        {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_ad_banner_brandhub);

            if (visible && AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this))
                layout.setVisibility(View.VISIBLE);
            else
                layout.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }
    }

    /**
     * True only when a banner has children and is also visible.
     */
    public boolean isStickyOrBrandAdShown()
    {
        try
        {
            if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this))
            {
                RelativeLayout layoutSticky = (RelativeLayout) findViewById(R.id.rl_ad_banner_sticky);
                RelativeLayout layoutBrandhub = (RelativeLayout) findViewById(R.id.rl_ad_banner_brandhub);

                if ((layoutSticky.getChildCount() > 0 && layoutSticky.getVisibility() == View.VISIBLE)
                    || (layoutBrandhub.getChildCount() > 0 && layoutBrandhub.getVisibility() == View.VISIBLE))
                    return true;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }

        return false;
    }

    /**
     * Unlike isStickyOrBrandAdShown, this counts banner children whatever their visibility.
     */
    public boolean hasAdBannerContent()
    {
        try
        {
            if (AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this))
            {
                RelativeLayout layoutSticky = (RelativeLayout) findViewById(R.id.rl_ad_banner_sticky);
                RelativeLayout layoutBrandhub = (RelativeLayout) findViewById(R.id.rl_ad_banner_brandhub);

                if (layoutSticky.getChildCount() > 0 || layoutBrandhub.getChildCount() > 0)
                    return true;
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(e);
        }

        return false;
    }

    public void showBrandHubScreen(BrandFragment brandFragment, String title, boolean addToBackStack, String apiName, boolean isOnBoarding, String adId)
    {
        AppLogger.logMessage("openBrandHubScreen :::::::::: " + brandFragment.isFullScreenRequired() + " :::::::: " + addToBackStack + " ::: " + adId);

        AnalyticsTracker.trackScreen(this, "brand");

        // Full-screen brand pages hide the bottom tab bar and the player bar.
        setBottomBarVisible(!brandFragment.isFullScreenRequired());

        // Existing arguments are kept, and ad_id is added to them or replaces an earlier value.
        Bundle arguments = brandFragment.getArguments();
        if (arguments == null)
        {
            arguments = new Bundle();
        }
        arguments.putString("ad_id", adId);
        brandFragment.setArguments(arguments);

        AnalyticsTracker2.trackScreen("brand_" + apiName);


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Unlike the other screens, this one opens with no custom animations.
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, brandFragment, "BrandHubScreen");

        fragmentTransaction.addToBackStack("BrandHubScreen");
        fragmentTransaction.commitAllowingStateLoss();
        setHomeScreenVisible(true);
        refreshToolbar();

        loadBrandHubBanner(adId);
    }

    public void setBottomViewVisible(boolean isVisible) {

        View bottomTouchView = null;

        try {
            if (contentLayout != null) {
                bottomTouchView = findViewById(R.id.rlTouchView);
            }
            if (isVisible) {
                collapseRadialMenu();
                if (bottomTouchView != null) {
                    bottomTouchView.setVisibility(View.VISIBLE);
                }
                radialMenu.setVisibility(View.VISIBLE);
                findViewById(R.id.view_mini_music_player_back).setVisibility(View.VISIBLE);
                // The touch view layout is captured only when currentTab is zero or below.
                if (currentTab <= 0) {
                    postTouchViewLayoutCapture();
                }
            } else {
                collapseRadialMenu();
                if (bottomTouchView != null) {
                    bottomTouchView.setVisibility(View.GONE);
                }
                radialMenu.setVisibility(View.GONE);
                findViewById(R.id.view_mini_music_player_back).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Kept in its own try so a missing MusicService.playerService cannot stop the tab update below.
        try {
            AppLogger.logDebug("BottomView", "BottomView isVisible : " + isVisible + " ::Loading " + MusicService.playerService.isPreparing());
            AppLogger.logDebug("BottomView", "BottomView isVisible : " + isVisible + " ::Size " + MusicService.playerService.getQueueSize());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            // Precedence makes this (playerBarFragment != null && !isVisible) ? queueSize > 0 :
            // isVisible. Hiding with a queue of 3 still gives true, so the player tab stays;
            // hiding with an empty queue or no player bar fragment gives false.
            final boolean show = playerBarFragment != null && !isVisible ? playerBarFragment.getQueueSize() > 0 : isVisible;
            if (bottomTabBar != null) {
                Menu menu = bottomTabBar.getMenu();
                if (menu != null) {
                    final MenuItem playerItem = menu.findItem(R.id.home_bottom_tab_player);
                    if (playerItem != null) {
                        // Only the latest call takes effect: a task still pending from an earlier
                        // call is cancelled before the new one is posted.
                        if (hideTask != null) {
                            mainHandler.removeCallbacks(hideTask);
                        }
                        hideTask = new Runnable() {
                            @Override public void run() {
                                try {
                                    playerItem.setVisible(show);
                                    playerItem.setEnabled(false);
                                }catch (Exception ex){
                                    AppLogger.logException(ex);
                                }
                            }
                        };
                        // The tab item changes 1.5 seconds after this call, not at once. It is
                        // always disabled, whether shown or hidden.
                        mainHandler.postDelayed(hideTask, 1500L);
                    }
                }
            }
        }catch (Exception ex){
            AppLogger.logException(ex);
        }
    }

    /**
     * Shows or hides the tab bar and the player bar together.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (bottomTabBar != null) {
            bottomTabBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        if (playerBar != null) {
            if (isVisible) {
                playerBar.updateMiniPlayerVisibility(true);
            } else {
                playerBar.hideMiniPlayer();
            }
        }
    }

    public void hideMiniPlayer() {
        collapseRadialMenu();
    }

    public void showToolbarIfNeeded() {
        try {
            // Shown when the pager is on its first page or the music tab is selected, with no
            // active fragment and no overlay. This method never hides the toolbar.
            if ((viewPager.getCurrentItem() == 0
                    || bottomTabBar.getSelectedTabId() == R.id.home_bottom_tab_music) && currentFragment2 == null
                    && !hasOpenOverlay()) {
                findViewById(R.id.toolbar_actionbar).setVisibility(View.VISIBLE);
                findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onMediaItemUpdated(final MediaItem item, boolean isAddToQueue) {
    }

    @Override
    public void onPlayNow(MediaItem item) {
        try {
            // Only music items are handled; anything else is silently ignored. A single track
            // plays directly as a one-item list, and other music types are fetched with the
            // play-now option.
            if (item.getMediaContentType() == MediaContentType.MUSIC) {
                if (item.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getAlbumId(), item.getSource(), item.getSourceSection());
                    track.setExtraData(item.getExtraData());
                    List<Track> tracks = new ArrayList<Track>();
                    tracks.add(track);
                    try {
                        // A missing progress bar must not stop playback, so a failure here is
                        // swallowed.
                        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
                    }catch (Exception ex){
                    }
                    playerBar.playNow(tracks,null, item.getSourceSection());
                } else {
                    dataManager.fetchMediaItem(item, PlayerOption.OPTION_PLAY_NOW, this);
                }
            }

        } catch (Exception e) {
            AppLogger.logError(getClass().getName() + ":1076", e.toString());
        }
    }

    @Override
    public void onSaveOffline(MediaItem item) {
        AppLogger.logDebug("HomeActivity", "Save Offline: " + item.getId());
        if (item.getMediaContentType() == MediaContentType.MUSIC) {
            if (item.getMediaType() == MediaType.TRACK) {
                // A track whose content type id is "109" is retyped to PODCAST_ALBUM on the
                // caller's own item. It is fetched through the data manager and not cached
                // directly.
                if (item.getContentTypeId() != null && item.getContentTypeId().equalsIgnoreCase("109")) {
                    item.setMediaType(MediaType.PODCAST_ALBUM);
                    dataManager.fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                } else {
                    Track track = new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getAlbumId(), item.getSource(), item.getSourceSection());
                    track.setContentTypeId(item.getContentTypeId());
                    AudioCacheUtils.saveOffline(HomeActivity.this, item, track);
                    AppUtils2.logLongPressEvent(HomeActivity.this, LongPressMenu.LongPressMenuSong.toString(), item);
                }

            } else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.PODCAST_ALBUM) {
                dataManager.fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE, this);
                // PLAYLIST and PODCAST_ALBUM are both tracked as the playlist long-press entry.
                if (item.getMediaType() == MediaType.ALBUM)
                    AppUtils2.logLongPressEvent(HomeActivity.this, LongPressMenu.LongPressMenuAlbum.toString(), item);
                else
                    AppUtils2.logLongPressEvent(HomeActivity.this, LongPressMenu.LongPressMenuPlaylist.toString(), item);
            }
        } else {
            // Any non-music item is cached with no Track and tracked as a video long-press.
            AudioCacheUtils.saveOffline(HomeActivity.this, item, null);
            AppUtils2.logLongPressEvent(HomeActivity.this, LongPressMenu.LongPressMenuVideo.toString(), item);
        }

    }

    /**
     * Opens the on-device music list. On devices with runtime permissions it first needs storage
     * read permission, and without it this returns without opening anything.
     */
    public void openOnDeviceMusic() {
        boolean needsPermission = AppUtils2.isMarshmallowOrAbove();
        if (needsPermission && !AppUtils2.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            // While the explanation dialog is open, no second dialog or request is made.
            if (!this.isPermissionDialogShown) {
                try {
                    // The explanation dialog is shown only the first time. After that, the system
                    // request is made directly.
                    if (this.appSettings.isStoragePermissionAsked()) {
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 10001);
                    } else if (!isFinishing()) {
                        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
                        customAlertDialog.setTitle(R.string.text_permission_required);
                        customAlertDialog.setMessage(getString(R.string.permission_storage_title) + ": " + getString(R.string.permission_storage_message));
                        customAlertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            @TargetApi(23)
                            public void onClick(DialogInterface dialogInterface, int which) {
                                HomeActivity.this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 10001);
                            }
                        });
                        customAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                HomeActivity homeActivity = HomeActivity.this;
                                // Cancelling reselects the tab stored in selectedTabId2 and allows
                                // the dialog again.
                                homeActivity.bottomTabBar.selectTab(homeActivity.selectedTabId2);
                                HomeActivity.this.isPermissionDialogShown = false;
                            }
                        });
                        customAlertDialog.show();
                        // Both flags are set only after show() returns. If showing throws, the
                        // dialog is tried again on the next call.
                        this.appSettings.setStoragePermissionAsked(true);
                        this.isPermissionDialogShown = true;
                    }
                } catch (Exception e2) {
                    AppLogger.logException(e2);
                }
            }
            return;
        }
        // A finishing activity gets no fragment transaction.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshHomeFragments();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DownloadsOnDeviceFragment downloadsOnDeviceFragment = new DownloadsOnDeviceFragment();
        downloadsOnDeviceFragment.setListType(7);
        Bundle bundle = new Bundle();
        bundle.putString("flurry_source_section", SourceName.OfflineMusic.toString());
        downloadsOnDeviceFragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.add(R.id.home_browse_by_fragmant_container, downloadsOnDeviceFragment, "on_device");
        transaction.addToBackStack("on_device");
        transaction.commitAllowingStateLoss();
    }

    public void clearOrientationPending() {
        if (!this.distanceChanged) {
            return;
        }
        this.distanceChanged = false;
    }

    // Hides the soft keyboard when a tap on the search screen lands outside the focused input.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Only an up event (action 1) on the search screen with a focused view is examined.
            // Everything else goes straight to the normal dispatch below.
            if (event.getAction() == 1) {
                BaseFragment activeFragment = this.currentFragment2;
                if (activeFragment != null && activeFragment instanceof SectionFragment) {
                    View previousFocus = getCurrentFocus();
                    if (previousFocus != null) {
                        // The event is dispatched first so the tapped view can take focus. Focus
                        // before and after is then compared.
                        boolean handled = super.dispatchTouchEvent(event);
                        View focusedView = getCurrentFocus();
                        if (focusedView == null) {
                            focusedView = previousFocus;
                        }
                        // With focus unchanged, a tap inside the input view or the focused view
                        // keeps the keyboard open.
                        if (focusedView.equals(previousFocus)) {
                            Rect rect = new Rect();
                            int[] location = new int[2];
                            View inputView = ((SectionFragment) this.currentFragment2).getInputView();
                            if (inputView != null) {
                                inputView.getLocationOnScreen(location);
                                rect.set(location[0], location[1], location[0] + inputView.getWidth(), location[1] + inputView.getHeight());
                                if (rect.contains((int) event.getX(), (int) event.getY())) {
                                    return handled;
                                }
                            }
                            previousFocus.getLocationOnScreen(location);
                            rect.set(location[0], location[1], location[0] + previousFocus.getWidth(), location[1] + previousFocus.getHeight());
                            if (rect.contains((int) event.getX(), (int) event.getY())) {
                                return handled;
                            }
                        } else if (focusedView instanceof EditText || focusedView instanceof SearchView) {
                            return handled;
                        }
                        ((InputMethodManager) getSystemService("input_method"))
                                .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        focusedView.clearFocus();
                        return handled;
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // Reached when the event was not handled above or that block threw.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e3) {
            AppLogger.logException(e3);
            return false;
        }
    }

    @Override
    public void onMediaItemClick(MediaItem mediaItem) {
    }

    /**
     * Passing false always hides the sticky banner. Passing true shows it only when ads are
     * allowed for this user.
     */
    public void updateStickyAdBanner(boolean show) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_ad_banner_sticky);
            if (show && AppLogger.canShowAds(this) && AppLogger.shouldShowAdsForNewUsers(this)) {
                boolean isBrandPage;
                try {
                    String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                    AppLogger.logInfo("HomeActivity", "back stack name " + name);
                    isBrandPage = getSupportFragmentManager().findFragmentByTag(name) instanceof BrandFragment;
                } catch (Exception e) {
                    AppLogger.logException(e);
                    // A failure while checking for a brand page counts as not a brand page, so the
                    // sticky banner is shown.
                    isBrandPage = false;
                }
                if (!isBrandPage) {
                    relativeLayout.setVisibility(View.VISIBLE);
                } else {
                    // On a brand page the sticky banner keeps its current visibility, and the
                    // brand hub banner is shown instead.
                    setBrandHubBannerVisible(true);
                }
            } else {
                relativeLayout.setVisibility(View.GONE);
            }
        } catch (Exception e2) {
            // A missing banner view or any other failure leaves the banner unchanged.
            AppLogger.logException(e2);
        }
    }

    /**
     * Only music items are queued. A single track is built and queued directly; other music types
     * go through the option handler. Non-music items are ignored, and exceptions are swallowed.
     */
    @Override
    public void onAddToQueue(MediaItem mediaItem) {
        try {
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                    List<Track> tracks = new ArrayList<>();
                    tracks.add(track);
                    playerBar.addToQueue(tracks, null, this.subSectionDescription);
                } else {
                    dataManager.fetchMediaItem(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        } catch (Exception unused) {
        }
    }

    public void resolveCurrentFragment() {
        // The mini video fragment is captured before the mini player is closed.
        this.currentFragment = getMiniVideoFragment();
        if (this.miniVideoPlayer != null) {
            closeMiniVideoPlayer();
        }
    }

    public void hideToolbar() {
        try {
            findViewById(R.id.toolbar_actionbar).setVisibility(View.GONE);
            findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        } catch (Exception e2) {
            AppLogger.logException(e2);
        }
    }

    /**
     * Passing true skips the offline check.
     */
    public void openPodcastDetail(MediaItem mediaItem, boolean skipOfflineCheck) {
        if (!skipOfflineCheck && !AppUtils2.isOnline() && this.appSettings.isOfflineMode()) {
            try {
                showOfflineDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception e2) {
                AppLogger.logException(e2);
                return;
            }
        }
        Fragment podcastDetailFragment = new PodcastDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIAITEM_DATA", mediaItem);
        // A null source section is stored as an empty string.
        bundle.putString("flurry_source_section", mediaItem.getSourceSection() == null ? "" : mediaItem.getSourceSection());
        bundle.putBoolean("isnotification", this.fromNotification);
        boolean booleanExtra = getIntent().getBooleanExtra("artistpage", false);
        // "artistpagemore" with a content type forces isneedtoplay to true, even when "artistpage"
        // is false.
        if (getIntent().getBooleanExtra("artistpagemore", false) && getIntent().getExtras().containsKey("content_type")) {
            String stringExtra = getIntent().getStringExtra("content_type");
            bundle.putString("moreContnetType", stringExtra);
            booleanExtra = true;
        }
        bundle.putBoolean("isneedtoplay", booleanExtra);
        podcastDetailFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.add(R.id.home_browse_by_fragmant_container, podcastDetailFragment, "PodcastDetailFragment");
        transaction.addToBackStack("PodcastDetailFragment");
        transaction.commitAllowingStateLoss();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshHomeFragments();
        // The notification origin is used for one opened screen only.
        this.fromNotification = false;
    }

    /**
     * After requesting the orientation, the state moves to watching for portrait changes. The
     * listener is created on first use and re-enabled afterwards.
     */
    public void restorePortraitOrientation() {
        setRequestedOrientation(inlinedFlag);
        this.orientationState = OrientationState.WATCH_FOR_POTRAIT_CHANGES;
        OrientationEventListener orientationEventListener = this.orientationListener;
        if (orientationEventListener == null) {
            enableOrientationListener(true);
            return;
        }
        orientationEventListener.enable();
    }

    @Override
    public void finish() {
        AppLogger.logMessage("::::::::::::::::: finish ::::::::::::;; home");
        // Cast playback stops only when the mini video player is open and a cast session is
        // active. A failed stop does not prevent finishing.
        if (this.miniVideoPlayer != null && isCastConnected()) {
            closeMiniVideoPlayer();
            try {
                getCastManager().stop();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        super.finish();
    }

    @Override
    public void setActiveFragment(BaseFragment baseFragment) {
        this.currentFragment2 = baseFragment;
    }

    @Override
    public void onShowDetails(MediaItem mediaItem, boolean isClickFromPlayDirect, ArrayList<MediaItem> mediaItems) {
        // If the offline dialog throws, the method continues and tries to play.
        if (!AppUtils2.isOnline() && this.appSettings.isOfflineMode()) {
            try {
                showOfflineDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception e2) {
                AppLogger.logException(e2);
            }
        }
        // Video opens a separate player and returns. The notification origin is consumed here as
        // well.
        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", mediaItem);
            if (this.fromNotification) {
                intent.putExtra("flurry_source_section", ScreenSource.notification.toString());
                this.fromNotification = false;
            } else {
                intent.putExtra("flurry_source_section", mediaItem.getSourceSection());
            }
            intent.putExtra("ixtania_source_section", ScreenSource.video.toString());
            PlayerService.startVideoActivity(this, intent);
            return;
        }
        // A track with playback requested skips the details screen. Anything else opens the
        // details screen, and playback still starts when requested.
        if (!isClickFromPlayDirect || mediaItem.getMediaType() != MediaType.TRACK) {
            Fragment detailsFragment = new MediaDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            if (this.fromNotification) {
                bundle.putString("flurry_source_section", ScreenSource.notification.toString());
                this.fromNotification = false;
            } else {
                bundle.putString("flurry_source_section", mediaItem.getSourceSection());
            }
            detailsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            transaction.add(R.id.home_browse_by_fragmant_container, detailsFragment, "MediaDetailsActivity");
            transaction.addToBackStack("MediaDetailsActivity");
            transaction.commitAllowingStateLoss();
            findViewById(R.id.progressbar).setVisibility(View.GONE);
            onFragmentOpened();
            refreshHomeFragments();
        } else {
            AppLogger.logInfo("Track Click", "Just Play Song");
        }
        if (isClickFromPlayDirect) {
            onPlayNow(mediaItem);
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception unused) {
            }
        }
    }

    @Override
    protected void onLayoutRefresh() {
    }

    /**
     * Records the tab for each back stack entry, so backStackTabHistory must stay at least as long
     * as the back stack.
     */
    void addBottomNavEntry(int tabIndex) {
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        AppLogger.logMessage("BottomNavigation Add ::::::: 0 " + backStackCount);
        // Entries pushed without a recorded tab are padded with the last recorded tab. For
        // example, back stack count 5 and history [0, 2] become [0, 2, 2, 2, 2], and tabIndex
        // makes six entries. An empty history is never padded.
        if (backStackCount > this.backStackTabHistory.size() && this.backStackTabHistory.size() > 0) {
            ArrayList<Integer> arrayList = this.backStackTabHistory;
            int intValue = arrayList.get(arrayList.size() - 1).intValue();
            for (int size = this.backStackTabHistory.size(); size < backStackCount; size++) {
                this.backStackTabHistory.add(Integer.valueOf(intValue));
            }
        }
        this.backStackTabHistory.add(Integer.valueOf(tabIndex));
        AppLogger.logMessage("BottomNavigation Add ::::::: 1 " + this.backStackTabHistory.size());
    }

    public void clearOrientationFlag() {
        if (this.distanceChanged) {
            return;
        }
    }

    public void restoreStateAfterBack(final Bundle bundle) {
        // Does nothing unless the full player is visible.
        if (playerBar.isFullPlayerOpen()) {
            int delay;
            // An expanded panel is collapsed first, and the back press and search reopen wait 500
            // ms after it. Otherwise they run on the next main loop pass.
            if (this.playerBarFragment.isFullPlayerOpen()) {
                this.playerBarFragment.closeFullMusicPlayer();
                delay = 500;
            } else {
                delay = 0;
            }
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        HomeActivity.this.onBackPressed();
                        HomeActivity.this.showSearchFragment(bundle, 500);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }, delay);
        }
    }

    /**
     * Runs on every remote cast status update. The early returns below are ordered, and each one
     * stops all handling after it.
     */
    @Override
    public void onRemoteStatusChanged() {
        try {
            if (!AppUtils2.isCastSupported(this)) {
                return;
            }
            // The mini cast player refreshes only when not casting for a real user and no load is
            // pending. A failed state read falls back to 0, which is used only in the log.
            if (!isRealUserCasting() && !this.isLoading) {
                int playerState;
                try {
                    playerState = getCastManager().getPlayerState();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    playerState = 0;
                }
                AppLogger.logVerbose("HomeActivity", "onRemoteMediaPlayerStatusUpdated isRealUserCasting ::::::::::: " + playerState);
                updateMiniCastPlayer();
            }
            boolean videoPlaying = isVideoPlaying();
            boolean linearTvPlaying = isLinearTvPlaying();
            PlayerService playerService = MusicService.playerService;
            // While the local music service is playing or loading a track and no video or linear
            // TV is playing, cast state handling stops here.
            if (playerService != null && (playerService.isPlaying() || MusicService.playerService.isPreparing()) && !videoPlaying && !linearTvPlaying) {
                return;
            }
            LinearLayout linearLayout = this.bottomContainer;
            // A hidden bottom container (visibility not 0) with video or linear TV playing only
            // refreshes the cast video player and clears isLoading.
            if (linearLayout != null && linearLayout.getVisibility() != 0 && (videoPlaying || linearTvPlaying)) {
                updateCastVideoPlayer();
                this.isLoading = false;
                return;
            }
            // This public flag, when set, suppresses all remaining state handling.
            if (this.ignoreCastUpdates) {
                return;
            }
            long state = getCastManager().getPlayerState();
            int idleReason = getCastManager().getIdleReason();
            AppLogger.logVerbose("HomeActivity", "onRemoteMediaPlayerStatusUpdated ::::::::::: " + state);
            AppLogger.logInfo("HomeActivity", "updatePlaybackState PLAYER_STATE_IDLE :::::::: " + this.currentVideoPosition);
            // In state 1 with idle reason 1 or 3, the position advances one past the current cast
            // position. For example, cast position 4 makes currentVideoPosition, castNextIndex and
            // the queue position all 5. The advance is skipped while isMediaLoading is set, and
            // state 2 clears it.
            if (state == 1) {
                if ((idleReason == 1 || idleReason == 3) && !this.isMediaLoading) {
                    int nextPosition = getCurrentVideoCastPosition() + 1;
                    this.currentVideoPosition = nextPosition;
                    this.castNextIndex = nextPosition;
                    PlayerQueueManager.getInstance().setCurrentPosition(this.currentVideoPosition);
                }
                closeMiniVideoPlayer();
                // Only idle reason 1 passes true; every other idle reason passes false.
                if (idleReason == 1) {
                    updateCastPlaybackState(true);
                } else {
                    updateCastPlaybackState(false);
                }
            } else if (state == 16) {
                AppLogger.logInfo("status", "SKIP Forward");
            } else if (state == 4) {
                if (!isVideoPlaying() && !isLinearTvPlaying() || !isRealUserCasting()) {
                    updateMiniCastPlayer();
                } else {
                    updateCastVideoPlayer();
                }
            } else if (state == 2) {
                try {
                    AppLogger.logInfo("", "VideoPosition ::: mCurruntVideoPosition:" + this.currentVideoPosition);
                    AppLogger.logInfo("", "VideoPosition ::: loadedCount:" + this.castNextIndex);
                    AppLogger.logInfo("", "VideoPosition ::: isRealUserCasting:" + isRealUserCasting());
                    AppLogger.logInfo("", "VideoPosition ::: isVideoPlaying:" + isVideoPlaying());
                    AppLogger.logInfo("", "VideoPosition ::: isLinearTvPlaying:" + isLinearTvPlaying());
                    this.isMediaLoading = false;
                    if (isRealUserCasting() && isVideoPlaying() && !isLinearTvPlaying()) {
                        this.currentVideoPosition = getCurrentVideoCastPosition();
                        PlayerQueueManager.getInstance().setCurrentPosition(this.currentVideoPosition);
                        // castNextIndex holds the position expected next. With
                        // currentVideoPosition 5, castNextIndex 6 and a ready queue, nothing is
                        // reloaded. With castNextIndex 5, or a queue that isn't ready, the item
                        // details are rebuilt and the next video is queued.
                        if (this.currentVideoPosition + 1 != this.castNextIndex || !PlayerQueueManager.isQueueReady()) {
                            onCastVideoChanged();
                            AppLogger.logInfo("", "VideoPosition :::1 mCurruntVideoPosition:" + this.currentVideoPosition);
                            AppLogger.logInfo("", "VideoPosition :::1 loadedCount:" + this.castNextIndex);
                            MediaItem castItem = findCurrentCastItem();
                            this.currentVideoItem = castItem;
                            castItem.setMediaContentType(MediaContentType.VIDEO);
                            loadCastItemDetails();
                            closeMiniVideoPlayer();
                            onMiniPlayerHidden();
                            MediaInfo mediaInfo = getCastManager().getMediaInfo();
                            // The next video is queued only when the cast manager reports media
                            // info.
                            if (mediaInfo != null) {
                                loadQueueNextVideoForCast(mediaInfo);
                            }
                        }
                    }
                    PlayerBarFragment fullPlayerBar = this.playerBar;
                    // Once remote playback is running, an open full player is closed through the
                    // back handler.
                    if (fullPlayerBar != null && fullPlayerBar.isFullPlayerOpen()) {
                        onBackPressed();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else if (state == 3) {
                updateItemIdFromMedia();
            } else {
                AppLogger.logVerbose("HomeActivity", "State default : " + state);
            }
        } catch (Exception e5) {
            AppLogger.logException(e5);
        }
    }

    public void initHomeScreen() {
        addMiniCastPlayer();
        applyAppTheme();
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

        // Playback is paused (through the service, as this screen has no player bar yet) and the
        // player, app and home flags are cleared before leaving, so later launches do not see the
        // screen as active.
        if (getIntent().getBooleanExtra("finish_app", false)) {
            if (MusicService.playerService != null && MusicService.playerService.isPlaying()) {
                MusicService.playerService.pausePlayback2();
            }
            appSettings.setPlayerActive(false);
            appSettings.setAppActive(false);
            appSettings.setHomeActive(false);
            super.onBackPressed();
            finish();
            return;
        }

        isOnCreate = true;
        AppLogger.logMessage("2 HomeTime:" + System.currentTimeMillis());
        FragmentManager.enableDebugLogging(false);
        AppLogger.logMessage("3 HomeTime:" + System.currentTimeMillis());
        initPlayerBar();
        AppLogger.logMessage("4 HomeTime:" + System.currentTimeMillis());

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A new metrics object replaces the static one on each call, so code that kept the old
        // reference keeps the old values.
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        AppLogger.logMessage("6 HomeTime:" + System.currentTimeMillis());

        BackgroundExecutor.getInstance();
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
            RatingPrompt.setEnabled(true);
        }
        AppLogger.logMessage("9 HomeTime:" + System.currentTimeMillis());
        playerBarFragment = getPlayerBar();
        AppLogger.logMessage("10 HomeTime:" + System.currentTimeMillis());
        AppLogger.logInfo("AudioFocusHelper", "AudioFocusManager Instance" + (AudioFocusController.peekInstance() != null));

        contentView = findViewById(R.id.toolbar_shadow);
        // If the lookup or cast throws, bottomTabBar stays null and all tab tinting and tab
        // listeners below are skipped.
        try {
            bottomTabBar = (HomeBottomTabBar) findViewById(R.id.home_bottom_tab_bar);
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
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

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
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

                                AppLogger.logInfo("HomeActivity", "back stack name " + name);

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);

                                if (!(fragment instanceof MediaActionsFragment)) {
                                    onTabSelected(R.id.home_bottom_tab_search);
                                }
                            }

                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    } else if (newTabId == R.id.home_bottom_tab_download) {
                        try {
                            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                                String name = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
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
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                            // Only the first music load skips the screen tracking, the slide
                            // animation and the "tab_music" entry name. isFirstLaunch then turns
                            // false, so every later music switch takes the else branch.
                            if (isFirstLaunch) {
                                fragmentTransaction.add(R.id.home_browse_by_fragmant_container, homeContentFragment,
                                        "tab_music");
                                isFirstLaunch = false;
                            } else {
                                AnalyticsTracker.trackScreen(HomeActivity.this, "music_home");

                                fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                                fragmentTransaction.add(R.id.home_browse_by_fragmant_container, homeContentFragment,
                                        "tab_music");
                                fragmentTransaction.addToBackStack("tab_music");
                            }
                            fragmentTransaction.commitAllowingStateLoss();

                            applyPromoUnitToFragments();

                            String typeStr = MediaCategoryType.NEW.toString();
                            addBottomNavEntry(newTabId);
                            resetHomeScreen();
                            updateUserState(true);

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

                            AnalyticsTracker.trackScreen(HomeActivity.this, "search");

                            openSearch(null, null, false);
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
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                            fragmentTransaction.add(R.id.home_browse_by_fragmant_container, homeFragment,
                                    "tab_download");
                            fragmentTransaction.addToBackStack("tab_download");
                            fragmentTransaction.commitAllowingStateLoss();

                            addBottomNavEntry(newTabId);

                            AnalyticsTracker.trackScreen(HomeActivity.this, "my music");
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
                                AnalyticsTracker.trackScreen(HomeActivity.this, "profile");
                                drawerLayout.openDrawer(Gravity.END);
                            }
                            break;

                        default:
                            // The video and radio tabs open their listing (setRootFragment).
                            setRootFragment(newTabId);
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
            StartupHelper.registerDevice(this);
        }

        // The token is read before syncLoginState runs, so the check below uses the value from
        // before the sync.
        String accessToken = appSettings.getAccessToken();
        appSettings.syncLoginState();


        if (appSettings.isLoggedIn()) {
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
                            StartupHelper.refreshPartnerToken(this, appId, appKey);
                        } else {
                            String serviceId = AppUtils2.getServiceId(getApplicationContext());
                            StartupHelper.fetchPartnerToken(this, serviceId);
                        }
                    } else {
                        String serviceId = AppUtils2.getServiceId(getApplicationContext());
                        StartupHelper.fetchPartnerToken(this, serviceId);
                    }
                }
            }
        }

        // This runs after the tab listener is installed, so the initial selection goes through the
        // same listener as a user tap.
        selectBottomTab(selectedTabId);

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                AppLogger.logMessage(" ::::::::::::::::::: addOnBackStackChangedListener");
                HomeActivity.this.onBackStackChanged(false);
            }
        });

        setupNavigationDrawer();
        openBrowserIntentReceiver();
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
                int count = getSupportFragmentManager().getBackStackEntryCount();
                int oncreat_count = count;
                while (count > 1) {
                    AppLogger.logDebug("backCount", "" + oncreat_count);
                    int backStackId = getSupportFragmentManager().getBackStackEntryAt(count - 1).getId();

                    getSupportFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    count = count - 1;
                }
                clearBackStack();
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
        int downloadCount = AudioCacheManager.getDownloadedItems(IxtaniaApplication.getAppContext()).size();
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
                    Fragment fragment = new MediaActionsFragment();
                    args.putBoolean("from_full_player", true);
                    args.putBoolean("from_full_player_search", true);
                    args.putBoolean("needToSearch", true);
                    fragment.setArguments(args);
                    final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
                    transaction.add(R.id.home_browse_by_fragmant_container, fragment, "MainSearchActivity");
                    transaction.addToBackStack("MainSearchActivity");
                    transaction.commitAllowingStateLoss();
                    // Keeps the bottom bar and its navigation history in step with the fragment
                    // just shown.
                    bottomTabBar.selectTab(R.id.home_bottom_tab_search);
                    addBottomNavEntry(R.id.home_bottom_tab_search);
                    refreshToolbar();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, delayMills);
    }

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
        transaction.add(R.id.home_browse_by_fragmant_container, videoPlaylistFragment, "VideoPlaylistDetailsFragment");
        transaction.addToBackStack("VideoPlaylistDetailsFragment");
        transaction.commitAllowingStateLoss();
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshHomeFragments();
        // Reset so the notification flag applies to this one opening only.
        fromNotification = false;
    }

    @Override
    public void onItemOptionSelected(final int action, final MediaItem item, final String label) {
        if (playerBar.getFullPlayerFragment() != null && playerBar != null && playerBar.isFullPlayerOpen()) {
            if (!playerBar.isAnimating() && playerBar.isFullPlayerOpen()) {
                playerBar.closeFullMusicPlayer();
            }
            playerBar.closeFullMusicPlayer();
            // Pops one level in addition to closing the full player.
            super.onBackPressed();
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (label.equals(getString(R.string.media_details_custom_dialog_long_click_view_details))) {
                    onShowDetails(item, false, null);
                } else if (label.equals(getString(R.string.music_detial_3dot_for_viewalbum))) {
                    onShowDetails(item, false, null);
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
                        MusicService.playerService.saveCastResumeState();
                        MusicService.playerService.stopCurrentTrack();
                        MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));

                    }
                    isMediaLoading = true;
                    castRequested = true;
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
                            BitmapUtils mHelper = leftMenuFragment == null ? createLeftMenuFragment() : leftMenuFragment;
                            BitmapUtils.GlobalMenuRequest globalMenuRequest = mHelper.new GlobalMenuRequest("", null, "", getIntent().getStringExtra("global_menu_id"), getIntent().getStringExtra("global_menu_link_type"), getIntent().getStringExtra("global_menu_html_url"), getIntent().getStringExtra("global_menu_popup_msg"), null);
                            mHelper.onGlobalMenuItemClick(globalMenuRequest, null);
                            // The global menu extras are removed after use, so the same intent
                            // does not repeat the menu action when handled again.
                            getIntent().removeExtra("global_menu_id");
                            getIntent().removeExtra("global_menu_html_url");
                            getIntent().removeExtra("global_menu_popup_msg");
                            getIntent().removeExtra("global_menu_link_type");

                        }
                        if (getIntent().getBooleanExtra("selected_search_option", false)) {
                            openSearch(null, null, true);
                        }
                        if (getIntent().getBooleanExtra("from_player_queqe", false)) {
                            getIntent().removeExtra("from_player_queqe");
                            // A missing player_queue_action reads as 0 and plays at the given
                            // index. Any other value opens the full player instead.
                            if (getIntent().getIntExtra("player_queue_action", 0) == 0) {
                                playerBarFragment.playAtPosition(getIntent().getIntExtra("play_from_position", 0));
                            } else {
                                playerBarFragment.openFullPlayerIfClosed(0);
                            }
                        }
                        if (getIntent().getBooleanExtra("from_player_bar", false)) {
                            getIntent().removeExtra("from_player_bar");
                            playerBarFragment.openFullPlayerIfClosed(getIntent().getIntExtra("player_bar_action", 0));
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
                            final Activity activity = IxtaniaApplication.getInstance().getCurrentActivity();
                            if (activity != null) {

                                AppLogger.logWarning("checkcheck", "/5");
                                if (getIntent().hasExtra("code")) {
                                    getIntent().getStringExtra("code").equalsIgnoreCase("53");
                                }
                                AppUtils2.showOfflineDialog(activity, false);
                            }
                        }
                    }

                }
            }, 100);

        }
        if (getIntent().getBooleanExtra("search", false)) {

            openSearch(null, null, true);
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

            openSearch(null, null, true);
            exitingApp = true;
        }
        // Only sets the flag, and only the first time caching is available and enabled.
        if (!isLoading2 && AudioCacheUtils.isCacheServiceAvailable(appContext) && appSettings.isCachingEnabled()) {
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
                if (menu == null)
                    return;
                MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
                if (mediaRouteMenuItem == null) {
                    return;
                }
                updateCastState();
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
                            showOfflineDialog(new MainActivity.ErrorCallback() {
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
        PlayerQueueManager.clear();
        PlayerQueueManager.addAll(arrayList);
        // With a negative i the queue is still replaced, but no video activity is started. When i
        // >= 0, arrayList must be non-empty, because the source section always comes from item 0,
        // whatever i is.
        if (i >= 0) {
            PlayerQueueManager.getInstance().setCurrentPosition(i);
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
        PlayerQueueManager.clear();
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
                MusicService.playerService.saveCastResumeState();
                MusicService.playerService.stopCurrentTrack();
                MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                // Cast state is synced only here, after an audio track was stopped.
                MusicService.playerService.syncCastState();
            }
            AppUtils2.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();

            isMediaLoading = true;
            castRequested = true;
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

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Each request code is handled on its own. Codes not listed here fall through
                // after the superclass has seen the result.
                switch (requestCode) {
                        case 101:
                                // Only an OK result that carries data is read, because the extras
                                // are read from that data.
                                if ((resultCode == RESULT_OK) && (data != null)) {
                                        boolean isModified = data.getExtras().getBoolean("my_preferences_is_changed");

                                        if (isModified) {
                                                String language = appSettings.getLanguage();
                                                if (!TextUtils.isEmpty(language)) {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put(AnalyticsKey.LanguageSelected.toString(), language);
                                                        AnalyticsTracker.logEvent(AnalyticsEvent.BrowseBy.toString(), map);
                                                }
                                                // Restarts this activity with CLEAR_TOP so the home
                                                // screen is rebuilt for the new language choice. The
                                                // tab position extra is passed as it stands.
                                                Intent paramIntent = new Intent(getApplicationContext(), HomeActivity.class);
                                                paramIntent.putExtra("activity_extra_media_content_type", MediaContentType.MUSIC);
                                                paramIntent.putExtra("activity_extra_default_opened_tab_position", 1000001);
                                                paramIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                startActivity(paramIntent);
                                        }
                                }
                                break;
                        case 102:
                                try {
                                        // Showing a dialog on a finishing activity would fail, so
                                        // the check comes first. Any other exception is logged and
                                        // the result is dropped.
                                        if (!isFinishing()) {
                                                final CustomAlertDialog dialog = new CustomAlertDialog(HomeActivity.this);
                                                dialog.setCancelable(false);
                                                String title = getResources().getString(R.string.on_boarding_title);
                                                AppUtils2.translateText(appContext, title);
                                                dialog.setTitle(title);
                                                String message = getResources().getString(R.string.on_boarding_message);
                                                AppUtils2.translateText(appContext, message);
                                                dialog.setMessage(message);
                                                String buttonText = getResources().getString(R.string.on_boarding_button_text);
                                                AppUtils2.translateText(appContext, buttonText);
                                                dialog.setNegativeButton(buttonText, new DialogInterface
                                                        .OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                                // The dialog cannot be cancelled, so this button is
                                                                // the only way the pending onboarding flag gets
                                                                // cleared.
                                                                if (appSettings.isOnBoardingPending()) {
                                                                        appSettings.setOnBoardingPending(false);
                                                                }

                                                        }
                                                });

                                                dialog.show();

                                        }

                                } catch (Exception e) {
                                        AppLogger.logException(e);
                                }
                                break;
                        case 1002:
                                // The session is refreshed with the current auth token whether or
                                // not the user counts as logged in. The web game opens only once
                                // the screen has loaded. With no access token, only a centred
                                // toast is shown.
                                if (resultCode == RESULT_OK) {
                                        String accessToken = dataManager.getAppSettings().getAccessToken();
                                        Boolean isLoggedin = dataManager.getAppSettings().isLoggedIn();
                                        if (!TextUtils.isEmpty(accessToken)) {
                                                if (isLoggedin) {
                                                        String accessToken_ = AppUtils2.getAuthToken(getApplicationContext());
                                                        dataManager.fetchLatestUpdates(HomeActivity.this, accessToken_);
                                                        if (isLoaded) {
                                                                openWebGame();
                                                        }
                                                } else {
                                                        String accessToken_ = AppUtils2.getAuthToken(getApplicationContext());
                                                        dataManager.fetchLatestUpdates(HomeActivity.this, accessToken_);
                                                        if (isLoaded) {
                                                                openWebGame();
                                                        }
                                                }

                                        } else {
                                                Toast toast = AppUtils2.makeToast(this, getResources().getString(R.string.before_upgrade_login), Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                        }
                                }
                                break;
                        case 103:
                                if ((resultCode == RESULT_OK) && (data != null)) {
                                        data.hasExtra("isChangeGenre");
                                }
                                break;
                        case 1001: {
                                // The video view owns this request code, so the whole result is
                                // passed on to it.
                                if (getVideoView() != null) {
                                        getVideoView().onActivityResult(requestCode, resultCode, data);
                                }
                                break;
                        }

                        case 3000:
                                if (resultCode == RESULT_OK) {

                                        ArrayList<String> voiceInText = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                                        // An empty recognition list ends handling with no search.
                                        // Otherwise only the first match is used as the query. An
                                        // expanded video panel is minimised first so the search
                                        // screen is not covered.
                                        if (voiceInText.isEmpty()) {
                                                return;
                                        } else {
                                                if (videoView != null && videoView.isDraggableOpened()) {
                                                        videoView.minimizeDragabblePanel();
                                                }
                                        }
                                        String targetQuery = voiceInText.get(0);
                                        Bundle data1 = new Bundle();
                                        data1.putString("fragment_argument_query", targetQuery);
                                        // Empty type and type id "0" make the search run across
                                        // all content.
                                        data1.putString("fragment_argument_type", "");
                                        data1.putString("fragment_argument_type_id", "0");
                                        showSearchFragment(data1, 0);
                                }
                                break;
                        case 1145:
                                if (resultCode == RESULT_OK) {
                                        // On OK, only one target runs, in this order: the live TV
                                        // screen while isLoading2 is set, then a pending video
                                        // intent, then the default tab if one is set.
                                        if(isLoading2){
                                                Intent intent = new Intent(this, LinearTvActivity.class);
                                                startActivity(intent);
                                        }else {
                                                if(pendingIntent != null){
                                                        PlayerService.startVideoActivity(this, pendingIntent);
                                                }else  {
                                                        if (defaultOpenedTab != -1){
                                                                bottomTabBar.selectHomeTab(defaultOpenedTab);
                                                        }
                                                }
                                        }


                                }else if(resultCode == 0){
                                        if(!isLoading2 && pendingIntent == null){
                                                bottomTabBar.selectTab(selectedTabId2);
                                        }
                                }
                                break;
                }


        }

        @Override
        public void onAttachedToWindow() {
                AppLogger.logMessage("onAttachedToWindow HomeScreen");
                super.onAttachedToWindow();

        }

        @Override
        @TargetApi(16)
        public void onBackPressed() {
                AppUtils2.dismissPopups();
                try {
                        // On the "for you" page, back first returns to the default watch page and
                        // does nothing else. The pager is null for the first 50 ms after onCreate,
                        // which is why it is checked here.
                        if (viewPager != null && viewPager.getCurrentItem() == 0) {
                                viewPager.setCurrentItem(1, true);
                                return;
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                if (handleBackPress()) {
                        return;
                }
                // The checks below run in a fixed order: drawer, expanded player bar, video panel,
                // progress bar, and then exit or the back stack. Each step that handles the press
                // returns, so only the first open layer is closed.
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                        return;
                }
                if (playerBarFragment != null && playerBarFragment.isFullPlayerOpen()) {
                        // While the player bar is animating, the press is consumed and ignored.
                        if (!playerBarFragment.isAnimating()) {
                                if (playerBarFragment.isQueueViewOpen()) {
                                        playerBarFragment.closeQueueView();
                                } else {
                                        playerBarFragment.closeFullMusicPlayer();
                                        super.onBackPressed();
                                        Intent intent = new Intent();
                                        intent.setAction("playerdraweropen");
                                        intent.putExtra("isDrawerOpen", false);
                                        drawerToggle.syncState();
                                }
                        }
                        return;
                }
                if (videoView != null && videoView.isDraggableOpened()) {
                        // In landscape, back only goes back to portrait. Minimising the panel
                        // waits for the next press.
                        if (videoView.isLandScapeModeOpen()) {
                                restorePortraitOrientation();
                        } else {
                                videoView.minimizeDragabblePanel();
                                onVideoMinimized();
                        }
                        return;
                }
                int count = getSupportFragmentManager().getBackStackEntryCount();
                AppLogger.logDebug("count:*", "count**" + count);
                if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)) {
                        drawerLayout.closeDrawers();
                        return;
                }
                try {
                        // A visible progress bar is hidden and the press is consumed. A lookup
                        // failure here is ignored.
                        if (findViewById(R.id.progressbar) != null) {
                                if (findViewById(R.id.progressbar).getVisibility() == View.VISIBLE) {
                                        findViewById(R.id.progressbar).setVisibility(View.GONE);
                                        return;
                                }
                        }
                } catch (Exception e) {
                }
                exitingApp = false;
                // With no overlay open and at most one back stack entry, back leaves the home
                // screen instead of popping a fragment.
                if (!hasOpenOverlay() && count <= 1) {
                        if (videoView != null && !videoView.isDraggableClosed()) {
                                videoView.closeDraggablePanal();
                        }
                        // An active session is only closed, and the activity stays. A second press
                        // while it is closing does nothing.
                        if (playerBarFragment != null && playerBarFragment.isFullPlayerOpen()) {
                                if (!playerBarFragment.isAnimating()) {
                                        playerBarFragment.closeFullMusicPlayer();
                                }
                        } else if (playerBarFragment != null && !playerBarFragment.isMusicPlaying()) {
                                AppLogger.logWarning("HomeActivity",
                                        "################# explicit stopping the service, Ahhhhhhhhhhhhhhhhhhh #################");
                                playerBarFragment.stopAndClear();
                                appSettings.setMusicPlayerActive(false);
                                appSettings.setVideoPlayerActive(false);
                                appSettings.setRadioPlayerActive(false);
                                appSettings.setLiveTvActive(false);
                                if (adManager != null) {
                                        adManager.release();
                                }
                                // The queue is saved before the data manager is released, because
                                // saving it may still need that manager.
                                playerBarFragment.saveQueueState(true);
                                try {
                                        DataManager.getInstance(getApplicationContext()).notifyAppExit();
                                } catch (Exception e) {
                                        AppLogger.logException(e);
                                }
                                AppStateManager.getInstance(getBaseContext()).clear();
                                // Signal 3 (SIGQUIT) to the app's own process
                                android.os.Process.sendSignal(android.os.Process.myPid(), 3);
                                try {
                                        if (isCastAvailable() && castContext != null) {
                                                getCastContext().getSessionManager().endCurrentSession(true);
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                                finish();
                        } else {
                                // Playback continues. The task goes to the back, memory caches are
                                // dropped, and the app is marked as being in the background.
                                AppStateManager.getInstance(getBaseContext()).onMovedToBackground(true, this);
                                if (playerBarFragment != null) {
                                        playerBarFragment.saveQueueState(true);
                                }
                                moveTaskToBack(true);
                                CacheUtils.clearMemoryCache();
                                AppUtils2.setAppInBackground(true);
                        }
                        return;
                }
                // The current fragment gets first say over a back press that would pop the back
                // stack.
                if (currentFragment2 != null && currentFragment2.consumeBackPress()) {
                        return;
                }
                if (currentFragment2 != null && currentFragment2 instanceof ContentFragment) {
                        resetToolbar();
                }
                try {
                        // Reads the top back stack entry before it is popped. If the stack is
                        // empty, the lookup throws and is logged, and super.onBackPressed still
                        // runs.
                        FragmentManager.BackStackEntry entry = getSupportFragmentManager()
                                .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
                        String name = entry.getName();
                        AppLogger.logInfo("HomeActivity", "back stack name " + name);
                        // Leaving the Brand Hub screen resets its shared state and brings the home
                        // sticky banner back.
                        if (getSupportFragmentManager().findFragmentByTag(name) instanceof BrandFragment) {
                                AnalyticsTracker2.endScreen();
                                loadStickyAd(AdUnit.Home_Sticky_Banner);
                        }
                } catch (Exception e) {
                        AppLogger.logException(e);
                }
                super.onBackPressed();
        }

        @Override
        public void onBrandHubBucketSwipe(String bucketName, int position) {
                AnalyticsTracker.trackBucketSwipe(AnalyticsTracker2.getCurrentScreen(), bucketName, position);
        }

        @Override
        public void onBrandHubItemClick(IBrandHubItem item,int position) {
                try {
                        String message = "getName:" + item.getName() + "--"+position;
                        AppLogger.logDebug("onBrandHubItemClick", message);
                        HomeListingContent content = new HomeListingContent();
                        // A non-numeric item id throws NumberFormatException. The exception is
                        // logged and nothing is opened, so the banner and bar visibility stay
                        // unchanged.
                        content.setId(Long.parseLong(item.getId()));
                        content.setTitle(item.getName());
                        content.setBucketName(item.getBucketName());
                        content.setParentId(item.getParentId());
                        content.setParentTitle(item.getParentName());
                        content.setTypeId(item.getTypeId());
                        content.setImageUrl(item.getImage());
                        String contentType = getContentTypeName(item.getTypeId());
                        // Analytics positions are one-based. A click at index 0 is reported as
                        // position 1.
                        AnalyticsTracker.trackContentClick(item.getSource(), item.getBucketName(), contentType, (position + 1));
                        content.setSource(item.getSource());
                        onContentClick(content);
                        setBrandHubBannerVisible(false);
                        // For type id "22", the sticky banner, bottom bar and video margin are
                        // left as they are. Every other type brings them back.
                        if(!item.getTypeId().equalsIgnoreCase("22")){
                                setStickyBannerVisible(true);
                                setBottomBarVisible(true);
                                refreshVideoViewMargin();
                        }
                } catch (NumberFormatException e) {
                        AppLogger.logException(e);
                }
        }

        @Override
        public void onBrandHubItemClickInList(ArrayList<IBrandHubItem> arrayList, int i) {
               // Any exception in this method, including an index i outside the list or a
               // non-numeric id, is logged, and nothing further runs.
               try {

                       AppLogger.logDebug("onBrandHubItemClickInList", "arrayList:" + arrayList.size() + " -- i:" + i);

                       List<HomeListingContent> model = new ArrayList<>();
                       // Every item in the list is converted, so the opened screen can move
                       // through the whole list. Only the clicked item at index i gets a source
                       // and an analytics event.
                       for (int j = 0; j < arrayList.size(); j++) {
                               IBrandHubItem item = arrayList.get(j);
                               HomeListingContent content = new HomeListingContent();
                               content.setId(Long.parseLong(item.getId()));
                               content.setTitle(item.getName());
                               content.setBucketName(item.getBucketName());
                               content.setParentId(item.getParentId());
                               content.setParentTitle(item.getParentName());
                               content.setTypeId(item.getTypeId());
                               content.setImageUrl(item.getImage());
                               if (i == j) {
                                       String contentType = getContentTypeName(item.getTypeId());
                                       AnalyticsTracker.trackContentClick(item.getSource(), item.getBucketName(), contentType, (i + 1));
                                       content.setSource(item.getSource());
                               }
                               model.add(content);
                       }
                       // Type id "22" is played through the video playlist. All other types open
                       // as content with the full list, starting at index i.
                       if(!arrayList.get(i).getTypeId().equalsIgnoreCase("22")) {
                               openContentWithList(model.get(i), model, i);
                       }else{

                               ArrayList<MediaItem> itemList = new ArrayList<>();
                               for (int ii = 0; ii < model.size(); ii++) {
                                       itemList.add(AppUtils2.toMediaItem(model.get(ii)));
                               }
                               // replace the queued video data with the new list
                               PlayerQueueManager.clear();
                               PlayerQueueManager.addAll(itemList);
                               if (i >= 0) {
                                       PlayerQueueManager.getInstance().setCurrentPosition(i);
                                       Intent intent = new Intent();
                                       intent.putExtra("extra_media_item_video", PlayerQueueManager.getItemAt(i));
                                       // Tells the player to start from the playlist position set
                                       // above rather than from the start of the list.
                                       intent.putExtra("play_from_position", true);
                                       ScreenSource videoPlaylist = ScreenSource.video_playlist;
                                       intent.putExtra("flurry_source_section", videoPlaylist.toString());
                                       intent.putExtra("ixtania_source_section", videoPlaylist.toString());
                                       PlayerService.startVideoActivity(this, intent);
                               }
                       }
                       setBrandHubBannerVisible(false);
                       if(!arrayList.get(i).getTypeId().equalsIgnoreCase("22")) {
                               setStickyBannerVisible(true);
                               setBottomBarVisible(true);
                               refreshVideoViewMargin();
                       }
               }catch (Exception e){
                       AppLogger.logException(e);
               }

        }

        @Override
        public void onConfigurationChanged(Configuration config) {
                super.onConfigurationChanged(config);
                AppLogger.logMessage("onConfigurationChanged :::::::::::::::::::::: " + config.orientation);
                // In landscape, the player is resized only when the video view has not already
                // opened its own landscape mode. In portrait, it is always resized.
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (videoView != null && !videoView.isLandScapeModeOpen()) {
                                videoView.updateVideoPlayerResize();
                        }
                } else {
                        getRequestedOrientation();

                        if (videoView != null) {
                                videoView.updateVideoPlayerResize();
                        }


                }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                android.support.v4.main.a_2.a(this);
                // Trace.beginSection exists only from API 18, so older devices skip the trace
                // section.
                if(Build.VERSION.SDK_INT >= 18) {
                        Trace.beginSection("HomeActivity.onCreate");
                }
                AppLogger.logInfo("Time Diff Test","Time Diff Test2:"+ AppUtils2.getTimeDiff());
                AppLogger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: " + getClass().getName() + " :: " + IxtaniaApplication.isColdStart);
                // The theme is applied before super.onCreate and setContentView so that views
                // inflate with it.
                applyTheme();
                AppLogger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: 21 " + getClass().getName());
                AppLogger.logMessage(System.currentTimeMillis() + " :::::::::::::SetContentView::::::::::::: Start");
                super.onCreate(savedInstanceState);
                AnalyticsHelper2.initAnalytics(this);


                // The superclass can finish the activity during its onCreate. In that case, no
                // further setup is done.
                if (isFinishing()) {
                        return;
                }

                savedState = savedInstanceState;
                appContext = getApplicationContext();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("onboarding_completed", "true");
                MoEngageTracker.setUserAttributes(map);

                dataManager = DataManager.getInstance(appContext);

                AppLogger.logMessage("5 HomeTime:" + System.currentTimeMillis());
                appSettings = dataManager.getAppSettings();

                BrandHub.setBrandHubItemClickListener(this);


                // After a restore, the fragment manager has already recreated the fragments.
                // References to them are picked up here so new copies are not added. When there
                // are several of one type, the last one found wins.
                if (savedInstanceState != null) {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        AppLogger.logDebug("Fragment_size", ""+fragments.size());
                        for (int i = 0; i < fragments.size(); i++) {
                                if (fragments.get(i) instanceof HomeContentFragment) {
                                        homeContentFragment = (HomeContentFragment) fragments.get(i);
                                }  else if (fragments.get(i) instanceof UserForYouFragment) {
                                        userForYouFragment = (UserForYouFragment) fragments.get(i);
                                }
                        }

                }


                // The flag is cleared right after handleAppLaunch, so that call runs once per
                // process and not on every recreation of this activity.
                if (IxtaniaApplication.isColdStart) {
                        dataManager.checkAppVersion(this);
                        IxtaniaApplication.isColdStart = false;
                }

                localBroadcastManager = LocalBroadcastManager.getInstance(this);


                setContentView(R.layout.activity_home);

                addMiniCastPlayer();

                // The layout draws behind the system bars and keeps stable insets, so the layout
                // does not jump when bar visibility changes.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                // Pager setup is posted 50 ms after onCreate, so code that runs earlier must cope
                // with a null viewPager and adapter. A failure is logged, and the screen is left
                // without a pager.
                mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                        viewPager = (ViewPager) findViewById(R.id.home_viewpager);
                                        homePagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                                        viewPager.setAdapter(homePagerAdapter);
                                        // The default page is set before the listener is added, so
                                        // onPageSelected is not called for this first selection.
                                        viewPager.setCurrentItem(1, true);

                                        viewPager.addOnPageChangeListener(
                                                new ViewPager.OnPageChangeListener() {
                                                        @Override
                                                        public void onPageScrollStateChanged(int state) {}

                                                        @Override
                                                        public void onPageScrolled(int position, float positionOffset,
                                                                                   int positionOffsetPixels) {}

                                                        @Override
                                                        public void onPageSelected(int position) {

                                                                try {

                                                                        // Moving to "for you" pauses the video player and
                                                                        // the video view. Returning to the watch page
                                                                        // resumes the video view only when a video is
                                                                        // playing but paused, showing an ad or paused for
                                                                        // download, and the panel is neither closed nor in
                                                                        // landscape.
                                                                        if (position == 0) {
                                                                                AnalyticsTracker.trackScreen(HomeActivity.this, "for you");
                                                                                showDefaultScreen();
                                                                                pauseVideoPlayer();
                                                                                refreshToolbar();
                                                                                refreshScreen();
                                                                                if (videoView != null)
                                                                                videoView.onPause();

                                                                        } else {
                                                                                refreshToolbar();
                                                                                resumeVideoPlayer();

                                                                                if (videoView != null) {
                                                                                        if (videoView.isVideoPlaying() && (videoView.isPaused()
                                                                                                || videoView.adHandler
                                                                                                .isAdPlaying || videoView.isPausedForDownload) && !videoView.isDraggableClosed() && !videoView.isLandScapeModeOpen()) {
                                                                                                videoView.onResume();
                                                                                        }
                                                                                }

                                                                        }
                                                                }
                                                                catch (Exception ex){
                                                                        AppLogger.logException(ex);
                                                                }
                                                        }
                                                });
                                }
                                catch (Exception ex){
                                        AppLogger.logException(ex);
                                }
                        }
                }, 50);
                initHomeScreen();
        }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cleanup below only releases this class's own references
        // and registrations.
        super.onDestroy();

        AppLogger.logInfo("onDestroy", "onDestroy:::::: Home Activity");
        if (orientationListener != null) orientationListener.disable();

        if (GsonProvider.getInstance() != null) {
            GsonProvider.getInstance().clear();
        }

        try {
            // The BrandHub click listener is cleared so BrandHub no longer points at this
            // activity. A failure is logged and cleanup continues.
            BrandHub.setBrandHubItemClickListener(null);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            // Pending runnables are removed because the main-looper handler outlives the activity
            // and would otherwise run them after destroy.
            mainHandler.removeCallbacks(hideBannerTask);
            hideBannerTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (isCastAvailable() && castContext != null) {
                // The cast call below is skipped when MainActivity.keepCastSession is set. That
                // flag is reset to false at the end of this method, so it covers only this one
                // destroy.
                if (!MainActivity.keepCastSession) {
                    getCastContext().getSessionManager().endCurrentSession(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mainHandler.removeCallbacks(pendingAction);
            pendingAction = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLogger.logMessage("::::::::::::::::: onDestroy ::::::::::::;; home");

        AppUtils2.unbindDrawables(findViewById(com.ixtania.myplay.activimd.R.id.homeScreenMain));

        // The static fields are cleared so the class no longer keeps a reference to the destroyed
        // instance.
        freshLaunch = false;
        instance = null;
        try {
            // The draggable panel is closed before videoView.onDestroy runs and the field is
            // nulled.
            if (videoView != null && !videoView.isDraggableClosed()) {
                videoView.closeDraggablePanal();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (videoView != null) {
                videoView.onDestroy();
                videoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each unregister sits in its own try because unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. This way one failure
        // does not skip the rest.
        try {
            if (connectivityReceiver2 != null) {
                unregisterReceiver(connectivityReceiver2);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        connectivityReceiver2 = null;
        try {
            if (sessionReceiver != null) {
                unregisterReceiver(sessionReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        sessionReceiver = null;

        try {
            if (playlistReceiver != null) {
                unregisterReceiver(playlistReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        playlistReceiver = null;

        try {
            if (modeChangeReceiver != null) {
                unregisterReceiver(modeChangeReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        modeChangeReceiver = null;

        try {
            if (restartReceiver != null) {
                unregisterReceiver(restartReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        restartReceiver = null;

        try {
            if (logoutReceiver != null) {
                unregisterReceiver(logoutReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        logoutReceiver = null;

        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (dataReceiver != null) {
                unregisterReceiver(dataReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (adapterNotifyReceiver != null) {
                unregisterReceiver(adapterNotifyReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (trackReloadReceiver != null) {
                unregisterReceiver(trackReloadReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        trackReloadReceiver = null;

        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if (mediaReloadReceiver != null) {
                unregisterReceiver(mediaReloadReceiver);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        connectivityReceiver = null;
        resetFragmentContainer();

        // The player bar is detached only when its controller exists and the bar is expanded or
        // shown.
        if (playerBar != null && (isPlayerBarExpanded() || isPlayerBarVisible())) {
            try {
                getPlayerBar().closeFullMusicPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Views, fragments and managers are dropped so they can be collected even if something
        // still holds this activity.
        bottomTabBar = null;
        drawerLayout = null;
        drawerList = null;
        drawerToggle = null;
        mainToolbar = null;
        homeFragment = null;
        contentLayout = null;
        playerBarFragment = null;
        currentFragment = null;
        playerBar = null;
        appConfig = null;
        wifiReceiver = null;
        mediaReloadReceiver = null;
        appContext = null;
        dataManager = null;
        currentFragment2 = null;
        // The flag is reset so the next destroy ends the cast session again unless it is set anew.
        MainActivity.keepCastSession = false;
        if (contentManager != null) {
            contentManager = null;
        }
        // The application stops reporting this activity as current.
        IxtaniaApplication.getInstance().setCurrentActivity(null);
    }

    @Override
    public void onDetachedFromWindow() {
        AppLogger.logMessage("onDetachedFromWindow HomeScreen");
        super.onDetachedFromWindow();
    }

    @Override
    public void onFailure(int requestType, ApiRequest.ErrorCode errorCode, String message) {
        // The lookup is wrapped so that a missing view cannot stop the rest of the failure
        // handling.
        try {
            findViewById(com.ixtania.myplay.activimd.R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        AppLogger.logDebug("HomeActivity", "Failed to load media content " + message);
        // These three request types share the error dialog. 200015 also drops the pending single
        // track and the pending playback flag. 200063 shows the server message as a toast, but
        // only when it is non-empty.
        if (requestType == 200015 || requestType == 200063 || requestType == 200064) {
            AppLogger.logInfo("HomeActivity", "Failed loading media details");
            if (requestType == 200015) {
                playerBarFragment.singleTrack = null;
                playbackPending = false;
            } else if (requestType == 200063) {
                if (!TextUtils.isEmpty(message)) {
                    AppUtils2.makeToast(this, message, Toast.LENGTH_SHORT).show();
                }
            }

            showErrorDialog(new MainActivity.ErrorCallback() {
            });

        }
        // On failure of request type 200019 the content is marked pending and pendingPromo is
        // applied again. Errors there are swallowed.
        if (requestType == 200019) {

            try {
                contentPending = true;
                updatePromoUnit(pendingPromo);
            } catch (Exception e) {
            }
        }
        // tabHistory holds Integer values, so Integer.valueOf is needed here: remove(int) would
        // treat the request type as an index and, for a value like 200015, throw
        // IndexOutOfBoundsException instead of removing the entry.
        tabHistory.remove(Integer.valueOf(requestType));
        // The loading dialog stays up while keepLoadingDialog is set.
        if (!keepLoadingDialog) {
            hideLoadingDialog();
        }
    }

    @Override
    public void onMediaItemOptionAddToQueueSelected(MediaItem mediaItem, int position) {
        AppLogger.logInfo("HomeActivity", "Add to queue: " + mediaItem.getId());

        // Offline mode without a network ends the request before any queue change or content
        // request.
        if (!AppUtils2.isOnline() && appSettings.isOfflineMode()) {
            try {
                showErrorDialog(new MainActivity.ErrorCallback() {
                });
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            return;
        }

        // Only MUSIC content is handled; other content types are ignored.
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                        mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                        mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
                List<Track> trackList = new ArrayList<Track>();
                trackList.add(track);
                playerBarFragment.addToQueue(trackList, null, mediaItem.getSource());
            } else {
                // Only ALBUM and PLAYLIST consult the cache. Other media types leave jsonresponse
                // null and always go to the data manager.
                boolean isCachable = false;
                String jsonresponse = null;
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    jsonresponse = AudioCacheManager.getAlbumResponse(appContext, "" + mediaItem.getId());
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    jsonresponse = AudioCacheManager.getPlaylistResponse(appContext, "" + mediaItem.getId());
                }

                // A non-empty cached album or playlist response is parsed locally with a response
                // code of 200 and passed to onSuccess as if it came from the network. isCachable
                // becomes true even when parsing throws, so in that case the network request below
                // is skipped.
                if (jsonresponse != null && jsonresponse.length() > 0) {
                    RequestMediaContent request = new RequestMediaContent("", "", "", mediaItem,
                            PlayerOption.OPTION_ADD_TO_QUEUE, null);
                    try {
                        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
                        params.responseBody = jsonresponse;
                        params.statusCode = 200;
                        this.onSuccess(request.getOperationId(), request.parseResponse(params));
                    } catch (PlaceholderAd e) {
                        e.printStackTrace();
                    } catch (ResponseException e) {
                        e.printStackTrace();
                    } catch (ParseFailedException e) {
                        e.printStackTrace();
                    } catch (InterruptedRequestException e) {
                        e.printStackTrace();
                    }
                    isCachable = true;
                }
                if (!isCachable) {
                    dataManager.fetchMediaItem(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        AppLogger.logInfo("HomeActivity", "Play Next: " + mediaItem.getId());
        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
            if (mediaItem.getMediaType() == MediaType.TRACK) {
                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                        mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                        mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
                List<Track> trackList = new ArrayList<Track>();
                trackList.add(track);

                playerBarFragment.playNext(trackList, mediaItem.getSource());
            } else {
                RequestMediaContent request;
                boolean isCachable = false;
                String jsonresponse = null;
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    jsonresponse = AudioCacheManager.getAlbumResponse(appContext, "" + mediaItem.getId());
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    jsonresponse = AudioCacheManager.getPlaylistResponse(appContext, "" + mediaItem.getId());
                }

                if (jsonresponse != null && jsonresponse.length() > 0) {
                    request = new RequestMediaContent("", "", "", mediaItem,
                            PlayerOption.OPTION_PLAY_NEXT, null);
                    try {
                        ApiRequest.RequestParams params = new ApiRequest.RequestParams();
                        params.responseBody = jsonresponse;
                        params.statusCode = 200;
                        this.onSuccess(request.getOperationId(), request.parseResponse(params));
                    } catch (PlaceholderAd e) {
                        e.printStackTrace();
                    } catch (ResponseException e) {
                        e.printStackTrace();
                    } catch (ParseFailedException e) {
                        e.printStackTrace();
                    } catch (InterruptedRequestException e) {
                        e.printStackTrace();
                    }
                    isCachable = true;
                }
                if (!isCachable) {
                    dataManager.fetchMediaItem(mediaItem, PlayerOption.OPTION_PLAY_NEXT, this);
                }

            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(final MediaItem mediaItem, int position) {
        AppLogger.logInfo("HomeActivity", "Play Now: " + mediaItem.getId());
        if (playerBarFragment != null) {
            // Play Now is refused with a toast only when playback was paused by the user in
            // TOP_ARTISTS_RADIO or DISCOVERY_MUSIC mode. Nothing is queued in that case.
            if (playerBarFragment.playerService != null && playerBarFragment.playerService.isPausedByUser()) {
                if ((playerBarFragment.playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO
                        || playerBarFragment.playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC)) {
                    AppUtils2.makeToast(this, "You are playing On Demand Radio/Discovery Songs.",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // With offline mode enabled and no network, the error dialog is shown and the progress bar
        // hidden before returning, so nothing is played.
        if (!AppUtils2.isOnline() && appSettings.isOfflineMode()) {
            showErrorDialog(new MainActivity.ErrorCallback() {
            });
            try {
                findViewById(com.ixtania.myplay.activimd.R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            return;
        }

        if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {

            if (mediaItem.getMediaType() == MediaType.TRACK) {

                try {
                    // The spinner shown here is hidden again in onFailure or on the offline path.
                    // Lookup failures are ignored so playback still starts.
                    findViewById(com.ixtania.myplay.activimd.R.id.progressbar).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }

                Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(),
                        mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(),
                        mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
                List<Track> trackList = new ArrayList<Track>();
                trackList.add(track);
                playerBarFragment.playNow(trackList, null, mediaItem.getSource());

            } else {
                boolean trackWillStartedToPlay = false;
                AppLogger.logInfo("MediaTilesAdapter", "Play button click: Media detail OnSuccess 2");
                // Only entry 0 is converted and played at once. Entries must be MediaItemPlaylist
                // instances, or the cast throws.
                if (mediaItem.getPlaylistTracks() != null && mediaItem.getPlaylistTracks().size() > 0) {
                    AppLogger.logMessage("Song ids ::::: " + mediaItem.getSongIds().size());
                    List<Track> trackList = new ArrayList<Track>();
                    Track track = AppUtils2.toTrack((MediaItemPlaylist) mediaItem.getPlaylistTracks().get(0));
                    if (track != null) {
                        AppLogger.logMessage("SongIds ::: Play " + track.getId());

                        String urlImage = "";
                        // The image fallback order is: details images when the track has none of
                        // its own, then the track's own images, then the media item's images. The
                        // last step applies only when details or its images are missing.
                        if (track.details != null && track.getImages() == null) {
                            urlImage = ImageUrlBuilder.getImageUrl(track.details.getImages());
                        }
                        if (TextUtils.isEmpty(urlImage))
                            urlImage = ImageUrlBuilder.getImageUrl(track.getImages());
                        AppLogger.logMessage("Cast Image :::::::::::::::::::::::: Home :: " + urlImage);
                        if (TextUtils.isEmpty(urlImage)) {
                            MediaTrackDetails details = track.details;
                            if (details == null || details.getImages() == null) {
                                track.setImages(mediaItem.getImages());
                                AppLogger.logMessage("Cast Image :::::::::::::::::::::::: Home1 :: "
                                        + (TextUtils.isEmpty(urlImage) ? ImageUrlBuilder.getImageUrl(track.getImages()) : urlImage));
                            }
                        }
                        trackList.add(track);
                        playerBarFragment.playNow(trackList, null, mediaItem.getSource());
                        trackWillStartedToPlay = true;
                    }
                }
                // This is true only when no playlist track was started above. In that case the
                // cached JSON, if any, becomes the source of playback rather than only of details.
                final boolean allowJsonFile = !(trackWillStartedToPlay); //If track not set on is true then read from json file
                // The cache read and playOrShowDetails run 500 ms later on the main looper.
                // mediaItem is final so it can be captured here. Any exception is printed and
                // otherwise ignored.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String jsonresponse = null;

                            if (mediaItem.getMediaType() == MediaType.ALBUM) {
                                jsonresponse = AudioCacheManager.getAlbumResponse(HomeActivity.this.appContext, "" + mediaItem.getId());
                            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                jsonresponse = AudioCacheManager.getPlaylistResponse(HomeActivity.this.appContext, "" + mediaItem.getId());
                            }
                            PlayerService service = MusicService.playerService;
                            // The flag is set only when an active service exists and was paused by
                            // the user. onFailure clears it for request type 200015.
                            if (service != null && service.isPausedByUser())
                                HomeActivity.this.playbackPending = true;
                            HomeActivity.this.playOrShowDetails(jsonresponse, mediaItem, false, allowJsonFile);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 500L);
            }
        }
    }

    @Override
    public void onMediaItemOptionRemoveSelected(MediaItem mediaItem, int position) {
        AppLogger.logInfo("HomeActivity", "Remove item: " + mediaItem.getId());
    }

	@Override
	protected void onNewIntent(Intent intent) {
		AppLogger.logMessage("---------------onNewIntent---------------");

		try {

			// A search is sent to the fragment at the top of the back stack and ends the call.
			// With an empty back stack, getBackStackEntryAt(-1) throws, the exception is
			// swallowed, and the intent is then handled as a regular launch.
			if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				String query = intent.getStringExtra(SearchManager.QUERY);
				FragmentManager.BackStackEntry lastBackStackEntry = getSupportFragmentManager().getBackStackEntryAt(
                        getSupportFragmentManager().getBackStackEntryCount() - 1);
				String tag = lastBackStackEntry.getName();
				AppLogger.logInfo("HomeActivity", "back stack name " + tag);
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
				if (fragment instanceof MediaActionsFragment) {
					((MediaActionsFragment) fragment).performSearch(query, "", null);
				} else if (fragment instanceof SearchResultFragment) {
					SearchResultFragment searchFragment = ((SearchResultFragment) fragment);
					searchFragment.startSearching(query, true);
				}
				return;
			}
		} catch (Exception e) {
		}

		// Later reads go through getIntent(), so the new intent must replace the old one first.
		setIntent(intent);
		if (getIntent().getExtras() != null) {


			Bundle arguments = getIntent().getExtras();
			if (arguments != null && arguments.containsKey("tatasky_token")) {
				String tatasky_token = arguments.getString("tatasky_token");
				if (arguments.containsKey("tatasky_sub_id")) {
					String tatasky_sub_id = arguments.getString("tatasky_sub_id");
					dataManager.fetchSubscriptionStatus(this,
                            tatasky_token, tatasky_sub_id);
				}
			}

			// from_alert feeds both alertLaunched and fromNotification.
			alertLaunched = getIntent().getExtras().getBoolean("from_alert", false);
			fromNotification = alertLaunched;
			boolean isFromAppboyPush = getIntent().getExtras().getBoolean("is_from_appboy_notification", false);

			AppLogger.logMessage("Is from Appboy Push ::: " + isFromAppboyPush);

			// The Appboy push flag wins over from_alert for the launch source. Either way the full
			// player is closed so the target screen is visible.
			if(isFromAppboyPush) {
				AnalyticsTracker.setLaunchSource("notification");
				AnalyticsReporter.sendAppLaunchEvent();

				if(playerBarFragment != null && playerBarFragment.isFullPlayerOpen()) {
					AppLogger.logVerbose("onNewIntent ::: ", "From Notification - Close Full Player");
					playerBarFragment.closeFullMusicPlayer();
				}
			} else if(fromNotification) {
				AnalyticsTracker.setLaunchSource("deeplink");
				AnalyticsReporter.sendAppLaunchEvent();

				if(playerBarFragment != null && playerBarFragment.isFullPlayerOpen()) {
					AppLogger.logVerbose("onNewIntent ::: ", "From Deeplink - Close Full Player");
					playerBarFragment.closeFullMusicPlayer();
				}
			}

			// These exit flags are checked in order and the first match returns, so a later flag
			// is ignored when an earlier one is set.
			if (intent.getBooleanExtra("finish_all", false)) {
				super.finish();

				return;
			}
			if (intent.getBooleanExtra("finish_restart", false)) {
				restartApplication();
				return;
			}
			if (intent.getBooleanExtra("finish_app", false)) {
				playerBarFragment.pausePlayback();
				appSettings.setMusicPlaying(false);
				appSettings.setVideoPlaying(false);
				appSettings.setRadioPlaying(false);

				super.onBackPressed();
				finish();
				return;
			}
			
			if (intent != null) {

				Bundle extras = intent.getExtras();
				alertCode = extras.getString("code");
				lastContentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");

				AppLogger.logVerbose("Alert Code", alertCode + " + "
                        + lastContentType);
				
				if (extras != null) {

					// "donothing" returns before content type, tab, browse-by and panel handling,
					// so super.onNewIntent is skipped and the action bar title is not reset.
					if (extras.containsKey("donothing")) {
						return;
					}


					if (extras.containsKey("activity_extra_media_content_type")) {
						currentContentType = (MediaContentType) extras.getSerializable("activity_extra_media_content_type");
					}
					
					if (extras.containsKey("activity_extra_default_opened_tab_position")) {

                        getIntent().putExtra("activity_extra_default_opened_tab_position",
								extras.getInt("activity_extra_default_opened_tab_position"));

						// The tab from the intent also becomes selectedTabId, which is kept for
						// when the tab bar does not exist yet.
						selectedTabId = extras.getInt("activity_extra_default_opened_tab_position");

                        AppLogger.logInfo("HomeActivity", "TabSelected onNewIntent: " + selectedTabId);

						if (bottomTabBar != null) {
							bottomTabBar.selectTab(selectedTabId, false);
						}
					}
					if (extras.getBoolean("activity_extra_open_browse_by", false)) {

                        getIntent().putExtra("activity_extra_open_browse_by",
                                true);

					} else if(extras.getString("browse_by_content_type") != null && extras.getString("browse_by_content_type").equals("1")){
						extras.remove("browse_by_content_type");
                        getIntent().putExtra("activity_extra_open_browse_by",
                                true);
					}

					if(extras.getBoolean("show_languages", false)){
						getIntent().putExtra("show_languages", true);
					}

                    AppLogger.logMessage("arguments AlertActivity.ALERT_MARK ::::::::: " + extras.getBoolean("from_alert", false));

					if (extras.getBoolean("from_alert", false)) {
						isRegularLaunch = false;
						alertMarked = true;
                        getIntent().removeExtra("mail");
                    }

                    AppLogger.logMessage("NOTIFICATION_MAIL ::::::::: " + extras.getBoolean("mail", false));

					if (extras.getBoolean("mail", false)) {
                        getIntent().putExtra("mail",
                                extras.getBoolean("mail", false));
					}

				}
			}

            AppLogger.logMessage("NOTIFICATION_MAIL ::::::::: " + getIntent().getBooleanExtra("mail", false));
		}

		// lastContentType and alertCode are fields. When the new intent has no extras, the values
		// from the previous intent decide here. A known non-video type with a code other than "8"
		// minimizes the panel at once. A code alone minimizes it after 500 ms. Neither value means
		// a plain relaunch.
		if(lastContentType!=null && alertCode!=null){
			if (lastContentType != MediaContentType.VIDEO && !alertCode.equalsIgnoreCase("8")) {
				if (videoView != null && videoView.isDraggableOpened()) {
					videoView.minimizeDragabblePanel();
				}
			}
		}
			else if(alertCode != null){
				if (!alertCode.equalsIgnoreCase("8")) {
					if (videoView != null && videoView.isDraggableOpened()) {
						videoView.minimizeDragabblePanelWithDelay(500);

					}
				}
		}
		else {
				// For a plain relaunch, an open panel is minimized when online and closed when
				// offline, and then the first page is selected.
				if (videoView != null && videoView.isDraggableOpened()) {

					if(AppUtils2.isOnline()){
						videoView.minimizeDragabblePanelWithDelay(500);
					}else if(!videoView.isDraggableClosed()){
						videoView. closeDraggablePanal();
					}


				}
			
			selectPageOne();
		}

		ActionBar actionBar = getSupportActionBar();
		AppUtils2.setActionBarTitle(appContext, actionBar,"");
		super.onNewIntent(intent);
	}

	

	@Override
	protected void onPause() {
		// Set before any other pause work so code reading isPaused sees the pause at once.
		isPaused = true;
        AppLogger.logMessage("onPause HomeScreen");
        IxtaniaApplication.activityPaused();
		// Background work is paused before super.onPause.
		pauseBackgroundWork();

		super.onPause();

		// The mini player callback runs after super.onPause when the mini player is hidden.
		if (playerBar != null && isMiniPlayerHidden()) {
			onMiniPlayerHidden();
		}

		if (videoView != null)
            AppLogger.logMessage("onPause HomeScreen ::::::::::::: 0 " + videoView.isVideoPlaying() + " ::: " + videoView.adHandler.isAdPlaying + " ::: " + videoView
                    .isDraggableClosed());

		// && binds tighter than ||, so each clause carries its own null check. The video is paused
		// only if it is playing, an ad is playing or the next video is loading, and only while the
		// draggable panel is not closed.
		if (videoView != null && videoView.isVideoPlaying() || videoView != null && videoView.adHandler.isAdPlaying || videoView != null && videoView
				.isLoadingNextVideo()) {

			if (!videoView.isDraggableClosed()) {
                AppLogger.logMessage("onPause HomeScreen ::::::::::::: 1");
				videoView.onPause();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Storage permission request
		if (requestCode == 10001) {
			for (int i = 0; i < grantResults.length; i++) {
				AppLogger.logMessage(" :::>>>> " + grantResults[i]);
				// 0 is PackageManager.PERMISSION_GRANTED. Each result is handled on its own: a
				// grant opens on-device music, and a denial switches back to the tab that was
				// selected before.
				if (grantResults[i] == 0) {
					openOnDeviceMusic();
				} else {
					bottomTabBar.selectTab(previousTabId);
					try {
						if (AppUtils2.isMarshmallowOrAbove()) {
							// When no rationale should be shown, only the system settings can
							// grant the permission, so the dialog links to this app's details
							// page.
							if (!shouldShowRequestPermissionRationale(permissions[i])) {
								if (!isFinishing()) {
									CustomAlertDialog dialog = new CustomAlertDialog(this);
									dialog.setTitle(R.string.text_permission_required);
									dialog.setMessage(getString(R.string.permission_storage_message_settings));
									dialog.setPositiveButton(R.string.btn_app_settings,
											new DialogInterface.OnClickListener() {
										@Override
										@TargetApi(23)
										public void onClick(DialogInterface dialogInterface, int which) {
											Intent intent = new Intent();
											intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
											intent.setData(Uri.fromParts("package", HomeActivity.this.getPackageName(),
													null));
											HomeActivity.this.startActivity(intent);
										}
									});
									dialog.show();
								}
							} else if (isPermissionDialogShown && !isFinishing()) {
								CustomAlertDialog dialog = new CustomAlertDialog(this);
								dialog.setTitle(R.string.text_permission_required);
								dialog.setMessage(getString(R.string.permission_storage_title)
										+ ": "
										+ getString(R.string.permission_storage_message));
								dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									@Override
									@TargetApi(23)
									public void onClick(DialogInterface dialogInterface, int which) {}
								});
								dialog.show();
							}
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				}
			}
			// Reset after every storage result, so the explanation dialog shows at most once per
			// request.
			isPermissionDialogShown = false;
		}
	}

	@Override
	public void onMediaItemOptionSaveOfflineSelected(MediaItem item, int position) {
        AppLogger.logInfo("HomeActivity", "Save Offline: " + item.getId());
		// A music track is cached directly from its own fields. Albums and playlists first need
		// player URLs, which are fetched with this activity as the listener. Other music media
		// types do nothing.
		if (item.getMediaContentType() == MediaContentType.MUSIC) {
			if (item.getMediaType() == MediaType.TRACK) {
				AudioCacheUtils.saveOffline(HomeActivity.this, item, new Track(item.getId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item
						.getImageUrl(), item.getThumbnailUrl(), item.getImages(), item.getAlbumId(), item.getSource()));
				AppUtils2.logLongPressEvent(HomeActivity.this,
						LongPressMenu.LongPressMenuSong.toString(), item);
			} else if (item.getMediaType() == MediaType.ALBUM || item.getMediaType() == MediaType.PLAYLIST) {
                dataManager
						.fetchMediaItem(item, PlayerOption.OPTION_SAVE_OFFLINE, HomeActivity.this);
				if (item.getMediaType() == MediaType.ALBUM) {
					AppUtils2.logLongPressEvent(HomeActivity.this,
							LongPressMenu.LongPressMenuAlbum.toString(), item);
				} else {
					AppUtils2.logLongPressEvent(HomeActivity.this,
							LongPressMenu.LongPressMenuPlaylist.toString(), item);
				}
			}
		} else {

			// Long-press analytics are skipped for items coming from similar videos in the video
			// player. A null source still counts.
			if(item.getSource()==null || !item.getSource().equals(AnalyticsCategory.VideoPlayerSimilar.toString())) {
				AppUtils2.logLongPressEvent(HomeActivity.this,
						LongPressMenu.LongPressMenuVideo.toString(), item);
			}
			// A video without a screen source is recorded as coming from the video screen.
			if (TextUtils.isEmpty(item.screensource)) {
				item.screensource = ScreenSource.video.toString();
			}

			AudioCacheUtils.saveOffline(HomeActivity.this, item, null);

		}
	}

	@Override
	public void onMediaItemOptionShareSelected(MediaItem item, int position) {
		// When the video panel is open, the panel's own share dialog handles the item instead.
		if (item != null && item.getMediaType() == MediaType.VIDEO) {
			if (videoView != null && videoView.isDraggableOpened()) {
				videoView. openShareDialog(item);
				return;
			}
		}

		// Sharing a single video needs no connection check, but a video playlist requires one. A
		// null item or any other type does nothing.
		if (item != null && item.getMediaType() == MediaType.VIDEO) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("title_data", item.getTitle());
			data.put("sub_title_data",
					item.getAlbumName());
			data.put("thumb_url_data",
					item.getThumbnailUrl());
			data.put("media_type_data",
					MediaType.VIDEO);
			data.put("content_id_data",
					item.getId());
			data.put("flurry_source_section",
					AnalyticsCategory.VideoPlayer.toString());
			ShareDialogFragment fragment = ShareDialogFragment.newInstance(
					data, AnalyticsCategory.VideoPlayer.toString());
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragment.show(fragmentManager, "ShareDialogFragment");
		} else if (item != null && item.getMediaType() == MediaType.VIDEO_PLAYLIST) {
			if(!AppUtils2.isOnline()){
				AppLogger.logWarning("checkcheck","/4");
				AppUtils2.showNoNetworkDialog(this);
			}else{
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("title_data", item.getTitle());
				data.put("sub_title_data",
						item.getAlbumName());
				String[] thumbUrls = ImageUrlBuilder
						.getImageUrls(item.getImages(), 0,
								dataManager.getDensityBucket());
				// The first image URL serves as the thumbnail, and the key is left out when there
				// is none.
				if (thumbUrls != null && thumbUrls.length > 0) {
					data.put("thumb_url_data", thumbUrls[0]);
				}
				data.put("media_type_data", item.getMediaType());
				data.put("track_number_data",
						item.getTrackNumber());
				data.put("content_id_data", item.getId());
				FragmentManager fragmentManager = getSupportFragmentManager();
				ShareDialogFragment fragment = ShareDialogFragment
						.newInstance(data, "");
				fragment.show(fragmentManager, "ShareDialogFragment");
			}

		}
	}
	
	@Override
    public void onMediaItemOptionShowDetailsSelected(MediaItem item, int position) {
        String log = "Show Details first: " + item;
        AppLogger.logInfo("HomeActivity", log != null ? "" + item.getId() : "");

        AlertActivity.isShowing = false;

        // appSettings may still be null here, so the data manager and settings are fetched on
        // demand before the offline checks use them.
        if (appSettings == null) {
            appContext = getApplicationContext();
            if (dataManager == null) {
                dataManager = DataManager.getInstance(appContext);
            }
            appSettings = dataManager.getAppSettings();
        }

        // Offline without offline mode, or offline with expired offline content, stops here. The
        // progress bar is hidden in both cases.
        if (!AppUtils2.isOnline() && !appSettings.isOfflineMode()) {
            showNoInternetDialog(new ErrorCallback() {
                @Override
                public void onCancelClicked() {
                }
            });
            // The progress bar may be absent from the current layout. The resulting exception is
            // ignored.
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }catch (Exception e){

            }

            return;
        } else if (!AppUtils2.isOnline() && appSettings.isOfflineContentExpired()) {
                showNoInternetDialog(new ErrorCallback() {

                    @Override
                    public void onCancelClicked() {

                    }
                });
            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            }catch (Exception e){

            }
                return;
        }

        try {
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        }catch (Exception e){

        }
        showMediaDetails(item, position);

    }

    @Override
    public void onMediaItemOptionViewAlubmSelected(MediaItem item, int position) {


        Fragment fragment = new VideoAlbumFragment();

        // This item carries only the album id and source. The fragment opens the album from them.
        MediaItem mediaItem = new MediaItem(0L, "", "", "", "", "",
                MediaType.TRACK.toString(), 0, item.getAlbumId(), item.getSource());

        mediaItem.setAlbumId(item.getAlbumId());

        // Marked as video so the album fragment treats it as a video album.
        mediaItem.setMediaContentType(MediaContentType.VIDEO);

        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
        bundle.putString("title", item.getAlbumName());
        bundle.putString("flurry_source_section", "");

			try {
				fragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit,
						 R.anim.screen_slide_bottom_enter,
                        R.anim.screen_slide_bottom_exit);
				transaction.add(R.id.home_browse_by_fragmant_container, fragment,"VideoAlbumFragment");
				transaction.addToBackStack("VideoAlbumFragment");
				transaction.commitAllowingStateLoss();
				// The container is shown and home fragments are refreshed only if the transaction
				// calls above did not throw.
				findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
				onFragmentOpened();
				refreshHomeFragments();

			} catch (Exception e) {
				AppLogger.logException(e);
			}

    }

	@Override
	public void onMediaItemOptionShowVideoSelected(MediaItem item, int position) {
	}

    @Override
    protected void onResume() {
        // Holds isPaused from before this resume, since isPaused is cleared just below; the banner
        // hide task at the end depends on it.
        boolean wasPaused = false;
        try {
            wasPaused = isPaused;
            isPaused = false;
            IxtaniaApplication.activityResumed();

            AppLogger.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup:::::::::::::1 " + this
                    .getClass().getName());
            AppUtils2.onActivityResumed(this);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onResume();
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        // The video view is resumed only when the pager is off its first page, the view is paused,
        // playing an ad or paused for a download, and it is not closed by dragging.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            if (videoView != null) {
                if ((videoView.isPaused() ||
                        videoView.adHandler.isAdPlaying || videoView.isPausedForDownload) && !videoView.isDraggableClosed()) {
                    videoView.onResume();
                }
            }
        }
        // Checked after super.onResume() and the window background, so those run even while
        // finishing.
        if (isFinishing()) {
            return;
        }
        if (isOfflineModeOn() || isDeviceOffline()) {
            showOfflineState();
        } else {
            showOnlineState();
        }

        // Home content is loaded only while contentLoaded is false; the progress bar lookup may
        // fail, and that failure is ignored so loading still runs.
        if (!contentLoaded) //to load first time
        {

            try {
                findViewById(R.id.progressbar).setVisibility(View.GONE);
            } catch (Exception e) {
            }
            refreshScreen();
        }

        IxtaniaApplication.activityResumed();
        // An alert launch keeps skipResumeRefresh off so the full resume path below runs; any
        // other intent clears fromNotification.
        if (getIntent().getBooleanExtra("from_alert", false)) {
            skipResumeRefresh = false;
        } else {
            fromNotification = false;
        }


        // The skip flag is consumed once. The early return skips the refresh, the alert follow-up,
        // receiver registration, intent extra handling, refreshUiState and the banner task; only
        // the drawer toggle is synced after 200 ms.
        if (skipResumeRefresh) {

            skipResumeRefresh = false;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (drawerToggle != null) {
                        drawerToggle.syncState();
                    }
                }
            }, 200);

            return;

        } else if (appSettings.needsRefresh()) {
            refreshScreen();
        }
        AppLogger.logMessage("onResume HomeScreen");
        // One-shot flag: one second later an expanded player bar handles a back press (so the
        // screen the alert opened is not closed) and the player state is updated, with any
        // exception only printed.
        if (alertMarked) {
            alertMarked = false;
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (playerBarFragment.isFullPlayerOpen()) playerBarFragment.handleBackPressed();
                        updatePlayerState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000);
        }

        // Each receiver is registered only once, when it is first created
        if (playlistReceiver == null) {
            playlistReceiver = new PlaylistUpdateReceiver();
            IntentFilter intentFilterToTrack = new IntentFilter();
            intentFilterToTrack.addAction("action_user_playlist_update");
            intentFilterToTrack.addAction("action_playlist_edited");
            registerReceiver(playlistReceiver, intentFilterToTrack);
        }
        if (connectivityReceiver2 == null) {
            connectivityReceiver2 = new CacheStateReceiver();
            IntentFilter intentFilterToTrack2 = new IntentFilter();
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.cache_state_updated");
            intentFilterToTrack2.addAction("action_local_song_deleted");
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.track_cached");
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.updated_cache");
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.video_cache_state_updated");
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.video_track_cached");
            intentFilterToTrack2.addAction("com.ixtania.myplay.activity.intent.action.updated_video_cache");
            registerReceiver(connectivityReceiver2, intentFilterToTrack2);
        }

        if (modeChangeReceiver == null) {
            modeChangeReceiver = new ModeChangeReceiver();
            IntentFilter intentFilterToTrack3 = new IntentFilter();
            intentFilterToTrack3.addAction("com.ixtania.myplay.activity.intent.action.mode_changed");
            registerReceiver(modeChangeReceiver, intentFilterToTrack3);
        }

        AppLogger.logMessage("---------------onResume---------------" + getIntent().getBooleanExtra("mail", false));


        // Posted on the current thread's looper after 500 ms; the extra is removed only after
        // onBackFromGoOffline returns, so if that call throws, the next resume tries again.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("activity_extra_from_go_offline") && getIntent().getBooleanExtra("activity_extra_from_go_offline", false)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        onBackFromGoOffline();
                        getIntent().removeExtra("activity_extra_from_go_offline");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 500);
        } else if (getIntent().getExtras() != null && getIntent().getBooleanExtra("from_alert", false)) {

            handleAlertIntent();
        }
        else if (getIntent().getExtras() == null) {
            freshLaunch = true;
            handleLaunchIntent();
        }
        if (getIntent().getBooleanExtra("show_toast", false))
        {
            // The extra is removed so the online toast shows once per intent, not on every resume.
            getIntent().removeExtra("show_toast");
            AppUtils2.makeToast(this,getString(R.string.toast_online),Toast.LENGTH_SHORT).show();
        }
        if(getIntent().getBooleanExtra("show_onboarding",false))
        {
            getIntent().removeExtra("show_onboarding");
        }
        refreshUiState();
        // The banner hide task runs 5 seconds after a resume that did not follow a pause.
        if(!wasPaused)
        {
            mainHandler.postDelayed(hideBannerTask,5000);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFinishing()) {
            return;
        }
        try {
            isStopped = false;
            AnalyticsTracker.startSession(this);
            AnalyticsTracker.startTimer();
            // With the skip flag set, the session is still started but the status event is not
            // logged; the flag is not cleared here, onResume clears it.
            if (skipResumeRefresh) {
                return;
            }
            // Status values are sent as 1 for true and 0 for false, e.g. a registered free user
            // gives RegistrationStatus 1, PaidStatus 0.
            int registrationStatus = appSettings.isUserRegistered() ? 1 : 0;
            int paidStatus = appSettings.isSubscribed() ? 1 : 0;

            Map<String, String> data = new HashMap<String, String>();
            data.put(AnalyticsSource.RegistrationStatus.toString(), String.valueOf(registrationStatus));
            data.put(AnalyticsSource.PaidStatus.toString(), String.valueOf(paidStatus));
            AnalyticsTracker.logEvent(AnalyticsSource.Status.toString(), data);
            String gcmToken = AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getGcmToken();
            // Only whether a token exists is logged, never its value.
            AppLogger.logMessage("GCM TOKEN: >>>>>>>>>>>>>>>>>" + (gcmToken != null ? "<redacted>" : null));
            AppLogger.logMessage("4 HomeTime:onStart" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart(int action) {
        // Actions are ignored while selectedTabId is one of these two ids, and codes not listed in
        // the switch are never recorded. The four grouped codes also show a loading dialog.
        if (selectedTabId != 1000006 && selectedTabId != 1000005) {
            switch (action) {
                case 200015:
                    tabHistory.add(action);
                    break;
                case 200016:
                    tabHistory.add(action);
                    break;
                case 200421:
                case 200422:
                case 200063:
                case 200064:
                    showLoadingDialog(R.string.application_dialog_loading_content);
                    tabHistory.add(action);
                    break;

            }
        }
    }

    @Override
    protected void onStop() {
        AppLogger.logMessage("onStop HomeScreen");
        // Set before super.onStop() so the flag is already true while the stop runs.
        isStopped = true;
        super.onStop();

        AnalyticsTracker.endSession(this);


    }

	/**
	 * Dispatches each finished request by its operation id. The outer try catches failures in any
	 * branch, such as a null map value or a failed cast, and logs them. Control then still reaches
	 * the pending-request bookkeeping at the end.
	 */
	@Override
	public void onSuccess(int operationId, Map<String, Object> responseObjects) {
		try {
			AppLogger.logMessage("1 HomeTime:   onSuccess" + operationId);
			if (operationId == 200075) {
				VersionCheckResponse response = (VersionCheckResponse) responseObjects.get("response_key_version_check");
				if (response != null) {
					appSettings.setVersionChecked(true);
					// The dialog appears only when the server version differs, ignoring case, and
					// when the activity was not opened with the "mail" extra.
					if (!response.getVersion().equalsIgnoreCase(AppInfo.getInstance(this).getAppVersion())
							&& !getIntent().getBooleanExtra("mail", false)
							&& AppUtils2.canShowAppPopup()) {
						showOptionalUpdateDialog();
					}
				}
			} else if (operationId == 200076) {
				NewVersionCheckResponse response = (NewVersionCheckResponse) responseObjects.get("response_key_version_check");
				if (response != null) {
					// A forced update leaves the version unmarked as checked, so the check
					// repeats. Non-forced updates are marked once.
					if (!response.isMandatory()) {
						appSettings.setVersionChecked(true);
					}
					if (!getIntent().getBooleanExtra("mail", false)
							&& AppUtils2.canShowAppPopup()) {
						showNewVersionDialog(response);
					}
				}
			} else if (operationId == 200015) {
				// The progress bar lookup is guarded so a layout without it does not abort the
				// media reply.
				try {
					findViewById(R.id.progressbar).setVisibility(View.GONE);
				} catch (Exception e) {
				}
				try {
					AppLogger.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 4");
					MediaItem mediaItem = (MediaItem) responseObjects.get("response_key_media_item");
					if (mediaItem != null) {
						MediaType mediaType = mediaItem.getMediaType();
						if (mediaType == MediaType.ALBUM || mediaItem.getMediaType() == MediaType.PLAYLIST
								|| mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
							MediaSetDetails details = (MediaSetDetails) responseObjects.get("response_key_media_details");
							PlayerOption playerOption = (PlayerOption) responseObjects.get("response_key_player_option");
							AppLogger.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 5");
							List<Track> tracks;
							// The track list key is the recently-played section only when the item
							// came from there. Every other case, including an empty section, reads
							// the music list.
							if (!TextUtils.isEmpty(mediaItem.getSourceSection())) {
								String sourceSection = mediaItem.getSourceSection();
								ScreenSource recentlyPlayed = ScreenSource.recently_played;
								if (sourceSection.equals(recentlyPlayed.toString())) {
									tracks = details.getTracks(recentlyPlayed.toString());
								} else {
									tracks = details.getTracks(ScreenSource.music.toString());
								}
							} else {
								tracks = details.getTracks(ScreenSource.music.toString());
							}
							if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
								mediaItem.setPlaylistInfo(details.getPlaylistInfo());
								for (Track track : tracks) {
									track.setTag(mediaItem);
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							} else if (mediaItem.getMediaType() == MediaType.ALBUM) {
								for (Track track : tracks) {
									track.setTag(mediaItem);
									track.setAlbumName(details.getTitle());
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							} else if (mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
								for (Track track : tracks) {
									track.setTag(mediaItem);
									track.setAlbumName(details.getTitle());
									track.setScreenSource("music_home");
									track.setImageUrl(details.getImageUrl());
								}
							}
							AppLogger.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess 6");
							// The source defaults to MusicNew and changes only for items from the
							// recently-played section.
							String source = SourceName.MusicNew.toString();
							if (!TextUtils.isEmpty(mediaItem.getSourceSection())) {
								String sourceSection = mediaItem.getSourceSection();
								ScreenSource recentlyPlayed = ScreenSource.recently_played;
								if (sourceSection.equals(recentlyPlayed.toString())) {
									source = recentlyPlayed.toString();
								}
							}
							// Each play option stores the fetched details through
							// AudioCacheManager.saveMediaDetails once the tracks are handed to the
							// player bar. Save-offline does not.
							if (playerOption == PlayerOption.OPTION_PLAY_NOW) {
								AppLogger.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess OPTION_PLAY_NOW");
								playerBarFragment.playNow(tracks, null, source);
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NOW_AND_OPEN) {
								AppLogger.logDebug("MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_PLAY_NOW_AND_OPEN");
								playerBarFragment.playNow(tracks, null, source);
								int position = mediaIndex;
								// -5 marks "no details screen requested". Resetting it afterwards
								// makes the details open once per stored position, not on every
								// later play-and-open reply.
								if (position != -5) {
									onMediaItemOptionShowDetailsSelected(mediaItem, position);
									mediaIndex = -5;
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_PLAY_NEXT) {
								AppLogger.logDebug("MediaTilesAdapter", "Play button click: Media detail OnSuccess OPTION_PLAY_NEXT");
								// Play-next is credited to the playNextSource field, not to the
								// source worked out above.
								playerBarFragment.playNext(tracks, playNextSource);
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_ADD_TO_QUEUE) {
								AppLogger.logDebug("MediaTilesAdapter",
										"Play button click: Media detail OnSuccess OPTION_ADD_TO_QUEUE");
								// playAfterQueueing is a one-shot flag. The tracks are inserted
								// after the current one and the first of them starts at once, then
								// the flag clears. An empty track list makes get(0) throw, and the
								// catch below logs it.
								if (playAfterQueueing) {
									AppLogger.logDebug("MediaTilesAdapter",
											"Play button click: Media detail OnSuccess " + MusicService.playerService.getQueueTracks2());
									playerBarFragment.playNext(tracks, source);
									MusicService.playerService.playTrack(tracks.get(0));
									AppLogger.logDebug("MediaTilesAdapter",
											"Play button click: Media detail OnSuccess " + MusicService.playerService.getQueueTracks2());
									playAfterQueueing = false;
								} else {
									playerBarFragment.addToQueue(tracks, null, source);
								}
								AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(),
										mediaItem.getMediaType().toString(),
										GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(details));
							} else if (playerOption == PlayerOption.OPTION_SAVE_OFFLINE) {
								// Saving only makes sense while at least one track is not cached yet.
								boolean hasUncachedTrack = false;
								// The loop stops at the first track still marked NOT_CACHED. An
								// empty track list leaves hasUncachedTrack false, so the user gets
								// the "already offline" toast and nothing is saved.
								for (Track track : tracks) {
									if (AudioCacheManager2.getTrackCacheState("" + track.getId())
											== CacheStateHolder.CacheState.NOT_CACHED) {
										hasUncachedTrack = true;
										break;
									}
								}
								if (!hasUncachedTrack) {
									if (mediaItem.getMediaType() == MediaType.ALBUM) {
										AppUtils2.makeToast(appContext,
												getResources().getString(R.string.already_offline_message_album), 0)
												.show();
									} else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
										AppUtils2.makeToast(appContext,
												getResources().getString(R.string.already_offline_message_playlist), 0)
												.show();
									} else if (mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
										AppUtils2.makeToast(appContext,
												getResources().getString(R.string.already_offline_message_podcast), 0)
												.show();
									}
								} else {
									if (mediaItem.getMediaType() == MediaType.ALBUM
											|| mediaItem.getMediaType() == MediaType.PODCAST_ALBUM) {
										for (Track track : tracks) {
											track.setTag(mediaItem);
										}
									}
									if (!TextUtils.isEmpty(mediaItem.getCategory())) {
										for (Track track : tracks) {
											track.setCategory(mediaItem.getCategory());
										}
									}
									// The details carry the item's media type into
									// saveTracksOffline.
									details.setMediaType(mediaItem.getMediaType());
									AudioCacheUtils.saveTracksOffline(this, tracks, details);
								}
							}
						}
					}
				} catch (Exception e) {
					AppLogger.logError(getClass().getName() + ":438", e.toString());
				}
				// keepLoadingDialog lets a caller keep the spinner up after the details arrive.
				if (!keepLoadingDialog) {
					hideLoadingDialog();
				}
			} else if (operationId == 200073) {
				SubscriptionStatusResponse response = (SubscriptionStatusResponse) responseObjects.get("response_key_subscription_check");
				// A subscription status of 1 is the only one acted on here. Once
				// subscriptionActive is true it is not reset in this method.
				if (response != null && response.getSubscription() != null && response.getSubscription().getStatus() == 1) {
					if (!subscriptionActive && appSettings.isSubscribed()) {
						subscriptionActive = true;
					}
					if (!appSettings.getPartnerId().isEmpty() && subscriptionActive) {
						HashMap userProperties = new HashMap<>();
						userProperties.put("Tata_sky_Pro",
								AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getPartnerName() + " "
										+ AppPreferences.getInstance(IxtaniaApplication.getAppContext()).getPartnerPlan());
						MoEngageTracker.setUserAttributes(userProperties);
					}
				}
			} else if (operationId == 200063) {
				try {
					List tracks = (List) responseObjects.get("result_key_object_tracks");
					MediaItem mediaItem = (MediaItem) responseObjects.get("result_key_object_media_item");
					// Unboxing a missing favorite flag throws, and the empty catch below swallows
					// it. The radio then does not start, but loading is still hidden.
					int userFavorite = (Integer) responseObjects.get("result_key_object_user_favorite");
					Map imageMap = mediaItem.getImages();
					// A missing image map is rebuilt with one image under "image_100x100". The
					// image URL is tried first, then the thumbnail. An existing map is never
					// replaced, and with neither URL the map stays null.
					if (imageMap == null && !TextUtils.isEmpty(mediaItem.getImageUrl())) {
						List images = new ArrayList<>();
						images.add(mediaItem.getImageUrl());
						imageMap = new HashMap<>();
						imageMap.put("image_100x100", images);
						mediaItem.setImages(imageMap);
					} else if (imageMap == null && !TextUtils.isEmpty(mediaItem.getThumbnailUrl())) {
						List images = new ArrayList<>();
						images.add(mediaItem.getThumbnailUrl());
						imageMap = new HashMap<>();
						imageMap.put("image_100x100", images);
						mediaItem.setImages(imageMap);
					}
					String sourceSection = mediaItem.getSourceSection();
					for (Track track : (List<Track>) tracks) {
						track.setTag(mediaItem);
						track.sourcesection = sourceSection;
						track.setScreenSource(mediaItem.getScreenSource());
					}
					PlayerBarFragment.setTopArtistId(mediaItem.getId());
					PlayerBarFragment.setSavedPlayMode(userFavorite);
					getPlayerBar().playRadio(tracks, PlayerMode.TOP_ARTISTS_RADIO);
					// Starting artist radio moves the remembered tab to radio.
					selectedTabId = R.id.home_bottom_tab_radio;
					AudioCacheManager.saveMediaDetails(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
							GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaItem));
					AudioCacheManager.saveRecentlyPlayed(this, "" + mediaItem.getId(), mediaItem.getMediaType().toString(),
							mediaItem.getTitle(), imageMap, null, null);
				} catch (Exception e) {
				}
				hideLoadingDialog();
			} else if (operationId == 200064) {
				try {
					MediaItem mediaItem = (MediaItem) responseObjects.get("result_key_object_media_item");
					if (mediaItem != null) {
						openMediaItemDetails(mediaItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideLoadingDialog();
			} else if (operationId == 200019) {
				try {
					// promoUnit and pendingPromo are taken from the same response key.
					contentPending = true;
					promoUnit = (PromoUnit) responseObjects.get("response_key_user_detail");
					pendingPromo = (PromoUnit) responseObjects.get("response_key_user_detail");
					updatePromoUnit(promoUnit);
				} catch (Exception e) {
				}
			} else if (operationId == 200043) {
				AppLogger.logDebug("API Call", "API call3");
				Video video = (Video) responseObjects.get("response_key_video_streaming_adp");
				// The cast image is chosen in order: the first built URL, then getImageUrl, then
				// the thumbnail. A null or empty array from getImageUrls counts as "" and moves
				// on to the fallback.
				String[] imageUrls = ImageUrlBuilder.getImageUrls(currentMediaItem.getImages(), 1,
						DataManager.getCachedDensityBucket());
				String imageUrl;
				if (imageUrls != null && imageUrls.length > 0) {
					imageUrl = imageUrls[0];
				} else {
					imageUrl = "";
				}
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = currentMediaItem.getImageUrl();
				}
				String castImageUrl = TextUtils.isEmpty(imageUrl) ? currentMediaItem.getThumbnailUrl() : imageUrl;
				// indexOf gives -1 when the item is not in playlistItems, and that value is passed
				// on unchanged. A null currentMediaItem, playlistItems or video throws into the
				// outer catch.
				MediaInfo mediaInfo = AppUtils2.buildMediaInfo(playlistItems.indexOf(currentMediaItem),
						currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, video.getVideoUrl(),
						AppUtils2.getVideoQuality(), castImageUrl, currentMediaItem.getId(), this,
						video.getVideoType());
				hideLoadingDialog();
				// castRequested is one-shot. The first video starts a remote session at
				// position 0 with autoplay, and later videos are appended to the cast queue.
				if (castRequested) {
					loadRemoteMedia(0, true, mediaInfo);
					castRequested = false;
				} else {
					try {
						JSONObject customData = new JSONObject();
						customData.put("itemId", "" + currentMediaItem.getId());
						customData.put("isVideo", "1");
						customData.put("videoPos", playlistItems.indexOf(currentMediaItem));
						MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
						getCastManager().queueAppendItem(builder.build(), null);
						setCastState(MediaStatus.PLAYER_STATE_PLAYING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateCastControls();
			} else if (operationId == 200068) {
				AppLogger.logDebug("API Call", "API call3");
				Video video = (Video) responseObjects.get("response_key_video_streaming_adp_ixtania");
				// Same flow as the branch above; only the response key differs.
				String[] imageUrls = ImageUrlBuilder.getImageUrls(currentMediaItem.getImages(), 1,
						DataManager.getCachedDensityBucket());
				String imageUrl;
				if (imageUrls != null && imageUrls.length > 0) {
					imageUrl = imageUrls[0];
				} else {
					imageUrl = "";
				}
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = currentMediaItem.getImageUrl();
				}
				String castImageUrl = TextUtils.isEmpty(imageUrl) ? currentMediaItem.getThumbnailUrl() : imageUrl;
				MediaInfo mediaInfo = AppUtils2.buildMediaInfo(playlistItems.indexOf(currentMediaItem),
						currentMediaItem.getTitle(), currentMediaItem.getAlbumName(), 0, video.getVideoUrl(),
						AppUtils2.getVideoQuality(), castImageUrl, currentMediaItem.getId(), this,
						video.getVideoType());
				hideLoadingDialog();
				if (castRequested) {
					loadRemoteMedia(0, true, mediaInfo);
					castRequested = false;
				} else {
					try {
						JSONObject customData = new JSONObject();
						customData.put("itemId", "" + currentMediaItem.getId());
						customData.put("isVideo", "1");
						customData.put("videoPos", playlistItems.indexOf(currentMediaItem));
						MediaQueueItem.Builder builder = new MediaQueueItem.Builder(mediaInfo);
						getCastManager().queueAppendItem(builder.build(), null);
						setCastState(MediaStatus.PLAYER_STATE_PLAYING);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				updateCastControls();
			} else if (operationId == 200070) {
				// Every home content fragment gets the same list reference.
				continueListeningItems = (List) responseObjects.get("result_key_stream_history");
				List<HomeContentFragment> fragments = getHomeFragments();
				if (fragments != null) {
					for (HomeContentFragment fragment : fragments) {
						fragment.setContinueListeningItems(continueListeningItems);
					}
				}
			} else if (operationId == 200421) {
				try {
					searchResultIndexer = (DiscoverSearchResultIndexer) responseObjects.get("result_key_discover_search_result_indexer");
					Discover discover = (Discover) responseObjects.get("result_key_discover_items");
					List mediaItems = (List) responseObjects.get("result_key_media_items");
					if (AppUtils2.isNullOrEmpty(mediaItems)) {
						AppUtils2.makeToast(this,
								getString(R.string.discovery_results_error_message_no_results), Toast.LENGTH_SHORT).show();
					} else {
						PlayerService service = MusicService.playerService;
						if (service != null) {
							// The current discover is copied into lastDiscover before it is
							// overwritten, so the previous selection stays available.
							Discover currentDiscover = service.discover;
							if (currentDiscover != null) {
								service.previousDiscover = currentDiscover.copy();
							}
						}
						PlayerService playerService = MusicService.playerService;
						if (playerService != null) {
							// A null discover throws here into the catch below, after lastDiscover
							// was already updated.
							playerService.discover = discover.copy();
						}
						playerBar.setDiscover(discover);
						// A new radio: its first song offers the trend prompt.
						AppPreferences.getInstance(this).setShouldShowDiscoveryTrend(true);
						playerBar.replaceQueue(toTrackList(mediaItems), PlayerMode.DISCOVERY_MUSIC);
					}
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			} else if (operationId == 200422) {
				try {
					// A missing "success" value throws on unboxing and is logged by the catch
					// below.
					if ((Boolean) responseObjects.get("success")) {
						ArrayList videos = (ArrayList) responseObjects.get("video_list");
						int action = (Integer) responseObjects.get("action");
						String contentId;
						// A non-String content id falls back to "". An empty or null id leaves
						// each item's own content id in place.
						try {
							contentId = (String) responseObjects.get("content_id");
						} catch (Exception e) {
							e.printStackTrace();
							contentId = "";
						}
						for (MediaItem item : (ArrayList<MediaItem>) videos) {
							if (!TextUtils.isEmpty(contentId)) {
								item.setId(Long.parseLong(contentId));
							}
							item.screensource = ScreenSource.video_playlist.toString();
							item.setSource("video_playlist");
						}
						// Action 4 saves the videos offline. Action 1 replaces the queue and plays
						// from play_pos. Action 2 appends to the queue and restarts at the current
						// position.
						if (action == 4) {
							String response = (String) responseObjects.get("response");
							if (!TextUtils.isEmpty(response)) {
								try {
									AudioCacheUtils.saveVideosOffline(this, videos, response);
								} catch (Exception e) {
									AppLogger.logException(e);
								}
							}
						} else if (action == 1) {
							int playPosition = (Integer) responseObjects.get("play_pos");
							PlayerQueueManager.clear();
							PlayerQueueManager.addAll(videos);
							// A negative play_pos still replaces the queue but starts no playback.
							if (playPosition >= 0) {
								PlayerQueueManager.getInstance().setCurrentPosition(playPosition);
								Intent intent = new Intent();
								intent.putExtra("extra_media_item_video", PlayerQueueManager.getItemAt(playPosition));
								intent.putExtra("play_from_position", true);
								ScreenSource videoPlaylist = ScreenSource.video_playlist;
								intent.putExtra("flurry_source_section", videoPlaylist.toString());
								intent.putExtra("ixtania_source_section", videoPlaylist.toString());
								PlayerService.startVideoActivity(this, intent);
							}
						} else if (action == 2) {
							PlayerQueueManager.addAll(videos);
							AppUtils2.makeToast(this, getString(R.string.video_add_to_queue_msg), Toast.LENGTH_SHORT).show();
							int currentPosition = PlayerQueueManager.getInstance().getCurrentPosition();
							// Playback restarts only when a video view exists and is not dragged
							// open, and only when no remote cast playback is running.
							if (currentPosition >= 0) {
								HomeActivity activity = instance;
								if (activity != null && activity.getVideoView() != null
										&& !instance.getVideoView().isDraggableOpened()
										&& !(isCastConnected() && isRealUserCasting())) {
									PlayerQueueManager.getInstance().setCurrentPosition(currentPosition);
									Intent intent = new Intent();
									intent.putExtra("extra_media_item_video", PlayerQueueManager.getItemAt(currentPosition));
									intent.putExtra("play_from_position", true);
									ScreenSource videoPlaylist = ScreenSource.video_playlist;
									intent.putExtra("flurry_source_section", videoPlaylist.toString());
									intent.putExtra("ixtania_source_section", videoPlaylist.toString());
									PlayerService.startVideoActivity(this, intent);
								}
							}
						}
					}
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			} else if (operationId == 200414) {
				try {
					ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
					String operation = (String) responseObjects.get("key_operation");
					MediaItem mediaItem = (MediaItem) responseObjects.get("key_media_item");
					((Integer) responseObjects.get("key_position")).intValue();
					// Only code 200 counts as a successful follow. On any other result the item's
					// favorite flag is set back to false.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFavorite(true);
						AppboyEvents.logMediaEvent(this, AppboyEvents.favourited, mediaItem.getMediaType(), null,
								mediaItem, null);
						String displayName = mediaItem.getDisplayName();
						String artistName = TextUtils.isEmpty(displayName) ? mediaItem.getTitle() : displayName;
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_artist_toast_new) + " " + artistName, 1)
								.show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle bundle = new Bundle();
						bundle.putSerializable("extra_media_item", mediaItem);
						bundle.putSerializable("extra_media_item_artist", mediaItem);
						bundle.putBoolean("extra_media_item_favorite_is_favorite", true);
						// The broadcast carries a favorite count of 0 for artist follows.
						bundle.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(bundle);
						localBroadcastManager.sendBroadcast(intent);
						AppTracker.trackEvent("" + mediaItem.getId(), "ondemandradio", "favorite", this);
						HashMap<String, String> params = new HashMap<>();
						params.put("artist_name", mediaItem.getTitle());
						AnalyticsTracker.logEvent("follow_artist", params);
					} else {
						mediaItem.setFavorite(false);
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_error_saving), 1)
								.show();
					}
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			} else if (operationId == 200417) {
				try {
					ArtistFollow follow = (ArtistFollow) responseObjects.get("key_follow");
					String operation = (String) responseObjects.get("key_operation");
					MediaItem mediaItem = (MediaItem) responseObjects.get("key_media_item");
					((Integer) responseObjects.get("key_position")).intValue();
					// Only code 200 counts as a successful unfollow. Otherwise the item stays
					// marked as favorite.
					if (follow != null && follow.getCode() == 200) {
						mediaItem.setFavorite(false);
						AppboyEvents.logUnfavourite(this, AppboyEvents.favourited, mediaItem.getMediaType(), null,
								mediaItem);
						String displayName = mediaItem.getDisplayName();
						String artistName = TextUtils.isEmpty(displayName) ? mediaItem.getTitle() : displayName;
						AppUtils2.makeToast(this,
								getResources().getString(R.string.unfollow_artist_toast_new) + " " + artistName, 1)
								.show();
						Intent intent = new Intent("action_media_item__favorite_state_changed");
						Bundle bundle = new Bundle();
						bundle.putSerializable("extra_media_item", mediaItem);
						bundle.putSerializable("extra_media_item_artist", mediaItem);
						bundle.putBoolean("extra_media_item_favorite_is_favorite", false);
						bundle.putInt("extra_media_item_favorite_count", 0);
						intent.putExtras(bundle);
						localBroadcastManager.sendBroadcast(intent);
					} else {
						mediaItem.setFavorite(true);
						AppUtils2.makeToast(this,
								getResources().getString(R.string.follow_error_removing), 1)
								.show();
					}
				} catch (Exception e) {
					AppLogger.logException(e);
				}
			} else if (operationId == 200463) {
				String response = (String) responseObjects.get("response");
				// The user is synced again unless the server confirmed a user id.
				boolean syncAgain = true;
				try {
					JSONObject jsonResponse = new JSONObject(response);
					if (jsonResponse.optInt("status", 0) == 1) {
						// If "data" is missing, optJSONObject returns null and this line throws.
						// The catch below then leaves syncAgain true, so the user is synced again
						// after the date is stored.
						if (!TextUtils.isEmpty(jsonResponse.optJSONObject("data").optString("UserId", ""))) {
							String deviceId = AppUtils2.getDeviceId(getApplicationContext());
							AppTracker.syncUser(this, deviceId);
							syncAgain = false;
						}
						// The vendor attributes and events are sent whenever status is 1, whether
						// or not a user id came back. They have their own try so an analytics
						// failure is logged here.
						try {
							AppboyEvents.setAttribute(this, AnalyticsEvents.Keys.VENDOR_ID,
									appSettings.getVendorId());
							AppboyEvents.setAttribute(this, AnalyticsEvents.Keys.VENDOR_PLAN,
									appSettings.getVendorPlan());
							HashMap<String, String> eventParams = new HashMap<>();
							eventParams.put(AnalyticsEvents.Keys.PARAM_SOURCE, AnalyticsEvents.Keys.SOURCE_VALUE);
							eventParams.put(AnalyticsEvents.Keys.PARAM_TYPE, AnalyticsEvents.Keys.TYPE_VALUE);
							AppboyEvents.logEvent(this, AnalyticsEvents.Keys.EVENT_VENDOR_LOGIN, eventParams);
							HashMap<String, Object> trackerParams = new HashMap<>();
							trackerParams.put(AnalyticsEvents.Keys.PARAM_SOURCE, AnalyticsEvents.Keys.SOURCE_VALUE);
							trackerParams.put(AnalyticsEvents.Keys.PARAM_TYPE, AnalyticsEvents.Keys.TYPE_VALUE);
							MoEngageTracker.trackEvent(new TrackingEvent("vendor_Pro", trackerParams));
						} catch (Exception e) {
							AppLogger.logException(e);
						}
					}
				} catch (Exception e) {
					AppLogger.logException(e);
				}
				// The check date is written whatever the response held, including an unparsable
				// one. It is stored as two-digit day, month and year separated by hyphens.
				appSettings.setVendorCheckDate(AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy"));
				if (syncAgain) {
					String deviceId = AppUtils2.getDeviceId(getApplicationContext());
					AppTracker.syncUser(this, deviceId);
				}
			}
		} catch (Exception e) {
			AppLogger.logException(e);
		}
		// Integer.valueOf makes this remove the operation id by value. A plain int would call
		// remove(int index) and drop whatever sits at that position. This runs after the outer
		// try, so a branch that threw still has its id cleared.
		if (tabHistory != null) {
			tabHistory.remove(Integer.valueOf(operationId));
			// The spinner is hidden only once every tracked request has answered and nothing asked
			// to keep it. For example, with ids 200015 and 200070 pending, the first reply removes
			// 200015, the list still holds one id, and loading stays visible.
			if (tabHistory.isEmpty() && !keepLoadingDialog) {
				hideLoadingDialog();
			}
		}
	}

    /**
     * Compares the itemId stored with the cast media against the item's id as text. For example,
     * an id of 42 becomes "42" through string concatenation and matches an itemId of "42".
     */
    public boolean isItemPlaying(MediaItem mediaItem) {
        boolean isPlaying = false;
        try {
            MediaInfo mediaInfo = getCastManager().getCurrentItem().getMedia();
            if (mediaInfo != null) {
                String id = mediaInfo.getCustomData().get("itemId").toString();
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
    public void onPlayVideo(MediaItem item, List<MediaItem> items, boolean isRepetation) {
        // The video goes to the video player, with the list's other videos queued around it.
        List<MediaItem> videos = new ArrayList<>();
        for (MediaItem video : items) {
            if (video.getMediaType() == MediaType.VIDEO) {
                videos.add(video);
            }
        }
        playVideos(videos, videos.indexOf(item));
    }

    /**
     * A song's album opens as album details; any other item's album is a video album.
     */
    @Override
    public void onShowAlbum(MediaItem item, boolean isClickFromPlayDirect) {
        if (item.getMediaType() != MediaType.TRACK) {
            onMediaItemOptionViewAlubmSelected(item, -1);
            return;
        }
        MediaItem album = new MediaItem(item.getAlbumId(), "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0, item.getSourceSection());
        album.setMediaContentType(MediaContentType.MUSIC);
        album.setImages(item.getImages());
        onShowDetails(album, isClickFromPlayDirect, null);
    }

    // Removes the video items queued on the cast device after the current one.
    public void removeUpcomingCastTracks() {
        if (!AppUtils2.isCastSupported(this)) {
            return;
        }
        if (!isCastConnected()) {
            return;
        }
        try {
            MediaStatus mediaStatus = getCastManager().getMediaStatus();
            List<MediaQueueItem> list = null;
            if (mediaStatus != null) {
                list = mediaStatus.getQueueItems();
            }
            int indexOfCurrent = list.indexOf(getCastManager().getCurrentItem());
            for (int i = indexOfCurrent + 1; i < list.size(); i++) {
                MediaQueueItem remoteItem = list.get(i);
                MediaInfo mediaInfo = remoteItem.getMedia();
                if (mediaInfo == null) continue;
                JSONObject entity = mediaInfo.getCustomData();
                String itemId = entity.get("itemId").toString();
                // Only entries whose isVideo value is non-empty are removed. Entries with an empty
                // isVideo value are skipped and stay queued.
                if (TextUtils.isEmpty(entity.get("isVideo").toString())) continue;
                getCastManager().queueRemoveItem(remoteItem.getItemId(), remoteItem.getCustomData());
                AppLogger.logInfo("removeNextSongs", "removeNextSongs: Removed Track:::");
            }
        } catch (Exception ignored) {
        }
    }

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
                    AppLogger.logMessage("onPause HomeScreen ::::::::::::: 0 "+videoView.isVideoPlaying()+" ::: "+videoView.adHandler.isAdPlaying +" ::: "+videoView.isDraggableClosed());
                }

                // The video is paused only if it is playing or loading the next one and the
                // draggable view is still open.
                if (videoView != null && (videoView.isVideoPlaying() || videoView.isLoadingNextVideo()) && !videoView.isDraggableClosed()) {

                    AppLogger.logMessage("onPause HomeScreen ::::::::::::: 1");
                    // The video is not paused while an ad is playing or loading.
                    if (!videoView.adHandler.isAdPlaying && !videoView.adHandler.isAdLoading) {
                        videoView.onPause();
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Only refreshes while casting and only when the local playlist already has items. An empty
     * playlist stays empty.
     */
    public void refreshPlaybackQueue() {
        if (isCastConnected()) {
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
        AppLogger.logDebug("onTrimMemory", "onTrimMemory" + level);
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

    /**
     * Rebuilds the local cast playlist from the player queue and starts playback at the queue's
     * current index. The item that plays is the queue entry at that index, not necessarily the
     * argument. The argument is used only for the already-playing check.
     */
    public void playItemFromQueue(MediaItem item) {
        // The index is read before prepareCastPlayback runs, and that same value sets both cursors
        // below.
        int queueIndex = PlayerQueueManager.getInstance().getCurrentPosition();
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
                    MusicService.playerService.saveCastResumeState();
                    MusicService.playerService.stopCurrentTrack();
                    MusicService.playerService.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                }
            }
            AppUtils2.makeToast(this, "Please wait..", Toast.LENGTH_SHORT).show();
            isMediaLoading = true;
            castRequested = true;
            // Both cursors start equal. The delayed check in syncQueueWithPlayer treats
            // castNextIndex == currentVideoPosition + 1 as the next item already being handled.
            currentVideoPosition = queueIndex;
            castNextIndex = queueIndex;
            currentMediaItem = playlistItems.get(queueIndex);
            onPlayerReset();
            showMiniCastPlayerBar();
            dataManager.fetchItemStatus(currentMediaItem, sourceIndex, currentSection, sourceId, this, flurrySection);
        } else {
            AppUtils2.makeToast(this, "Video already playing", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes a tapped listing entry by its section key. With no network, an error is shown and
     * nothing else happens. If showing the error throws, handling continues as if online.
     */
    @Override
    public void onContentClick(Object data) {
        try {

            if (!AppUtils2.isOnline()) {
                try {
                    showNoInternetDialog(new MainActivity.ErrorCallback() {

                    });
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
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
                            AnalyticsTracker.trackScreen(this, "playlists");
                            showCategoryPlaylistFragment();
                        } else if (sectionKey.equals("section_videos")) {
                            AnalyticsTracker.trackScreen(this, "videos");
                            selectedTabId = R.id.home_bottom_tab_video;
                            selectBottomTab(R.id.home_bottom_tab_video);
                        } else if (sectionKey.equals("section_radio")) {
                            AnalyticsTracker.trackScreen(this, "Radio");
                            selectedTabId = R.id.home_bottom_tab_radio;
                            selectBottomTab(R.id.home_bottom_tab_radio);
                        } else if (sectionKey.equals("section_linear_tv")) {
                            AnalyticsTracker.trackScreen(this, "podcast_landing_screen");
                            AnalyticsTracker.trackEvent(AnalyticsCategory.LinearTV.toString(), AnalyticsAction.HomeTopNavigation.toString(), null, 0L);
                            showCategoryPodcastFragment();
                        } else {
                            MediaItem mediaItem = AppUtils2.toMediaItem(content);
                            // Sections "21" and "userMydownload" play the single item when the
                            // content has no item list. Otherwise play is handled against the item
                            // list.
                            if (sectionKey.equals("21")) {
                                if (AppUtils2.isNullOrEmpty(content.getItems())) {
                                    onShowDetails(mediaItem, true, null);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("userMydownload")) {
                                if (AppUtils2.isNullOrEmpty(content.getItems())) {
                                    onShowDetails(mediaItem, true, null);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("1")) {
                                onShowDetails(mediaItem, false, null);
                            } else if (sectionKey.equals("live_radio")) {
                                MediaCategoryType mediaCategoryType = MediaCategoryType.LIVE_STATIONS;
                                AppUtils2.saveLiveContent(content);
                                onRadioItemClick(mediaItem, mediaCategoryType);
                            } else if (sectionKey.equals("artist_detail")) {
                                onShowArtist(mediaItem);
                            } else if (sectionKey.equals("playlist") || sectionKey.equals("userMyplaylist")) {
                                onShowDetails(mediaItem, false, null);
                            } else if (sectionKey.equals("22")) {
                                onShowDetails(mediaItem, false, null);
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
                onShowDetails(mediaItem, false, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void clearContinueListeningItems() {
        if (continueListeningItems2 != null)
            continueListeningItems2.clear();
    }

    /**
     * Only acts while casting and while the local playlist is non-empty. An empty playlist is
     * never refilled here.
     */
    public void syncQueueWithPlayer() {
        if (isCastConnected()) {
            if (playlistItems.size() > 0) {
                playlistItems.clear();
                playlistItems.addAll(PlayerQueueManager.getInstance().getQueue());
                if (PlayerQueueManager.getCurrentItem() != null) {
                    int queueIndex = PlayerQueueManager.getInstance().getCurrentPosition();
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
                } else if (currentFragment2 instanceof SearchResultFragment) {
                    ((SearchResultFragment) currentFragment2).updatePadding();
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
            dataManager.fetchLyrics(item, position, "set", this);
            AnalyticsTracker.trackEvent(AnalyticsCategory.Artist.toString(), AnalyticsAction.FollowArtist.toString(), null, 0L);
            AppsFlyerHelper.trackFavourite(getApplicationContext(), "Artist", String.valueOf(item.getId()));
        } else {
            dataManager.fetchRecommendedItems(item, position, "del", this);
        }
    }

    /**
     * On API 21 and above the shadow is drawn as elevation (8 or 0) and the divider flag is used
     * as passed. Below 21 there is no elevation, so the divider flag is forced to match
     * showShadow. With no toolbar layout, the flag is left as passed.
     */
    public void updateToolbarDividerAndShadow(boolean showDevider, boolean showShadow) {
        AppLogger.logInfo("HomeActivity", "updateToolbarDeviderAndShadow::: showDevider:" + showDevider + " :: showShadow:" + showShadow);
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

        onContentClick(data);
    }

    /**
     * Reselects the most recently recorded tab. With an empty history the current selection is
     * kept.
     */
    void restoreBottomTabSelection() {
        if (!AppUtils2.isNullOrEmpty(backStackTabHistory))
            bottomTabBar.selectTab(backStackTabHistory.get(backStackTabHistory.size() - 1));

        AppLogger.logMessage("BottomNavigation Set ::::::: 1 " + backStackTabHistory.size());
    }

    public void refreshVideoViewMargin() {
        if (videoView != null) {
            videoView.updateDragableViewBottomMargin();
        }
    }

    /**
     * Unlike onContentClick, this always moves the pager to page 1 first, even when the device
     * turns out to be offline.
     */
    public void openContentWithList(Object data, List<HomeListingContent> list, int index) {
        try {

            if (viewPager != null)
                viewPager.setCurrentItem(1);

            if (!AppUtils2.isOnline()) {
                try {
                    showNoInternetDialog(new MainActivity.ErrorCallback() {

                    });
                    return;
                } catch (Exception e) {
                    AppLogger.logException(e);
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
                                if (AppUtils2.isNullOrEmpty(content.getItems())) {
                                    onShowDetails(mediaItem, true, null);
                                } else {
                                    int itemIndex = content.getItems().indexOf(content);
                                    handlePlayClick(itemIndex, content.getItems(), mediaItem);
                                }
                            } else if (sectionKey.equals("userMydownload")) {
                                if (AppUtils2.isNullOrEmpty(content.getItems())) {
                                    onShowDetails(mediaItem, true, null);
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
                                onShowArtist(mediaItem);
                            } else if (sectionKey.equals("playlist") || sectionKey.equals("userMyplaylist")) {
                                openMediaItem(mediaItem, false, mediaItemList, index, sectionKey, content);
                            } else if (sectionKey.equals("22")) {
                                onShowDetails(mediaItem, false, null);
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
                Podcast podcast = ((PodcastDetails) data).getInfo();
                MediaItem podcastMediaItem = new MediaItem(podcast.getId(), podcast.getTitle(), "", podcast.getImageUrl(), podcast.getDescription(), "", MediaType.TRACK.name(), 0, 0L, "podcast");
                openPodcastDetail(podcastMediaItem, false);
            } else if (data instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) data;
                onShowDetails(mediaItem, false, null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    // Restores the toolbar, player and navigation state for the fragment that is shown again.
    public void showFragment(final Fragment fragment) {
        // The branches are tested in order and only the first matching instanceof runs. A subclass
        // must be tested before any of its superclasses, or it takes the superclass branch.
        try {
            // Player panels are dismissed for every fragment type, before any branch runs.
            collapseFullPlayer();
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
                f.refreshToolbar(false, true);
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
                f.onTitleUpdated(false, true);
            } else if (fragment instanceof PodcastDetailFragment) {
                clearNavigation();
                int mask = 2 >> 1;
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                PodcastDetailFragment f = (PodcastDetailFragment) fragment;
                setActiveFragment(f);
                f.refreshHeader(false, true);
            } else if (fragment instanceof MoreBucketFragment2) {
                clearNavigation();
                AppUtils2.setFlag(false);
                setToolbarVisible(false);
                setMediaLoading(false);
                MoreBucketFragment2 f = (MoreBucketFragment2) fragment;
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
                    collapseFullPlayer();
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
                f.updateToolbar(false, true);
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
            } else if (fragment instanceof MediaListingFragment) {
                clearNavigation();
                MediaListingFragment f = (MediaListingFragment) fragment;
                setActiveFragment(f);
                f.updateHeader(false, true);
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
            } else if (fragment instanceof VideoPlaylistFragment) {
                clearNavigation();
                VideoPlaylistFragment f = (VideoPlaylistFragment) fragment;
                setActiveFragment(f);
                f.refreshUi(false, true);
            } else if (fragment instanceof SectionFragment) {
                // Any pending hide task is cancelled before the activity refresh and toolbar
                // update.
                mainHandler.removeCallbacks(hideTask);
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
                f.updateToolbar(false, true);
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
                if (videoView != null && videoView.isDraggableOpened()) {
                    collapseFullPlayer();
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
            AppLogger.logException(ex);
        }
    }

    /**
     * A logged-out user is sent to login. A logged-in user gets an upgrade tap event and then the
     * pay screen as a trial.
     */
    public void openUpgradeScreen() {
        if (!AppUtils2.isLoggedIn()) {
            AppLogger.logWarning("checkcheck", "/2");
            AppUtils2.showLoginScreen(this);
        } else {
            // The LoggedIn analytics value is read from AppPreferences, a separate source from the
            // check above.
            Boolean isLoggedIn = AppPreferences.getInstance(this).isLoggedIn();
            Map<String, String> params = new HashMap<>();
            params.put(AnalyticsKey.SourcePage.toString(), AnalyticsKey.OfflineMusic.toString());
            params.put(AnalyticsKey.LoggedIn.toString(), isLoggedIn.toString());
            AnalyticsTracker.logEvent(AnalyticsKey.TapsOnUpgrade.toString(), params);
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
            BrandHub client = HomeActivity.brandHubClient;
            if (client == null) {
                return false;
            }
            client.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public int getBottomOffset() {
        return 0;
    }

    /**
     * Shows the rating dialog when an alert asks for it.
     */
    private final RatingPrompt appRater = new RatingPrompt(this);

    /**
     * The cast media info the live TV screen shares with the home screen, or null.
     */
    public Object pendingResult;
    /**
     * The live TV channel last shown, shared with the live TV screen.
     */
    public int linearTvIndex;
    /**
     * Set while a load on the cast device, started from live TV, is still pending.
     */
    public boolean remoteMediaLoading;

    /**
     * The section (content type) the home screen shows: music, or video while the video tab is
     * selected; music while there is no home screen.
     */
    public static MediaContentType getCurrentSection() {
        return instance != null ? instance.currentContentType : MediaContentType.MUSIC;
    }

    /**
     * A long press on the player bar opens the radial menu.
     */
    public void onPlayerBarLongClick() {
        expandRadialMenu();
    }

    /**
     * True while the video panel fills the (landscape) screen.
     */
    public boolean isPanelExpanded() {
        return videoView != null && videoView.isLandScapeModeOpen();
    }

    /**
     * True while the radial menu is open.
     */
    public boolean isMenuOpen() {
        return radialMenu != null && radialMenu.isExpanded();
    }

    /**
     * True while a video is in the video panel, open or minimised.
     */
    public boolean isVideoPlayerActive() {
        return videoView != null && !videoView.isDraggableClosed();
    }

    /**
     * True while the video panel is open.
     */
    public boolean isVideoPlayerVisible() {
        return videoView != null && videoView.isDraggableOpened();
    }

    /**
     * The full player opened over the home screen: the radial menu closes.
     */
    public void onFullPlayerOpened() {
        collapseRadialMenu();
    }

    /**
     * The player bar's state changed (ad break, new track): the mini player follows.
     */
    public void refreshPlayerBar() {
        updatePlayerState();
    }

    /**
     * Shows the mini player (a song is queued) or hides it (a video plays instead), and records
     * whether it shows; the radial menu opens only while it does.
     */
    public void setMiniPlayerShown(boolean shown) {
        isMiniPlayerShown = shown;
        setMiniPlayerVisible(shown);
    }

    /**
     * Leaves the search screen when it is the screen on top.
     */
    public void closeSearch() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0 && "MainSearchActivity".equals(fragmentManager.getBackStackEntryAt(count - 1).getName())) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Playback goes to the cast device (castMode) or back to this device.
     */
    public void setCastMode(boolean castMode) {
        setCurrentPlayerType(castMode ? LanguageConfig.levelTwo : LanguageConfig.levelOne);
        updateCastControls();
    }

    /**
     * Plays videos from position on, as playPlaylist.
     */
    public void playVideos(List<MediaItem> videos, int position) {
        playPlaylist(new ArrayList<MediaItem>(videos), position);
    }

    /**
     * A screen over the home screen takes its place: the home pages give way.
     */
    public void hideHomeTabs() {
        setHomeScreenVisible(false);
    }

    /**
     * The home header (the app's logo) gives way to a screen's own header.
     */
    public void hideHomeHeader() {
        hideHomeIcons();
    }

    public void hideBottomTabs() {
        setBottomBarVisible(false);
    }

    public void hideSearchButton() {
        hideSearchBar();
    }

    /**
     * Shows or hides the home tabs and the home toolbar.
     */
    public void setHomeControlsVisible(boolean tabsVisible, boolean toolbarVisible) {
        setTabsVisible(tabsVisible);
        setToolbarVisible(toolbarVisible);
    }

    /**
     * Brings the home toolbar back when activity is the home screen.
     */
    public static void showToolbar(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).resetToolbar();
        }
    }

    /**
     * The home screen is left to be built anew (logout, language change): it is marked as
     * restarting and the home session's state is dropped.
     */
    private void restartHome() {
        isRestarting = true;
        exitingApp = false;
        IxtaniaApplication.resetHomeSession();
    }

    /**
     * The scheduled refresh of the screens (refreshRunnable).
     */
    private void runScheduledRefresh() {
        refreshScreen();
    }

    /**
     * A "listener" broadcast asked the screens to load their content again.
     */
    private void onRefreshRequested() {
        refreshScreen();
    }

    /**
     * After a logout: the user's continue-listening items and for-you content go.
     */
    private void clearUserContent() {
        clearContinueListeningItems();
        refreshForYouFragments();
    }

    /**
     * True when the current promo unit targets this user (updatePromoUnit decided it).
     */
    public boolean canShowPromoUnit() {
        return promoUnitUpdated;
    }

    /**
     * Opens the full, paged listing of a video or home bucket (MoreBucketFragment2) over the home
     * screen; section is where it was opened from ("home", "video").
     */
    private MoreBucketFragment2 openMoreBucketFragment2(HomeListingData homeListingData, String section) {
        if (!AppUtils2.isOnline()) {
            showNoInternetDialog(new ErrorCallback() {});
            return null;
        }
        MoreBucketFragment2 moreBucketFragment = new MoreBucketFragment2();
        moreBucketFragment.setCallback(this);
        Bundle arguments = new Bundle();
        arguments.putSerializable("EXTRA_HOME_LISTING_DATA", homeListingData);
        arguments.putSerializable("EXTRA_HOME_LISTING_SECTION", section);
        moreBucketFragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        fragmentTransaction.add(R.id.home_browse_by_fragmant_container, moreBucketFragment, "MoreBucketFragment2");
        fragmentTransaction.addToBackStack("MoreBucketFragment2");
        fragmentTransaction.commitAllowingStateLoss();
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(View.VISIBLE);
        refreshHomeFragments();
        return moreBucketFragment;
    }
}
