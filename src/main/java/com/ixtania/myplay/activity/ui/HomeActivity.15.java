package com.ixtania.myplay.activity.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.CommunicationManager;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.stubs.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.InvalidRequestException;
import com.ixtania.myplay.activity.communication.exceptions.InvalidResponseDataException;
import com.ixtania.myplay.activity.stubs.ParseFailedException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheStore;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItemPlaylist;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.managers.DataManager;
import com.ixtania.myplay.activity.managers.ImageUrls;
import com.ixtania.myplay.activity.managers.settings.AppSettings;
import com.ixtania.myplay.activity.operations.content.RequestMediaContent;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.services.ReloadTracksDataService;
import com.ixtania.myplay.activity.ui.fragments.BaseFragment;
import com.ixtania.myplay.activity.ui.fragments.HomeContentFragment;
import com.ixtania.myplay.activity.ui.fragments.MediaActionsFragment;
import com.ixtania.myplay.activity.ui.fragments.MyMusicFragment;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.ui.listeners.HomeListingListener;
import com.ixtania.myplay.activity.ui.listeners.MediaDetailsOptionListener;
import com.ixtania.myplay.activity.ui.listeners.MediaItemOptionListener;
import com.ixtania.myplay.activity.ui.widgets.HomeBottomTabBar;
import com.ixtania.myplay.activity.ui.widgets.VideoActivityView;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ListingTabs;
import com.ixtania.sdk.brandhub.BrandHub;
import com.ixtania.sdk.brandhub.OnBrandHubItemClickListener;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity holds a {@link MyMusicFragment} and a {@link PlayerBarFragment}.
 */

