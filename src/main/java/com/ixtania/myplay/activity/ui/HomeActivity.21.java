package com.ixtania.myplay.activity.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.analytics.AnalyticsEventTracker;
import com.ixtania.myplay.activity.util.analytics.UserAttributeTracker;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends MainActivity implements ResponseListener, MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.FragmentCallback, MediaDetailsOptionListener, HomeListingListener, ListingTabs.TabListener, OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {


    public static DisplayMetrics displayMetrics;

    private AppPreferences appSettings;


    private Context appContext;


    private BroadcastReceiver actionReceiver;


    private CacheStateReceiver cacheStateReceiver;


    private String currentSection;


    private int mediaIndex;


    private PlayerBarFragment playerBarFragment;


    private List<ContinueListeningItem> continueListeningItems;


    private boolean alertMarked;


    int castState;

    private ArrayList<Integer> backStackTabHistory;

    Runnable pendingRunnable;

    private enum OrientationState {

        WATCH_FOR_LANDSCAPE_CHANGES,

        SWITCH_FROM_LANDSCAPE_TO_STANDARD,

        WATCH_FOR_POTRAIT_CHANGES,

        SWITCH_FROM_POTRAIT_TO_STANDARD;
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
     * Only user-playlist updates and playlist edits refresh the playlists in each home fragment.
     * If getHomeFragments() returns null, nothing is done.
     */
    private class PlaylistUpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppLogger.logMessage("========================= cachestateupdatereceived ========"+intent.getAction());
            if (intent.getAction().equals("action_user_playlist_update")
                    || intent.getAction().equals("action_playlist_edited")) {
                // A null list means there are no home fragments to refresh.
                List<HomeContentFragment> homeFragments = getHomeFragments();
                if (homeFragments != null)
                {
                    for (HomeContentFragment fragment : homeFragments) {
                        fragment.refreshPlaylists();
                    }
                }
            }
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
                    playerBarFragment.refreshFullPlayerUi();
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
                                AnalyticsEventTracker.trackEvent(getApplicationContext(), "completed_20_free_downloads");
                                appSettings.setFreeDownloadsCompletedTracked(true);
                                HashMap<String, String> map= new HashMap<>();
                                map.put("completed_20_free_downloads","true");
                                UserAttributeTracker.setUserAttributes(map);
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
                IxtaniaApplication.getContext().sendBroadcast(intent);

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

}
