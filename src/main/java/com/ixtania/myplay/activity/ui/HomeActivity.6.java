package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.ixtania.myplay.activity.common.BackgroundExecutor;
import com.ixtania.myplay.activity.common.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.dialog.MiLoginDialog;
import com.ixtania.myplay.activity.ui.fragments.ContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import external.sdk.core.api.host.callback.ActivityCallback;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener,
        MediaActionsFragment.MediaActionListener, ContentFragment.Callbacks, MediaDetailsOptionListener,
        HomeListingListener, ListingTabs.Listener, OnBrandHubItemClickListener, ActivityCallback {

    @SuppressLint("InlinedApi")
    private final static int inlinedFlag;

    private AppPreferences appSettings;
    private PlayerBarFragment playerBarFragment;

    String currentItemId;

    /**
     * The current promoUnit we have on the app
     */
    private PromoUnit promoUnit;
    private CacheStateReceiver cacheStateReceiver;
    private RestartReceiver restartReceiver;
    private LogoutReceiver logoutReceiver;
    private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;
    private WifiReceiver wifiReceiver;
    private ConfigChangeReceiver mediaReloadReceiver;

    private VideoActivityView videoView;

    /**
     * Indicates content is waiting for a refresh.
     */
    boolean contentPending;
    /**
     * Whether the promo unit applies and the content should be refreshed.
     */
    private boolean promoUnitUpdated;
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
    private BroadcastReceiver actionReceiver;
    Runnable pendingRunnable;

    /**
     * Runs when tracks need downloading again. onReceive runs on the main thread, so the cache
     * check is handed to BackgroundExecutor.
     */
    private class ConfigChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent configChangeIntent) {
            BackgroundExecutor.execute(new CacheCheckTask(HomeActivity.this));
        }
    }

    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent logoutIntent) {
            // Closes the player and resets the running, session and home-loaded flags before the
            // activity goes away, so the next launch starts a new session.
            HomeActivity.this.playerBarFragment.closePlayer();
            HomeActivity.this.appSettings.setAppRunning(false);
            HomeActivity.this.appSettings.setSessionStarted(false);
            HomeActivity.this.appSettings.setHomeLoaded(false);
            // Uses the parent's back handling, not this class's own, then finishes. Resources are
            // released last because the steps above still use the player bar and preferences.
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.releaseResources();
        }
    }

    private class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent receiverIntent) {
            // The restart follows a language change. All six cached listing responses are cleared
            // so the restarted screens fetch content again instead of showing the old language.
            HomeActivity.this.appSettings.setCachedHomeResponse((String)null);
            HomeActivity.this.appSettings.setCachedMusicResponse((String)null);
            HomeActivity.this.appSettings.setCachedVideoResponse((String)null);
            HomeActivity.this.appSettings.setCachedRadioResponse((String)null);
            HomeActivity.this.appSettings.setCachedPlaylistResponse((String)null);
            HomeActivity.this.appSettings.setCachedArtistResponse((String)null);
            Intent reloadIntent = new Intent(HomeActivity.this, ReloadTracksDataService.class);
            HomeActivity.this.startService(reloadIntent);
            Intent restartIntent = new Intent(HomeActivity.this, HomeActivity.class);
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP: activities above an existing
            // HomeActivity are cleared, and that instance receives the intent.
            restartIntent.addFlags(67108864);
            restartIntent.putExtra("finish_restart", true);
            HomeActivity.this.startActivity(restartIntent);
            HomeActivity.this.releaseResources();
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
                    if ((AppUtils.canShowAds(this)) && (AppUtils.shouldShowAdsForNewUsers(this)))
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
             AppUtils.logInfo("Refresh Content::","1");
                applyPromoUnitToFragments();
                // A refresh clears the first-load and content-pending flags but leaves dataStale
                // as it is. The contentRefreshNeeded path clears nothing.
                this.firstLoadPending = false;
                this.contentPending = false;
            } else if (this.contentRefreshNeeded) {
                applyPromoUnitToFragments();
            }
            AppUtils.logInfo("Refresh Content::","2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isCurrentMediaSame() {
        boolean b = false;
        try {
            // Returns false when there is no current cast media or when any step throws.
            MediaInfo currentInfo = getCastManager().h().Z();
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
            AppUtils.logDebug("backCount", startCount + "");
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
                AppUtils.logException(e);
            }
        }
    }

    private void updateItemIdFromMedia() {
        try {
            MediaInfo mediaInfo = getCastManager().k();
            if (mediaInfo == null)
                return;

            JSONObject metadata = mediaInfo.Z();
            // The current item id changes only when the metadata has an "itemId" key. Missing cast
            // media or metadata leaves it unchanged.
            if (metadata != null && metadata.has("itemId")) {
                String itemIdCurrent = metadata.getString("itemId");
                if (!TextUtils.equals(currentItemId, itemIdCurrent)) {
                    currentItemId = itemIdCurrent;
                }
            }
        } catch (JSONException e) {
            AppUtils.logVerbose("HomeActivity", "Exception processing update metadata");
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
        AppUtils.logMessage(" ::::::::::::::::::- - registerReceivers");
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



}
