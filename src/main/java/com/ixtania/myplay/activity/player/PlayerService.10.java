package com.ixtania.myplay.activity.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.config.AppPreferences;
import com.ixtania.myplay.activity.manager.config.DeviceInfo;
import com.ixtania.myplay.activity.network.ApiRequest;
import com.ixtania.myplay.activity.network.ResponseListener;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsKey2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.PlaybackMode;
import com.ixtania.myplay.activity.util.tracking.EventTracker;
import com.ixtania.myplay.activity.util.analytics.IxtaniaAnalytics;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PlayerService extends MusicService implements MediaControlListener,
        PlayerCallback, MessageCallback,
        CastPlaybackCallback,
        ResponseListener,
        com.tritondigital.ads.b_2.a_2 {

    public static boolean isRunning;

    static Intent pendingIntent;

    /**
     * This is static, so every service instance shares it.
     */
    private static HashMap<String, TrackInfo> channelCache = new HashMap<String, TrackInfo>();

    PrefetchTask preloadTask;

    private Context context;

    private DataManager dataManager;

    private volatile PlayerState playerState;

    private volatile Track currentTrack;

    private PlayerUpdateListener playerUpdateListener;

    private String sessionId;

    public Track currentChannel;

    private PlayerService.PlaybackReceiver playbackReceiver;

    private ResetReceiver resetReceiver;

    private long lastUpdateTime;

    private MediaTrackDetails trackDetails;

    AppPreferences appSettings;

    private Object pendingResult;

    private LiveStationListener liveListener;

    private boolean analyticsPending;

    private boolean isPrepared;

    private IncomingMessageHandler handler;

    private String errorMessage;

    /**
     * This is set from the countdown broadcast while the player is still preparing, so other
     * threads must see the change.
     */
    private volatile boolean countDownFinished;

    private PlayQueue queue;

    private PlayerBarFragment playerBarFragment;

    public boolean isCastEnabled;

    public Handler uiHandler;

    Runnable prefetchRunnable;

    Runnable refreshRunnable;

    private ContentPingIxtania contentPing;

    private Set<ErrorListener> errorListeners;

    private Handler mainHandler;

    private Runnable pendingRunnable;

    private boolean castConnected;

    public long castDuration;

    com.google.android.gms.cast.framework.r castSession;

    int castState;

    private Track lastTrack;

    private String pendingArtist;

    private HashMap<String, LyricsResult> streamCache;

    public interface StreamCallback {

        void onLyricsFailed(String msg);

        void onLyricsLoaded(String msg, LyricsResult result, long elapsedTime);

    }

    private class ResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.logInfo("onReceive", "onReceive");
            PlayerService.this.pausePlayback();
        }

    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            AppLogger.logInfo("onReceive", "onReceive");
            PlayerService.this.onConnectivityChanged();
        }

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
         * Any id other than 1, 2 or 4 maps to DATA_ERROR, including unknown ones such as 99.
         */
        public static final PlayerError getErrorById(int errorId) {
            if (errorId == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            } else if (errorId == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            } else if (errorId == TRACK_SKIPPED.getId()) {
                return TRACK_SKIPPED;
            } else {
                return DATA_ERROR;
            }
        }

        public int getId() {
            return this.id;
        }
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

    private class LiveRadioTask implements Runnable {

        private LiveStationDetails lastDetails;
        private LiveStationDetails pendingDetails;
        private WeakReference<PlayerService> serviceRef = null;
        private boolean cancelled = false;
        private Track track;

        public LiveRadioTask(PlayerService service, Track channelTrack) {
            serviceRef = new WeakReference<PlayerService>(service);
            this.track = channelTrack;
            prepareSession(service);
        }

        private boolean isCancelled() {
            return cancelled;
        }

        private void logPlayedRadio(PlayerService service, LiveStationDetails details, boolean updatePosition) {

            if (track != null) {
                resetPlayback();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AnalyticsKey2.Title.toString(), track.getTitle());
                params.put(AnalyticsKey2.Duration.toString(), String.valueOf(0));
                params.put(AnalyticsKey2.Type.toString(), AnalyticsKey.LiveRadio.toString());
                AnalyticsTracker.logEvent(AnalyticsEventName.SongPlayed.toString(), params);
                AppLogger.logInfoFlag("GA Event posted.", false);
                PlaybackMode playbackMode = (isCastSessionActive() ? PlaybackMode.CAST : PlaybackMode.STREAM);
                AppLogger.logInfo("PlayerService", "track id:" + details.getTrackId() + " id:" + track.getId() + " " + playbackMode);

                ContentPingIxtania item = new ContentPingIxtania();
                item.setTrackId("" + details.getTrackId());
                item.setTrackName("" + details.getTrackName());
                item.setAlbumName("" + details.getAlbumName());
                item.setContentType("radio");
                item.setStreamType("stream");
                item.setSource(track.getSource());
                logStreamStats(false, false, track.getSource(), "", track.getTrack());
                try {
                    if (details.getContentId() != 0L) {
                        item.setContentId("" + details.getContentId());
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                if (playbackMode == PlaybackMode.CAST) {
                    HashMap<String, String> customParams = new HashMap<>();
                    customParams.put("channel_index", String.valueOf(MusicService.instance.currentChannel.getId()));
                    customParams.put("channel_name", MusicService.instance.currentChannel.getTitle());
                    customParams.put("source", MusicService.instance.currentChannel.getSource());
                    ContentTracker.addCommonParams(service.getApplicationContext(), customParams);

                    customParams.put("cast_device", "chromecast");
                    ContentTracker.logCastPlay(details.getTrackId(), ContentType.track, String.valueOf(0), customParams, 0L,
                            updatePosition);
                }

                Bundle params2 = new Bundle();
                params2.putString("stream_type", "online");
                params2.putString("content_type", "song");
                params2.putString("subscription_type", appSettings.getSubscriptionType());
                params2.putString("app_version", DataManager.getAppVersion(PlayerService.this.context));
                params2.putString("content_id", String.valueOf(details.getTrackId()));
                params2.putString("source" + 1, "radio_live");
                // Sections from the recently played live radio list get no default source. All
                // others default to "radio_live".
                if (track.getSourceSection() != null && track.getSourceSection().contains("Recently_played_radio_live")) {
                    AnalyticsHelper2.addSourceParams(params2, track.getSourceSection(), null);
                } else {
                    AnalyticsHelper2.addSourceParams(params2, track.getSourceSection(), "radio_live");
                }

                // The login type is "logged_in" when logged in, "logged_out" only when the stored
                // type matches AppboyEvents.loggedOut, and "silent" otherwise.
                if (appSettings.isLoggedIn()) {
                    params2.putString("login_type", "logged_in");
                } else if (appSettings.getLoginType().equalsIgnoreCase(AppboyEvents.loggedOut)) {
                    params2.putString("login_type", "logged_out");
                } else {
                    params2.putString("login_type", "silent");
                }
                AnalyticsHelper2.sendEvent(PlayerService.this.context, params2);

                EventTracker.logContentPlayed(PlayerService.this.context, "Radio", String.valueOf(details.getTrackId()));
                String contentFormat;
                String contentId;
                // A content id of 0 means there is none. Both the id and the format are then sent
                // as empty strings; otherwise the format is "1".
                if (details.getContentId() != 0L) {
                    contentId = "" + details.getContentId();
                    contentFormat = "1";
                } else {
                    contentId = "";
                    contentFormat = "";
                }
                // The load duration is divided by 1000 and truncated to an int, so 45300 becomes
                // 45. The ping below stores the same value undivided.
                IxtaniaAnalytics.logStreamEvent(String.valueOf(details.getTrackId()), contentId, "21", contentFormat, "1",
                        (int) (PlayerBarFragment.getTrackLoadDuration() / 1000L), "radio_live");
                item.setDuration(PlayerBarFragment.getTrackLoadDuration());
                service.dataManager.addPlayEvent(PlayerService.this.context, item);

                ApsalarEvents.logEvent(PlayerService.this.getApplicationContext(), "RPO");
                ApsalarEvents.logEvent(PlayerService.this.getApplicationContext(), "MPO");
                MediaItem mediaItem = new MediaItem(details.getTrackId(), track.getTitle(), "", "", "", "",
                        MediaType.TRACK.toString(), 0, 0L, track.getSource());
                // Only Android Auto radio sections carry their source section and an extra
                // "radio_live" source into the played event.
                if (!AppUtils2.isNullOrEmpty(track.getSourceSection()) && track.getSourceSection().contains("android_auto_radio")) {
                    mediaItem.setSourceSection(track.getSourceSection());
                    mediaItem.getSourceList().add("radio_live");
                }
                AppboyEvents.logRadioPlayed(PlayerService.this.getApplicationContext(), mediaItem);
                AppLogger.logInfoFlag("Apsalar Event posted.RPO", false);
            }
            // The session id is cleared after every log, whether or not a track was set.
            // prepareSession sets a new one.
            service.sessionId = null;
        }

        private void scheduleUpdate() {

            PlayerService.this.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    LiveRadioTask.this.onProgressUpdate();
                }
            });
        }

        /**
         * This runs in the constructor and again on every song change. Each song gets its own
         * session id and a fresh persisted ping.
         */
        private void prepareSession(PlayerService service) {
            resetPlayback();
            service.sessionId = DeviceInfo.getInstance(service.context).getSessionId();
            savePingLocal();
        }

        private void savePingLocal() {
            try {
                if (track != null) {
                    ContentPingIxtania item = new ContentPingIxtania();
                    item.setContentType("radio");
                    item.setStreamType("stream");
                    item.setSource(track.getSource());
                    logStreamStats(false, false, track.getSource(), "", track.getTrack());
                    item.setDuration(PlayerBarFragment.getTrackLoadDuration());
                    contentPing = item;

                    String json = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).toJson(contentPing);
                    appSettings.setLiveRadioPing(json);
                    AppLogger.logInfo("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Store");
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        private void updatePingDetails(LiveStationDetails details) {
            try {
                if (track != null) {
                    AppLogger.logInfoFlag("GA Event posted.", false);

                    // If the in-memory ping is missing, this falls back to the copy persisted in
                    // preferences. If neither exists, there is nothing to update.
                    if (contentPing == null) {
                        contentPing = appSettings.getLiveRadioPing();
                    }

                    if (contentPing == null) {
                        return;
                    }

                    // The stored ping is filled only once per session. prepareSession persists a
                    // ping with no track id, so only the first details after each session reach
                    // the lines below. Later polls of the same session return here.
                    if (!TextUtils.isEmpty(contentPing.getTrackId())) {
                        return;
                    }

                    PlaybackMode playbackMode = (isCastSessionActive() ? PlaybackMode.CAST : PlaybackMode.STREAM);
                    AppLogger.logInfo("PlayerService", "track id:" + details.getTrackId() + " id:" + track.getId() + " " + playbackMode);
                    contentPing.setTrackId("" + details.getTrackId());
                    contentPing.setTrackName("" + details.getTrackName());
                    contentPing.setAlbumName("" + details.getAlbumName());
                    try {
                        if (details.getContentId() != 0L) {
                            contentPing.setContentId("" + details.getContentId());
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                    contentPing.setDuration(PlayerBarFragment.getTrackLoadDuration());
                    String json = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT).toJson(contentPing);
                    appSettings.setLiveRadioPing(json);
                    AppLogger.logInfo("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Detail Update");
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            } catch (Error err) {
                AppLogger.logError(err);
            }
        }

        public void cancel(boolean cancel) {
            // The flag is set before logging, so the polling loop stops at its next check. The
            // song still showing is logged once, with updatePosition false.
            this.cancelled = cancel;
            if (cancel) {
                try {
                    PlayerService service = serviceRef.get();
                    if (service != null) {
                        LiveStationDetails details = pendingDetails;
                        if (details != null) {
                            logPlayedRadio(service, details, false);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logInfo("PlayerService", "cancel ::::::: Exception");
                    AppLogger.logException(e);
                }
            }
        }

        protected Void doInBackground(Void... params) {
            int counter = 0;
            try {
                while (!isCancelled()) {
                    // The station details are fetched again once the one-second waits counted down
                    if (counter <= 0) {
                        PlayerService service = serviceRef.get();
                        if (service.isPlayingOrPaused()) {
                            String huid = appSettings.getHuid();
                            // The channel title is lower-cased and spaces become hyphens before
                            // encoding, so "Bollywood Hits" is sent as "bollywood-hits".
                            String url = "&platform=live&property=radio&sub_property=music_android&channel="
                                    + IxtaniaApplication.urlEncode(currentChannel.getTitle().toLowerCase()
                                    .replace(" ", "-"), "utf-8") + "&_huid=" + huid;
                            try {
                                String liveUrl = currentChannel.getLiveUrl();
                                // An empty channel live URL falls back to the configured server
                                // URL. Either way, the encoded track title follows, then the query
                                // built above.
                                String url1 = TextUtils.isEmpty(liveUrl)
                                        ? service.getResources()
                                        .getString(com.ixtania.myplay.activimd.R.string.ixtania_server_url_live_radio)
                                        + IxtaniaApplication.urlEncode(track.getTitle(), "utf-8")
                                        : liveUrl + IxtaniaApplication.urlEncode(track.getTitle(), "utf-8");
                                if (!TextUtils.isEmpty(appSettings.getSource())) {
                                    url = url + "&source=" + appSettings.getSource();
                                }
                                if (!TextUtils.isEmpty(appSettings.getDisplayLanguage())) {
                                    url = url + "&dlang=" + appSettings.getDisplayLanguage();
                                }
                                URL requestUrl = new URL(url1 + url);
                                AppLogger.logMessage("live radio URL :::: " + requestUrl.toString());

                                AppLogger.logDebug("Update", "" + track);

                                OkHttpClient.Builder client = ApiRequest.newClientBuilder();
                                // Connect, read and write are each capped at 15 seconds, which
                                // bounds how long one poll can block this loop.
                                client.connectTimeout(15L, TimeUnit.SECONDS);
                                client.readTimeout(15L, TimeUnit.SECONDS);
                                client.writeTimeout(15L, TimeUnit.SECONDS);
                                Request.Builder requestBuilder = ApiRequest.newRequestBuilder(PlayerService.this, requestUrl);
                                Response response = FirebasePerfOkHttpClient.execute(client.build()
                                        .newCall(requestBuilder.build()));
                                if (response.code() == 200) {
                                    String body = response.body().string();
                                    AppLogger.logMessage("live radio :::: " + body);
                                    updatePingDetails(lastDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT)
                                            .fromJson(body, LiveStationDetails.class));
                                    // The next fetch waits ten one-second sleeps. From 10 the
                                    // counter drops to 9 before the first sleep and reaches 0
                                    // after the tenth. A non-200 reply leaves the counter at or
                                    // below zero, so it retries after one second without posting
                                    // an update.
                                    counter = 10;
                                    scheduleUpdate();
                                }

                            } catch (MalformedURLException ex) {
                                AppLogger.logException(ex);
                                // A failed fetch clears lastDetails, so the posted update sends
                                // null to the live listener instead of stale details. The counter
                                // is not reset, so the next attempt comes after one second.
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            } catch (IOException ex) {
                                AppLogger.logException(ex);
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            } catch (Exception ex) {
                                AppLogger.logException(ex);
                                lastDetails = null;
                                scheduleUpdate();
                                AppLogger.logInfo("Error-response-", "" + ex);
                            }
                        }
                        // This is checked again after the blocking request, so a cancel that
                        // arrived during the call stops the loop before another sleep.
                        if (isCancelled()) {
                            return null;
                        }
                    }
                    counter--;
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException ex) {
                AppLogger.logVerbose("PlayerService",
                        "Cancelling playing progress update.");
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
            return null;
        }

        protected void onProgressUpdate(Void... params) {
            try {
                PlayerService service = serviceRef.get();
                if (service != null) {
                    PlayerState state = service.getPlaybackState();
                    AppLogger.logDebug("PlayerService",
                            "Live Radio onProgressUpdate " + state);
                    // Details are pushed only while PLAYING and after a successful fetch. In any
                    // other state the listener receives null.
                    if (state == PlayerState.PLAYING && lastDetails != null) {
                        if (service.liveListener != null) {
                            service.liveListener.onLiveStationDetails(lastDetails);
                            // The playback state is reapplied only after the listener has received
                            // new details.
                            PlayerService.this.mediaPlayer.reapplyPlaybackState();
                        }
                        try {
                            LiveStationDetails previous = pendingDetails;
                            // The live track id changes while the station keeps playing. The
                            // previous song is logged as played, and a new session and stored ping
                            // are started for the next one.
                            if (previous != null && previous.getTrackId() != lastDetails.getTrackId()) {
                                logPlayedRadio(service, pendingDetails, true);
                                prepareSession(service);
                            }
                        } catch (Exception ex) {
                            AppLogger.logDebug("PlayerService ", "Live Radio onProgressUpdate" + ex);
                        }
                        // pendingDetails always holds the last details shown while PLAYING. Both
                        // the change check above and cancel() log from it, not from lastDetails.
                        pendingDetails = lastDetails;
                    } else if (service.liveListener != null) {
                        service.liveListener.onLiveStationDetails(null);
                    }
                } else {
                    cancel(true);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        /**
         * After the loop ends, one more update is posted so listeners see the final state.
         */
        @Override
        public void run() {
            doInBackground();
            scheduleUpdate();
        }
    }

    public interface ErrorListener {

        void onAdEvent(int progress, String lastTime);
    }

    public static class ProgressUpdater implements Runnable {

        private WeakReference<PlayerService> serviceRef = null;
        boolean stopped = false;

        private ProgressUpdater(PlayerService service) {
            serviceRef = new WeakReference<PlayerService>(service);
        }

        private void setStopped(boolean value) {
            stopped = value;
        }

        private boolean isStopped() {
            return stopped;
        }

        protected Void doInBackground(Void... params) {
            while (!isStopped()) {
                try {
                    onProgressUpdate();
                    if (!isStopped()) {
                        // The loop ticks every second normally and every 300 ms when paused by the
                        // user.
                        int delay = 1000;
                        try {
                            PlayerService service = MusicService.instance;
                            if (service != null && service.isPausedByUser()) {
                                delay = 300;
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                        Thread.sleep(delay);
                        continue;
                    }
                } catch (Exception ex) {
                    AppLogger.logVerbose("PlayerService",
                            "Cancelling playing progress update.");
                }
                break;
            }
            return null;
        }

        protected void onProgressUpdate(Void... params) {
            final PlayerService service = serviceRef.get();
            if (service != null) {
                // Listener calls and timing updates run on uiHandler's thread, not on the thread
                // running this loop.
                service.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.updatePlaybackTiming();
                        PlayerState state = service.getPlaybackState();
                        try {
                            PlayerEngine player = service.mediaPlayer;
                            // Progress is reported only while PLAYING and while either the local
                            // engine or the cast device is actually playing.
                            if (player != null && state == PlayerState.PLAYING && (player.isPlaying() || service.isPlayingOnCast())) {
                                service.analyticsPending = false;
                                // The position is cast to float before dividing so that it is not
                                // integer division. For example, 30000 / 240000 * 100 gives 12.5,
                                // which truncates to 12. A zero duration yields NaN or infinity
                                // here instead of throwing, and the int cast then turns that into
                                // 0 or Integer.MAX_VALUE.
                                int percent = (int) ((float) service.getCurrentPosition() / service.getDuration() * 100.0F);
                                String time = AppUtils2.formatTime(service.getCurrentPosition() / 1000) + " / ";
                                for (ErrorListener listener : service.errorListeners) {
                                    listener.onAdEvent(percent, time);
                                }

                                if (MusicService.instance.isPausedByUser()) {
                                    MusicService.instance.handleAdProgress(percent);
                                }
                                // This is integer arithmetic: the duration is divided by 100 and
                                // then multiplied by the whole percent, which approximates the
                                // current position. For example, 240000 / 100 * 50 = 120000 meets
                                // the threshold. It is checked on every tick, so once it is
                                // reached it stays true for the rest of the track.
                                if (service.getDuration() / 100 * percent >= 120000) {
                                    service.reportPlayedTrack();
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            } else {
                // Once the service has been collected, the loop stops at its next check.
                setStopped(true);
            }
        }

        @Override
        public void run() {
            doInBackground();
        }
    }

    private static final class CountDownReceiver extends BroadcastReceiver {

        private final WeakReference<PlayerService> serviceRef;

        CountDownReceiver(PlayerService service) {
            this.serviceRef = new WeakReference<PlayerService>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(
                    "com.ixtania.myplay.activity.intent.action.count_down_finished")) {

                PlayerService service = serviceRef.get();
                if (service != null) {
                    // When the countdown ends, playback that is playing or paused is paused and a
                    // state change is broadcast. A player still preparing only gets
                    // countDownFinished set.
                    if (service.isPlayingOrPaused()) {
                        service.pausePlayback2();
                        service.sendBroadcast(
                                new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
                    } else if (service.isPreparing()) {
                        service.countDownFinished = true;
                    }
                }
            }
        }
    }

    private class PrefetchTask implements Runnable {

        boolean cancelled = false;
        boolean stopped = false;

        public void cancel() {
            markCancelled();
            stopped = true;
        }

        public void markCancelled() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (!cancelled && !stopped) {
                // The next track is prefetched before the previous one. Tracks already cached and
                // the prefetch-disabled setting are both skipped.
                if (PlayerService.this.queue.hasNext() && !PlayerService.this.appSettings.isPrefetchDisabled()) {
                    Track nextTrack = PlayerService.this.queue.getNext();
                    if (nextTrack != null && !nextTrack.isCached()) {
                        try {
                            PlayerService.this.prefetchMediaUrl(nextTrack);
                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                            // A failure on the next track also skips the previous-track prefetch.
                            return;
                        }
                    }
                }
                // Cancellation is checked again because the first prefetch may have taken long
                // enough for a cancel to arrive.
                if (!cancelled && !stopped && PlayerService.this.queue.hasPrevious()
                        && !PlayerService.this.appSettings.isPrefetchDisabled()) {
                    Track previousTrack = PlayerService.this.queue.getPrevious();
                    if (previousTrack != null && !previousTrack.isCached()) {
                        try {
                            PlayerService.this.prefetchMediaUrl(previousTrack);
                        } catch (Exception ex) {
                            AppLogger.logException(ex);
                        }
                    }
                }
            }
        }

    }

    private class ChromecastLoader implements Runnable {

        private Track track;
        boolean fromCast = false;

        /**
         * This only sets cancelled and leaves stopped untouched.
         */
        public void cancelPreload() {
            PrefetchTask task = PlayerService.this.preloadTask;
            if (task != null) {
                task.markCancelled();
            }
        }

        public void setTrack(boolean cast, Track track) {
            fromCast = cast;
            this.track = track;
        }

        @Override
        public void run() {
            try {
                track = PlayerService.this.prefetchMediaUrl(track);
                AppLogger.logInfo("Chromecast", "Media handle Current Track: " + track.getMediaHandle());
                Track loaded = track;
                // A handle is applied only if the loaded track has a non-empty one.
                if (loaded != null && !TextUtils.isEmpty(loaded.getMediaHandle())) {
                    // A cast-initiated load replaces currentTrack outright and then posts the
                    // prefetch runnable.
                    if (fromCast) {
                        PlayerService.this.currentTrack = track;
                        PlayerService.this.uiHandler.post(PlayerService.this.prefetchRunnable);
                    } else if (PlayerService.this.currentTrack.getId() == track.getId()) {
                        PlayerService.this.currentTrack.setMediaHandle(track.getMediaHandle());
                        PlayerService.this.uiHandler.post(PlayerService.this.refreshRunnable);
                    } else {
                        PlayerService.this.getCurrentQueueTrack().setMediaHandle(track.getMediaHandle());
                        PlayerService.this.uiHandler.post(PlayerService.this.refreshRunnable);
                    }
                }
            } catch (Exception e) {
                AppLogger.logInfo("Chromecast", e.getMessage());
            }
        }
    }

}
