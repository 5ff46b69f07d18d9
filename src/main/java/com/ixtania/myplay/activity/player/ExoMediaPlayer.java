/*
 * Wraps a SimpleExoPlayer as the playback controller for the music service, and publishes
 * MediaSession playback state and metadata through the PlaybackInfoListener given at construction.
 * Loads, plays and pauses are posted to one Handler, so they run in order on the thread that built
 * the controller. loadUrl either resumes the current player or releases it, lazily rebuilds it via
 * sendPlaybackAnalytics, and prepares a new source at the saved position. The shared
 * playerListener reacts to ExoPlayer state changes: it attaches duration to metadata, fires the
 * one-time prepared callback, and tears the player down at track end. Much of the behaviour
 * depends on the static MusicService.playerService, its play mode and its current track.
 */
package com.ixtania.myplay.activity.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.OnPrepareListener;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activimd.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public final class ExoMediaPlayer extends BasePlaybackController {

    private final Context appContext2;
    private MessageCallback progressListener;
    /**
     * Position in ms that is captured when the player is released or paused, and used as the start
     * offset the next time a source is built for the same URL.
     */
    long savedPosition = 0;
    /**
     * Makes sure the ready listener fires only once per player: it is cleared when a new player is
     * created and when a track ends, and set after onPrepared runs.
     */
    boolean playbackReady = false;
    private SimpleExoPlayer player;
    private PlaybackInfoListener callback;
    private MappingTrackSelector trackSelector;
    private OnPrepareListener readyListener;
    private DefaultDataSourceFactory dataSourceFactory;
    private EventLogger eventListener;
    private PlayerCallback endListener;
    private MediaControlListener errorListener;
    /**
     * Target of a seek made while not playing, or -1 when there is none; updatePlaybackState
     * reports it as the position until a PLAYING state is published.
     */
    private int pendingSeek = -1;
    /**
     * Last PlaybackStateCompat state passed to updatePlaybackState; getPlaybackActions and the
     * refresh methods read it.
     */
    private int playbackState;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so that thread must
     * have a looper; all posted player work is serialized on it.
     */
    private Handler handler = new Handler();
    /**
     * Polls once a second while the player and progress listener both exist, reporting the
     * buffered percentage; the chain ends itself at 100% or when either one is gone.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (player != null && progressListener != null) {
                int bufferedPercentage = player.getBufferedPercentage();
                progressListener.onBufferingUpdate(ExoMediaPlayer.this, bufferedPercentage);
                // Puts the shared cookie manager back as the process-wide default on every tick in
                // case other code replaced it, so HTTP loads keep its cookies.
                boolean cookieHandlerSet = CookieHandler.getDefault() == cookieManager;
                if (!cookieHandlerSet) {
                    CookieHandler.setDefault(cookieManager);
                }
                // Once the whole stream is buffered, the percentage cannot change any more, so
                // polling stops instead of re-posting.
                if (bufferedPercentage == 100) {
                    stopProgressUpdates();
                } else {
                    handler.postDelayed(progressUpdater, 1000);
                }
            } else {
                stopProgressUpdates();
            }
        }
    };
    /**
     * Wall-clock time in ms of the last prepare, or of the last ready event, used only to log how
     * long preparation and idling took.
     */
    long lastPrepareTime = 0;

    private Handler mainHandler;
    private MediaMetadataCompat metadata;
    /**
     * When set, the next loadUrl rebuilds the source even for the same URL; initialize and a
     * STOPPED state set it, and loadUrl clears it on use.
     */
    private boolean resetRequested;
    /**
     * URL of the loaded source; null forces the next loadUrl to rebuild, as reset and track end
     * do.
     */
    String mediaUrl;
    private boolean preparing;
    /**
     * Set by onPause only when it actually paused playback, so resumeIfPaused resumes only what
     * this controller paused; loadUrl clears it.
     */
    private boolean resumePending;
    /**
     * One cookie store shared by every instance, installed as the JVM default CookieHandler that
     * HttpURLConnection-based loads consult.
     */
    private final static CookieManager cookieManager = new CookieManager();

    static {
        // Keeps only cookies whose domain matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ExoMediaPlayer(final Context context,  PlaybackInfoListener listener) {
        super(context);
        // The application context is kept, not the caller's context, and is used to build the
        // player and data sources.
        appContext2 = context.getApplicationContext();
        this.callback = listener;
        mainHandler = new Handler();
    }

    /**
     * Chooses the ExoPlayer source type from a file extension: the override extension if given,
     * else the URI's last path segment. For example "list.m3u8" gives HLS and "song.mp3" gives a
     * progressive source. A null segment is passed as "", which is inferred as TYPE_OTHER.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // A non-empty override such as "m3u8" becomes ".m3u8", so inference works on it like a
        // file name.
        String lastPathSegment = !TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension : uri.getLastPathSegment();
        int type = Util.inferContentType(TextUtils.isEmpty(lastPathSegment) ? "" : lastPathSegment);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                ProgressiveMediaSource.Factory sourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                sourceFactory.setExtractorsFactory(new DefaultExtractorsFactory());
                return sourceFactory.createMediaSource(uri);
            // Other inferred types, such as DASH or SmoothStreaming, throw; in loadUrl that
            // exception is caught and logged and no source is prepared.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Builds the action mask for the session state, with one branch when MusicService.isCarMode is
     * true and fixed masks otherwise, chosen by the stored playbackState.
     */
    private long getPlaybackActions() {
        boolean isPlaying = MusicService.isCarMode(appContext2);
        if (isPlaying) {
            long allActions = PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            // Live station radio drops skip-to-next, so only the per-state bits below remain.
            if (MusicService.playerService != null && MusicService.playerService.getPlayMode() ==  PlayerMode.LIVE_STATION_RADIO) {
                allActions = 0;
            }
            switch ((int) this.playbackState) {
                case PlaybackStateCompat.STATE_STOPPED:
                    return allActions | 6;
                case PlaybackStateCompat.STATE_PAUSED:
                    return allActions | 5;
                case PlaybackStateCompat.STATE_PLAYING:
                    allActions |= 3;
                    // Seeking is offered only while playing in MUSIC mode.
                    if (MusicService.playerService != null && MusicService.playerService.getPlayMode() == PlayerMode.MUSIC) {
                        allActions |= PlaybackStateCompat.ACTION_SEEK_TO;
                    }
                    return allActions;
                default:
                    return allActions | 519;
            }
        } else {
            // Outside the car-mode branch the masks do not depend on the play mode, only on the
            // stored state.
            switch ((int) this.playbackState) {
                case PlaybackStateCompat.STATE_STOPPED:
                    return 3254;
                case PlaybackStateCompat.STATE_PAUSED:
                    return 3253;
                case PlaybackStateCompat.STATE_PLAYING:
                    return 3507;
                default:
                    return 3767;
            }
        }
    }

    /**
     * Builds session metadata from the service's current track, with duration 0 because it is not
     * known yet; it returns null when the service is absent or building fails, for example on a
     * null track.
     */
    private MediaMetadataCompat buildMetadata() {
        try {
            if (MusicService.playerService != null) {
                Track track = MusicService.playerService.getCurrentTrack();
                String artWorkUrl = track.getImageUrl();
                // Both conditions test the empty literal, so title and subtitle always come from
                // the track's title and album name.
                String title = TextUtils.isEmpty("") ? track.getTitle() : "";
                String subtitle = TextUtils.isEmpty("") ? track.getAlbumName() : "";
                return MediaMetadataFactory.build(
                        track.getId() + "", title, "", subtitle, "Genre", 0, TimeUnit.SECONDS,
                        artWorkUrl, -1, ""
                );
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return null;
    }

    /**
     * Adaptive selection that waits 10 s of buffer before switching quality up, uses 25 s for the
     * down-switch and retention limits, and budgets 70% of the estimated bandwidth.
     */
    private DefaultTrackSelector createTrackSelector() {
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory;
        videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(
                        10000,
                        25000,
                        25000,
                        0.7f,
                        0.75f,
                        Clock.DEFAULT);
        return new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * Lazily builds the player, track selector, load control and data source factory on first use,
     * then collects tracking parameters for the current track and play mode. Every path that
     * leaves without an uncaught error re-registers playerListener, which loadUrl relies on for
     * state callbacks. It needs MusicService.playerService to be set; when it is not, the outer
     * catch still re-attaches the listener.
     */
    private void sendPlaybackAnalytics() {
        try {
            // Creation happens only when player is null, which after releasePlayer is the case, so
            // each rebuilt source also gets a new player instance.
            if (player == null) {
                if (CookieHandler.getDefault() != cookieManager) {
                    CookieHandler.setDefault(cookieManager);
                }

                // A new player has not reported ready yet, so the one-time prepared callback is
                // armed again.
                playbackReady = false;
                DefaultAllocator allocator =
                        new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
                // The allocator with trimOnReset set frees its memory when the player resets.
                DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder().setAllocator(allocator).build();
                trackSelector = createTrackSelector();
                eventListener = new EventLogger(trackSelector);
                player = new SimpleExoPlayer.Builder(this.appContext2).setTrackSelector(trackSelector).setLoadControl(defaultLoadControl).build();
                player.addAnalyticsListener(eventListener);

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                // HTTP reads use a 60000 ms connect timeout and a 60000 ms read timeout, and
                // follow redirects between http and https; local and other schemes go through
                // DefaultDataSourceFactory.
                dataSourceFactory = new DefaultDataSourceFactory(appContext2, bandwidthMeter,
                        new DefaultHttpDataSourceFactory(Util.getUserAgent(appContext2, appContext2.getString(R.string.app_name)),
                                bandwidthMeter,
                                60000,
                                60000,
                                true)
                );
            }

            // Removing first keeps the listener registered once, however often this method runs
            // against the same player.
            player.removeListener(playerListener);
            Track track = MusicService.playerService.getCurrentTrack();
            // Tracks with tracking disabled skip parameter collection but still get the listener.
            if (track != null && track.isTrackingDisabled()) {
                player.addListener(playerListener);
                return;
            }
            // A null track reaches here and throws on getId; the outer catch then re-registers the
            // listener.
            String trackID = track.getId() + "";
            ContentType type = ContentType.track;
            HashMap<String, String> optionalParamsMap = new HashMap<>();
            AppPreferences settings = AppPreferences.getInstance(this.appContext2.getApplicationContext());
            PlayerMode mode = MusicService.playerService.getPlayMode();
            // Live radio parameters describe the current channel; the track-based branch below is
            // skipped entirely.
            if (mode ==  PlayerMode.LIVE_STATION_RADIO) {
                if (MusicService.playerService.currentChannel != null) {
                    String channelID = MusicService.playerService.currentChannel.getId() + "";
                    optionalParamsMap.put("channel_index", channelID);
                    optionalParamsMap.put("channel_name", MusicService.playerService.currentChannel.getTitle());
                    optionalParamsMap.put("source", MusicService.playerService.currentChannel.getSource());
                }
            } else {
                // A non-zero album id from the track is recorded first, and may be overwritten by
                // the album item id in the MUSIC branch.
                if (track.getAlbumId() != 0) {
                    optionalParamsMap.put("album_id", track.getAlbumId() + "");
                }
                try {
                    if (mode == PlayerMode.MUSIC) {
                        if (track.getTag() instanceof UserPlaylist) {
                            optionalParamsMap.put("user_playlist_name", ((UserPlaylist) track.getTag()).getName());
                        } else if (track.getTag() instanceof PlaylistCM) {
                            optionalParamsMap.put("user_playlist_name", ((PlaylistCM) track.getTag()).getName());
                        } else {
                            // A tag of any other type throws ClassCastException here; the catch
                            // below logs it and keeps the parameters gathered so far.
                            MediaItem item = (MediaItem) track.getTag();
                            if (item != null && item.getMediaType() == MediaType.PLAYLIST) {
                                optionalParamsMap.put("playlist_id", item.getId() + "");
                                optionalParamsMap.put("playlist_name", item.getTitle());
                            } else if (item != null && item.getMediaType() == MediaType.ALBUM) {
                                if (item.getId() != 0) {
                                    optionalParamsMap.put("album_id", item.getId() + "");
                                }
                            }
                        }
                    } else if (mode ==  PlayerMode.TOP_ARTISTS_RADIO) {
                        MediaItem item = (MediaItem) track.getTag();
                        if (item != null) {
                            AppLogger.logMessage("Media type :::::::::::::::::: " + item.getMediaType());
                            if (item.getMediaType() == MediaType.ARTIST_OLD) {
                                optionalParamsMap.put("artist_id", item.getId() + "");
                            } else {
                                optionalParamsMap.put("on_demand_radio_id", item.getId() + "");
                                if (!TextUtils.isEmpty(item.getTitle())) {
                                    optionalParamsMap.put("on_demand_radio_name", item.getTitle());
                                }
                            }
                        }
                    } else if (mode ==  PlayerMode.DISCOVERY_MUSIC) {
                        if (MusicService.playerService.discover2 != null) {
                            optionalParamsMap.put("type", "Discover_hashtag");
                            optionalParamsMap.put("name", MusicService.playerService.discover2.getName());
                        } else if (MusicService.playerService.discover != null) {
                            optionalParamsMap.put("type", "Discover_hashtag");
                            optionalParamsMap.put("name", MusicService.playerService.discover.getName());
                        } else {
                            optionalParamsMap.put("type", "Discover");
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }

                try {
                    // With caching enabled, the cache manager's state decides "cached"; otherwise
                    // the track's own flag does.
                    if (settings.isCachingEnabled()) {
                        CacheStateHolder.CacheState contentState = AudioCacheManager.getTrackCacheState(appContext2, track.getId() + "");
                        if (contentState == CacheStateHolder.CacheState.CACHED) {
                            optionalParamsMap.put("playing_source_type", "cached");
                        }
                    } else if (track.isCached()) {
                        optionalParamsMap.put("playing_source_type", "cached");
                    }
                    // Source falls back from the track source to the fallback source, then play
                    // mode can override it: DISCOVERY_MUSIC always gives "discovery", and
                    // TOP_ARTISTS_RADIO gives the track source or "on_demand_radio".
                    String source = "";
                    if (!TextUtils.isEmpty(track.getSource())) {
                        source = track.getSource();
                    }
                    if (TextUtils.isEmpty(source)) {
                        if (!TextUtils.isEmpty(track.getFallbackSource())) {
                            source = track.getFallbackSource();
                        }
                    }
                    if (mode ==  PlayerMode.DISCOVERY_MUSIC) {
                        source = "discovery";
                    } else if (mode ==  PlayerMode.TOP_ARTISTS_RADIO) {
                        if (!TextUtils.isEmpty(track.getSource())) {
                            source = track.getSource();
                        } else {
                            source = "on_demand_radio";
                        }
                    }

                    if (!TextUtils.isEmpty(source)) {
                        optionalParamsMap.put("source", source);
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                    player.addListener(playerListener);
                    return;
                }
            }

            try {
                // Network, subscription and hub parameters are added for every mode, including
                // live radio.
                String networkParam = AppUtils2.getNetworkType(appContext2.getApplicationContext());
                if (!TextUtils.isEmpty(networkParam)) {
                    optionalParamsMap.put("network_type", networkParam);
                }

                String user_type = AudioCacheUtils.isProUser(appContext2) ? "subscribed" : "free";
                optionalParamsMap.put("user_type", user_type);

                if (!TextUtils.isEmpty(settings.getHubMean())) {
                    optionalParamsMap.put("hub_mean", settings.getHubMean());
                }


                // Hub type "free" maps to "fta", and "renew" or "new" map to "r"; any other value
                // adds nothing.
                if (settings.getHubType() != null && settings.getHubType().equals("free")) {
                    optionalParamsMap.put("hub_type_active", "fta");
                } else if (settings.getHubType() != null && (settings.getHubType().equals("renew") || settings.getHubType().equals("new"))) {
                    optionalParamsMap.put("hub_type_active", "r");
                }
                String phone = settings.getHubPhone();


                if (!TextUtils.isEmpty(phone)) {
                    optionalParamsMap.put("hun_phone", phone);
                }


                AppLogger.logMessage("onPlayerStateChanged :::::::::: Listener");
                player.addListener(playerListener);

                AppLogger.logMessage("onPlayerStateChanged :::::::::: Listener registered");

            } catch (Exception e) {
                AppLogger.logException(e);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
            if (player != null) {
                player.removeListener(playerListener);
                player.addListener(playerListener);
            }
        }
    }

    private boolean hasPlayer() {
        return player != null;
    }

    /**
     * Progress polling runs only in MUSIC mode; cancelling first keeps a single chain of posted
     * ticks even when READY fires more than once.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        if (MusicService.playerService != null && MusicService.playerService.getPlayMode() ==  PlayerMode.MUSIC) {
            if (handler != null) {
                handler.post(progressUpdater);
            }
        }
    }

    private void stopProgressUpdates() {
        if (handler != null)
            handler.removeCallbacks(progressUpdater);
    }

    /**
     * Resumes playback only when onPause set resumePending and the player still exists; the work
     * is posted so it runs after any pause already queued.
     */
    public void resumeIfPaused() {
        if (!resumePending || player == null) {
            return;
        }
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                requestFocus();
                try {
                    // This sets playWhenReady, so playback resumes after onPause.
                    // resumePending is cleared only when the call succeeds.
                    player.setPlayWhenReady(true);
                    resumePending = false;
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Posted so loads run in order with play and pause. An unchanged URL with a live player just
     * resumes if needed. Otherwise the old player is released, which stores its position, a new
     * one is created, and the source is prepared from savedPosition. For example, after stop() at
     * 42000 ms, loadUrl of the same URL with lastState false restarts at 42000 ms, while lastState
     * true restarts at 0.
     */
    public void loadUrl(final String url, final boolean lastState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null url throws here; the exception is caught and logged at the end.
                    boolean isSameUrl = mediaUrl != null && url.equals(mediaUrl);

                    // A requested reset forces a rebuild even for the same URL, and it is consumed
                    // here.
                    if (resetRequested) {
                        isSameUrl = false;
                        resetRequested = false;
                    }

                    // A new load supersedes any pause remembered by onPause.
                    resumePending = false;

                    if (!isSameUrl || player == null) {
                        // releaseQuietly saves the old player's position into savedPosition before
                        // the source is rebuilt.
                        releaseQuietly();

                        mediaUrl = url;

                        if (handler == null) return;

                        // Creates the player and data source factory if needed and registers
                        // playerListener; the steps below assume a player now exists.
                        sendPlaybackAnalytics();

                        // lastState true makes the new source start from the beginning.
                        if (lastState) {
                            savedPosition = 0;
                        }

                        // The saved offset is also passed with the source, so playback starts
                        // there without first loading from 0.
                        player.seekTo(savedPosition);

                        // Passing null for the extension makes the type come from the URL's last
                        // path segment.
                        MediaSource audioSource = buildMediaSource(Uri.parse(mediaUrl), null);
                        preparing = true;
                        if (preparing) {
                            lastPrepareTime = Calendar.getInstance().getTimeInMillis();
                            AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Prepare Start " + 0);

                            // C.TIME_UNSET lets the source start at its default position when
                            // there is no saved offset.
                            player.setMediaSource(audioSource, savedPosition > 0 ? savedPosition : C.TIME_UNSET);
                            player.prepare();
                            preparing = false;
                        }

                        player.setPlayWhenReady(true);
                        play();
                        System.out.println("Total Duration :::::::: " + player.getDuration());
                    } else {
                        if (!isPlaying()) {
                            play();
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
        });
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getAudioSessionId() {
        if (player != null) {
            return player.getAudioSessionId();
        } else {
            return 0;
        }
    }

    /**
     * Caches the first non-null result; a null build is retried on the next call.
     * setCurrentMetadata, playMetadata and the READY handler replace the cached value.
     */
    public MediaMetadataCompat getMetadata() {
        if (metadata == null) {
            metadata = buildMetadata();
        }
        return metadata;
    }

    /**
     * Without a player this returns the position saved at release; both values are cast from long
     * ms to int.
     */
    public int getCurrentPosition() {
        return (int) (player == null ? savedPosition : player.getCurrentPosition());
    }

    /**
     * Returns the player's duration in ms, and 0 if the call throws. Without a player, a positive
     * savedPosition is returned instead.
     */
    public int getDuration() {
        if (hasPlayer()) {
            long duration;
            try {
                duration = player.getDuration();
                return (int) duration;
            } catch (Exception e) {

            }
        } else if ((int) savedPosition > 0) {
            return (int) savedPosition;
        }
        return 0;
    }

    /**
     * Buffering counts as playing when playWhenReady is set, so a stalled stream is still reported
     * as playing.
     */
    public boolean isPlaying() {
        return player != null && (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING) && player.getPlayWhenReady();
    }

    /**
     * Stores the item's metadata and loads its media URI from position 0, since lastState is true.
     */
    public void playMetadata(MediaMetadataCompat item) {
        metadata = item;
        loadUrl(item.getDescription().getMediaUri().toString(), true);
    }

    public void setReadyListener( OnPrepareListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Release errors are printed and swallowed, so callers can tear down without try blocks.
     */
    public void releaseQuietly() {
        if (hasPlayer()) {
            try {
                releasePlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the current position before releasing, so a later load of the same URL can resume
     * there; progress polling is always cancelled, even with no player.
     */
    public void releasePlayer() {
        if (player != null) {
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;
            AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Player Ended");
        }
        handler.removeCallbacks(progressUpdater);
    }

    public void onPlaybackIdle() {

    }

    /**
     * Does nothing without a player. When paused, the target is remembered in pendingSeek so the
     * published state shows it. The cast to int wraps positions above 2147483647 ms.
     */
    public void seekTo(long position) {
        if (player != null) {
            if (!isPlaying()) {
                pendingSeek = (int) position;
            }
            player.seekTo((int) position);
            updatePlaybackState(playbackState);
        }
    }

    public void onAudioSessionChanged(int sessionId) {
    }

    public void setUrl(String url) {
        if (!url.contains("http") && !url.contains("file://")) {
            url = "file://" + url;
        }
        mediaUrl = url;
    }

    /**
     * Readies the controller for a new track: the next loadUrl builds a fresh source even when
     * the URL is unchanged.
     */
    public void initialize() {
        resetRequested = true;
    }

    /**
     * Drops the loads, plays and pauses that were posted but have not run yet.
     */
    public void cancelLoading() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops playback by releasing the player. The position is kept, so loading the same URL
     * again resumes there.
     */
    public void stop() {
        releaseQuietly();
    }

    /**
     * Drops the player and the loaded URL, for example after an error, so the next load starts
     * over.
     */
    public void reset() {
        releaseQuietly();
        mediaUrl = null;
    }

    /**
     * The metadata of the item being played, as built for the media session.
     */
    public void setCurrentMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    /**
     * Publishes a session state through the callback: position, speed 1, the action mask for the
     * state, and custom shuffle, favourite and repeat actions chosen by play mode. STOPPED also
     * arms a rebuild for the next load.
     */
    public void updatePlaybackState(int state) {
        this.playbackState = state;
        if (state == PlaybackStateCompat.STATE_STOPPED) {
            resetRequested = true;
        }

        long position = 0;

        // A pending seek position is reported, instead of the player's position, until a PLAYING
        // state is published, and that publish clears it.
        if (pendingSeek >= 0) {
            position = pendingSeek;
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                pendingSeek = -1;
            }
        } else {
            try {
                position = player == null ? 0 : player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();

        builder.setActions(getPlaybackActions());

        // Stores the new state first so that getPlaybackActions, called above, already sees it.
        builder.setState(playbackState, position, 1, SystemClock.elapsedRealtime());

        // Shuffle and repeat actions appear only in MUSIC mode; their icons follow the service's
        // current shuffle and repeat settings.
        if (MusicService.playerService != null && MusicService.playerService.getPlayMode() ==  PlayerMode.MUSIC) {
            int shuffleIcon = MusicService.playerService.isShuffleEnabled()
                    ? com.ixtania.myplay.activimd.R.drawable.ic_auto_shuffle_on
                    : com.ixtania.myplay.activimd.R.drawable.ic_auto_shuffle_off;
            builder.addCustomAction(
                    new PlaybackStateCompat.CustomAction.Builder("custom.action.SHUFFLE", "Shuffle", shuffleIcon).build()
            );
        }

        // The favourite action appears in every mode except live station radio, and shows the
        // white icon when there is no current track.
        if (MusicService.playerService != null && MusicService.playerService.getPlayMode() !=  PlayerMode.LIVE_STATION_RADIO) {
            int favIcon = com.ixtania.myplay.activimd.R.drawable.icon_main_player_favorites_white;
            if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null) {
                favIcon = MusicService.playerService.getCurrentTrack().isFavorite()
                        ? com.ixtania.myplay.activimd.R.drawable.icon_main_player_favorites_blue
                        : com.ixtania.myplay.activimd.R.drawable.icon_main_player_favorites_white;
            }
            builder.addCustomAction(
                    new PlaybackStateCompat.CustomAction.Builder("custom.action.FAVOURITE", "Favourite", favIcon).build()
            );
        }


        if (MusicService.playerService != null && MusicService.playerService.getPlayMode() ==  PlayerMode.MUSIC) {
            int repeatIcon = com.ixtania.myplay.activimd.R.drawable.ic_auto_loop;
            if (MusicService.playerService.getPlaybackState2() == PlayerService.RepeatMode.ON)
                repeatIcon = com.ixtania.myplay.activimd.R.drawable.ic_auto_loop_all;
            else if (MusicService.playerService.getPlaybackState2() == PlayerService.RepeatMode.REAPLAY_SONG)
                repeatIcon = com.ixtania.myplay.activimd.R.drawable.ic_auto_loop_one;

            builder.addCustomAction(
                    new PlaybackStateCompat.CustomAction.Builder("custom.action.REPEAT", "Repeat", repeatIcon).build()
            );
        }




        // The callback is the listener given to the constructor and receives every built state.
        callback.onPlaybackStateChange(builder.build());
    }

    public void setProgressListener( MessageCallback listener) {
        this.progressListener = listener;
    }

    public void setEndListener( PlayerCallback listener) {
        this.endListener = listener;
    }

    public void setErrorListener( MediaControlListener listener) {
        this.errorListener = listener;
    }

    /**
     * Pauses only when playing: it records that a resume is owed and saves the position at once,
     * and posts the actual pause so it runs in order with queued loads.
     */
    @Override
    protected void onPause() {
        try {
            if (isPlaying()) {
                resumePending = true;
                savedPosition = player.getCurrentPosition();

                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.setPlayWhenReady(false);
                            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setOnPrepareListener( OnPrepareListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * Requests playback only when not already playing, and posts it so it runs after any queued
     * load; with no player, the posted call throws and is logged.
     */
    @Override
    protected void onPlay() {
        try {
            if (!isPlaying()) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            player.setPlayWhenReady(true);
                            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void onSeekRequest(long position) {
        hasPlayer();
    }

    /**
     * Publishes STOPPED before releasing, which also makes the next load rebuild the source even
     * for the same URL.
     */
    @Override
    public void onRelease() {
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        releaseQuietly();
    }

    public void setVolume(float v) {
        if (player != null) {
            player.setVolume(v);
        }
    }

    /**
     * Wraps resumeIfPaused so any exception is printed instead of thrown.
     */
    public void resumeSafely() {
        hasPlayer();

        try {
            resumeIfPaused();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Republishes the current state, which rebuilds the actions and the custom action icons from
     * the service's current settings.
     */
    public void refreshPlaybackState() {
        updatePlaybackState(playbackState);
    }

    public void reapplyPlaybackState() {
        updatePlaybackState(this.playbackState);
    }

    /**
     * Registered on each player by sendPlaybackAnalytics; only state changes and errors act, while
     * other callbacks are empty.
     */
    private Player.EventListener playerListener = new Player.EventListener() {


        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        // Any exception in this handler is swallowed, so a failure at one step skips the rest of
        // it.
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            try {
                System.out.println("onPlayerStateChanged :::::::::: " + state);
                boolean isActive = false;
                // On READY the duration is written into the cached metadata and sent to the
                // callback, and progress polling starts. The first READY with playWhenReady after
                // a player is created also fires the prepared callback.
                if (state == Player.STATE_READY) {
                    if (player != null)
                        System.out.println("onPlayerStateChanged :::::::::: " + player.getDuration());

                    MediaMetadataCompat.Builder builderTemp = new MediaMetadataCompat.Builder(metadata);
                    if (player != null)
                        builderTemp.putLong(
                                MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
                    metadata = builderTemp.build();
                    if (player != null)
                        callback.onMetadataChanged(metadata, player.getDuration());

                    startProgressUpdates();
                    if (playWhenReady) {
                        if (readyListener != null) {
                            // Before notifying, it checks whether HomeActivity is playing a video
                            // or has its video view opened; if so, audio is paused right after the
                            // prepared callback.
                            if (!playbackReady) {
                                try {
                                    isActive = HomeActivity.instance.isVideoPlaying();
                                } catch (Exception l) {
                                    l.printStackTrace();
                                }
                                AppLogger.logInfo("IsVideo", "Is VideoPlaying:" + isActive);
                                if (!isActive)
                                    if (HomeActivity.instance != null) {
                                        if (HomeActivity.instance.getVideoView() != null) {
                                            isActive = HomeActivity.instance.getVideoView().isDraggableOpened();
                                        }
                                    }
                                AppLogger.logInfo("ExoPlayer", " ::::::::::::::; Time2:");
                                AppLogger.logInfo("IsVideo", "Is VideoPlaying:" + isActive);
                                // Logs the time from prepare to ready, then resets the mark so the
                                // later idle log measures from this point.
                                long currentTime = Calendar.getInstance().getTimeInMillis() - lastPrepareTime;
                                lastPrepareTime = Calendar.getInstance().getTimeInMillis();
                                AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Player Ready : " + currentTime);
                                readyListener.onPrepared(ExoMediaPlayer.this);
                                playbackReady = true;
                                if (isActive) {
                                    if (MusicService.playerService != null) {
                                        AppLogger.logInfo("IsVideo", "Is VideoPlaying: Audio Paused");
                                        MusicService.playerService.pausePlayback2();
                                    }
                                }

                            }
                        }
                    }

                } else if (state == Player.STATE_BUFFERING) {
                    AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Buffering");
                } else if (state == Player.STATE_ENDED) {
                    playbackReady = false;
                    callback.onPlaybackCompleted();
                    stopProgressUpdates();
                    updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    mediaUrl = null;
                    AppUtils2.setTrackEnded(true);
                    if (endListener != null)
                        endListener.onCompletion(this);
                    releasePlayer();
                } else if (state == Player.STATE_IDLE) {
                    AppLogger.logInfo("MusicPlayer", "MusicPlayer Logs: Player Idle " + (Calendar.getInstance().getTimeInMillis() - lastPrepareTime));
                    stopProgressUpdates();

                }
            } catch (Exception e) {

            }
        }


        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        // Errors stop polling and are passed to the error listener with the ExoPlaybackException
        // type, as well as the player and 0.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            stopProgressUpdates();
            preparing = true;
            if (errorListener != null) {
                errorListener.onError(player, error.type, 0);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

}
