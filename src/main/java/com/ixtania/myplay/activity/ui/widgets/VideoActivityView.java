package com.ixtania.myplay.activity.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayerQueueManager;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.ExoTvVideoPlayer;
import com.ixtania.myplay.activity.util.LanguageConfig;

import java.util.Collections;
import java.util.Map;

/**
 * Controller of the home screen's draggable video panel (the view given to initialize). The
 * panel is open, minimised to a small bar, or closed; it starts closed, with no video. A video
 * intent opens it: the video's stream comes from the server and plays through an ExoTvVideoPlayer,
 * and next/previous move in the video queue (PlayerQueueManager).
 */
public class VideoActivityView implements ResponseListener {

    /**
     * State of the ad shown before or inside a video.
     */
    public static class AdHandler {
        public boolean isAdPlaying;
        public boolean isAdLoading;
    }

    private enum PanelState {
        OPEN, MINIMIZED, CLOSED
    }

    public final AdHandler adHandler = new AdHandler();
    /**
     * Set when the video was paused for a download to run.
     */
    public boolean isPausedForDownload;

    private Activity activity;
    private View panel;
    private PanelState panelState = PanelState.CLOSED;
    private boolean videoLoaded;
    private String eventStartTimestamp;
    private ExoTvVideoPlayer player;
    private MediaItem video;

