package com.ixtania.myplay.activity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AnalyticsSource;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import thirdparty.sdk.listener.SdkEventListener;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener, BaseFragment.FragmentListener,
        MediaDetailsOptionListener, HomeListingListener, ListingTabs.TabListener, OnBrandHubItemClickListener,
        SdkEventListener {
    /**
     * Static, so the flag outlives this instance and is shared by every HomeActivity; it is set
     * when a resume finds an intent with no extras.
     */
    private static boolean freshLaunch = false;

    public static DisplayMetrics displayMetrics;

    private boolean fromNotification = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdManager dataManager;

    private VideoActivityView videoView;

    private PlayerBarFragment playerBarFragment;

    private AppPreferences appSettings;

    ViewPager viewPager;
    private DiscoverSearchResultIndexer searchResultIndexer;

    private PromoUnit promoUnit;

    private int selectedTabId = R.id.home_bottom_tab_music;


    /**
     * Action codes from onStart(int) in arrival order; duplicates are kept.
     */
    private List<Integer> tabHistory = new ArrayList<Integer>();

    private boolean isStopped = false;

    public int bottomNavPosition = 0;
    private PlaylistUpdateReceiver playlistReceiver;
    private CacheStateReceiver connectivityReceiver2;
    private ModeChangeReceiver modeChangeReceiver;

    Runnable launchTask;
    private boolean contentLoaded;
    Runnable hideBannerTask;
    public boolean isPaused;
    private boolean promoDisplayed;
    private boolean alertMarked;
    private List<ContinueListeningItem> continueListeningItems;
    Runnable refreshTask;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    @Override
    protected void onResume() {
        // Holds isPaused from before this resume, since isPaused is cleared just below; the banner
        // hide task at the end depends on it.
        boolean wasPaused = false;
        try {
            wasPaused = isPaused;
            isPaused = false;
            IxtaniaApplication.refreshAppState();

            AppUtils.logMessage(System.currentTimeMillis() + " :::::::::::::Stratup:::::::::::::1 " + this
                    .getClass().getName());
            AppUtils2.onActivityResumed(this);

        } catch (Exception e) {
            AppUtils.logException(e);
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
            loadHomeContent();
        }

        IxtaniaApplication.refreshAppState();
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
        AppUtils.logMessage("onResume HomeScreen");
        // One-shot flag: one second later the player bar handles a back press and the player state
        // is updated, with any exception only printed.
        if (alertMarked) {
            alertMarked = false;
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        playerBarFragment.handleBackPressed();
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

        AppUtils.logMessage("---------------onResume---------------" + getIntent().getBooleanExtra("mail", false));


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

            handleAlertLaunch();
        }
        else if (getIntent().getExtras() == null) {
            freshLaunch = true;
            handleFreshLaunch();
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
            AnalyticsTracker.onSessionStarted();
            // With the skip flag set, the session is still started but the status event is not
            // logged; the flag is not cleared here, onResume clears it.
            if (skipResumeRefresh) {
                return;
            }
            // Status values are sent as 1 for true and 0 for false, e.g. a registered free user
            // gives RegistrationStatus 1, PaidStatus 0.
            int registrationStatus = appSettings.isUserRegistered() ? 1 : 0;
            int paidStatus = appSettings.isPaidUser() ? 1 : 0;

            Map<String, String> data = new HashMap<String, String>();
            data.put(AnalyticsSource.RegistrationStatus.toString(), String.valueOf(registrationStatus));
            data.put(AnalyticsSource.PaidStatus.toString(), String.valueOf(paidStatus));
            AnalyticsTracker.logEvent(AnalyticsSource.Status.toString(), data);
            String gcmToken = AppPreferences.getInstance(IxtaniaApplication.getContext()).getGcmToken();
            // Only whether a token exists is logged, never its value.
            AppUtils.logMessage("GCM TOKEN: >>>>>>>>>>>>>>>>>" + (gcmToken != null ? "<redacted>" : null));
            AppUtils.logMessage("4 HomeTime:onStart" + System.currentTimeMillis());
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
        AppUtils.logMessage("onStop HomeScreen");
        // Set before super.onStop() so the flag is already true while the stop runs.
        isStopped = true;
        super.onStop();

        AnalyticsTracker.endSession(this);


    }

    /**
     * Handles both playlist actions by asking every home content fragment to reload its playlists;
     * a null fragment list is skipped.
     */
    private class PlaylistUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("========================= cachestateupdatereceived ========" + intent
                    .getAction());

            if (intent.getAction().equals("action_user_playlist_update") || intent.getAction().equals
                    ("action_playlist_edited")) {
                List<HomeContentFragment> homeFragments = getHomeFragments();
                if (homeFragments != null) {
                    for (HomeContentFragment fragment : homeFragments) {
                        fragment.refreshPlaylists();
                    }
                }

            }
        }
    }
}
