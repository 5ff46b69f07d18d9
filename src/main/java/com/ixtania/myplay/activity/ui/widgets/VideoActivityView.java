package com.ixtania.myplay.activity.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * Controller of the home screen's draggable video panel (the view given to initialize). The
 * panel is open, minimised to a small bar, or closed; a video plays only while it is open. It
 * starts closed, with no video.
 */
public class VideoActivityView {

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
    private boolean playing;
    private String eventStartTimestamp;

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
        return playing;
    }

    public boolean isPaused() {
        return videoLoaded && !playing;
    }

    /**
     * With one video and no list, a next video is never being loaded.
     */
    public boolean isLoadingNextVideo() {
        return false;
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
        playing = false;
        videoLoaded = false;
        eventStartTimestamp = null;
        panelState = PanelState.CLOSED;
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Lays the panel out for its state: full width at 16:9 when open, hidden when closed.
     */
    public void updateVideoPlayerResize() {
        if (panel == null || activity == null) {
            return;
        }
        panel.setVisibility(panelState == PanelState.CLOSED ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (params != null && panelState == PanelState.OPEN) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = isLandScapeModeOpen() ? ViewGroup.LayoutParams.MATCH_PARENT : width * 9 / 16;
            panel.setLayoutParams(params);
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
        if (videoLoaded) {
            playing = !playing;
            if (playing) {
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
     * The panel holds one video, with no list to move in, so there is no next one.
     */
    public void nextPlayButtonPerform() {
    }

    /**
     * The panel holds one video, with no list to move in, so there is no previous one.
     */
    public void previousPlayButtonPerform() {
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
        playing = false;
    }

    public void onResume() {
        updateVideoPlayerResize();
    }

    public void onDestroy() {
        closeDraggablePanal();
        activity = null;
        panel = null;
    }
}