    /**
     * Binds the controller to its panel view; the panel is hidden until a video opens it.
     */
    public void initialize(Activity activity, View panel) {
        this.activity = activity;
        this.panel = panel;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Downstream bandwidth of the active network in kbit/s, 0 when unknown.
     */
    public static int getNetworkBandwidth(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities == null ? 0 : capabilities.getLinkDownstreamBandwidthKbps();
    }

    public boolean isDraggableOpened() {
        return panelState == PanelState.OPEN;
    }

    public boolean isDraggableClosed() {
        return panelState == PanelState.CLOSED;
    }

    /**
     * True when the open panel fills a landscape screen.
     */
    public boolean isLandScapeModeOpen() {
        return panelState == PanelState.OPEN && activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isVideoPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return videoLoaded && !isVideoPlaying();
    }

    /**
     * True while the open panel waits for the stream of the video it shows.
     */
    public boolean isLoadingNextVideo() {
        return video != null && !videoLoaded && panelState != PanelState.CLOSED;
    }

    public boolean isVideoPlayerAvailable() {
        return videoLoaded && panelState != PanelState.CLOSED;
    }

    /**
     * Shrinks an open panel to its bar; the video goes on playing.
     */
    public void minimizeDragabblePanel() {
        if (panelState == PanelState.OPEN) {
            panelState = PanelState.MINIMIZED;
            updateVideoPlayerResize();
        }
    }

    public void minimizeDragabblePanelWithDelay(int delayMillis) {
        if (panel != null) {
            panel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    minimizeDragabblePanel();
                }
            }, delayMillis);
        }
    }

    /**
     * Stops the video and hides the panel.
     */
    public void closeDraggablePanal() {
        if (player != null) {
            player.releasePlayer();
        }
        // The session's buttons go back to the music, unless a cast device plays.
        if (panelState != PanelState.CLOSED && HomeActivity.instance != null && !HomeActivity.instance.isCastConnected()) {
            HomeActivity.setCurrentPlayerType(LanguageConfig.levelOne);
        }
        video = null;
        videoLoaded = false;
        eventStartTimestamp = null;
        panelState = PanelState.CLOSED;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the panel out for its state: full width at 16:9 at the top when open, a bar of the
     * player bar's height at the bottom when minimised, hidden when closed.
     */
    public void updateVideoPlayerResize() {
        if (panel == null || activity == null) {
            return;
        }
        panel.setVisibility(panelState == PanelState.CLOSED ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params != null && panelState != PanelState.CLOSED) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = panelState == PanelState.MINIMIZED ? activity.getResources().getDimensionPixelSize(R.dimen.main_player_bar_height)
                    : isLandScapeModeOpen() ? ViewGroup.LayoutParams.MATCH_PARENT : width * 9 / 16;
            panel.setLayoutParams(params);
            ((LinearLayout) panel.getParent()).setGravity(panelState == PanelState.MINIMIZED ? Gravity.BOTTOM : Gravity.TOP);
        }
    }

    /**
     * Keeps the minimised panel above the screen's bottom bar.
     */
    public void updateDragableViewBottomMargin() {
        if (panel == null || !(panel.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
        View bottomBar = activity == null ? null : activity.findViewById(com.ixtania.myplay.activimd.R.id.home_bottom_tab_bar);
        params.bottomMargin = bottomBar != null && bottomBar.getVisibility() == View.VISIBLE ? bottomBar.getHeight() : 0;
        panel.setLayoutParams(params);
    }

    /**
     * Plays or pauses the loaded video; does nothing without one.
     */
    public void playButtonPerform() {
        if (videoLoaded && player.hasPlayer()) {
            if (isVideoPlaying()) {
                player.pause();
            } else {
                player.player.setPlayWhenReady(true);
                eventStartTimestamp = String.valueOf(System.currentTimeMillis());
            }
        }
    }

    /**
     * Plays the loaded video on when it is paused.
     */
    public void resumeSongIfPaused() {
        if (isPaused()) {
            playButtonPerform();
        }
    }

    /**
     * When the current video last started playing (ms since the epoch, as text), or null.
     */
    public String getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    /**
     * Results handed on by the activity. The panel starts no screen for a result, so there is
     * nothing to handle.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Draws the panel's cast button in white over the video.
     */
    public void updateCastIconColor() {
        View button = panel == null ? null : panel.findViewById(com.ixtania.myplay.activimd.R.id.media_route_button);
        if (button instanceof CustomMediaRouteButton) {
            ((CustomMediaRouteButton) button).setColor(com.ixtania.myplay.activimd.R.color.white);
        }
    }

    /**
     * Lays the panel out again for the screen's current state.
     */
    public void updateUI() {
        updateVideoPlayerResize();
        updateDragableViewBottomMargin();
    }

    /**
     * Plays the video after the current one in the video queue, if there is one.
     */
    public void nextPlayButtonPerform() {
        playQueuedAt(PlayerQueueManager.getInstance().getCurrentPosition() + 1);
    }

    /**
     * Plays the video before the current one in the video queue, if there is one.
     */
    public void previousPlayButtonPerform() {
        playQueuedAt(PlayerQueueManager.getInstance().getCurrentPosition() - 1);
    }

    private void playQueuedAt(int position) {
        MediaItem item = PlayerQueueManager.getItemAt(position);
        if (item != null) {
            PlayerQueueManager.getInstance().setCurrentPosition(position);
            load(item);
        }
    }

    /**
     * Opens the panel on the video of a video intent (extra_media_item_video). A video played from
     * a list (play_from_position) is the video queue's current one; any other becomes the queue.
     */
    public void openVideo(Intent intent) {
        MediaItem item = (MediaItem) intent.getSerializableExtra("extra_media_item_video");
        if (activity == null || item == null) {
            return;
        }
        if (!intent.getBooleanExtra("play_from_position", false)) {
            PlayerQueueManager.clear();
            PlayerQueueManager.addAll(Collections.singletonList(item));
        }
        load(item);
    }

    /**
     * Shows the video's title in the open panel and asks the server for its stream (onSuccess).
     * The media session's buttons now act on the video.
     */
    private void load(MediaItem item) {
        video = item;
        videoLoaded = false;
        if (player != null) {
            player.stopPlayer();
        }
        panelState = PanelState.OPEN;
        HomeActivity.setCurrentPlayerType(LanguageConfig.levelTwo);
        ((TextView) panel.findViewById(R.id.text_title)).setText(item.getTitle());
        updateUI();
        DataManager.getInstance(activity).fetchItemStatus(item, getNetworkBandwidth(activity), null, null, this, null);
    }

    @Override
    public void onStart(int operationId) {
    }

    /**
     * The stream of the video the panel shows plays from its start; an answer for another video
     * (one the user has moved on from) is dropped.
     */
    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        Video stream = (Video) responseObjects.get("response_key_video_streaming_adp_ixtania");
        if (stream == null || video == null || activity == null
                || !String.valueOf(video.getId()).equals(responseObjects.get("content_id"))) {
            return;
        }
        if (player == null) {
            player = new ExoTvVideoPlayer(MusicService.playerService == null ? null
                    : MusicService.playerService.new PlaybackListener(false));
            player.initialize(panel.findViewById(R.id.videoview_video_surface_view), activity, panel);
        }
        player.preparePlayer(TextUtils.isEmpty(stream.getVideoUrl()) ? stream.getFallbackUrl() : stream.getVideoUrl(), true);
        videoLoaded = true;
        eventStartTimestamp = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public void onFailure(int operationId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        if (activity == null || video == null || videoLoaded) {
            return;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        closeDraggablePanal();
    }

    /**
     * Offers the item to the apps that share text.
     */
    public void openShareDialog(MediaItem item) {
        if (activity == null || item == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, item.getTitle());
        activity.startActivity(Intent.createChooser(intent, item.getTitle()));
    }

    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Lays the panel out again and plays a paused video on.
     */
    public void onResume() {
        updateVideoPlayerResize();
        if (isPaused() && player.hasPlayer()) {
            player.player.setPlayWhenReady(true);
        }
    }

    public void onDestroy() {
        closeDraggablePanal();
        activity = null;
        panel = null;
    }
}
