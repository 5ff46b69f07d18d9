/*
 * Plays one network stream at a time through ExoPlayer, building a new player on every
 * preparePlayer call after releasing the previous one. Each player seeks to savedPosition before
 * it is prepared, so pause and releasePlayer must record the position first. State changes arrive
 * in onPlayerStateChanged, which sends session states through updatePlaybackState to the
 * PlaybackInfoListener and, when the host is the live TV screen, also drives its spinner, controls
 * and completion callbacks. A source error from falling behind the live window posts retryRunnable
 * on mainHandler, which calls preparePlayer again with playOnReady true. Taps on the video toggle
 * the live TV controls and are then ignored for 100 ms.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.player.PlaybackInfoListener;
import com.ixtania.myplay.activity.ui.LinearTvActivity;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Wraps a SimpleExoPlayer for the linear TV screen (and the home screen's video panel), mirrors its
 * state into the media session and routes taps on the video to the live TV activity. initialize
 * must run before preparePlayer, because it sets the activity, the user agent and the data source
 * factory.
 */
public class ExoTvVideoPlayer implements SurfaceHolder.Callback,
        Player.EventListener {
    public StyledPlayerView videoView;
    /**
     * Null until the first preparePlayer and again after releasePlayer; most public methods check
     * for null first, and getDuration relies on its catch instead.
     */
    public SimpleExoPlayer player;
    /**
     * Added as analytics listener to each new player; it is built in initialize around the
     * selector made there, not the one each preparePlayer creates.
     */
    EventLogger trackSelectorHolder;
    String videoPath;
    /**
     * Milliseconds that preparePlayer seeks to; pause and releasePlayer store the current position
     * here, and preparePlayer clears it to 0 when playOnReady is true.
     */
    long savedPosition = 0;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the touch lockout
     * and retries run on that thread.
     */
    Handler mainHandler = new Handler();
    /**
     * Set to false for 100 ms after each handled tap; enableTouchRunnable sets it back.
     */
    boolean touchEnabled = true;
    /**
     * Shared by all instances; setupViews installs it as the process-wide default CookieHandler,
     * which HttpURLConnection-based HTTP sources consult.
     */
    private static final CookieManager cookieManager = new CookieManager();

    /**
     * After setupViews this is the same view object as videoView.
     */
    public StyledPlayerView videoViewAlt;
    Activity activity;
    private MappingTrackSelector trackSelector;
    private MediaController mediaController;
    private PlaybackInfoListener mediaSessionHolder;
    private DataSource.Factory dataSourceFactory;
    /**
     * Set by preparePlayer and by every onPlayerError, and cleared only after a non-empty path has
     * been prepared.
     */
    private boolean needsPrepare;
    private DefaultBandwidthMeter bandwidthMeter;
    LinearTvActivity linearTvActivity;
    String userAgent;

    Runnable enableTouchRunnable = new Runnable() {
        @Override
        public void run() {
            touchEnabled = true;
        }
    };

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public ExoTvVideoPlayer(PlaybackInfoListener mediaSessionHolder) {
        this.mediaSessionHolder = mediaSessionHolder;
    }

    /**
     * With true, the lazily created shared meter is handed to both the default and the HTTP
     * factory, so every transfer feeds its bandwidth estimate.
     */
    private DataSource.Factory getDataSourceFactory(boolean useBandwidthMeter) {
        return createDataSourceFactory(useBandwidthMeter ? getBandwidthMeter() : null);
    }


    private MediaSource buildMediaSource(Uri uri, String fileExtension) {
        // A given extension wins and gets a leading dot; otherwise the URI's last path segment is
        // used, so ".../live/index.m3u8" gives TYPE_HLS and ".../clip.mp4" gives TYPE_OTHER.
        // preparePlayer always passes null here.
        int type = Util.inferContentType(!TextUtils.isEmpty(fileExtension) ? "." + fileExtension : uri.getLastPathSegment());
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                factory.setExtractorsFactory(new DefaultExtractorsFactory());
                return factory.createMediaSource(uri);
            default:
                // DASH and SmoothStreaming URIs end up here; the exception leaves preparePlayer
                // after the new player is already built and attached to the view.
                throw new IllegalStateException("Unsupported type: " + type);

        }
    }


    private Handler eventHandler = new Handler();
    /**
     * Holds the first duration getDuration read, and is returned only when reading the player
     * throws.
     */
    private int cachedDuration = 0;

    /**
     * Created on first use; when a stream ends on the live TV screen onPlayerStateChanged nulls
     * it, which affects only later calls, not factories already built.
     */
    private DefaultBandwidthMeter getBandwidthMeter() {
        if (bandwidthMeter == null) {
            bandwidthMeter = new DefaultBandwidthMeter();
        }

        return bandwidthMeter;
    }

    private DefaultTrackSelector createTrackSelector() {
        // Needs 10 s buffered before switching quality up, switches down while under 25 s
        // buffered, keeps 25 s when discarding, and budgets 70% of measured bandwidth, so a 1000
        // kbps estimate allows tracks up to about 700 kbps.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(10 * 1000, 25000,
                        25000, 0.7f, 0.75f, Clock.DEFAULT);

        DefaultTrackSelector videoTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        return videoTrackSelector;

    }

    private void setupViews(View contentView) {
        // Both fields point at the surface found in the layout, replacing whatever initialize
        // assigned to videoView.
        this.videoView = this.videoViewAlt = (StyledPlayerView) contentView.findViewById(R.id.videoview_video_surface_view);
        View root = contentView.findViewById(R.id.root);
        TextView debugTextView = (TextView) contentView.findViewById(R.id.debug_text_view);
        setupPlayerView();


        mediaController = new MediaController(activity);

        mediaController.setAnchorView(root);

        // Installing the shared manager keeps cookies that stream servers set across segment
        // requests and across player rebuilds.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * At initialize time player is still null, so usually only the controller and touch handling
     * are set here; preparePlayer attaches each new player.
     */
    private void setupPlayerView() {

        if (player != null) {
            videoView.setPlayer(player);

            // The cast needs the styled view to use a SurfaceView surface; another surface type
            // makes it throw ClassCastException.
            player.setVideoSurfaceView((SurfaceView) videoView.getVideoSurfaceView());
        }
        videoView.setUseController(false);
        videoView.invalidate();
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Off the live TV screen taps are not handled at all.
                if (linearTvActivity == null) {
                    return false;
                }
                // Read before the controls are toggled below.
                boolean videoLoaded = linearTvActivity.isVideoLoaded();

                if (!touchEnabled) {
                    return false;
                }
                // onTouch runs for every MotionEvent of a gesture, so the 100 ms lockout lets one
                // tap toggle the controls once instead of on each of down, move and up.
                if (linearTvActivity.playPauseButton.getVisibility() == View.VISIBLE) {
                    linearTvActivity.updateControlsVisibility(false);
                    touchEnabled = false;
                    mainHandler.postDelayed(enableTouchRunnable, 100);
                } else {
                    touchEnabled = false;
                    mainHandler.postDelayed(enableTouchRunnable, 100);

                    linearTvActivity.updateControlsVisibility(true);
                    linearTvActivity.restartHideTimer();


                }
                // While the video has not loaded, the play button stays hidden even when the
                // controls were just shown.
                if (!videoLoaded) {
                    if (linearTvActivity.playPauseButton != null)
                        linearTvActivity.setPlayButtonVisibility(View.INVISIBLE);
                }

                // Returning false leaves the event unconsumed for the view's own handling.
                return false;
            }
        });
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter Optional bandwidth meter.
     * @return A new DataSource factory.
     */
    /* package */ DataSource.Factory createDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory reads local, asset and content URIs itself and passes http(s)
        // URIs to the HTTP factory; the meter may be null.
        return new DefaultDataSourceFactory(activity, bandwidthMeter,
                createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param bandwidthMeter Optional bandwidth meter.
     * @return A new HttpDataSource factory.
     */
    /* package */ HttpDataSource.Factory createHttpDataSourceFactory(
            DefaultBandwidthMeter bandwidthMeter) {
        // Connect and read timeouts of 60 s each, and true allows redirects between http and
        // https; userAgent is read now, so it must be set before this runs.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter,
                60000,
                60000, true);
    }


    public void pause() {
        if (player != null) {
            // Stored so the next preparePlayer resumes here unless it is called with playOnReady
            // true.
            savedPosition = player.getCurrentPosition();
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
            }
            // Reported whether or not the player was playing.
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);

        }
    }

    public void preparePlayer(final String videoPath, boolean playOnReady) {
        // Cancels a pending error retry so it cannot rebuild the player right after this call.
        mainHandler.removeCallbacks(retryRunnable);
        this.videoPath = videoPath;
        AppLogger.logInfo("exoPreparePlayer", "exoPreparePlayer: VideoPath:" + videoPath);
        // Release stores the old player's position in savedPosition before the check below may
        // clear it.
        releasePlayer();

        if (playOnReady) {
            savedPosition = 0;

        }

        trackSelector = createTrackSelector();
        // Trims allocations on reset and hands out 64 KiB buffer segments.
        DefaultAllocator allocator = new DefaultAllocator(true, 64 * 1024);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator).build();
        player = new SimpleExoPlayer.Builder(activity).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addAnalyticsListener(trackSelectorHolder);
        player.removeListener(this);
        player.addListener(this);
        // Seeking before prepare keeps the position for when the source loads; with playOnReady
        // true this is 0.
        player.seekTo(savedPosition);
        videoView.setPlayer(player);
        videoView.setUseController(false);
        needsPrepare = true;
        // Playback starts once ready whatever playOnReady is; that flag only decides whether
        // savedPosition is kept.
        player.setPlayWhenReady(true);
        if (needsPrepare) {
            // An empty path leaves the player built but unprepared, with needsPrepare still true.
            if (!TextUtils.isEmpty(videoPath)) {
                Uri contentUri = Uri.parse(videoPath);
                MediaSource mediaSource = buildMediaSource(contentUri, null);
                player.prepare(mediaSource);
                needsPrepare = false;
            }
        }

    }

    /**
     * Returns the player's duration narrowed to int milliseconds; a null player throws inside the
     * try and the first cached value is returned instead.
     */
    public int getDuration() {

        try {
            if (cachedDuration == 0) {
                cachedDuration = (int) player.getDuration();
            }
            return (int) player.getDuration();
        } catch (Exception e) {
            // fall back to the last known duration
        }
        return cachedDuration;

    }

    public void initialize(Object o, Activity activity, View view) {
        // setupViews reassigns videoView from the layout a few lines later, so this object only
        // serves until then; it must be a StyledPlayerView or the cast throws.
        videoView = (StyledPlayerView) o;
        // Both fields hold the same activity on the live TV screen; elsewhere linearTvActivity is null.
        this.activity = activity;
        this.linearTvActivity = activity instanceof LinearTvActivity ? (LinearTvActivity) activity : null;
        trackSelector = createTrackSelector();
        trackSelectorHolder = new EventLogger(trackSelector);

        userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        // Must follow the userAgent assignment, because the HTTP factory built here captures
        // userAgent and activity at creation.
        dataSourceFactory = getDataSourceFactory(true);
        setupViews(view);
    }


    public boolean hasPlayer() {
        return player != null;
    }

    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        int state = player.getPlaybackState();
        if ((state == Player.STATE_READY || state == Player.STATE_BUFFERING) && player.getPlayWhenReady()) {
            // Player is able to immediately play from its current position.
            return true;
        } else {
            return false;
        }
    }

    public void pausePlayback() {
        pause();
    }

    /**
     * Stops the current stream; the player stays until the next preparePlayer releases it.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * A single instance so removeCallbacks can cancel whichever retry is pending.
     */
    RetryRunnable retryRunnable = new RetryRunnable();

    class RetryRunnable implements Runnable {
        @Override
        public void run() {
            AppLogger.logInfo("ExoTvVideoPlayer", "RunnableWhenSourceError Called");
            // true resets savedPosition, so the retried stream starts at 0.
            preparePlayer(videoPath, true);


        }
    }


    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            IOException cause = e.getSourceException();
            // Only falling behind the live window schedules a retry; other errors stop at setting
            // needsPrepare.
            if (cause instanceof BehindLiveWindowException) {
                if (!TextUtils.isEmpty(videoPath)) {
                    // Removing before posting collapses repeated errors into one retry, 1000 ms
                    // after the last.
                    mainHandler.removeCallbacks(retryRunnable);
                    mainHandler.postDelayed(retryRunnable, 1000);
                }
            }

        }
        needsPrepare = true;

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Without the live TV screen (home's video panel reads the player itself), only the media
        // session follows the player.
        if (linearTvActivity == null) {
            // Buffering or ready states while not set to play send no session update.
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
            } else if (isPlaying()) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
            }
            return;
        }
        // On end the view is stretched to fill its parent and completion is reported before the
        // switch below also sends STATE_STOPPED.
        if (playbackState == Player.STATE_ENDED) {
            bandwidthMeter = null;
            videoView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            videoView.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.linearTvActivity.onVideoCompleted(null);
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        AppLogger.logInfo("ExoPlayerState", "ExoPlayerState1:" + text);
        switch (playbackState) {

            case Player.STATE_IDLE: {
                text += "idle";
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                break;
            }
            case Player.STATE_BUFFERING: {
                linearTvActivity.setProgressVisibility(View.VISIBLE);

                linearTvActivity.updateControlsVisibility(false);

                text += "buffering";
                break;
            }
            case Player.STATE_READY: {

                // If the screen is paused but the player would play, pause saves the position and
                // reports STATE_PAUSED; the UI is then updated as in the other branch, without the
                // completion and tracking steps.
                if (linearTvActivity.isPaused) {
                    if (playWhenReady) {
                        pause();
                    }
                    linearTvActivity.onPlaybackReady();
                    linearTvActivity.setVideoVisibleState(true);
                    linearTvActivity.setRepeatTag(false);
                    linearTvActivity.setProgressVisibility(View.GONE);

                    linearTvActivity.onVideoReady();

                    linearTvActivity.setPlayIcon(false, false);

                } else {
                    linearTvActivity.onPlaybackReady();
                    linearTvActivity.setVideoVisibleState(true);

                    linearTvActivity.setRepeatTag(false);
                    linearTvActivity.setProgressVisibility(View.GONE);

                    linearTvActivity.onVideoReady();
                    linearTvActivity.setPlayIcon(false, false);
                    if (player != null) {
                        // Example: duration 60000, position 59500, playing gives 500 < 1000, so
                        // the stream counts as completed; live streams with an unknown duration
                        // skip this.
                        if ((player.getDuration() != C.TIME_UNSET && getDuration() - player.getCurrentPosition() < 1000 && isPlaying())) {
                            linearTvActivity.onVideoCompleted(null);
                            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
                        }
                    }

                    // Can run in the same callback right after the near-end completion above.
                    if (isPlaying()) {
                        linearTvActivity.beginPlaybackTracking();

                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    }

                    linearTvActivity.onStopPlayback();


                }


                text += "ready";
                break;
            }
            case Player.STATE_ENDED:
                updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);


                text += "ended";

                break;

            default: {
                text += "unknown";

            }
        }
        // Position and isPlaying are appended only while a player exists.
        AppLogger.logInfo("ExoPlayerState", "ExoPlayerState:" + (player != null ? (text + " :: " + player.getCurrentPosition() + " ::: " + isPlaying()) : text));
    }


    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void invalidateView() {
        videoView.invalidate();
    }

    public void releasePlayer() {
        if (player != null) {
            // Saved so a following preparePlayer with playOnReady false resumes here.
            savedPosition = player.getCurrentPosition();
            player.release();
            player = null;

        }
    }

    public void seekTo(long timeMilli) {
        if (player != null) {
            player.seekTo(timeMilli);
        }

    }

    public void retry() {
        // Like the error retry, this restarts the current path from 0.
        preparePlayer(videoPath, true);
    }


    public void updatePlaybackState(int state) {
        try {
            // Position is 0 without a player; speed 1.0 and the elapsedRealtime timestamp let
            // session clients extrapolate the position.
            long position = player == null ? 0 : player.getCurrentPosition();
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setActions(actionsForState(state));
            builder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());


            mediaSessionHolder.onPlaybackStateChange(builder.build());
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * Maps a session state to a fixed action bitmask for setActions: one each for stopped, paused
     * and playing, and a fourth for any other state.
     */
    public static long actionsForState(int state) {
        long actions;
        switch (state) {

            case PlaybackStateCompat.STATE_STOPPED: {
                actions = 3254L;
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {

                actions = 3253L;
                break;

            }
            case PlaybackStateCompat.STATE_PLAYING: {

                actions = 3507L;
                break;

            }

            default: {

                actions = 3767L;

            }

        }


        return actions;
    }


}