public class HomeActivity extends MainActivity
        implements ResponseListener, MediaItemOptionListener, MediaActionsFragment.MediaActionListener, BaseFragment.FragmentCallback, MediaDetailsOptionListener, HomeListingListener,

        ListingTabs.TabListener,

        OnBrandHubItemClickListener, f.e.a.a.a.a.a_2 {

    @SuppressLint("InlinedApi")
    private static final int inlinedFlag;

    /**
     * Bound to the main looper, so posted runnables always run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private AppSettings appSettings;
    private DataManager dataManager;
    /**
     * The main Fragment used in this Activity.
     */
    private MyMusicFragment homeFragment;
    public BaseFragment currentFragment2;
    /**
     * The sliding bar with the player control command.
     */
    private PlayerBarFragment playerBarFragment;

    /**
     * The receiver responsible logout logics after logout action
     */
    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Playback is paused before the login, premium and silent flags are cleared.
            // playerBarFragment is nulled in onDestroy, which unregisters this receiver first.
            HomeActivity.this.playerBarFragment.pausePlayback();

            HomeActivity.this.appSettings.setLoggedIn(false);
            HomeActivity.this.appSettings.setPremiumUser(false);
            HomeActivity.this.appSettings.setSilentUser(false);
            // This calls MainActivity's onBackPressed directly, bypassing any override in this
            // class, and then the activity finishes.
            HomeActivity.super.onBackPressed();
            HomeActivity.this.finish();
            HomeActivity.this.hideLoadingDialog();
        }
    }

    /**
     * Clears the cached content tags and restarts the activity.
     */
    private class RestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // All six content ETags are cleared before the reload service starts and the activity
            // is relaunched.
            appSettings.setHomeContentETag(null);
            appSettings.setFeaturedContentETag(null);
            appSettings.setLatestContentETag(null);
            appSettings.setVideoContentETag(null);
            appSettings.setRadioContentETag(null);
            appSettings.setDiscoverContentETag(null);
            startService(new Intent(HomeActivity.this, ReloadTracksDataService.class));
            Intent intent1 = new Intent(HomeActivity.this, HomeActivity.class);
            // With CLEAR_TOP, any activities above an existing HomeActivity in the task are
            // removed, and the intent goes to that instance or a new one.
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent1.putExtra("finish_restart", true);
            startActivity(intent1);
            hideLoadingDialog();

        }
    }

    private class PlaylistUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("========================= cachestateupdatereceived ========" + intent.getAction());
            if ((intent.getAction().equals("action_user_playlist_update"))
                    || (intent.getAction().equals("action_playlist_edited"))) {
                // Both actions refresh the playlists of every home fragment. A null list is
                // skipped.
                List<HomeContentFragment> list = getHomeFragments();
                if (list != null) {
                    for (HomeContentFragment homeContentFragment : list) {
                        homeContentFragment.refreshPlaylists();
                    }
                }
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
     * Marks that the configuration has changed.
     */
    private class ConfigChangeReceiver2 extends BroadcastReceiver {

        private ConfigChangeReceiver2() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a flag is recorded here; nothing else happens on receipt.
            HomeActivity.this.configChanged = true;
        }
    }

    ViewPager viewPager;
    public float scrollOffset;
    private ConfigChangeReceiver2 connectivityReceiver;
    private ConfigChangeReceiver mediaReloadReceiver;
    protected HomeBottomTabBar bottomTabBar;

    private static boolean freshLaunch;
    private int currentTab;
    private PromoUnit pendingPromo;
    private CacheStateReceiver connectivityReceiver2;
    private PlaylistUpdateReceiver playlistReceiver;

    private ModeChangeReceiver modeChangeReceiver;
    private RestartReceiver restartReceiver;
    private LogoutReceiver logoutReceiver;
    private WifiReceiver wifiReceiver;
    private BroadcastReceiver sessionReceiver;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver adapterNotifyReceiver;
    private BroadcastReceiver dataReceiver;
    private BroadcastReceiver actionReceiver;

    public static DisplayMetrics displayMetrics;
    public static HomeActivity instance;

    private PlayerBarFragment.TrackReloadReceiver trackReloadReceiver;

    private d.m.a.a_2 broadcastManager;
    private Fragment currentFragment;
    private VideoActivityView videoView;
    private List<Integer> tabHistory = new ArrayList<>();
    private boolean keepLoadingDialog = false;
    public int currentPosition = 0;
    Runnable pendingAction;
    Runnable hideBannerTask;
    boolean contentPending;
    private boolean launchHandled;
    private boolean playbackPending;
    Runnable refreshRunnable;

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; the cleanup below only releases this class's own references
        // and registrations.
        super.onDestroy();

        AppUtils.logInfo("onDestroy", "onDestroy:::::: Home Activity");

        if (GsonProvider.getInstance() != null) {
            GsonProvider.getInstance().clear();
        }

        try {
            // The BrandHub click listener is cleared so BrandHub no longer points at this
            // activity. A failure is logged and cleanup continues.
            BrandHub.setBrandHubItemClickListener(null);
        } catch (Exception e) {
            AppUtils.logException(e);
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
                    getCastContext().e().c(true);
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

        AppUtils.logMessage("::::::::::::::::: onDestroy ::::::::::::;; home");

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
            AppUtils.logException(e);
        }
        connectivityReceiver2 = null;
        try {
            if (sessionReceiver != null) {
                unregisterReceiver(sessionReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        sessionReceiver = null;

        try {
            if (playlistReceiver != null) {
                unregisterReceiver(playlistReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        playlistReceiver = null;

        try {
            if (modeChangeReceiver != null) {
                unregisterReceiver(modeChangeReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        modeChangeReceiver = null;

        try {
            if (restartReceiver != null) {
                unregisterReceiver(restartReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        restartReceiver = null;

        try {
            if (logoutReceiver != null) {
                unregisterReceiver(logoutReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        logoutReceiver = null;

        try {
            if (connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            if (dataReceiver != null) {
                unregisterReceiver(dataReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        try {
            if (actionReceiver != null) {
                unregisterReceiver(actionReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            if (adapterNotifyReceiver != null) {
                unregisterReceiver(adapterNotifyReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            if (trackReloadReceiver != null) {
                unregisterReceiver(trackReloadReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        trackReloadReceiver = null;

        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        try {
            if (mediaReloadReceiver != null) {
                unregisterReceiver(mediaReloadReceiver);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        connectivityReceiver = null;
        resetFragmentContainer();

        // The player bar is detached only when its controller exists and the bar is expanded or
        // shown.
        if (playerBarController != null && (isPlayerBarExpanded() || isPlayerBarShown())) {
            try {
                getPlayerBarController().detach();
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
        toolbar = null;
        homeFragment = null;
        contentLayout = null;
        playerBarFragment = null;
        currentFragment = null;
        playerBarController = null;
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
        AppUtils.logMessage("onDetachedFromWindow HomeScreen");
        super.onDetachedFromWindow();
    }

    private enum OrientationState {
        // Currently watching on changes on change orientation event.
        WATCH_FOR_LANDSCAPE_CHANGES,
        // Need to switch from what was playing in landscape mode to standard.
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        // Currently watching on changes on change orientation event.
        WATCH_FOR_POTRAIT_CHANGES,
        // Need to switch from what was playing in potrait mode to standard.
        SWITCH_FROM_POTRAIT_TO_STANDARD,
    }

    @Override
    public void onFailure(int requestType, CommunicationManager.ErrorCode errorCode, String message) {
        // The lookup is wrapped so that a missing view cannot stop the rest of the failure
        // handling.
        try {
            findViewById(com.ixtania.myplay.activimd.R.id.progressbar).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        AppUtils.logDebug("HomeActivity", "Failed to load media content " + message);
        // These three request types share the error dialog. 200015 also drops the pending single
        // track and the pending playback flag. 200063 shows the server message as a toast, but
        // only when it is non-empty.
        if (requestType == 200015 || requestType == 200063 || requestType == 200064) {
            AppUtils.logInfo("HomeActivity", "Failed loading media details");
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
        AppUtils.logInfo("HomeActivity", "Add to queue: " + mediaItem.getId());

        // Offline mode without a network ends the request before any queue change or content
        // request.
        if (!AppUtils2.isOnline() && appSettings.isOfflineModeEnabled()) {
            try {
                showErrorDialog(new MainActivity.ErrorCallback() {
                });
            } catch (Exception e) {
                AppUtils.logException(e);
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
                // null and always go to contentManager.
                boolean isCachable = false;
                String jsonresponse = null;
                if (mediaItem.getMediaType() == MediaType.ALBUM) {
                    jsonresponse = AudioCacheStore.getAlbumResponse(appContext, "" + mediaItem.getId());
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    jsonresponse = AudioCacheStore.getPlaylistResponse(appContext, "" + mediaItem.getId());
                }

                // A non-empty cached album or playlist response is parsed locally with a response
                // code of 200 and passed to onSuccess as if it came from the network. isCachable
                // becomes true even when parsing throws, so in that case the network request below
                // is skipped.
                if (jsonresponse != null && jsonresponse.length() > 0) {
                    RequestMediaContent request = new RequestMediaContent("", "", "", mediaItem,
                            PlayerOption.OPTION_ADD_TO_QUEUE, null);
                    try {
                        CommunicationManager.RequestParams params = new CommunicationManager.RequestParams();
                        params.response = jsonresponse;
                        params.responseCode = 200;
                        this.onSuccess(request.getOperationId(), request.parseResponse(params));
                    } catch (InvalidRequestException e) {
                        e.printStackTrace();
                    } catch (InvalidResponseDataException e) {
                        e.printStackTrace();
                    } catch (ParseFailedException e) {
                        e.printStackTrace();
                    } catch (InterruptedRequestException e) {
                        e.printStackTrace();
                    }
                    isCachable = true;
                }
                if (!isCachable) {
                    contentManager.getMediaDetails(mediaItem, PlayerOption.OPTION_ADD_TO_QUEUE, this);
                }
            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNextSelected(MediaItem mediaItem, int position) {
        AppUtils.logInfo("HomeActivity", "Play Next: " + mediaItem.getId());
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
                    jsonresponse = AudioCacheStore.getAlbumResponse(appContext, "" + mediaItem.getId());
                } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                    jsonresponse = AudioCacheStore.getPlaylistResponse(appContext, "" + mediaItem.getId());
                }

                if (jsonresponse != null && jsonresponse.length() > 0) {
                    request = new RequestMediaContent("", "", "", mediaItem,
                            PlayerOption.OPTION_PLAY_NEXT, null);
                    try {
                        CommunicationManager.RequestParams params = new CommunicationManager.RequestParams();
                        params.response = jsonresponse;
                        params.responseCode = 200;
                        this.onSuccess(request.getOperationId(), request.parseResponse(params));
                    } catch (InvalidRequestException e) {
                        e.printStackTrace();
                    } catch (InvalidResponseDataException e) {
                        e.printStackTrace();
                    } catch (ParseFailedException e) {
                        e.printStackTrace();
                    } catch (InterruptedRequestException e) {
                        e.printStackTrace();
                    }
                    isCachable = true;
                }
                if (!isCachable) {
                    contentManager.getMediaDetails(mediaItem, PlayerOption.OPTION_PLAY_NEXT, this);
                }

            }
        }
    }

    @Override
    public void onMediaItemOptionPlayNowSelected(final MediaItem mediaItem, int position) {
        AppUtils.logInfo("HomeActivity", "Play Now: " + mediaItem.getId());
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
        if (!AppUtils2.isOnline() && appSettings.isOfflineModeEnabled()) {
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
                AppUtils.logInfo("MediaTilesAdapter", "Play button click: Media detail OnSuccess 2");
                // Only entry 0 is converted and played at once. Entries must be MediaItemPlaylist
                // instances, or the cast throws.
                if (mediaItem.getPlaylistTracks() != null && mediaItem.getPlaylistTracks().size() > 0) {
                    AppUtils.logMessage("Song ids ::::: " + mediaItem.getSongIds().size());
                    List<Track> trackList = new ArrayList<Track>();
                    Track track = AppUtils2.toTrack((MediaItemPlaylist) mediaItem.getPlaylistTracks().get(0));
                    if (track != null) {
                        AppUtils.logMessage("SongIds ::: Play " + track.getId());

                        String urlImage = "";
                        // The image fallback order is: details images when the track has none of
                        // its own, then the track's own images, then the media item's images. The
                        // last step applies only when details or its images are missing.
                        if (track.details != null && track.getImages() == null) {
                            urlImage = ImageUrls.getCastImageUrl(track.details.getImages());
                        }
                        if (TextUtils.isEmpty(urlImage))
                            urlImage = ImageUrls.getCastImageUrl(track.getImages());
                        AppUtils.logMessage("Cast Image :::::::::::::::::::::::: Home :: " + urlImage);
                        if (TextUtils.isEmpty(urlImage)) {
                            MediaTrackDetails details = track.details;
                            if (details == null || details.getImages() == null) {
                                track.setImages(mediaItem.getImages());
                                AppUtils.logMessage("Cast Image :::::::::::::::::::::::: Home1 :: "
                                        + (TextUtils.isEmpty(urlImage) ? ImageUrls.getCastImageUrl(track.getImages()) : urlImage));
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
                                jsonresponse = AudioCacheStore.getAlbumResponse(HomeActivity.this.appContext, "" + mediaItem.getId());
                            } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
                                jsonresponse = AudioCacheStore.getPlaylistResponse(HomeActivity.this.appContext, "" + mediaItem.getId());
                            }
                            PlayerService service = MusicService.activeService;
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
        AppUtils.logInfo("HomeActivity", "Remove item: " + mediaItem.getId());
    }

}
