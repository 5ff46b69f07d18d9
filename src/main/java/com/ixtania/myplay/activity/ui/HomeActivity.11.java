package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.DownloadsOnDeviceFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.PodcastDetailFragment;
import com.ixtania.myplay.activity.ui.fragments.SearchInputFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GooeyMenu.RadialButtonLayout;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import com.ixtania.sdk.brandhub.ui.fragments.BrandFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen state for the home activity: tab history, cast playback tracking, orientation watching
 * and the open detail fragments.
 */
public class HomeActivity extends MainActivity implements ResponseListener, HomeListingListener,
        MediaActionsFragment.MediaActionListener, BaseFragment.ActiveFragmentListener, MediaItemOptionListener,
        MediaDetailsOptionListener, ListingTabs.Listener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {
    @SuppressLint("InlinedApi")
    private static final int inlinedFlag = 12;
    private AppPreferences appPreferences;
    private Intent pendingIntent;
    private boolean pendingRefresh;
    private boolean isInBackground;

    public boolean ignoreCastUpdates;

    public static boolean isAppForeground;
    Runnable pendingAction;
    Runnable scheduledTask;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean isFirstLaunch = true;

    protected HomeBottomTabBar bottomTabBar;

    private int selectedTabId2;
    private CacheStateReceiver connectivityReceiver2;
    Runnable hideBannerTask;
    private RadialButtonLayout radialMenu;
    private ArrayList<Integer> backStackTabHistory;

    private boolean isLoading;

    public BaseFragment currentFragment2;
    private int currentTab;
    private Fragment currentFragment;
    private Bundle savedState;

    private boolean isPermissionDialogShown;
    private PlayerBarFragment playerBarFragment;
    private OrientationState orientationState;
    OrientationEventListener orientationListener;
    private BroadcastReceiver adapterNotifyReceiver;
    public int bottomNavPosition = 0;
    private boolean fromNotification = false;
    public int currentVideoPosition;
    private String subSectionDescription;
    public MediaItem currentVideoItem;
    LinearLayout bottomContainer;
    public boolean isMediaLoading;
    public int castNextIndex;
    boolean distanceChanged;
    public float scrollOffset;
    public float dragStartY;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    /**
     * On a logout broadcast, pauses playback, clears the login, subscription and registration
     * flags, leaves the screen, then releases resources.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.playerBarFragment.pausePlayback();
            HomeActivity.this.appPreferences.setUserLoggedIn(false);
            HomeActivity.this.appPreferences.setUserSubscribed(false);
            HomeActivity.this.appPreferences.setUserRegistered(false);
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.releaseResources();
        }
    }

    /**
     * Opens the on-device music list. On devices with runtime permissions it first needs storage
     * read permission, and without it this returns without opening anything.
     */
    public void openOnDeviceMusic() {
        boolean needsPermission = AppUtils2.needsRuntimePermissions();
        if (needsPermission && !AppUtils2.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            // While the explanation dialog is open, no second dialog or request is made.
            if (!this.isPermissionDialogShown) {
                try {
                    // The explanation dialog is shown only the first time. After that, the system
                    // request is made directly.
                    if (this.appPreferences.isStoragePermissionAsked()) {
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
                        this.appPreferences.setStoragePermissionAsked(true);
                        this.isPermissionDialogShown = true;
                    }
                } catch (Exception e2) {
                    AppUtils.logException(e2);
                }
            }
            return;
        }
        // A finishing activity gets no fragment transaction.
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(0);
        refreshHomeFragments();
        FragmentTransaction transaction = getSupportFragmentManager().b();
        DownloadsOnDeviceFragment downloadsOnDeviceFragment = new DownloadsOnDeviceFragment();
        downloadsOnDeviceFragment.setContentMode(7);
        Bundle bundle = new Bundle();
        bundle.putString("flurry_source_section", SourceName.OfflineMusic.toString());
        downloadsOnDeviceFragment.setArguments(bundle);
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.c(R.id.home_browse_by_fragmant_container, downloadsOnDeviceFragment, "on_device");
        transaction.g("on_device");
        transaction.j();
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
                if (activeFragment != null && activeFragment instanceof SearchInputFragment) {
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
                            View inputView = ((SearchInputFragment) this.currentFragment2).getInputView();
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
            AppUtils.logException(e3);
            return false;
        }
    }

    @Override
    public void onMediaItemSelected(MediaItem mediaItem) {
    }

    /**
     * Passing false always hides the sticky banner. Passing true shows it only when ads are
     * allowed for this user.
     */
    public void updateStickyAdBanner(boolean z) {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) screenLayout.findView(R.id.rl_ad_banner_sticky);
            if (z && AppUtils.canShowAds(this) && AppUtils.shouldShowAdsForNewUsers(this)) {
                boolean isBrandPage;
                try {
                    String name = getSupportFragmentManager().g(getSupportFragmentManager().h() - 1).getName();
                    AppUtils.logInfo("HomeActivity", "back stack name " + name);
                    isBrandPage = getSupportFragmentManager().f(name) instanceof BrandFragment;
                } catch (Exception e) {
                    AppUtils.logException(e);
                    // A failure while checking for a brand page counts as not a brand page, so the
                    // sticky banner is shown.
                    isBrandPage = false;
                }
                if (!isBrandPage) {
                    relativeLayout.setVisibility(0);
                } else {
                    // On a brand page the sticky banner keeps its current visibility, and the
                    // brand hub banner is shown instead.
                    setBrandHubBannerVisible(true);
                }
            } else {
                relativeLayout.setVisibility(8);
            }
        } catch (Exception e2) {
            // A missing banner view or any other failure leaves the banner unchanged.
            AppUtils.logException(e2);
        }
    }

    /**
     * Only music items are queued. A single track is built and queued directly; other music types
     * go through the option handler. Non-music items are ignored, and exceptions are swallowed.
     */
    @Override
    public void addItemToQueue(MediaItem mediaItem) {
        try {
            if (mediaItem.getMediaContentType() == MediaContentType.MUSIC) {
                if (mediaItem.getMediaType() == MediaType.TRACK) {
                    Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSourceSection());
                    List<Track> tracks = new ArrayList<>();
                    tracks.add(track);
                    playerBar.addToQueue(tracks, null, this.subSectionDescription);
                } else {
                    mediaOptionHandler.handleMediaItemOption(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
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
            findViewById(R.id.toolbar_actionbar).setVisibility(8);
            findViewById(R.id.toolbar_shadow).setVisibility(8);
        } catch (Exception e2) {
            AppUtils.logException(e2);
        }
    }

    /**
     * Passing true skips the offline check.
     */
    public void openPodcastDetail(MediaItem mediaItem, boolean z) {
        if (!z && !AppUtils2.isOnline() && this.appPreferences.isOfflineModeEnabled()) {
            try {
                showOfflineDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception e2) {
                AppUtils.logException(e2);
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
        FragmentTransaction transaction = getSupportFragmentManager().b();
        transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
        transaction.c(R.id.home_browse_by_fragmant_container, podcastDetailFragment, "PodcastDetailFragment");
        transaction.g("PodcastDetailFragment");
        transaction.j();
        findViewById(R.id.progressbar).setVisibility(8);
        findViewById(R.id.home_browse_by_fragmant_container).setVisibility(0);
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
        AppUtils.logMessage("::::::::::::::::: finish ::::::::::::;; home");
        // Cast playback stops only when the mini video player is open and a cast session is
        // active. A failed stop does not prevent finishing.
        if (this.miniVideoPlayer != null && isCastSessionActive()) {
            closeMiniVideoPlayer();
            try {
                getCastManager().stopPlayback();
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
    public void playMediaItem(MediaItem mediaItem, boolean z) {
        // If the offline dialog throws, the method continues and tries to play.
        if (!AppUtils2.isOnline() && this.appPreferences.isOfflineModeEnabled()) {
            try {
                showOfflineDialog(new MainActivity.ErrorCallback() {
                });
                return;
            } catch (Exception e2) {
                AppUtils.logException(e2);
            }
        }
        // Video opens a separate player and returns. The notification origin is consumed here as
        // well.
        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
            Intent intent = new Intent();
            intent.putExtra("extra_media_item_video", mediaItem);
            if (this.fromNotification) {
                intent.putExtra("flurry_source_section", ScreenSource2.notification.toString());
                this.fromNotification = false;
            } else {
                intent.putExtra("flurry_source_section", mediaItem.getSourceSection());
            }
            intent.putExtra("ixtania_source_section", ScreenSource2.video.toString());
            PlayerService.startVideoActivity(this, intent);
            return;
        }
        // A track with playback requested skips the details screen. Anything else opens the
        // details screen, and playback still starts when requested.
        if (!z || mediaItem.getMediaType() != MediaType.TRACK) {
            Fragment detailsFragment = new MediaDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("EXTRA_MEDIA_ITEM", mediaItem);
            if (this.fromNotification) {
                bundle.putString("flurry_source_section", ScreenSource2.notification.toString());
                this.fromNotification = false;
            } else {
                bundle.putString("flurry_source_section", mediaItem.getSourceSection());
            }
            detailsFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().b();
            transaction.setCustomAnimations(R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit, R.anim.screen_slide_bottom_enter, R.anim.screen_slide_bottom_exit);
            transaction.c(R.id.home_browse_by_fragmant_container, detailsFragment, "MediaDetailsActivity");
            transaction.g("MediaDetailsActivity");
            transaction.j();
            findViewById(R.id.progressbar).setVisibility(8);
            onFragmentOpened();
            refreshHomeFragments();
        } else {
            AppUtils.logInfo("Track Click", "Just Play Song");
        }
        if (z) {
            startPlayback(mediaItem);
            try {
                findViewById(R.id.progressbar).setVisibility(8);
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
        int backStackCount = getSupportFragmentManager().h();
        AppUtils.logMessage("BottomNavigation Add ::::::: 0 " + backStackCount);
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
        AppUtils.logMessage("BottomNavigation Add ::::::: 1 " + this.backStackTabHistory.size());
    }

    public void clearOrientationFlag() {
        if (this.distanceChanged) {
            return;
        }
    }

    public void restoreStateAfterBack(final Bundle bundle) {
        // Does nothing unless the full player is visible.
        if (playerBar.isFullPlayerVisible()) {
            int delay;
            // An expanded panel is collapsed first, and the back press and search reopen wait 500
            // ms after it. Otherwise they run on the next main loop pass.
            if (this.playerBarFragment.isFullPlayerExpanded()) {
                this.playerBarFragment.collapseFullPlayerPanel();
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
            if (!AppUtils2.isCastAvailable(this)) {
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
                AppUtils.logVerbose("HomeActivity", "onRemoteMediaPlayerStatusUpdated isRealUserCasting ::::::::::: " + playerState);
                updateMiniCastPlayer();
            }
            boolean videoPlaying = isVideoPlaying();
            boolean linearTvPlaying = isLinearTvPlaying();
            PlayerService playerService = MusicService.service;
            // While the local music service is playing or loading a track and no video or linear
            // TV is playing, cast state handling stops here.
            if (playerService != null && (playerService.isPlaying() || MusicService.service.isLoadingTrack()) && !videoPlaying && !linearTvPlaying) {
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
            AppUtils.logVerbose("HomeActivity", "onRemoteMediaPlayerStatusUpdated ::::::::::: " + state);
            AppUtils.logInfo("HomeActivity", "updatePlaybackState PLAYER_STATE_IDLE :::::::: " + this.currentVideoPosition);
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
                AppUtils.logInfo("status", "SKIP Forward");
            } else if (state == 4) {
                if (!isVideoPlaying() && !isLinearTvPlaying() || !isRealUserCasting()) {
                    updateMiniCastPlayer();
                } else {
                    updateCastVideoPlayer();
                }
            } else if (state == 2) {
                try {
                    AppUtils.logInfo("", "VideoPosition ::: mCurruntVideoPosition:" + this.currentVideoPosition);
                    AppUtils.logInfo("", "VideoPosition ::: loadedCount:" + this.castNextIndex);
                    AppUtils.logInfo("", "VideoPosition ::: isRealUserCasting:" + isRealUserCasting());
                    AppUtils.logInfo("", "VideoPosition ::: isVideoPlaying:" + isVideoPlaying());
                    AppUtils.logInfo("", "VideoPosition ::: isLinearTvPlaying:" + isLinearTvPlaying());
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
                            AppUtils.logInfo("", "VideoPosition :::1 mCurruntVideoPosition:" + this.currentVideoPosition);
                            AppUtils.logInfo("", "VideoPosition :::1 loadedCount:" + this.castNextIndex);
                            MediaItem castItem = findCurrentCastItem();
                            this.currentVideoItem = castItem;
                            castItem.setContentType(MediaContentType.VIDEO);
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
                    if (fullPlayerBar != null && fullPlayerBar.isFullPlayerVisible()) {
                        onBackPressed();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            } else if (state == 3) {
                updateItemIdFromMedia();
            } else {
                AppUtils.logVerbose("HomeActivity", "State default : " + state);
            }
        } catch (Exception e5) {
            AppUtils.logException(e5);
        }
    }
}
