package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.data.ImageUrlHelper;
import com.ixtania.myplay.activity.data.config.AppSettings;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.helper.model.StoredItem;
import com.ixtania.myplay.activity.network.RequestManager;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.Constants;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayTimeRecorder;
import com.ixtania.myplay.activity.util.PlayerAlarmReceiver;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.ScreenSource2;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.tritondigital.ads.AdLoader;
import com.tritondigital.ads.AdRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerService extends MusicService implements MediaControlListener, PlayerCallback, MessageCallback, CastPlaybackCallback, ResponseListener, AdLoader.AdLoaderListener {

    private static int retryCount;
    private static boolean adPending;
    private static HashMap<String, TrackInfo> channelCache = new HashMap<String, PlayerService.TrackInfo>();

    public Discover discover;
    private Context context;
    private DataManager dataManager;
    private volatile Track currentTrack;
    private PlayerHandler playerHandler;
    private NoisyAudioReceiver liveReceiver;
    private ResetReceiver connectivityReceiver;
    private FavoriteReceiver headsetReceiver;
    private ConnectivityReceiver connectivityReceiver2;
    private NetworkChangeReceiver rewindReceiver;
    private AdRequestBuilder adRequest;
    private AdLoader adManager;
    private Object castMediaClient;
    AppSettings appSettings;
    private PlayerHelper playerHelper;
    private Object syncObject;
    private LiveStationListener liveListener;
    private boolean analyticsPending;
    public boolean isCastActive;
    private volatile PlayerMode playMode;
    private volatile boolean isStopping;
    private PlayerBarFragment playerBarFragment;
    private StoredItem storedItem;
    private boolean isCallActive;
    private boolean playRequested;
    public boolean isAdPlaying;
    private Intent widgetIntent;
    private File localFile;
    private boolean awaitingAudioFocus;
    private BroadcastReceiver phoneStateReceiver;
    com.google.android.gms.cast.framework.r castComponent;
    int stateCode;
    private Track lastTrack;
    private HashMap<String, StreamEntry> streamCache;

    public class TrackInfo {
        public String title;
        public long duration;

        public TrackInfo(Track track) {
            // title holds the track's media url, not its display title.
            title = track.getMediaUrl();
            duration = track.getDuration();
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            onNetworkChanged();
        }

    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            onConnectivityChanged();
        }

    }

    private class FavoriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            pausePlayback();
        }

    }

    /**
     * On the close-app broadcast, the queue state is cleared and the resume, mini player and
     * expanded player flags are all turned off.
     */
    private class ResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            clearQueueState();
            appSettings.setResumePending(false);
            appSettings.setMiniPlayerVisible(false);
            appSettings.setPlayerExpanded(false);
        }
    }

    private class NoisyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the becoming-noisy action is handled, and only while a track is playing or
            // paused.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                PlayerService service = MusicService.playerService;
                if (service != null && service.isPlayingOrPaused()) {
                    boolean isCastingPlaying = MusicService.playerService.isCastPlaying();
                    // Cast audio plays on the receiver, so unplugging headphones does not pause
                    // it.
                    if (!isCastingPlaying) {
                        AppUtils.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Pause");
                        pausePlayback2();
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else {
                        AppUtils.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Not Pause because Cast Playing");
                    }
                }
            }

        }

    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    /**
     * The service is held weakly so that a registered receiver does not keep a destroyed service
     * reachable.
     */
    private static final class CountDownReceiver extends BroadcastReceiver {

        private final WeakReference<PlayerService> serviceRef;

        CountDownReceiver(PlayerService service) {
            serviceRef = new WeakReference<PlayerService>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.ixtania.myplay.activity.intent.action.count_down_finished")) {
                final PlayerService service = serviceRef.get();
                if (service != null) {

                    if (service.isPlayingOrPaused()) {
                        service.pausePlayback2();
                        service.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else if (service.isPreparing()) {
                        // If the timer ends while a track is still preparing, the flag is recorded
                        // instead of pausing, since nothing is playing yet.
                        service.countDownFinished = true;
                    }
                }
            }
        }
    }

    private class LiveStreamLoader extends PlayerTask {
        boolean cancelled = false;

        public LiveStreamLoader(final Handler messageHandler, final Track track) {
            super(messageHandler, track);
            cancelled = false;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The loader registers itself before reporting any state. Interruption or cancel is
            // checked between steps, and either one ends the task with state 5.
            currentLiveLoader = this;
            sendState(1);

            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }

            sendState(2);

            if (Thread.currentThread().isInterrupted() || cancelled) {
                sendState(5);
                return;
            }

            // Without a playable uri the stream cannot be started.
            if (!TextUtils.isEmpty(track.getMediaUrl())) {
                AppUtils.logDebug("PlayerService", "Playing Live Radio URL: " + track.getMediaUrl());
                if (Thread.currentThread().isInterrupted() || cancelled) {
                    sendState(5);
                } else {
                    playRadioUrl(this, track.getMediaUrl());
                }
            } else {
                AppUtils.logDebug("PlayerService", "No loading uri for media item: " + track.getId());
                sendError(PlayerError.DATA_ERROR);
            }
        }

    }

    @Override
    public void onCreate() {
        // The static reference is set before super.onCreate() so it is already in place while the
        // base class initializes. onDestroy clears it again near the end.
        MusicService.playerService = this;
        super.onCreate();
        AppUtils.logMessage(" ::::::::::::::::onCreate::::::::::::::::::");
        isCastActive = false;
        // These static flags outlive earlier instances, so they are reset on every creation.
        retryCount = 0;
        adPending = false;
        isStopping = false;
        adManager = new AdLoader();
        adManager.setListener(this);
        adRequest = new AdRequestBuilder(this);
        AppUtils.logMessage(" :::::::::::::::::::: LOAD:::::::::::::::::: 1");
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // A non-idle call state at creation sets awaitingAudioFocus, and playCurrent then
            // refuses to start until hasAudioFocus() is true. If the call state cannot be read,
            // playback is not held back.
            awaitingAudioFocus = telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;

        } catch (Exception e) {
            awaitingAudioFocus = false;
        }
        context = getApplicationContext();
        dataManager = DataManager.getInstance(getApplicationContext());
        appSettings = dataManager.getAppSettings();

        ImageLoader.init(getApplicationContext());
        String playerModeValue = appSettings.getPlayerModeValue();

        // An empty or unrecognized stored mode falls back to MUSIC.
        if (TextUtils.isEmpty(playerModeValue)) {
            playMode = PlayerMode.MUSIC;
        } else if (playerModeValue.equals(PlayerMode.LIVE_STATION_RADIO.toString())) {
            playMode = PlayerMode.LIVE_STATION_RADIO;
        } else if (playerModeValue.equals(PlayerMode.DISCOVERY_MUSIC.toString())) {
            playMode = PlayerMode.DISCOVERY_MUSIC;
        } else if (playerModeValue.equals(PlayerMode.TOP_ARTISTS_RADIO.toString())) {
            playMode = PlayerMode.TOP_ARTISTS_RADIO;
        } else {
            playMode = PlayerMode.MUSIC;
        }
        resetQueueIsEmpty();

        DataManager.getInstance(getApplicationContext()).getUserSession().refresh();

        // Pauses playback when the headphones are unplugged.
        final IntentFilter noisyIntentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        liveReceiver = new NoisyAudioReceiver();
        registerReceiver(liveReceiver, noisyIntentFilter);

        playerHandler = new PlayerHandler(this);
        initMediaPlayer();
        countDownReceiver = new CountDownReceiver(this);
        registerReceiver(countDownReceiver, new IntentFilter("com.ixtania.myplay.activity.intent.action.count_down_finished"));
        AnalyticsTracker.register(this);

        try {
            final IntentFilter phoneStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            registerReceiver(phoneStateReceiver, phoneStateFilter);
        } catch (Exception e) {
        }

        // connectivityReceiver listens for "action_close_app" and resets player state. The
        // receivers below pause on the favourite action and map the forward and rewind 15-second
        // actions to onConnectivityChanged and onNetworkChanged.
        connectivityReceiver = new ResetReceiver();
        IntentFilter i = new IntentFilter("action_close_app");
        registerReceiver(connectivityReceiver, i);

        headsetReceiver = new FavoriteReceiver();
        connectivityReceiver2 = new ConnectivityReceiver();
        rewindReceiver = new NetworkChangeReceiver();
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.play_fav_clicked");
        registerReceiver(headsetReceiver, i);
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.for_15_sec");
        registerReceiver(connectivityReceiver2, i);
        i = new IntentFilter("com.ixtania.myplay.activity.intent.action.rew_15_sec");
        registerReceiver(rewindReceiver, i);

        initCast();
    }

    private CountDownReceiver countDownReceiver;

    @Override
    public void onDestroy() {
        Log.d("91919191", "onDestroy:service ");
        streamCache = null;
        // The cache is static and would outlive this instance, so it is replaced with an empty map
        // on destroy.
        channelCache = new HashMap<String, TrackInfo>();
        if (playMode == PlayerMode.LIVE_STATION_RADIO) {
            stopLiveRadioUpdater();
        }
        try {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        } catch (Exception e) {
        }
        AnalyticsTracker.unregister(this);
        AppUtils.logVerbose("PlayerService", "Destroying the service.");
        stopCurrentTrack();
        PlayerAlarmReceiver.cancelAlarm(this);
        unregisterReceiver(countDownReceiver);
        countDownReceiver = null;

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }
        if (connectivityReceiver2 != null) {
            unregisterReceiver(connectivityReceiver2);
        }
        if (rewindReceiver != null) {
            unregisterReceiver(rewindReceiver);
        }
        countDownReceiver = null;
        // Pending handler messages are dropped before the handler is nulled, so no queued message
        // reaches a service that is being torn down.
        playerHandler.removeCallbacksAndMessages(null);
        playerHandler = null;
        releaseCastListeners();
        MusicService.playerService = null;

        try {
            unregisterReceiver(liveReceiver);
        } catch (Exception e) {
        }

        AppUtils.logMessage(" ::::::::::::::onDestroy Playerservice:::::::::::::::::: ");
        if (widgetIntent != null) {
            stopService(widgetIntent);
        }
        try {
            resetMediaPlayer();
        } catch (Exception e) {
        }
        unregisterCastListener();
        updateWidget(true);
        // super.onDestroy() runs before the fields are nulled, so the base class can still use
        // them during its own teardown.
        super.onDestroy();
        try {
            mediaPlayer = null;
            dataManager = null;
            playerBarFragment = null;
            liveListener = null;
            discover = null;
            castMediaClient = null;
            context = null;
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(int code, RequestManager.ErrorType errorCode, String message) {
        AppUtils.logDebug("onFailure", "onFailure");

        // A failed similar-tracks request drops any pending auto-play track, so an older
        // suggestion is not played.
        if (code == 200051) {
            lastTrack = null;
        }
    }

    @Override
    public void onStart(int code) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logMessage(" ::::::::::::: onStartCommand :::::::::::: " + playerState);

        initPlayMode();

        // START_STICKY_COMPATIBILITY lets the system recreate the service after killing it. It
        // does not guarantee that onStartCommand is called again, so initPlayMode may not run
        // after such a restart.
        return START_STICKY_COMPATIBILITY;
    }

    public void onSuccess(final int requestCode, final Map<String, Object> response) {
        boolean isFavorite = false;
        if (requestCode == 200051) {
            // Auto-play suggestions are ignored while the queue still has tracks to play.
            if (hasMoreTracks()) {
                return;
            }
            // Auto-play applies only when the setting is on, no playlist is playing, the mode is
            // MUSIC and the current track is streamed. Local tracks get no similar song.
            if (appSettings.isAutoPlayEnabled() && !appSettings.isPlaylistPlaying() && getPlayMode() == PlayerMode.MUSIC
                    && currentTrack != null && !currentTrack.isLocal()) {
                List similarTracks = (List) response.get("result_key_object_media_items");
                if (!AppUtils2.isListEmpty(similarTracks) && similarTracks.size() > 0) {

                    // Only the first similar item is used, and the rest of the list is ignored.
                    MediaItem item = (MediaItem) similarTracks.get(0);
                    lastTrack = new Track(item.getId(), item.getTitle(), item.getAlbumId(), item.getAlbumName(),
                            item.getArtistName(), item.getImageUrl(), item.getBigImageUrl(), item.getArtistId(),
                            ScreenSource2.auto.toString());
                    // For content type "110" the parent content id and album name are also carried
                    // over.
                    if (item.getContentTypeId() != null && item.getContentTypeId().equalsIgnoreCase("110")) {
                        lastTrack.setContentTypeId(item.getContentTypeId());
                        lastTrack.setParentContentId(item.getParentContentId());
                        lastTrack.setAlbumName(item.getAlbumName());
                    }

                    lastTrack.setSourceTag("auto_play");

                    loadSimilarTracks();
                } else {
                    AppUtils.logInfo("AddSimilarSong", "Similar songs not found.");
                }
            }
        } else if (requestCode != 200202 && requestCode != 200201) {
            if (requestCode == 200423) {
                try {
                    boolean isSuccess = (Boolean) response.get("success");
                    long mId = (Long) response.get("content_id");
                    if (isSuccess) {
                        int favFlag = (int) response.get("user_fav");
                        // Only a flag of exactly 1 marks the track as favourite; any other value
                        // leaves it false.
                        if (favFlag != 0 && favFlag == 1) {
                            isFavorite = true;
                        }
                        // The flag is applied only if the response is for the track now playing. A
                        // reply for another track still goes to the fragment but leaves the
                        // current one unchanged.
                        if (getCurrentTrack().getId() == mId) {
                            getCurrentTrack().setFavorite(isFavorite);
                            updateFavoriteStates(isFavorite, getCurrentTrack().getId());
                        }

                        if (HomeActivity.instance != null && HomeActivity.instance.getCurrentFragment() != null) {
                            HomeActivity.instance.getCurrentFragment().onResponse(requestCode, response);
                        }
                    }

                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            } else if (requestCode == 200015) {
                AppUtils.logVerbose("PlayerService", "Success loading media details From Service");
                try {
                    MediaTrackDetails md = (MediaTrackDetails) response.get("response_key_media_details");
                    boolean isTrackFavorite = md.isFavorite();
                    getCurrentTrack().setFavorite(isTrackFavorite);
                    // details is set and the content ping is sent at most once per track: only
                    // when the track has no details yet and the response id matches.
                    if (getCurrentTrack().details == null && getCurrentTrack() != null && getCurrentTrack().getId() == md.getId()) {
                        getCurrentTrack().details = md;
                        sendContentPing();
                    }
                    if (md != null) {
                        // Album fields are filled from the details only when the track has no
                        // album name. Existing values are kept.
                        if (getCurrentTrack() != null && TextUtils.isEmpty(getCurrentTrack().getAlbumName())) {
                            getCurrentTrack().setAlbumName(md.getAlbumName());
                            getCurrentTrack().setAlbumId(md.getAlbumId());
                        }
                        // Images are replaced only when the track's url resolves to empty and the
                        // details' url resolves to something, so a usable url is never
                        // overwritten.
                        if (TextUtils.isEmpty(ImageUrlHelper.resolveUrl(getCurrentTrack().getImagesUrl()))
                                && !TextUtils.isEmpty(ImageUrlHelper.resolveUrl(md.getImageUrl()))) {
                            getCurrentTrack().setImagesUrl(md.getImagesUrl());
                        }
                        updateMediaSession();
                    }
                } catch (Exception e) {
                    AppUtils.logDebug("PlayerBarFragment:2955", e.toString());
                } catch (Error e) {
                    AppUtils.logDebug("PlayerBarFragment:2955", e.toString());
                }
            }
        } else {
            if (HomeActivity.instance != null && HomeActivity.instance.getCurrentFragment() != null) {
                HomeActivity.instance.getCurrentFragment().onResponse(requestCode, response);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppUtils.logMessage(" ::::::::::::::onTaskRemoved:::::::::::::::::: Player");
        // taskRemoved is set before stopForegroundIfIdle runs, so that call already sees the task
        // as removed.
        taskRemoved = true;
        stopForegroundIfIdle();
        super.onTaskRemoved(rootIntent);
    }

    public LiveStationDetails getLiveStationDetails() {
        try {
            return MusicService.playerService.liveRadioUpdater.lastDetails;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

    }

    /**
     * Nothing happens while the player bar is playing. Otherwise isCastActive is set and the
     * current track is stopped before the queue advances.
     */
    void prepareAndPlay() {
        if (isPlayerBarPlaying()) {
            return;
        }
        isCastActive = true;
        stopCurrentTrack();
        isLoading = false;
        // If the next track is local and a cast session is active, the next non-local track from
        // the current position is used instead. Message 6 is sent when nothing is left to play.
        if (queue.hasNext()) {
            currentTrack = queue.next();
            if (currentTrack.isLocal() && isCastSessionActive()) {
                currentTrack = findNextCastableTrack();
                playTrack(currentTrack);
            }
            if (currentTrack != null) {
                playCurrent();
            } else {
                playerHandler.sendEmptyMessage(6);
            }

        } else {
            playerHandler.sendEmptyMessage(6);
        }
    }

    public void setLiveStationListener(LiveStationListener l) {
        this.liveListener = l;
    }

    public RepeatMode getPlaybackState2() {
        return repeatMode;
    }

    public void handleAudioFocus(final int focusChange) {
        try {
            // The video panel gets the focus change only while it is open. The audio player below
            // handles the change either way.
            if (HomeActivity.instance != null && HomeActivity.instance != null && HomeActivity.instance.getVideoView() != null) {
                if (HomeActivity.instance.getVideoView().isDraggableOpened()) {
                    HomeActivity.instance.handleAudioFocusChange(focusChange);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        try {
            AppUtils.logMessage(" ::::::::::::: onAudioFocusChange ::::::::::::::::::: " + focusChange);
            // Transient loss, focus gain and permanent loss go to the handler as messages 7, 8 and
            // 9. Ducking only lowers the volume to 0.2, and gain restores it to 1.0.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Message.obtain(playerHandler, 7).sendToTarget();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Message.obtain(playerHandler, 8).sendToTarget();
                mediaPlayer.setVolume(1.0f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Message.obtain(playerHandler, 9).sendToTarget();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // play at low volume
                mediaPlayer.setVolume(0.2f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                mediaPlayer.setVolume(1.0f);
            }
        } catch (Exception e) {
            AppUtils.logDebug(getClass().getName() + ":605", e.toString());
        }
    }

    public void scheduleUpdate() {
        // Removing the pending runnable first keeps at most one update queued. Repeated calls
        // within 2000 ms push the next update back instead of stacking them.
        mainHandler.removeCallbacks(progressRunnable);
        mainHandler.postDelayed(progressRunnable, 2000L);

    }

    public TrackInfo getCachedTrack(Track track) {
        if (channelCache == null) {
            channelCache = new HashMap<String, PlayerService.TrackInfo>();
        }
        // Keys are the track id as a string; for example, id 42 is stored under "42". An unseen id
        // returns null, and the map is recreated if it was cleared.
        return channelCache.get("" + track.getId());
    }

    public void openAudioFx() {
        AppUtils.logMessage("AudioFx ::::::::::::: openAudioFx 0");
        try {
            Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION");
            intent.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
            intent.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
            sendBroadcast(intent);
        } catch (Exception e) {
            AppUtils.logException(e);
            AppUtils.logMessage("AudioFx ::::::::::::: openAudioFx 1");
        }
    }

    public void pausePlayback2() {
        try {
            // This acts only from PLAYING; a paused, stopped or preparing player is left as it is.
            // PlayTimeRecorder.pause here pairs with PlayTimeRecorder.resume in playCurrent's
            // resume path.
            if (playerState == PlayerState.PLAYING) {
                playerState = PlayerState.PAUSED;
                PlayTimeRecorder.pause();
                // While casting, the receiver device is playing, so the local player is not
                // paused. State, timers and notification still change.
                if (!isPlayingOnCast()) {
                    mediaPlayer.pause();
                }
                stopPlayTiming();
                stopProgressUpdates();
                updatePlayerNotification(2);
                mediaPlayer.setPlaybackState(2);
                sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                updateRemoteViews();
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    public void startLiveRadioUpdater(Track track) {
        AppUtils.logMessage("----startLiveRadioUpdater --- ");
        if (isCastLoading) {
            isCastLoading = false;
        }
        // Any running updater is stopped before the new channel is set. The next update then
        // starts 1000 ms later through pendingRunnable.
        stopLiveRadioUpdater();
        currentChannel = track;
        if (liveRadioUpdater != null && !liveRadioUpdater.isCancelled()) {
            liveRadioUpdater.lastDetails = null;
        }
        mainHandler.postDelayed(pendingRunnable, 1000L);

    }

    public Track getCurrentQueueTrack() {
        return queue != null ? queue.getSelected() : null;
    }

    public List<Track> getQueueTracks() {
        List<Track> queueTracks = new ArrayList<Track>();
        // While isActive() holds, the tracks come from backupQueue instead of queue. A missing
        // queue gives an empty list, never null.
        if (isActive()) {
            if (backupQueue != null) {
                queueTracks = backupQueue.getTracks();
            }
        } else {
            if (queue != null) {
                queueTracks = queue.getTracks();
            }
        }
        return queueTracks;
    }

    public Track findNextCastableTrack() {
        List<Track> tracks = getQueueTracks2();
        if (currentTrack != null && tracks != null && tracks.size() > 0) {
            int position = tracks.indexOf(currentTrack);

            // The scan starts at the current track itself, so a non-local current track is
            // returned as is. A null result means every remaining track is local.
            for (int i = position; i < tracks.size(); i++) {
                final Track track = tracks.get(i);
                if (!track.isLocal()) {
                    AppUtils.logInfo("", "Skip Local Songs for Casting: IsLocal" + track.isLocal() + " :: Title:" + track.getTitle());
                    return track;
                } else {
                    AppUtils.logInfo("", "Skip Local Songs for Casting: IsLocal" + track.isLocal() + " :: Title:" + track.getTitle());
                }
            }
        }
        return null;
    }

    public void playCurrent() {
        try {
            if (isPlayerBarPlaying()) {
                return;
            }
            isStopping = false;
            // This blocks only while awaitingAudioFocus was raised at creation. Without focus
            // nothing below runs, including the queue load and setting playRequested.
            if (awaitingAudioFocus && !hasAudioFocus()) {
                return;
            }
            if (HomeActivity.instance != null) {
                HomeActivity.instance.removeUpcomingCastTracks();
                HomeActivity.instance.refreshMiniPlayerBar();
                if (addMiniCastPlayer() || isLinearTv()) {
                    stopCastPlayback();
                    HomeActivity.instance.saveResumePosition(false);
                }
                if (HomeActivity.instance.getVideoView() != null && !HomeActivity.instance.getVideoView().isDraggableClosed()) {
                    isAdPlaying = true;
                    HomeActivity.instance.getVideoView().closeDraggablePanal();
                    isAdPlaying = false;
                }
                HomeActivity.instance.currentVideoItem = null;
            }

            // A connected cast session stops here. By then the video panel and upcoming cast
            // tracks have been cleared, but the local queue has not been touched.
            if (castConnected) {
                return;
            }
            HomeActivity.setCurrentPlayerType(Constants.NORMAL_PLAYER);
            clearServiceIntent();
            analyticsPending = false;
            AppUtils.logInfo("MediaTilesAdapter", "Play button click: PlayNow 16");

            AppUtils.logMessage(" ::::::::::::::Play:::::::::::::::::::: ");
            loadNextTrack();
            AppUtils.logInfo("MediaTilesAdapter", "Play button click: PlayNow 17");
            if (queue.size() > 0) {
                // A paused track resumes in place unless a call is marked active, in which case
                // the selected track is started again. Live radio goes through resumeLiveStation
                // instead of resuming the player.
                if (playerState == PlayerState.PAUSED && !isCallActive) {
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        resumeLiveStation(getQueueTracks2(), PlayerMode.LIVE_STATION_RADIO);
                    } else {
                        playerState = PlayerState.PLAYING;
                        PlayTimeRecorder.resume();
                        if (mediaPlayer != null) {
                            if (!isPlayingOnCast()) {
                                mediaPlayer.resume();
                            }
                        }
                        openAudioFx();
                        startPlayTiming();
                        refreshPlayerNotification(3, true);
                        mediaPlayer.setPlaybackState(3);
                        sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                        if (playMode == PlayerMode.MUSIC) {
                            updateAutoPlay(false);
                        }
                    }
                } else {
                    isCallActive = false;
                    if (playMode == PlayerMode.LIVE_STATION_RADIO) {
                        loadLiveStation(getQueueTracks2(), PlayerMode.LIVE_STATION_RADIO);
                    }
                    currentTrack = queue.getCurrent();
                    try {
                        AppUtils.logMessage("PlayNow ::::::::::::: 0");
                        // The player is read once into a local so the null check and isPlaying()
                        // see the same instance. A playing local track is paused before the
                        // selected one starts, so two tracks do not sound together.
                        MediaPlayerController player = mediaPlayer;
                        if (player != null && player.isPlaying() && !isPlayingOnCast()) {
                            AppUtils.logMessage("PlayNow ::::::::::::: 1");
                            mediaPlayer.pause();
                        }
                        AppUtils.logMessage("PlayNow ::::::::::::: 2");
                        playSelectedTrack();
                    } catch (Exception e) {
                        AppUtils.logException(e);
                    }
                }
                notifyTrackChanged(currentTrack);
                // This is set only when the queue had tracks; an empty queue leaves playRequested
                // unchanged.
                playRequested = true;
            }
            AppUtils.logInfo("MediaTilesAdapter", "Play button click: PlayNow 18");
        } catch (Exception e) {
        }
    }

}
