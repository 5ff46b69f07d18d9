package com.ixtania.myplay.activity.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.model.ads.AdItem;
import com.ixtania.myplay.activity.manager.model.playlist.ContentLoader;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.CastHelper;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlaybackTracker;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.tritondigital.ads.Ad;
import com.tritondigital.ads.AdLoader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PlayerService extends MusicService implements MediaControlListener, PlayerCallback, MessageCallback,
        CastHelper.CastPlaybackCallback, ResponseListener, AdLoader.AdLoaderListener {

    /**
     * This is static, so the impression in the prepared case uses whatever bundle was last stored
     * here by any instance.
     */
    static Bundle adBundle = null;
    public Discover currentDiscover;
    public Discover previousDiscover;
    private Context context;
    /**
     * volatile makes writes visible to the handler thread without locking. Read-then-write updates
     * on these fields are still not atomic.
     */
    private volatile PlayerState playerState;
    private volatile Track currentTrack;
    private PlayerHandler playerHandler;
    private String stationId;
    private LiveRadioTask liveRadioUpdater;
    private PlayerService.ResetReceiver connectivityReceiver;
    private long lastUpdateTime;
    private MediaTrackDetails trackDetails;
    AppPreferences appSettings;
    private Object syncLock;
    private Object castClient;
    private boolean analyticsPending;
    public boolean isCastActive;
    private Set<PlayerListener> listeners;
    private String currentSource;
    private volatile PlayerMode playMode;
    private volatile RepeatMode repeatMode;
    private volatile boolean countDownFinished;
    private boolean isShuffled;
    private PlayQueue queue;
    private boolean awaitingAudioFocus;
    private volatile boolean isStopping;
    private boolean adPlaying;
    private int adSkipCount;
    private AdItem adInfo;
    private boolean isCallActive;
    private boolean castReady;
    private Intent widgetIntent;
    private boolean isCastLoaded;
    private boolean audioFocusRequired;
    private BroadcastReceiver phoneStateReceiver;
    private Runnable pendingRunnable;
    private boolean castConnected;
    com.google.android.gms.cast.framework.r castSession;
    int castState;
    private Track lastTrack;
    private LyricsFetchThread loadState;
    private int adImpressionCount;

    public interface LyricsCallback {
        void onLyricsFailed(String error);

        void onLyricsLoaded(String key, LyricsResult lyricsResult, long time);
    }

    public class TrackEntry {
        public String title;
        public long id;

        /**
         * Title and id are copied once here, so later changes to the track are not reflected.
         */
        public TrackEntry(Track track) {
            title = track.getTitle();
            id = track.getId();
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            PlayerService.this.onNetworkChanged();
        }
    }

    private class FavoriteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            PlayerService.this.pausePlayback();
        }
    }

    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The stored queue is cleared, and restore, resume-on-start and auto-play are turned
            // off, so the next start begins with an empty queue.
            clearQueueState();
            appSettings.setRestoreQueue(false);
            appSettings.setResumeOnStart(false);
            appSettings.setAutoPlay(false);
        }
    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    /**
     * Translates playback engine messages into {@link PlayerHandler} messages.
     */
    private static class IncomingMessageHandler extends Handler {

        PlayerService service;

        private IncomingMessageHandler(PlayerService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message message) {

            // Messages are handled only while isCastDeviceMatched holds, and are dropped for video
            // or linear TV content, so those streams never drive the audio player state here.
            if (service.isCastDeviceMatched()) {
                if (service.isCurrentVideo() || service.isLinearTv())
                    return;
                Bundle data = message.getData();
                // Message.obtain(message) copies the original's fields into a new message; setData
                // re-applies the bundle so the forwarded message keeps its track and error extras.
                Message destinationMessage = Message.obtain(message);

                if (data != null) {
                    destinationMessage.setData(data);
                }

                // Engine codes are renumbered for PlayerHandler: 1 and 3 pass through, 4 becomes
                // 10 (error), 5 becomes 4 (cancelled), 6 becomes 11 (skip next) and 7 becomes 12
                // (skip previous). Any other code is dropped.
                switch (message.what) {

                    case 1:
                        destinationMessage.what = 1;

                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);

                        break;

                    case 3:
                        AppUtils.logInfo("onPrepared", " :::::::::::::::::::::::::::::::: onPrepared: MessagePrepared");
                        destinationMessage.what = 3;
                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);
                        break;

                    case 4:
                        destinationMessage.what = 10;

                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);
                        break;

                    case 5:
                        destinationMessage.what = 4;

                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);
                        break;

                    case 6:
                        destinationMessage.what = 11;

                        // A "track_finished" broadcast goes out only when the current track has a
                        // source track. A failing broadcast is logged and the skip message is
                        // still forwarded.
                        if (service.currentTrack != null) {
                            Track trackData = service.currentTrack.getSourceTrack();
                            if (trackData != null) {
                                try {
                                    Intent playIntent = new Intent();
                                    playIntent.setAction("track_finished");
                                    service.context.sendBroadcast(playIntent);

                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }
                        }

                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);
                        break;

                    case 7:
                        // This works like skip-next, but the message becomes skip-to-previous
                        // (12).
                        destinationMessage.what = 12;

                        if (service.currentTrack != null) {
                            Track trackData = service.currentTrack.getSourceTrack();
                            if (trackData != null) {
                                try {
                                    Intent playIntent = new Intent();
                                    playIntent.setAction("track_finished");
                                    service.context.sendBroadcast(playIntent);

                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }
                        }

                        if (service.playerHandler != null)
                            service.playerHandler.sendMessage(destinationMessage);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies player messages to the service state and notifies the listeners.
     */
    private static class PlayerHandler extends Handler {

        PlayerService service;

        public PlayerHandler(PlayerService playerService) {
            this.service = playerService;
        }

        @Override
        public void handleMessage(Message message) {
            // An exception in any case is caught at the bottom and only logged. The remaining
            // steps of that case are skipped, but the handler keeps running.
            try {
                if (service.isCastDeviceMatched()) {
                    if (service.isCurrentVideo() || service.isLinearTv())
                        return;

                    Track currentTrack;
                    switch (message.what) {
                        case 1: // track initialized
                            service.playerState = PlayerState.INTIALIZED;
                            service.isCastActive = true;

                            // On initialization, the track from the "message_value" extra is
                            // passed to onTrackCompleted.
                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackCompleted(currentTrack);
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }

                            service.loadTrackDetailsAt(8);
                            // The queue position is saved only in MUSIC mode, so other modes never
                            // overwrite the saved music position.
                            if (service.playMode == PlayerMode.MUSIC)
                                service.appSettings.setLastQueuePosition(service.getCurrentPosition2());

                            break;

                        case 3: // track prepared
                            service.isCastActive = false;
                            // These early returns leave playerState unchanged. A stop in progress,
                            // or missing audio focus when focus is required, keeps the prepared
                            // track from being marked as playing.
                            if (service.isStopping)
                                return;
                            if (service.audioFocusRequired) {
                                if (!service.hasAudioFocus())
                                    return;
                            }
                            service.playerState = PlayerState.PLAYING;
                            PlaybackTracker.onPlaybackStarted();
                            service.isPreparing = false;
                            try {
                                // Live radio plays locally only with no cast session and no cast
                                // connection. When cast is connected, the local stream is stopped
                                // instead.
                                if (service.playMode == PlayerMode.LIVE_STATION_RADIO && !service.isCastSessionActive() && !service.castConnected) {
                                    service.player.play();
                                } else if (service.playMode == PlayerMode.LIVE_STATION_RADIO && service.castConnected) {
                                    service.stopCurrentTrack();
                                }
                            } catch (Exception e) {
                                AppUtils.logException(e);
                            }
                            AppUtils.logMessage(" ::::::::::::::TrackPrepared:::::::::::::::::::: ");

                            service.loadNextTrack();

                            service.player.setPlaybackState(3);

                            service.loadTrackDetailsAt(3);

                            service.updateMediaSession();
                            // While an ad is playing, the impression is reported with the shared
                            // static adBundle and listeners get onAdBreak. None of the track
                            // bookkeeping below runs for ads.
                            if (service.adPlaying) {
                                service.adImpressionCount = 0;
                                Ad.trackImpression(adBundle);
                                AppUtils.logMessage(" Triton::::::::::::::Ad.trackImpression:::::::::::::::::::: ");
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onAdBreak(service.adInfo);
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }

                                }
                            } else {
                                service.setTrackStarted(true);
                                service.loadTrackAd();

                                // Prefetching is skipped for live radio and when the network type
                                // is "2g".
                                if (service.playMode != PlayerMode.LIVE_STATION_RADIO && !AppUtils2.getNetworkType(MusicService.instance.getApplicationContext()).equals("2g")) {
                                    service.prefetchNextTrack();
                                }

                                currentTrack = (Track) message.getData().getSerializable("message_value");

                                // With no listeners attached, track details are loaded here
                                // directly, except in live radio mode.
                                if (service.listeners != null && service.listeners.size() > 0) {

                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackPrepared(currentTrack);
                                        } catch (Exception ex) {
                                            AppUtils.logException(ex);
                                        }
                                    }
                                } else if ((service.listeners == null || service.listeners.size() == 0) && service.getPlayMode() != PlayerMode.LIVE_STATION_RADIO)
                                    service.loadTrackDetails(currentTrack);

                                service.refreshTrackState();
                                service.notifyTrackStarted();

                                // store the playlist or album the track was played from
                                if (currentTrack.getTag() != null) {


                                    // ContentLoader and PlaylistCM tags are both saved under the
                                    // type "my_playlist", and only when the id is non-zero.
                                    if (currentTrack.getTag() instanceof ContentLoader) {
                                        ContentLoader item = (ContentLoader) currentTrack.getTag();

                                        if (item != null && item.getId() != 0L) {
                                            String title = item.getName();

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + item.getId(), "my_playlist",
                                                    title, new HashMap<>(), currentTrack, "");
                                            AppUtils.logInfo("TAG RECENT::::::::::::", item.getName());
                                        }
                                    } else if (currentTrack.getTag() instanceof PlaylistCM) {
                                        PlaylistCM playlist = (PlaylistCM) currentTrack.getTag();

                                        if (playlist != null && playlist.getId() != 0L) {
                                            String title = playlist.getName();

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + playlist.getId(), "my_playlist",
                                                    title, new HashMap<>(), currentTrack, "");
                                            AppUtils.logInfo("TAG RECENT::::::::::::", playlist.getName());
                                        }
                                    } else {

                                        // A tag that is neither ContentLoader nor PlaylistCM is
                                        // cast to MediaItem. Any other type throws, and the outer
                                        // catch then skips the remaining steps of this case.
                                        MediaItem item = (MediaItem) currentTrack.getTag();

                                        // Only playlists and albums with a non-zero id are
                                        // recorded. An album with an empty title falls back to its
                                        // album name.
                                        if ((item != null && (item.getMediaType() == MediaType.PLAYLIST || item.getMediaType() == MediaType.ALBUM)) && item.getId() != 0L) {
                                            String title = item.getTitle();
                                            if (TextUtils.isEmpty(title) && item.getMediaType() == MediaType.ALBUM && !TextUtils.isEmpty(item.getAlbumName())) {
                                                title = item.getAlbumName();
                                            }

                                            AudioCacheManager.saveRecentlyPlayed(service.context, "" + item.getId(), "" + item.getMediaType().toString(),
                                                    title, item.getMetaData(), currentTrack, item.getSource());
                                            AppUtils.logInfo("TAG RECENT::::::::::::", item.getTitle());
                                        } else if (item != null && item.getMediaType() == MediaType.ALBUM) {
                                            item.getId();
                                        }

                                    }
                                }
                                service.loadSimilarTracks2();
                                // The countdown flag is cleared first so this runs once. The track
                                // is paused right after it starts, and listeners then get
                                // onTrackStarted.
                                if (service.countDownFinished) {
                                    service.countDownFinished = false;

                                    service.pausePlayback2();
                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackStarted(currentTrack);
                                        } catch (Exception ex) {
                                            AppUtils.logException(ex);
                                        }
                                    }
                                }
                            }
                            break;

                        case 4: // loading cancelled
                            service.isCastActive = false;
                            AppUtils.logMessage(" :::::::::::::::: MESSAGE_LOADING_TRACK_CANCELLED");
                            // A cancel during an ad abandons the ad. The flag is cleared,
                            // listeners hear that playback started, the skip count grows and the
                            // track load is retried.
                            if (service.adPlaying) {
                                service.analyticsPending = true;
                                service.adPlaying = false;
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onPlaybackStarted();
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }
                                service.adSkipCount++;
                                service.retryLoadingTrack();
                            } else {
                                // A cancel on a normal track stops loading before stopping the
                                // player. Listeners then get the unchanged current track through
                                // onTrackChanged.
                                service.analyticsPending = true;

                                service.player.cancelLoading();

                                service.player.stop();

                                service.playerState = PlayerState.STOPPED;
                                service.isPreparing = false;

                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onTrackChanged(service.currentTrack);
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }

                                service.loadTrackDetailsAt(1);

                                service.player.setPlaybackState(1);
                            }

                            break;

                        case 5: // track completed
                            try {
                                service.isCastActive = false;
                                service.playerState = PlayerState.COMPLETED;
                                service.isPreparing = false;
                                currentTrack = (Track) message.getData().getSerializable("message_value");

                                try {
                                    for (PlayerListener listener : service.listeners) {
                                        try {
                                            listener.onTrackChanged(currentTrack);
                                        } catch (Exception ex) {
                                            AppUtils.logException(ex);
                                        }
                                    }
                                } catch (Exception exception) {
                                    AppUtils.logException(exception);
                                }

                                // in case of repeat.
                                if (service.playMode == PlayerMode.MUSIC
                                        && service.repeatMode == RepeatMode.REAPLAY_SONG) {
                                    service.stopCurrentTrack();
                                    service.playCurrent();
                                } else {
                                    service.stopCurrentTrack();
                                    service.prepareAndPlay();
                                }
                            } catch (Exception exception) {
                                AppUtils.logException(exception);
                            }
                            break;

                        case 2: // progress
                            // These listener calls are not guarded one by one, so one listener
                            // throwing ends the loop and the outer catch logs it. The track
                            // argument is always null; only arg1 carries the progress.
                            for (PlayerListener listener : service.listeners) {
                                listener.onTrackProgress(null, message.arg1);
                            }
                            break;

                        case 7: // audio focus lost for a while
                            // Only a playing, initialized or prepared player is paused, and
                            // awaitingAudioFocus is set so a later focus gain (case 8) can resume
                            // it. A player that is already paused is left alone and is not resumed
                            // on gain.
                            if (service.playerState == PlayerState.PLAYING ||
                                    service.playerState == PlayerState.INTIALIZED ||
                                    service.playerState == PlayerState.PREPARED) {
                                AppUtils.logVerbose("PlayerService", "AUDIOFOCUS LOSS TRANSIENT - pausing");
                                service.pausePlayback2();
                                service.awaitingAudioFocus = true;
                                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                                service.sendBroadcast(intent);
                            }
                            break;

                        case 9: // audio focus lost
                            // This matches the transient loss above, but also clears isCastActive.
                            service.isCastActive = false;
                            if (service.playerState == PlayerState.PLAYING ||
                                    service.playerState == PlayerState.INTIALIZED ||
                                    service.playerState == PlayerState.PREPARED) {
                                AppUtils.logVerbose("PlayerService", "AUDIOFOCUS LOSS - stop playing.");
                                service.pausePlayback2();
                                service.awaitingAudioFocus = true;
                                Intent intent = new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed");
                                service.sendBroadcast(intent);
                            }
                            break;

                        case 8: // audio focus gained
                            // Resuming needs a pending focus loss and no cast connection. The
                            // pending flag is cleared even when a user pause blocks the resume.
                            if (service.awaitingAudioFocus && !service.castConnected) {
                                service.awaitingAudioFocus = false;
                                AppUtils.logVerbose("PlayerService", "AUDIOFOCUS GAIN - resuming play.");
                                if (!service.isPausedByUser()) {
                                    service.playCurrent();
                                }

                            }
                            break;

                        case 10: // playback error
                            service.isCastActive = false;
                            // Unknown error ids map to DATA_ERROR. Local tracks always report
                            // DATA_ERROR, whatever the id.
                            PlayerError error = PlayerError.getErrorById(message.getData().getInt("message_error_value"));

                            if (service.currentTrack.isLocal()) {
                                error = PlayerError.DATA_ERROR;
                            }
                            AppUtils
                                    .logDebug("PlayerService",
                                            "Player Error: " + error.toString());
                            service.analyticsPending = true;

                            service.player.stop();

                            service.playerState = PlayerState.STOPPED;

                            // When offline in MUSIC mode, a track that is not cached is passed to
                            // handleTrackError. Cached tracks are not.
                            if (!AppUtils2.isNetworkAvailable() && service.playMode == PlayerMode.MUSIC) {
                                if (AudioCacheManager.getCacheState(service.context, "" + service.currentTrack.getContentId()) != CacheStateHolder.CacheState.CACHED) {
                                    service.handleTrackError(service.currentTrack);
                                }
                            }

                            AppUtils.logInfo("PlayerService", "An Error occured while playing: 0");

                            // The server-error flag is reset before listeners get onError2.
                            PlayerBarFragment.serverErrorReported = false;
                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onError2(error);
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }

                            service.loadTrackDetailsAt(1);
                            service.player
                                    .setPlaybackState(1);

                            break;

                        case 11: // skip to next track
                            service.isCastActive = false;
                            service.playerState = PlayerState.COMPLETED;
                            AppUtils.logMessage(" :::::::::::::::: MESSAGE_SKIP_CURRENT_TRACK");
                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackChanged(currentTrack);
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }
                            service.stopCurrentTrack();
                            service.prepareAndPlay();
                            // The move happens first. TRACK_SKIPPED is reported only if the queue
                            // then has no next track.
                            if (!service.queue.hasNextTrack()) {
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onError2(PlayerError.TRACK_SKIPPED);
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }
                            }
                            break;

                        case 12: // skip to previous track
                            service.isCastActive = false;
                            service.playerState = PlayerState.COMPLETED;
                            AppUtils.logMessage(" :::::::::::::::: MESSAGE_SKIP_TO_PREVIOUS_TRACK");
                            currentTrack = (Track) message.getData().getSerializable("message_value");

                            for (PlayerListener listener : service.listeners) {
                                try {
                                    listener.onTrackChanged(currentTrack);
                                } catch (Exception ex) {
                                    AppUtils.logException(ex);
                                }
                            }
                            service.stopCurrentTrack();
                            service.playPreviousTrack();
                            // The move happens first. TRACK_SKIPPED is reported only if the queue
                            // then has no previous track.
                            if (!service.queue.hasPreviousTrack()) {
                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onError2(PlayerError.TRACK_SKIPPED);
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }
                            }
                            break;

                        case 6: // queue completed
                            service.isCastActive = false;

                            service.playerState = PlayerState.COMPLETED_QUEUE;
                            service.isPreparing = false;

                            // When hasMoreTracks is false, listeners are told playback stopped,
                            // and the play mode decides whether to restart.
                            if (!service.hasMoreTracks()) {

                                for (PlayerListener listener : service.listeners) {
                                    try {
                                        listener.onPlaybackStopped();
                                    } catch (Exception ex) {
                                        AppUtils.logException(ex);
                                    }
                                }
                                // With repeat ON in MUSIC mode, the same tracks are rebuilt into a
                                // queue starting at index 0, but only while the network is
                                // available. Offline, nothing more happens.
                                if (service.playMode == PlayerMode.MUSIC && service.repeatMode == RepeatMode.ON) {
                                    if (AppUtils2.isNetworkAvailable()) {
                                        List<Track> tracks = service.queue.getTracks();
                                        service.queue = new PlayQueue(tracks, 0, service);
                                        service.playCurrent();
                                    }
                                } else if (service.playMode == PlayerMode.TOP_ARTISTS_RADIO || service.playMode == PlayerMode.DISCOVERY_MUSIC) {
                                    if (AppUtils2.isNetworkAvailable()) {
                                        List<Track> tracks = service.queue.getTracks();
                                        service.queue = new PlayQueue(tracks, 0, service);
                                        service.playCurrent();
                                    } else {
                                        service.loadNextTrack();
                                    }
                                } else {
                                    service.loadNextTrack();
                                }
                            } else {
                                // When hasMoreTracks is true, the end of the queue is passed to
                                // handleQueueEnd instead.
                                service.handleQueueEnd();
                            }

                            break;

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                AppUtils.logDebug("" + PlayerHandler.class.getName(), e.toString());
            }
        }
    }

    public class LocalBinder extends Binder {
        PlayerService service;

        /**
         * Gets the service.
         *
         * @return the service
         */
        public PlayerService getService() {
            // Returns the service field, which stays null until it is assigned.
            return service;
        }
    }

    /**
     * Receives playback events from the service.
     */
    public interface PlayerListener {
        void onTrackChanged(Track track);

        void onTrackCompleted(Track track);

        void onTrackStarted(Track track);

        void onAdStarted();

        void onTrackProgress(Track track, int progress);

        void onPlaybackStopped();

        void onPlaybackStarted();

        void onAdBreak(AdItem adInfo);

        void onError2(PlayerError error);

        void onTrackPrepared(Track track);
    }

    public enum PlayerError implements Serializable {
        NO_CONNECTIVITY(1),
        SERVER_ERROR(2),
        DATA_ERROR(3),
        TRACK_SKIPPED(4);

        private final int id;

        PlayerError(int id) {
            this.id = id;
        }

        /**
         * Ids 1, 2 and 4 map to their own constants. Any other id, for example 3, 0 or 99, returns
         * DATA_ERROR.
         */
        public static final PlayerError getErrorById(int id) {
            if (id == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            }
            if (id == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            }
            if (id == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;
            }
            return DATA_ERROR;
        }

        public int getId() {
            return id;
        }
    }

    public enum RepeatMode {
        OFF,
        ON,
        REAPLAY_SONG
    }

    public enum PlayerState {
        IDLE,
        INTIALIZED,
        PREPARED,
        PLAYING,
        PAUSED,
        STOPPED,
        COMPLETED,
        COMPLETED_QUEUE
    }
}
