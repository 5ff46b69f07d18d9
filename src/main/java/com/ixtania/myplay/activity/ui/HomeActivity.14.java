package com.ixtania.myplay.activity.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ads.placement.AdPlacement;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.VideoPlaylistManager;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.DetailsFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaListFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PlaylistsFragment;
import com.ixtania.myplay.activity.ui.fragments.UserForYouFragment;
import com.ixtania.myplay.activity.ui.listeners.ContentClickListener;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.Analytics;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsHelper;
import com.ixtania.myplay.activity.util.AnalyticsParam;
import com.ixtania.myplay.activity.util.AppStateManager;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.BrandHubState;
import com.ixtania.myplay.activity.util.CacheUtils;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.SessionHelper;
import com.ixtania.sdk.brandhub.BrandHub;
import com.ixtania.sdk.brandhub.IBrandHubItem;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import external.library.core.api.event.callback.EventCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen with a two-page pager: page 0 is the "for you" page and page 1 is the watch page,
 * which is the default. The activity also routes activity results, Brand Hub clicks and back
 * presses across the player bar, the video panel, the drawer and the fragment back stack.
 */
public class HomeActivity extends MainActivity implements ResponseListener,
        HomeListingListener, MediaListFragment.MediaListListener, BaseFragment.FragmentCallback,
        MediaItemListener, ContentClickListener, SessionHelper.SessionListener, OnBrandHubItemClickListener,
        EventCallback {
        public static boolean exitingApp;

        private Context appContext;

        private AppPreferences appSettings;

        private PlayerBarFragment playerBarFragment;

        private String subSectionDescription;

        private AdManager adManager;

        private boolean pendingRefresh;

        protected HomeBottomTabBar bottomTabBar;

        OrientationEventListener orientationListener;

        private int selectedTabId2;

        private LocalBroadcastManager localBroadcastManager;
        private Bundle savedState;

        ViewPager viewPager;

        HomePagerAdapter homePagerAdapter;

        private int backStackCount2;

        private Intent pendingIntent;

        private String currentSection;

        private RestartReceiver restartReceiver;
        private CacheStateReceiver connectivityReceiver2;

        public BaseFragment currentFragment2;

        private VideoActivityView videoView;

        private boolean isLoaded = false;

        /**
         * Bound to the main looper, so delayed work posted here, such as the pager setup in
         * onCreate, runs on the UI thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private List<Integer> tabHistory = new ArrayList<Integer>();

        private boolean isFirstLaunch = true;

        private List<ContinueListeningItem> continueListeningItems2 = new ArrayList<ContinueListeningItem>();

        private boolean wasPaused;

        private boolean landscapeLocked;

        int castState;

        Runnable pendingRunnable;

        private boolean isLoading2;

        /**
         * A value of -1 means no tab is to be opened when a 1145 result comes back as OK.
         */
        private int defaultOpenedTab;

        private enum OrientationState {
                WATCH_FOR_LANDSCAPE_CHANGES, SWITCH_FROM_LANDSCAPE_TO_STANDARD, WATCH_FOR_POTRAIT_CHANGES, SWITCH_FROM_POTRAIT_TO_STANDARD,
        }

        private class ConfigChangeReceiver2 extends BroadcastReceiver {
                @Override
                public void onReceive(Context context, Intent intent) {
                        alertMarked = true;
                }
        }

        /**
         * Refreshes every open playlists screen when a user playlist is updated or edited. Any
         * other action is only logged. A null fragment list is skipped.
         */
        private class PlaylistUpdateReceiver extends BroadcastReceiver {

                @Override
                public void onReceive(Context context, Intent intent) {
                        AppUtils.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
                        if (intent.getAction().equals("action_user_playlist_update") || intent.getAction()
                                .equals("action_playlist_edited")) {
                                List<PlaylistsFragment> fragments = getPlaylistsFragments();
                                if (fragments != null) {
                                        for (PlaylistsFragment playlistsFragment :
                                                fragments) {
                                                playlistsFragment.refreshPlaylists();
                                        }
                                }
                        }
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
                                                String language = appSettings.getPreferredLanguages();
                                                if (!TextUtils.isEmpty(language)) {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put(AnalyticsParam.LanguageSelected.toString(), language);
                                                        AnalyticsHelper.logEvent(AnalyticsEvent.BrowseBy.toString(), map);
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
                                        AppUtils.logException(e);
                                }
                                break;
                        case 1002:
                                // The session is refreshed with the current auth token whether or
                                // not the user counts as logged in. The web game opens only once
                                // the screen has loaded. With no access token, only a centred
                                // toast is shown.
                                if (resultCode == RESULT_OK) {
                                        String accessToken = dataManager.getAppPreferences().getAccessToken();
                                        Boolean isLoggedin = dataManager.getAppPreferences().isLoggedIn();
                                        if (!TextUtils.isEmpty(accessToken)) {
                                                if (isLoggedin) {
                                                        String accessToken_ = AppUtils2.getAuthToken(getApplicationContext());
                                                        dataManager.refreshUserSession(HomeActivity.this, accessToken_);
                                                        if (isLoaded) {
                                                                openWebGame();
                                                        }
                                                } else {
                                                        String accessToken_ = AppUtils2.getAuthToken(getApplicationContext());
                                                        dataManager.refreshUserSession(HomeActivity.this, accessToken_);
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
                                                if (videoView != null && videoView.isDraggablePanelOpen()) {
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
                AppUtils.logMessage("onAttachedToWindow HomeScreen");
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
                if (playerBarFragment != null && playerBarFragment.isExpanded()) {
                        // While the player bar is animating, the press is consumed and ignored.
                        if (!playerBarFragment.isAnimating()) {
                                if (playerBarFragment.isQueueOpen()) {
                                        playerBarFragment.closeQueue();
                                } else {
                                        playerBarFragment.collapse();
                                        super.onBackPressed();
                                        Intent intent = new Intent();
                                        intent.setAction("playerdraweropen");
                                        intent.putExtra("isDrawerOpen", false);
                                        drawerToggle.syncState();
                                }
                        }
                        return;
                }
                if (videoView != null && videoView.isDraggablePanelOpen()) {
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
                AppUtils.logDebug("count:*", "count**" + count);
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
                        if (playerBarFragment != null && playerBarFragment.hasActiveSession()) {
                                if (!playerBarFragment.isSessionClosing()) {
                                        playerBarFragment.closeSession();
                                }
                        } else if (playerBarFragment != null && !playerBarFragment.isPlaying()) {
                                AppUtils.logWarning("HomeActivity",
                                        "################# explicit stopping the service, Ahhhhhhhhhhhhhhhhhhh #################");
                                playerBarFragment.stopPlayback();
                                appSettings.setMusicPlayerActive(false);
                                appSettings.setVideoPlayerActive(false);
                                appSettings.setRadioPlayerActive(false);
                                appSettings.setLiveTvActive(false);
                                if (adManager != null) {
                                        adManager.release();
                                }
                                // The queue is saved before the data manager is released, because
                                // saving it may still need that manager.
                                playerBarFragment.persistQueue();
                                try {
                                        DataManager.getInstance(getApplicationContext()).release();
                                } catch (Exception e) {
                                        AppUtils.logException(e);
                                }
                                AppStateManager.getInstance(getBaseContext()).clear();
                                // Signal 3 (SIGQUIT) to the app's own process
                                android.os.Process.sendSignal(android.os.Process.myPid(), 3);
                                try {
                                        if (isCastSupported() && castContext != null) {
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
                                        playerBarFragment.persistQueue();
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
                if (currentFragment2 != null && currentFragment2 instanceof DetailsFragment) {
                        restoreHomeToolbar();
                }
                try {
                        // Reads the top back stack entry before it is popped. If the stack is
                        // empty, the lookup throws and is logged, and super.onBackPressed still
                        // runs.
                        FragmentManager.BackStackEntry entry = getSupportFragmentManager()
                                .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1);
                        String name = entry.getName();
                        AppUtils.logInfo("HomeActivity", "back stack name " + name);
                        // Leaving the Brand Hub screen resets its shared state and brings the home
                        // sticky banner back.
                        if (getSupportFragmentManager().findFragmentByTag(name) instanceof BrandFragment) {
                                BrandHubState.reset();
                                showAdBanner(AdPlacement.Home_Sticky_Banner);
                        }
                } catch (Exception e) {
                        AppUtils.logException(e);
                }
                super.onBackPressed();
        }

        @Override
        public void onBrandHubBucketSwipe(String bucketName, int position) {
                Analytics.AnalyticsTracker.trackBucketSwipe(BrandHubState.getSource(), bucketName, position);
        }

        @Override
        public void onBrandHubItemClick(IBrandHubItem item,int position) {
                try {
                        String message = "getName:" + item.getName() + "--"+position;
                        AppUtils.logDebug("onBrandHubItemClick", message);
                        HomeListingContent content = new HomeListingContent();
                        // A non-numeric item id throws NumberFormatException. The exception is
                        // logged and nothing is opened, so the banner and bar visibility stay
                        // unchanged.
                        content.setId(Long.parseLong(item.getId()));
                        content.setTitle(item.getName());
                        content.setBucketName(item.getBucketName());
                        content.setParentId(item.getParentId());
                        content.setParentName(item.getParentName());
                        content.setTypeId(item.getTypeId());
                        content.setImageUrl(item.getImage());
                        String contentType = getContentTypeName(item.getTypeId());
                        // Analytics positions are one-based. A click at index 0 is reported as
                        // position 1.
                        Analytics.AnalyticsTracker.trackBrandHubItemClick(item.getSource(), item.getBucketName(), contentType, (position + 1));
                        content.setSource(item.getSource());
                        openContent(content);
                        setBrandHubBannerVisible(false);
                        // For type id "22", the sticky banner, bottom bar and video margin are
                        // left as they are. Every other type brings them back.
                        if(!item.getTypeId().equalsIgnoreCase("22")){
                                setStickyBannerVisible(true);
                                setBottomBarVisible(true);
                                refreshVideoViewMargin();
                        }
                } catch (NumberFormatException e) {
                        AppUtils.logException(e);
                }
        }

        @Override
        public void onBrandHubItemClickInList(ArrayList<IBrandHubItem> arrayList, int i) {
               // Any exception in this method, including an index i outside the list or a
               // non-numeric id, is logged, and nothing further runs.
               try {

                       AppUtils.logDebug("onBrandHubItemClickInList", "arrayList:" + arrayList.size() + " -- i:" + i);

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
                               content.setParentName(item.getParentName());
                               content.setTypeId(item.getTypeId());
                               content.setImageUrl(item.getImage());
                               if (i == j) {
                                       String contentType = getContentTypeName(item.getTypeId());
                                       Analytics.AnalyticsTracker.trackBrandHubItemClick(item.getSource(), item.getBucketName(), contentType, (i + 1));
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
                                       itemList.add(AppUtils2.convertHomeItemToMedia(model.get(ii)));
                               }
                               // replace the queued video data with the new list
                               VideoPlaylistManager.clear();
                               VideoPlaylistManager.addAll(itemList);
                               if (i >= 0) {
                                       VideoPlaylistManager.getInstance().setCurrentPosition(i);
                                       Intent intent = new Intent();
                                       intent.putExtra("extra_media_item_video", VideoPlaylistManager.getItem(i));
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
                       AppUtils.logException(e);
               }

        }

        @Override
        public void onConfigurationChanged(Configuration config) {
                super.onConfigurationChanged(config);
                AppUtils.logMessage("onConfigurationChanged :::::::::::::::::::::: " + config.orientation);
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
                AppUtils.logInfo("Time Diff Test","Time Diff Test2:"+ AppUtils2.getTimeDiff());
                AppUtils.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: " + getClass().getName() + " :: " + IxtaniaApplication.isColdStart);
                // The theme is applied before super.onCreate and setContentView so that views
                // inflate with it.
                applyTheme();
                AppUtils.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup::::::::::::: 21 " + getClass().getName());
                AppUtils.logMessage(System.currentTimeMillis() + " :::::::::::::SetContentView::::::::::::: Start");
                super.onCreate(savedInstanceState);
                Analytics.AmplitudeHelper.initialize(this);


                // The superclass can finish the activity during its onCreate. In that case, no
                // further setup is done.
                if (isFinishing()) {
                        return;
                }

                savedState = savedInstanceState;
                appContext = getApplicationContext();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("onboarding_completed", "true");
                Analytics.UserAttributeTracker.setUserAttributes(map);

                dataManager = DataManager.getInstance(appContext);

                AppUtils.logMessage("5 HomeTime:" + System.currentTimeMillis());
                appSettings = dataManager.getAppPreferences();

                BrandHub.setBrandHubItemClickListener(this);


                // After a restore, the fragment manager has already recreated the fragments.
                // References to them are picked up here so new copies are not added. When there
                // are several of one type, the last one found wins.
                if (savedInstanceState != null) {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        AppUtils.logDebug("Fragment_size", ""+fragments.size());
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
                        dataManager.handleAppLaunch(this);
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
                                                                                Analytics.AnalyticsTracker.trackScreen(HomeActivity.this, "for you");
                                                                                showDefaultScreen();
                                                                                pauseVideoPlayer();
                                                                                onForYouTabSelected();
                                                                                refreshMediaFragments();
                                                                                if (videoView != null)
                                                                                videoView.onPause();

                                                                        } else {
                                                                                onWatchTabSelected();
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
                                                                        AppUtils.logException(ex);
                                                                }
                                                        }
                                                });
                                }
                                catch (Exception ex){
                                        AppUtils.logException(ex);
                                }
                        }
                }, 50);
        }

}
