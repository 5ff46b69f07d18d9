/*
 * Manages the process's music audio focus and the "audio becoming noisy" broadcast (for example
 * headphones unplugged) for the player. The singleton is created lazily; its constructor takes the
 * application context, requests music-stream focus with reason level one and interstitial allowed,
 * and registers the noisy receiver once. The inner listener stores focus state in the shared
 * focusHeld flag. hasFocus reads that flag, and it stops repeat requests until a full loss clears
 * it. Each focus change goes to either the static player service or the home screen's draggable
 * video view, depending on the stored request reason and the playback state.
 */
package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.LanguageConfig;

public class AudioFocusController {
    public static final IntentFilter NOISY_INTENT_FILTER = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Created only by getInstance; peekInstance and hasFocus read it without creating it.
     */
    private static AudioFocusController instance;
    private Context appContext;
    private AudioManager audioManager;
    private AudioFocusController.AudioFocusListener focusListener;
    /**
     * Shared with the inner listener: it is set only after a granted request and cleared only on
     * AUDIOFOCUS_LOSS, so transient losses leave it true.
     */
    private boolean focusHeld = false;
    private boolean receiverRegistered = false;
    /**
     * Pauses local playback on a noisy route change unless casting, then notifies the home screen
     * whether or not anything was paused.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (MusicService.playerService != null && MusicService.playerService.isPlayingOrPaused()) {
                    if (!MusicService.playerService.isCastPlaying()) {
                        AppLogger.logInfo("", "ACTION_AUDIO_BECOMING_NOISY:: Player Pause");
                        MusicService.playerService.pausePlayback2();
                    } else {
                        AppLogger.logInfo("", "ACTION_AUDIO_BECOMING_NOISY:: Player Not Pause because Cast Playing");
                    }
                }

                if (HomeActivity.instance != null) {
                    HomeActivity.instance.onAudioBecomingNoisy(intent.getAction());
                }
            }
        }
    };

    /**
     * Get singleton instance, creating it if missing.
     */
    public static AudioFocusController getInstance() {

        // Creating the instance has side effects, because the constructor requests focus and
        // registers the noisy receiver.
        if (instance == null) {
            instance = new AudioFocusController();
        }

        return instance;
    }

    /**
     * Get singleton instance without creating one if missing.
     */
    public static AudioFocusController peekInstance() {
        return instance;
    }

    /**
     * @return true while this process holds music audio focus
     */
    public static boolean hasFocus() {
        return instance != null && instance.focusHeld;
    }

    public AudioFocusController() {
        // Without the application object every field stays null, so requestFocus does nothing and
        // no receiver is registered; later getInstance calls return this same instance and do not
        // retry.
        if (IxtaniaApplication.getInstance() != null) {
            appContext = IxtaniaApplication.getInstance().getApplicationContext();
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            focusListener = new AudioFocusController.AudioFocusListener();
            focusListener.requestFocus(LanguageConfig.levelOne, true);
            registerNoisyReceiver();
        }
    }

    /**
     * Register receiver to ACTION_AUDIO_BECOMING_NOISY
     */
    private void registerNoisyReceiver() {
        // Keeps the receiver from being registered twice if this is called again.
        if (!receiverRegistered) {
            appContext.registerReceiver(noisyReceiver, NOISY_INTENT_FILTER);
            receiverRegistered = true;
        }
    }

    /**
     * Request audio focus.
     */
    public void requestFocus(int focusReason, boolean interstitialAllowed) {
        // The listener is null when the constructor skipped setup, and the request is then
        // dropped.
        if (focusListener != null) {
            focusListener.requestFocus(focusReason, interstitialAllowed);
        }
    }

    /**
     * Currently does nothing.
     */
    public void release() {

    }


    /**
     * Inner class which handles audio focus changes.
     */
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        int focusReason = LanguageConfig.levelOne;
        boolean interstitialAllowed = false;

        /**
         * Returns true without calling AudioManager while focus is held. Otherwise it stores the
         * reason and interstitial flag that onAudioFocusChange later checks, and returns whether
         * the system granted the request.
         */
        private boolean requestFocus(int focusReason, boolean interstitialAllowed) {

            boolean result = true;

            if (!focusHeld) {
                this.focusReason = focusReason;
                this.interstitialAllowed = interstitialAllowed;
                int res = audioManager.requestAudioFocus(this, AudioManager
                        .STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                AppLogger.logInfo("AudioFocusHelper", "requestAudioFocus::: result " + res);
                // This is set only when the request is granted, so no new request is made until an
                // AUDIOFOCUS_LOSS arrives.
                focusHeld = (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

                result = (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            }

            return result;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {

            // Only a permanent loss clears the flag, so the next requestFocus asks the system
            // again; transient losses and ducking keep it set.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                focusHeld = false;
            }
            if (MusicService.playerService != null) {

                AppLogger.logInfo("AudioFocus ::", "Interstitial :::::::: onAudioFocusChange");
                AppLogger.logInfo("AudioFocusHelper", "requestAudioFocus::: onAudioFocusChange:" + focusChange + " State:" + MusicService
                        .playerService.getPlaybackState());

                // A non-loss change (gain or duck) that arrives while actively playing under a
                // level one request with interstitial allowed goes only to the home screen, and
                // only when its draggable video view is open. For example, AUDIOFOCUS_GAIN during
                // playback with that view closed is handled by nobody. Every full or transient
                // loss, and any change in other states, goes to the player service.
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS && focusChange != AudioManager
                        .AUDIOFOCUS_LOSS_TRANSIENT &&
                        focusReason == LanguageConfig.levelOne && interstitialAllowed &&
                        MusicService.playerService.isPlayingOrPaused() &&
                        MusicService.playerService.getPlaybackState() != PlayerService
                                .PlayerState.PAUSED) {

                    if (HomeActivity.instance != null && HomeActivity.instance != null &&
                            HomeActivity.instance.getVideoView() != null && HomeActivity
                            .instance.getVideoView().
                                    isDraggableOpened()) {

                        HomeActivity.instance.handleAudioFocusChange(focusChange);

                    }

                } else {
                    MusicService.playerService.handleAudioFocus(focusChange);
                }


            } else {
                // Without a player service, the open draggable video view is the only receiver of
                // focus changes.
                if (HomeActivity.instance != null && HomeActivity.instance != null &&
                        HomeActivity.instance.getVideoView() != null && HomeActivity.instance.getVideoView().
                                isDraggableOpened()) {

                    HomeActivity.instance.handleAudioFocusChange(focusChange);

                }


            }
        }
    }
}
