package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.text.TextUtils;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.stubs.BaseAd;
import com.ixtania.myplay.activity.stubs.InterruptedRequestException;
import com.ixtania.myplay.activity.stubs.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.RequestFailedException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.settings.AppPreferences;
import com.ixtania.myplay.activity.network.request.LiveRequest;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsLabel;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.cast.ChromeCastPlayback;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerService extends MusicService implements MediaControlListener, PlayerCallback, MessageCallback,
        CastPlaybackCallback, ResponseListener, com.tritondigital.ads.b_2.a_2 {

    /**
     * Log tag for debugging
     */
    private static final String LOG_TAG = "PlayerService";

    /**
     * These fields are static, so the ad retry count and pending flag are shared by every instance
     * of the service.
     */
    private static int retryCount;
    private static boolean adPending;

    private Context context;
    private volatile Track currentTrack;
    private PlayerHandler mHandler;
    boolean hasPendingUpdate;
    private ConnectivityResetReceiver connectivityReceiver;
    private MediaTrackDetails trackDetails;
    private ChromeCastPlayback castPlayback;
    private Object castMediaClient;
    AppPreferences appSettings;
    private Object castContext;
    private ProgressUpdater mediaListener;
    private Object castClient;
    private boolean isServiceStarted;
    public PlaybackCallback playbackCallback;

    /**
     * List of listeners for the track playback state.
     */
    private Set<PlayerListener> listeners;

    /**
     * Current active player mode for this track.
     */
    private volatile PlayerMode playMode;

    private volatile RepeatMode repeatMode;

    private boolean isShuffled;
    private PlayQueue queue;
    private PlayQueue backupQueue;

    /**
     * Flag indicating whether we are currently stopping the player.
     */
    private volatile boolean isStopping;

    private PlayerBarFragment playerBarFragment;
    private boolean adPlaying;
    private int adSkipCount;
    private AdItem adInfo;
    private boolean isLoading;
    Runnable progressRunnable;
    private int retryAttempt;
    private int lastPosition;
    Runnable prefetchRunnable;

    /**
     * List of error listeners.
     */
    private Set<ErrorListener> errorListeners;

    private BroadcastReceiver phoneStateReceiver;
    private Runnable pendingRunnable;
    SessionManagerListener castSession;
    int castState;

    /**
     * The title holds the track's media handle and the duration holds its handle fetch time. This
     * lets a cached entry restore both fields in prefetchMediaUrl.
     */
    public class TrackInfo {
        public String title;
        public long duration;

        public TrackInfo(Track track) {
            title = track.getMediaHandle();
            duration = track.getHandleFetchTime();
        }
    }

    private class PauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logInfo("onReceive", "onReceive");
            PlayerService.this.pausePlayback();
        }
    }

    private class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only local playback is paused when audio becomes noisy. A running cast session is
            // left playing.
            if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
                PlayerService service = MusicService.instance;
                if (service != null && service.isPlayingOrPaused()) {
                    if (!MusicService.instance.isCastPlaying()) {
                        AppUtils.logInfo("ACTION_AUDIO_BECOMING_NOISY", "ACTION_AUDIO_BECOMING_NOISY:: Player Pause");
                        PlayerService.this.pausePlayback2();
                        PlayerService.this.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else {
                        AppUtils.logInfo("ACTION_AUDIO_BECOMING_NOISY",
                                "ACTION_AUDIO_BECOMING_NOISY:: Player Not Pause because Cast Playing");
                    }
                }
            }
        }
    }

    public interface LiveStationListener {
        void onLiveStationDetails(LiveStationDetails details);
    }

    /**
     * Prefetches the media handles of the neighbouring tracks in the queue.
     */
    private class PrefetchTask implements Runnable {
        /**
         * Both flags are checked before each of the two fetches, so cancelling between them skips
         * the second one.
         */
        boolean cancelled = false;
        boolean stopped = false;

        public void stop() {
            cancel();
            stopped = true;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled && !stopped) {
                // The next track is prefetched before the previous one. Offline mode and local
                // tracks skip the network fetch entirely.
                if (queue.hasNext() && !appSettings.isOfflineMode()) {
                    Track track = queue.peekNext();
                    if (track != null && !track.isLocal()) {
                        try {
                            prefetchMediaUrl(track);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                            // A failure on the next track returns early, so the previous track is
                            // not prefetched in that run.
                            return;
                        }
                    }
                }
                if (!cancelled && !stopped && queue.hasPrevious() && !appSettings.isOfflineMode()) {
                    Track track = queue.peekPrevious();
                    if (track != null && !track.isLocal()) {
                        try {
                            prefetchMediaUrl(track);
                        } catch (Exception e) {
                            AppUtils.logException(e);
                        }
                    }
                }
            }
        }
    }

    public class LocalBinder extends Binder {
        PlayerService service;

        public PlayerService getService() {
            return service;
        }
    }

    public enum RepeatMode {
        OFF,
        ON,
        REAPLAY_SONG
    }

    public void playRadioStation(List<Track> trackList, PlayerMode mode) {
        if (!AppUtils2.isNullOrEmpty(trackList)) {
            // Only live station and top artists radio are handled. The live updater starts with
            // the first track for live stations and is stopped for top artists radio. An empty
            // list changes nothing.
            if (mode == PlayerMode.LIVE_STATION_RADIO || mode == PlayerMode.TOP_ARTISTS_RADIO) {
                if (mode == PlayerMode.LIVE_STATION_RADIO && trackList != null && trackList.size() > 0) {
                    startLiveRadioUpdater(trackList.get(0));
                } else {
                    stopLiveRadioUpdater();
                }

            }
        }
    }


    public void addToQueue2(List<Track> trackList) {
        // The order is: add to the local queue, push the same tracks to cast, broadcast, then
        // reload the next track.
        queue.addTracks(trackList);
        pushQueueToCast(trackList);
        sendBroadcast(new Intent("action_add_to_queue_song"));
        loadNextTrack();
    }


    public boolean isQueueActive() {
        return queue != null && queue.hasNext();
    }

    public void logStreamStats(boolean isDownloadedTrack, boolean isOffline, String containerSource, String playlistSource, Track track) {
        String containerSourceLabel = resolveSourceName(containerSource, track);
        String playlistSourceLabel = "";
        if (!TextUtils.isEmpty(playlistSource))
            playlistSourceLabel = toPlaylistSource(playlistSource, track);

        // Offline takes precedence over downloaded, which takes precedence over online. Exactly
        // one stream count event is sent per call.
        if (isOffline)
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Offline.toString(), 0);
        else if (isDownloadedTrack) {
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Local.toString(), 0);
        } else
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.StreamCount.toString(), AnalyticsLabel.Online.toString(), 0);

        String userType = AudioCacheUtils.isProUser(
                getApplicationContext())
                ? AnalyticsLabel.Pro.toString() : AnalyticsLabel.Free.toString();
        AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.ByUserType.toString(), userType, 0);
        AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.Source.toString(), containerSourceLabel, 0);
        // The playlist source event is sent only when a non-empty playlist source produced a
        // non-empty label.
        if (!TextUtils.isEmpty(playlistSourceLabel))
            AnalyticsTracker.trackEvent(AnalyticsCategory.Streams.toString(), AnalyticsAction.Source.toString(), playlistSourceLabel, 0);

    }

    public interface PlayerListener {
        void onPlaybackStarted();

        void onPlaybackStopped();

        void onTrackChanged(Track t);

        void onTrackCompleted(Track t);

        void onTrackProgress(Track track, int progress);

        void onTrackPrepared(Track currentTrack);

        void onAdStarted();

        void onAdBreak(AdItem adinfo);

        void onStateChanged(PlayerService.State state);

        void onTrackAdded(Track currentTrack);
    }

    public interface ErrorListener {
        void onAdEvent(int what, String msg);
    }

    public void clearCastCallback() {
        if (castPlayback != null)
            castPlayback.setCallback(null);
    }

    /**
     * Handles addition of tracks to existing queue
     *
     * @param tracks
     */
    public void addToSecondaryQueue(List<Track> tracks) {
        // Tracks are dropped when the service is inactive or no backup queue exists.
        if (isActive()) {
            if (backupQueue != null) {
                backupQueue.appendTracks(tracks);
            }
        }
    }

    public void registerCastListener() {
        if (!AppUtils2.isCastSupported(context))
            return;
        try {
            // A failure to obtain the shared cast context or to register the listener is logged,
            // and cast events then go unobserved.
            castContext = CastContext.getSharedInstance(this);
            getCastSession().e().addSessionManagerListener(castSession, CastSession.class);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

    @Override
    public void onError(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppUtils.logInfo("onError", "onError::" + message);
        }
    }

    public boolean isPausedByUser() {
        return adPlaying;
    }

    public Track prefetchMediaUrl(Track track) throws InterruptedException {
        String url = AudioCacheManager.getCachedTrackPath(context, "" + track.getId());
        // a cached file is played directly unless casting
        boolean hasCache = !(TextUtils.isEmpty(url)) && !isCastSessionActive() && (new File(url)).exists();
        if (hasCache) {
            return track;
        } else {
            Calendar current = Calendar.getInstance();
            boolean isExpired = false;
            long ttl = 0;
            long duration = current.getTimeInMillis() - track.getHandleTtl();
            if (duration >= track.getHandleFetchTime()) {
                //expired, forced load
                isExpired = true;
            }
            // A missing or expired handle first falls back to the locally cached TrackInfo. The
            // expiry is then recomputed from the restored values, so a fresh cached entry avoids a
            // network request.
            if (TextUtils.isEmpty(track.getMediaHandle()) || isExpired) {
                //still no url or tracks are expired, check db
                PlayerService.TrackInfo cachedTrack = getCachedTrack(track);
                if (cachedTrack != null) {
                    track.setMediaHandle(cachedTrack.title);
                    track.setHandleFetchTime(cachedTrack.duration);
                    duration = current.getTimeInMillis() - track.getHandleTtl();
                    if (duration >= track.getHandleFetchTime()) {
                        //expired, forced load
                        isExpired = true;
                    } else {
                        isExpired = false;
                    }
                }
            }

            if (TextUtils.isEmpty(track.getMediaHandle()) || isExpired) {
                //no track url cached for this track yet
                try {
                    AppUtils.logVerbose(LOG_TAG, "Start prefetching Media handle for track: " + track.getId());
                    ApiRequest apiRequest = new ApiRequest();
                    ApiRequest.RequestParams trackDetails = null;
                    // Content type "110" is fetched through LiveRequest. Every other type,
                    // including a null one, goes through MediaRequest.
                    if (track.getContentType() != null && track.getContentType().equalsIgnoreCase("110")) {
                        LiveRequest radioRequest = new LiveRequest("" + track.getId(), false, true, false);
                        trackDetails = apiRequest.performRequest(radioRequest, context);
                    } else {
                        MediaRequest trackRequest = new MediaRequest("" + track.getId(), false);
                        trackDetails = apiRequest
                                .performRequest(trackRequest, context);
                    }

                    // The URL and ttl are read from node.data in the response. A missing key
                    // throws, and the method returns null without changing the track.
                    if (trackDetails.response != null && trackDetails.response.length() > 0) {
                        try {
                            JSONObject obj = new JSONObject(trackDetails.response);
                            String trackUrl = obj.getJSONObject("node").getJSONObject("data").getString("url");
                            ttl = obj.getJSONObject("node").getJSONObject("data").optLong("ttl");
                            track.setMediaHandle(trackUrl);
                            track.setPlaybackPosition(0);
                            track.setHandleTtl(ttl);
                            track.setPrefetched(true);
                        } catch (JSONException jex) {
                            AppUtils.logException(jex);
                            return null;
                        } catch (Exception exception) {
                            AppUtils.logException(exception);
                            return null;
                        }
                    }
                } catch (BaseAd baseAd) {
                    AppUtils.logException(baseAd);
                    return null;
                } catch (ParseFailedException parseFailedException) {
                    AppUtils.logException(parseFailedException);
                    return null;
                } catch (InterruptedRequestException e) {
                    AppUtils.logException(e);
                    return null;
                } catch (RequestFailedException e) {
                    AppUtils.logException(e);
                    return null;
                }

                //cache the new url
                track.setHandleFetchTime(Calendar.getInstance().getTimeInMillis());
                cacheTrack(track);
                return track;
            }
            return track;
        }
    }

    public void stopProgressUpdater() {
        // Repeat calls are no-ops once the pending flag is cleared. The updater is released only
        // if it was not already stopped.
        if (!hasPendingUpdate)
            return;
        hasPendingUpdate = false;
        if (mediaListener != null)
            AppUtils.logMessage("----stopProgressUpdater --- " + !mediaListener.stopped);
        if (mediaListener != null && !mediaListener.stopped) {
            mediaListener.setStopped(true);
            mediaListener = null;
        }
    }

    public boolean isCastAvailable() {
        // Always false.
        return false;
    }

    void playPreviousTrack() {
        // This does nothing while the player bar is playing. If there is no previous track,
        // message 6 is sent instead of playing.
        if (isPlayerBarPlaying()) return;
        stopCurrentTrack();
        isLoading = true;
        currentTrack = queue.movePrevious();
        if (currentTrack != null) {
            playCurrent();
        } else mHandler.sendEmptyMessage(6);
    }

    public void switchToNextQueue() {
        try {
            // The backup queue is positioned on the current track's id before it replaces the
            // active queue, so playback continues on the same track unshuffled. Any failure is
            // logged and leaves the queue as it was.
            isShuffled = false;
            backupQueue.setCurrentTrackById(queue.getCurrentTrack().getId());
            queue = backupQueue;
            queue.refresh();
            checkCastQueue();
        } catch (Exception e) {
            AppUtils.logDebug(getClass().getName() + ":1211", e.toString());
        }
    }

    /**
     * canPlayPrevious is evaluated first because it may refresh the ad request. The result also
     * requires a pending ad at ad position 0, logged-out users or ads enabled for logged-in users,
     * no live station radio, online mode, and retries below the limit.
     */
    public boolean canPlayNext() {
        if (canPlayPrevious()) {
            updateAdRequest();
        }
        return
                adPending && (!appSettings.isUserLoggedIn() || appSettings.isAdsForLoggedInEnabled()) && isAudioAdPosition(0) && playMode != PlayerMode.LIVE_STATION_RADIO &&
                        !appSettings.isOfflineMode()
                        && retryCount < appSettings.getAdRetryLimit();
    }

    public boolean canPlayPrevious() {
        // This passes with no retries yet even when no ad is pending, or when adInfo is null
        // regardless of the ad position. It is capped by the same retry limit as canPlayNext.
        return (adPending || retryCount == 0) && (!appSettings.isUserLoggedIn() || appSettings.isAdsForLoggedInEnabled()) && (isAudioAdPosition(1) || adInfo == null) &&
                playMode != PlayerMode.LIVE_STATION_RADIO && !appSettings.isOfflineMode()
                && retryCount < appSettings.getAdRetryLimit();
    }

    public void seekCast(int mesc) {
        if (!AppUtils2.isCastSupported(context))
            return;
        if (isCastSessionActive() && isCastReady()) {
            castPlayback.seekTo(mesc);
        }
    }

    public void notifyPlaybackEnded() {
        // Listeners are told playback started once the ad flag is cleared. adInfo is dropped only
        // after every listener has been notified.
        if (isPausedByUser()) {
            adPlaying = false;
            // notify listeners
            for (PlayerListener listener : listeners) {
                // A throwing listener is logged so the remaining listeners still get notified.
                try {
                    listener.onPlaybackStarted();
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
            adInfo = null;
        }
    }

    public boolean isCastSessionActive() {
        try {
            // The session counts as active only while castMediaClient is set.
            return castMediaClient != null;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    public void notifyTrackPrepared() {
        PlayerService service = MusicService.instance;
        if (service != null && service.listeners != null) {
            for (PlayerListener listener : service.listeners) {
                try {
                    listener.onTrackPrepared(currentTrack);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
            }
        }

    }

    /**
     * Stop casting and return to a regular local playback.
     */
    public void stopCasting(boolean isLocalPlay) {
        AppUtils.logInfo("PlayCasting", " :::::::::::::::::::::::::::::::::::::::::::::::::::::::: StopCasting");
        if (AppUtils2.isCastSupported(context)) {
            try {
                // Local play also broadcasts the state change and reloads the next track. The
                // other branches only stop the cast player while stopping with audio focus, or
                // while playing or paused with focus and repeat off.
                if (isLocalPlay) {
                    AppUtils.logVerbose(LOG_TAG, "handleStopRequest: mState=" + castPlayback.getState());
                    castPlayback.stop(true);
                    castPlayback = null;
                    sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    loadNextTrack();
                } else if (castPlayback != null && isStopping && hasAudioFocus()) {
                    AppUtils.logVerbose(LOG_TAG, "handleStopRequest: mState=" + castPlayback.getState());
                    castPlayback.stop(true);
                    castPlayback = null;
                } else if (castPlayback != null && isPlayingOrPaused() && hasAudioFocus() && repeatMode == RepeatMode.OFF) {
                    int mState = castPlayback.getState();
                    AppUtils.logVerbose(LOG_TAG, "handleStopRequest: mState=" + mState);
                    castPlayback.stop(true);
                    castPlayback = null;
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    public void removeCastQueueItems() {
        if (!AppUtils2.isCastSupported(context))
            return;
        // Live station radio leaves the cast queue untouched. Only items whose Z() is non-null are
        // removed, and failures are ignored silently.
        if (isCastSessionActive() && playMode != PlayerMode.LIVE_STATION_RADIO) {
            try {
                MediaStatus status = getCastMediaPlayer().m();
                List<MediaQueueItem> mediaQueue = null;
                if (status == null) return;
                mediaQueue = status.m0();

                for (int i = 0; i < mediaQueue.size(); i++) {
                    MediaQueueItem qItem = mediaQueue.get(i);
                    if (qItem.Z() != null) {
                        getCastMediaPlayer().L(qItem.X(), qItem.W());
                        AppUtils.logInfo("removeSongs", "removeSongs: Removed Track:::" + qItem.W());
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    public boolean isCastPlaying() {
        if (!AppUtils2.isCastSupported(context))
            return false;
        try {
            return isCastSessionActive() && getCastMediaPlayer().v();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    public void addPlayerStateListener(PlayerListener listener) {
        // Because listeners is a set, registering the same listener twice keeps a single entry.
        this.listeners.add(listener);
        AppUtils.logInfo("RegisterPlayerState", "PlayerStateLisCount:" + listeners.size());
    }

    /**
     * Returns null in every case. The next track is reloaded because moving tracks can change
     * which track follows the current one.
     */
    public Track moveTrack(int from, int to) {
        if (queue == null) return null;
        queue.moveTrack(from, to);
        loadNextTrack();
        notifyTrackChanged();
        try {
            // 3: playing, 2: paused
            MusicService.instance.mediaSessionManager.updatePlaybackState(isPlayingOrPaused() ? 3 : 2);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public boolean isCastReady() {
        // runOnUiThread runs the check at once only when called on the UI thread. From any other
        // thread the check is queued and this returns false.
        final boolean[] isReady = new boolean[1];
        if (!AppUtils2.isCastSupported(context))
            return false;
        try {
            HomeActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getCastMediaPlayer().h() != null) {
                        isReady[0] = true;
                    }
                }
            });
            return isReady[0];
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    public void addErrorListener(ErrorListener listener) {
        this.errorListeners.add(listener);
    }

    public void removePlayerStateListener(PlayerListener listener) {
        this.listeners.remove(listener);
        AppUtils.logInfo("RegisterPlayerState", "PlayerStateLisCount 1:" + listeners.size());
    }

    /**
     * Check if the cast player is playing.
     *
     * @return True if the player is playing.
     */
    public boolean isPlayingOnCast() {
        try {
            return getCastMediaPlayer().v();
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    public void removeErrorListener(ErrorListener listener) {
        this.errorListeners.remove(listener);
    }

    public void clearQueue2() {

        AppUtils.logInfo("clearQueue()", "clearQueue() Called :: " + queue.getCurrentPosition() + " ::: Play Mode:" + getPlayMode());
        if (appSettings != null) {
            // The saved queue and its source are emptied so a cleared queue is not restored later.
            appSettings.setSavedQueue("");
            appSettings.setSavedQueueSource("");
        }
        // The session state is read before the queues are cleared, and the session is closed only
        // if it was open at that point.
        boolean isSessionOpen = isSessionOpen();
        if (queue != null) {
            queue.clear();
        }
        if (backupQueue != null) {
            backupQueue.clear();
        }
        if (isSessionOpen && session != null) {
            session.close();
            session = null;
        }
    }

    public void unregisterCastListener() {
        if (!AppUtils2.isCastSupported(context))
            return;
        try {
            SessionManager mCastSessionManager = getCastSession().e();
            mCastSessionManager.removeSessionManagerListener(castSession, CastSession.class);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
    }

}
