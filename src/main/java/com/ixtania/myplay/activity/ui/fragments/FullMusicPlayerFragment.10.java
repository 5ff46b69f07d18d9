package com.ixtania.myplay.activity.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.prefs.AppPreferences;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.player.PlayerEvents;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.widgets.PlayerWidget;
import com.ixtania.myplay.activity.util.ActionListenerHolder;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsSource;
import com.ixtania.myplay.activity.util.AnalyticsTerm;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.NetworkStateHelper;
import com.ixtania.myplay.activity.util.PlaybackListenerHolder;
import com.ixtania.myplay.activity.util.ShareListenerHolder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullMusicPlayerFragment extends BaseNotifyFragment implements View.OnClickListener, ServiceConnection, PlayerService.PlayerCallbacks, NetworkStateHelper.ConnectionListener, ResponseListener, QueueAdapter.QueueListener, PlayerService.ErrorListener, PlayerService.LiveStationListener, SeekBar.OnSeekBarChangeListener, PlaybackListenerHolder.PlaybackListener, ActionListenerHolder.ActionListener, ShareListenerHolder.ShareListener {
    public static boolean isActive = false;
    private static long lastUpdateTime;
    private TextView titleText;
    private TextView artistText;
    private TextView statusText;
    private Discover currentDiscover;
    QueueAdapter queueAdapter;
    private FullPlayerPagerAdapter pagerAdapter;
    private ImageView albumArtView;
    private PlayerWidget playerWidget;
    private View rootView;
    private MusicCategoriesResponse musicCategories;
    private FragmentActivity fragmentActivity;
    private DataManager dataManager;
    ProgressBar loadingBar;
    private AppPreferences appPreferences;
    private FragmentManager fragmentManager;
    private NetworkStateHelper networkStateHelper;
    private RelativeLayout mainLayout;
    private boolean isViewCreated;
    private TextView durationText;
    Handler handler = new Handler();
    private PlayerEvents.PlayerEventListener playerEventListener = null;
    public PlayerService playerService = null;
    private MediaTrackDetails mediaTrackDetails = null;
    int playIndex = 0;
    private String searchActionSelected = "No search action selected";
    int lastPosition = -1;
    boolean isFavoriteUpdating = false;
    boolean handleExpanded;
    Runnable progressRunnable;
    private Runnable deferredTask;
    Runnable pendingRunnable;
    boolean hasPendingUpdate;
    boolean isSeeking;
    Runnable refreshRunnable;

    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Headset plug is a sticky broadcast, so registering the receiver immediately delivers
            // the last known state. Skipping that initial delivery keeps the unplug toast from
            // appearing on every registration.
            if (action.equals(Intent.ACTION_HEADSET_PLUG) && !this.isInitialStickyBroadcast()) {
                // A missing "state" extra defaults to -1 and is ignored. Only 0 (unplugged)
                // refreshes the play/pause icon and shows a toast; 1 is only logged.
                switch (intent.getIntExtra("state", -1)) {
                    case 0:
                        AppUtils.logDebug("PlayerBarFragment", "Headset unplugged");
                        try {
                            FullMusicPlayerFragment.this.updatePlayPauseIcon();
                            Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
                            return;
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            return;
                        }
                    case 1:
                        AppUtils.logDebug("PlayerBarFragment", "Headset plugged");
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Details are resolved in this order: the audio cache, then the held mediaTrackDetails with
     * the same id, then track.details. Each result is handed to onSuccess under
     * "response_key_media_details" as though the server had answered. Local files return before
     * any lookup, and any exception is swallowed.
     */
    public void loadTrackDetails(Track track) {
        try {
            if (track.isLocalFile()) {
                return;
            }
            boolean servedFromCache;
            this.dataManager.clearAll();
            String cachedDetails = AudioCacheManager.getCachedTrackDetails(this.fragmentActivity, new StringBuilder().append(track.getId()).toString());
            // A cached track takes its details from the audio cache instead of the server
            if (AudioCacheManager.getTrackCacheState(getActivity(), track.getId() + "") == CacheStateHolder.CacheState.CACHED && cachedDetails != null && cachedDetails.length() > 0) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getPlaylistId());
                mediaItem.setAlbumId(track.getAlbumId());
                MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                ApiRequest.RequestParams requestParams = new ApiRequest.RequestParams();
                requestParams.responseBody = cachedDetails;
                // A code of 200 with the cached body lets parseResponse treat the stored text as a
                // successful response.
                requestParams.responseCode = 200;
                onSuccess(request.getOperationId(), request.parseResponse(requestParams));
                servedFromCache = true;
            } else {
                servedFromCache = false;
            }
            if (!servedFromCache) {
                MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getPlaylistId());
                mediaItem.setAlbumId(track.getAlbumId());
                // Reusing details already held for the same id avoids parsing them again.
                if (this.mediaTrackDetails != null && this.mediaTrackDetails.getId() == track.getId()) {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put("response_key_media_details", this.mediaTrackDetails);
                    onSuccess(request.getOperationId(), hashMap);
                } else if (track.details != null) {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap2 = new HashMap<>();
                    hashMap2.put("response_key_media_details", track.details);
                    onSuccess(request.getOperationId(), hashMap2);
                } else {
                    MediaRequest request = new MediaRequest("", "", "", mediaItem, null, null);
                    Map<String, Object> hashMap3 = new HashMap<>();
                    hashMap3.put("response_key_media_details", track.details);
                    onSuccess(request.getOperationId(), hashMap3);
                    if (this.handler == null) {
                        return;
                    }
                }
            }
            // Album art is loaded only after the details have been dispatched. The last branch
            // returns before this when the handler is null.
            loadAlbumArt(false);
        } catch (Exception e) {
        }
    }

    public void registerRouteCallback() {
        // The route callback is added only when casting is enabled for this activity.
        if (AppUtils2.isCastEnabled(this.fragmentActivity)) {
            MediaRouter mediaRouter = getMediaRouter();
            MediaRouteSelector mediaRouteSelector = getMediaRouteSelector();
            MediaRouter.Callback routerCallback = getRouterCallback();
            int i = 1 ^ 6;
            mediaRouter.addCallback(mediaRouteSelector, routerCallback, 4);
        }
    }

    public void logSleepModeEvent() {
        Map<String, String> hashMap = new HashMap<>();
        // One event under the SleepMode key carries a single fixed value.
        hashMap.put(AnalyticsKey.SleepMode.toString(), "Sleep Mode");
        AnalyticsTracker.logEvent(AnalyticsKey.SleepMode.toString(), hashMap);
    }

    protected void openComments(MediaItem mediaItem) {
        // The comments screen is told to show its title and to report the full player as its
        // source.
        Intent intent = new Intent(this.fragmentActivity.getApplicationContext(), CommentsActivity.class);
        intent.addFlags(536870912);
        intent.addFlags(65536);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data_media_item", mediaItem);
        int i = 3 | 1;
        bundle.putBoolean("extra_data_do_show_title", true);
        bundle.putString("flurry_source_section", AnalyticsSource.FullPlayer.toString());
        intent.putExtras(bundle);
        this.fragmentActivity.startActivity(intent);
    }

    void scheduleProgressRunnable() {
        if (getPlaybackType() == PlayerMode.MUSIC || getPlaybackType() == PlayerMode.DISCOVERY_MUSIC) {
            // The progress runnable is posted after 6000 ms, and only in MUSIC and DISCOVERY_MUSIC
            // modes. setExpandHandleVisible removes it again.
            this.handler.postDelayed(this.progressRunnable, 6000);
        }
    }

    @Override
    public void onPlaybackEvent(int i) {
    }

    public void stopPlayerService() {
        // Only the live radio updater is stopped, not the service itself; this does nothing while
        // unbound.
        if (this.playerService != null) {
            this.playerService.stopLiveRadioUpdater();
        }
    }

    public void runDeferredTask() {
        try {
            if (this.deferredTask != null) {
                // The deferred task runs 2000 ms later; nothing is posted while it is null.
                this.handler.postDelayed(this.deferredTask, 2000);
            }
        } catch (Exception e) {
        }
    }

    protected void performSearch(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment_argument_query", str);
        bundle.putString("fragment_argument_type", "");
        int i = 2 >> 1;
        bundle.putString("fragment_argument_type_id", "0");
        bundle.putString("flurry_search_action_selected", this.searchActionSelected);
        bundle.putBoolean("from_full_player", true);
        // A HomeActivity receives the bundle. Any other host must be a MainActivity and gets only
        // the query string, so the bundle goes unused there.
        if (this.fragmentActivity instanceof HomeActivity) {
            ((HomeActivity) this.fragmentActivity).restoreStateAfterBack(bundle);
        } else {
            ((MainActivity) this.fragmentActivity).openSearch(str, AnalyticsTerm.ActionBarSearch.toString(), false);
        }
    }

    /**
     * Returns -1 while no service is bound, which stays distinct from the valid position 0.
     */
    public int getCurrentIndex() {
        if (this.playerService != null) {
            return this.playerService.getPlayingPosition();
        }
        return -1;
    }

    void updateLiveStationInfo(LiveStationDetails liveStationDetails, boolean z) {
        // z true shows "now playing" and false shows "coming up next". The header is set before
        // the try, so it changes even when the details are null.
        if (z) {
            this.statusText.setText(R.string.text_now_playling);
        } else {
            this.statusText.setText(R.string.text_coming_up_next);
        }
        try {
            // A song name of "no", in any case, leaves the title and artist as they were. Any
            // exception, including one from an unbound playerService, is only logged.
            if (liveStationDetails != null && !liveStationDetails.getSongName().equalsIgnoreCase("no")) {
                Track currentTrack = this.playerService.getCurrentTrack();
                String title = liveStationDetails.getSongName();
                String artist = liveStationDetails.getArtistName();
                if (TextUtils.isEmpty(artist)) {
                    artist = liveStationDetails.getArtistName();
                }
                this.titleText.setText(title);
                this.artistText.setText(artist);
                updateExplicitBadge(currentTrack);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onPlayerStateChanged(int i) {
        // The state value is not used; every state change replays the current track. This assumes
        // playerService is bound.
        this.playerService.playCurrent();
    }

    @Override
    public void onAdStarted() {
    }

    /**
     * Returns null, not an empty list, while no service is bound.
     */
    public List<Track> getTrackList() {
        if (this.playerService != null) {
            return this.playerService.getQueueTracks2();
        }
        return null;
    }

    public void showSettingsMenu() {
        try {
            showTopOptionsMenu(this.rootView.findViewById(R.id.main_player_bar_button_settings));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the queue size rather than a position, and 0 while no service is bound.
     */
    public int getQueuePosition() {
        if (this.playerService != null) {
            return this.playerService.getQueueSize();
        }
        return 0;
    }

    public void playTracks(List<Track> list, String str) {
        // Playback goes ahead only when online or when offline mode is enabled. Otherwise the
        // offline dialog is shown, and the host activity must be a MainActivity in both branches.
        if (AppUtils2.isOnline() || this.appPreferences.isOfflineModeEnabled()) {
            try {
                ((MainActivity) this.fragmentActivity).getPlayerBar().playNext(list, str);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        ((MainActivity) this.fragmentActivity).showOfflineDialog(new MainActivity.ErrorCallback() {
        });
    }

    public void playMoodRadio() {
        try {
            // The last pager page is taken to be the DiscoveryOptionsFragment. Nothing happens
            // unless its selection has changed.
            DiscoveryOptionsFragment discoveryOptionsFragment = (DiscoveryOptionsFragment) this.pagerAdapter.getPage(this.pagerAdapter.getCount() - 1);
            if (discoveryOptionsFragment.hasSelectionChanged()) {
                this.currentDiscover = discoveryOptionsFragment.getCurrentDiscover();
                AppUtils2.makeToast(this.fragmentActivity, this.fragmentActivity.getResources().getString(R.string.please_wait), 1).show();
                // The mood event is sent only when a discover with a mood is present.
                if (!(this.currentDiscover == null || this.currentDiscover.getMood() == null)) {
                    AnalyticsTracker.sendEvent(AnalyticsCategory.MoodRadio.toString(), AnalyticsAction.Mood.toString(), this.currentDiscover.getMood().getName(), 0L);
                }
                refreshDiscover();
                scrollToCurrentPage(true);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public Discover getDiscover() {
        return this.currentDiscover;
    }

    public void addTracksToQueue(List<Track> list, String str, String str2, int i) {
        // playIndex holds the start index only for the length of this call and is reset to 0
        // afterwards. Without a player bar, nothing is queued.
        this.playIndex = i;
        PlayerBarFragment playerBar = ((MainActivity) this.fragmentActivity).getPlayerBar();
        if (playerBar != null) {
            playerBar.playTracksFromIndex(list, str, str2, this.playIndex);
        }
        this.playIndex = 0;
    }

    @Override
    public void onPlaybackStarted() {
        AppUtils.logMessage("-------------onAdCompletion--------------");
        try {
            updatePlayPauseIcon();
            setControlsClickable(false);
            // Ads are refreshed only when a service is bound and playback was not paused by the
            // user.
            if (!(this.playerService == null || this.playerService.isPausedByUser())) {
                refreshAds();
            }
            // Radio details are refreshed only in TOP_ARTISTS_RADIO mode and when a fragment with
            // that tag exists.
            if (getPlaybackType() == PlayerMode.TOP_ARTISTS_RADIO) {
                RadioDetailsFragment radioDetailsFragment = (RadioDetailsFragment) this.fragmentManager.findFragmentByTag("RadioDetailsFragment");
                if (radioDetailsFragment != null) {
                    radioDetailsFragment.refreshDetails();
                }
            }
            updateViewsAlpha();
            checkCastAvailability();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onAdBreak(AdItem adItem) {
        // The ad flag is set before the mini player bar refresh so that the refresh already sees
        // an ad playing.
        AppUtils2.setAdPlaying(true);
        if (HomeActivity.instance != null) {
            HomeActivity.instance.refreshMiniPlayerBar();
        }
        startProgressUpdater();
        updatePlayPauseIcon();
        clearPlayer();
        if (getPlaybackType() == PlayerMode.MUSIC) {
            updateViewsAlpha();
        }
        setControlsClickable(true);
        refreshSectionDetails();
        setExpandHandleVisible(true);
        updateProgressBars();
        int i = 1 >> 2;
        // getDuration is divided by 1000 for seconds, and the integer division truncates: 30500
        // becomes 30. This line needs a bound playerService.
        this.durationText.setText(AppUtils2.formatDuration(this.playerService.getDuration() / 1000));
        if (getPlaybackType() != PlayerMode.LIVE_STATION_RADIO) {
            updateViewsAlpha();
        }
        checkCastAvailability();
    }

    public void resetPlayback() {
        updatePlayerButtons(false);
        if (this.queueAdapter != null) {
            this.queueAdapter.refreshQueue();
        }
    }

    void setExpandHandleVisible(boolean z) {
        // Pending progress updates are cancelled and the handle is collapsed even when z is false.
        // Only z true swaps the handles, showing the title and hiding the favorite. If either view
        // is missing, the swap is skipped silently.
        this.handler.removeCallbacks(this.progressRunnable);
        this.handleExpanded = false;
        if (z) {
            try {
                RelativeLayout favoriteHandle = (RelativeLayout) this.rootView.findViewById(R.id.rlExpandHandleFavorite);
                ((RelativeLayout) this.rootView.findViewById(R.id.rlExpandHandleTitle)).setVisibility(0);
                favoriteHandle.setVisibility(4);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPlaybackStopped() {
        // The favorite flag is reset so that an update in progress when playback stopped does not
        // carry over.
        this.isFavoriteUpdating = false;
        AppUtils.logInfo("PlayerBarFragment", "Done with the party, finished playing the queue.");
        if (this.playerService != null) {
            // Casting is stopped before the player views are cleared.
            this.playerService.stopCasting(false);
        }
        clearPlayer();
        setExpandHandleVisible(true);
        if (!(this.pagerAdapter == null || this.pagerAdapter.getQueuePage() == null)) {
            this.pagerAdapter.getQueuePage().onPlaybackStopped();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.fragmentActivity = (FragmentActivity) activity;
        this.dataManager = DataManager.getInstance(this.fragmentActivity);
        try {
            // Music categories are read from the home cache once per fragment instance. If that
            // read fails, they stay null and the error is printed.
            if (this.musicCategories == null) {
                this.musicCategories = new HomeCacheStore(getActivity()).getMusicCategories();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Preferences are read after the cache attempt, so they are set even when the cache read
        // fails.
        this.appPreferences = this.dataManager.getAppSettings();
    }
}
