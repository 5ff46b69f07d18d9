package com.ixtania.myplay.activity.ui;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.network.ApiRequest;
import com.ixtania.myplay.activity.network.BackgroundExecutor;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.inappprompts.FeedbackPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.RatingPrompt;
import com.ixtania.myplay.activity.ui.inappprompts.ReviewPrompt;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.ListingActionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.DeviceUtils;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.analytics.AnalyticsTracker;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.BaseFragmentListener, ListingActionListener, HomeListingListener, ListingTabs.TabSelectionListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {
    public static boolean exitingApp = false;
    public static DisplayMetrics displayMetrics = null;
    /**
     * The static player-type accessors go through this reference. While it is null,
     * setCurrentPlayerType does nothing and getCurrentPlayerType returns its fallback.
     */
    public static HomeActivity instance = null;
    protected HomeBottomTabBar bottomTabBar;
    public MediaItem currentMediaItem;
    private Context appContext;
    public MediaItem currentVideoItem;
    private AppPreferences appSettings;
    public int currentVideoPosition;
    private View contentView;
    private HomeCacheStore adManager;
    private d.m.a.a_2 localBroadcastManager;
    private Bundle savedState;
    private Fragment currentFragment;
    private PromoUnit promoUnit;
    private boolean fromNotification = false;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread even when it
     * is handed to code running on a background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CacheStateReceiver connectivityReceiver2;
    private PlaylistUpdateReceiver playlistReceiver;

    private enum OrientationState {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    }

    public List<MediaItem> playlistItems;

    public int castNextIndex;

    int castState;

    ViewPager viewPager;

    Runnable delayedTask;

    private class ConfigChangeReceiver2 extends BroadcastReceiver {
        private ConfigChangeReceiver2() {
        }

        /**
         * Sets alertMarked for every broadcast received, whatever its action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.alertMarked = true;
        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            // Only these two actions refresh the home fragments. Any other action is only logged.
            if (intent.getAction().equals("action_user_playlist_update") || intent.getAction().equals("action_playlist_edited")) {
                List<HomeContentFragment> homeFragments = HomeActivity.this.getHomeFragments();
                if (homeFragments != null) {
                    for (HomeContentFragment refreshPlaylists : homeFragments) {
                        refreshPlaylists.refreshPlaylists();
                    }
                }
            }
        }
    }

    /**
     * The sticky banner is shown only when both ad checks pass. The video margin is recomputed
     * straight away and again when the asynchronous load completes or fails, because the banner's
     * height is known only then.
     */
    private void loadStickyAd(AdUnit adUnit) {
        try {
            RelativeLayout stickyAdLayout = (RelativeLayout) layoutHelper.findView(R.id.rl_ad_banner_sticky);
            AdManager adManager = AdManager.getInstance(this);
            if (!AppUtils.canShowAds(this) || !AppUtils.shouldShowAdsForNewUsers(this)) {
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
            AppUtils.logException(e);
        }
    }

    /**
     * The first fill uses the window service of any context. When the context is an Activity, the
     * metrics are filled again from that activity's own window manager. Each call assigns a new
     * DisplayMetrics object, so references taken earlier keep the old values.
     */
    public static void captureDisplayMetrics(Context context) {
        AppUtils.logMessage("4 HomeTime:" + System.currentTimeMillis());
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
                        homeListingData.setBucketTitle(bucketTitle);
                        homeListingData.setContentType(contentType);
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
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, mainIntent, 268435456);
        ((AlarmManager) getSystemService("alarm")).set(1, System.currentTimeMillis() + 300, mPendingIntent);
        super.finish();
    }

    /**
     * Returns null on any failure, for example when there is no remote client or no media status.
     */
    private MediaInfo getCastMediaInfo() {
        try {
            return getRemoteMediaClient().h().getMedia();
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
                        homeListingData.setBucketTitle(bucketTitle);
                        homeListingData.setContentType(contentType);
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
            AppUtils.logInfo("Casting Player Type", "getCurrentPlayerType: " + instance.castState);
            return instance.castState;
        }
        return LanguageConfig.levelOne;
    }

    /**
     * Runs on the background executor because the OkHttp call blocks. The offer message is posted
     * back with runOnUiThread, since a toast must be shown on the main thread.
     */
    private void fetchDeviceOffer() {
        BackgroundExecutor.init();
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
                    AppUtils.logInfo("", "SecuredThread");
                    String dt = AppPreferences.getInstance(IxtaniaApplication.getContext()).getDeviceToken();
                    if (TextUtils.isEmpty(dt)) {
                        dt = "";
                    }
                    String dnsFetchUrl = DeviceUtils.isOemDevice() ? HomeActivity.this.getString(R.string.ixtania_server_url_oem_device_offer_dev) : HomeActivity.this.getString(R.string.ixtania_server_url_device_offer_dev);
                    String deviceId = DeviceUtils.getDeviceQueryParams(HomeActivity.this.getPackageName());
                    if (!TextUtils.isEmpty(HomeActivity.this.appSettings.getSource())) {
                        deviceId = deviceId + "&source=" + HomeActivity.this.appSettings.getSource();
                    }
                    if (!TextUtils.isEmpty(HomeActivity.this.appSettings.getDisplayLanguage())) {
                        deviceId = deviceId + "&dlang=" + HomeActivity.this.appSettings.getDisplayLanguage();
                    }
                    // The query string is built in a fixed order: device params, encoded MAC and
                    // user agent, login 1 or 0, app and os, dt (empty when no token is stored),
                    // dtype tab or phone, then the device query params with optional source and
                    // dlang appended.
                    URL url = new URL(dnsFetchUrl + DeviceInfo.getDeviceParams(HomeActivity.this.getApplicationContext()) + "&mac=" + IxtaniaApplication.encode(macAddress) + "&user_agent=" + IxtaniaApplication.encode(deviceInfoJson) + "&login=" + (instance.isLoggedIn() ? "1" : "0") + "&app=music&os=android&dt=" + dt + "&dtype=" + (AppUtils2.isTablet(HomeActivity.this) ? "tab" : "phone") + deviceId);
                    AppUtils.logInfo("HomeActivity", "URL:::::::::::::::::::::::::::::::::::" + url.toString());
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
                    AppUtils.logInfo("Error-response-", "" + e);
                } catch (IOException e2) {
                    e2.printStackTrace();
                    AppUtils.logInfo("Error-response-", "" + e2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                    AppUtils.logInfo("Error-response-", "" + e3);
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
            String itemId = getCastMediaInfo().Z().get("itemId").toString();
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
            AppUtils.logInfo("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::1 " + this.playlistItems.indexOf(this.currentVideoItem));
            MediaInfo remoteMediaInformation = getRemoteMediaClient().h().getMedia();
            if (remoteMediaInformation == null) {
                return temp;
            }
            JSONObject jsonObject = remoteMediaInformation.Z();
            String videoItemID = jsonObject.get("itemId").toString();
            // videoPos is read only for logging, but a missing key still throws JSONException, and
            // that sends the whole method back to currentVideoPosition.
            AppUtils.logInfo("getCurrentVideoCastPos", "getCurrentVideoCastPos:::::::::::videoPos: " + jsonObject.get("videoPos").toString());
            int index = temp;
            for (int i = 0; i < this.playlistItems.size(); i++) {
                MediaItem item = this.playlistItems.get(i);
                if (!TextUtils.isEmpty(videoItemID) && videoItemID.equals("" + item.getId())) {
                    index = i;
                    AppUtils.logInfo("setCastCurrentIndex ", "getCurrentVideoCastPos:::::::::::2 " + index);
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
            String userMsisdn = dataManager.getAppPreferences().getMsisdn();
            Boolean registered = dataManager.getAppPreferences().isLoggedIn();
            if ((TextUtils.isEmpty(userMsisdn) || !registered.booleanValue()) && OnApplicationStartsActivity.registrationResponse != null) {
                JSONObject registrationPopJson = new JSONObject(OnApplicationStartsActivity.registrationResponse).getJSONObject("response");
                // pro_redirect is parsed in its own try, so a missing key does not stop the popup
                // logic that follows.
                try {
                    if (registrationPopJson.getInt("pro_redirect") == 1) {
                        dataManager.getAppPreferences().setProRedirect(true);
                    } else {
                        dataManager.getAppPreferences().setProRedirect(false);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                if (registrationPopJson.getInt("code") == 1 && registrationPopJson.getInt("display") == 1) {
                    String message = registrationPopJson.getString("message");
                    if (message != null && message.length() > 0 && !isFinishing()) {
                        CustomAlertDialog dialog = new CustomAlertDialog(this);
                        AppUtils2.registerDisplayedText(this.appContext, message);
                        dialog.setMessage(message);
                        if (registrationPopJson.getInt("signup") == 1) {
                            String msisdn2 = registrationPopJson.getString("msisdn");
                            if (msisdn2 != null) {
                                this.appSettings.setMsisdn(msisdn2);
                            } else {
                                this.appSettings.setMsisdn("");
                            }
                            AppUtils2.registerDisplayedText(this.appContext, "Ok");
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                                    intent.putExtra("login_source", "Registration Pop Up");
                                    intent.putExtra("argument_home_activity", "home_activity");
                                    intent.putExtra("flurry_source", ScreenSource.Home.toString());
                                    // 65536 is FLAG_ACTIVITY_NO_ANIMATION. The result comes back
                                    // under request code 1002.
                                    intent.setFlags(65536);
                                    HomeActivity.this.startActivityForResult(intent, 1002);
                                }
                            });
                        } else {
                            AppUtils2.registerDisplayedText(this.appContext, "Ok");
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
            AppUtils.logException(e2);
        }
    }

    /**
     * Does anything only when casting is supported and a connected session exists. resetPlaylist
     * runs before the playlist is read, and the first item whose id matches the remote itemId sets
     * both indices. Any exception leaves both indices unchanged.
     */
    private void updateCastCurrentIndex() {
        if (!AppUtils2.isCastingSupported(this)) {
            return;
        }
        if (castContext != null && isCastAvailable()) {
            if (isCastConnected()) {
                resetPlaylist();
                if (this.playlistItems != null && this.playlistItems.size() > 0) {
                    try {
                        MediaInfo mRemoteMediaInformation = getRemoteMediaClient().h().getMedia();
                        if (mRemoteMediaInformation != null) {
                            String videoItemID = mRemoteMediaInformation.Z().get("itemId").toString();
                            for (int i = 0; i < this.playlistItems.size(); i++) {
                                MediaItem item = this.playlistItems.get(i);
                                if (!TextUtils.isEmpty(videoItemID) && videoItemID.equals("" + item.getId())) {
                                    AppUtils.logInfo("setCastCurrentIndex ", "setCastCurrentIndex mCurruntVideoPosition :" + i);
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
                AppUtils.logInfo("MiniPlayerArtwork", "Image not already available");
            } catch (Exception ex3) {
                AppUtils.logException(ex3);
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
            AppUtils.logMessage("CurrentPlayerType :::::::::: " + instance.castState);
        }
    }

    /**
     * The bottom bar changes only when tab changes are not blocked and handleTabSelected reports
     * that it did not handle the position.
     */
    private void selectTab(int position) {
        try {
            if (!isTabChangeBlocked() && !handleTabSelected(position)) {
                this.bottomTabBar.selectHomeTab(position);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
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
}
