/*
 * Abstract base that ties playback commands to the shared AudioFocusController. play requests
 * level one music focus before calling the subclass onPlay, pause calls the controller's release
 * before onPause, and release unregisters the receiver before onRelease. Subclasses supply only
 * these three hooks. Each entry point calls getInstance, so whichever one runs first creates the
 * focus singleton, and with it the initial focus request and noisy receiver.
 */
package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.ixtania.myplay.activity.util.LanguageConfig;

public abstract class BasePlaybackController {
    private final BroadcastReceiver noOpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private static final IntentFilter NOISY_INTENT_FILTER = new IntentFilter(AudioManager
            .ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Uses the application context so the controller does not keep a passed-in activity alive.
     */
    private final Context appContext;
    private boolean receiverRegistered = false;

    public BasePlaybackController(Context context) {
        appContext = context.getApplicationContext();
            AudioManager audioManager = (AudioManager) appContext.getSystemService
                (Context.AUDIO_SERVICE);
    }


    /**
     * Unregister broadcast receiver.
     */
    private void unregisterReceiver() {
        // Context.unregisterReceiver throws for a receiver that is not registered, so the flag
        // guards the call.
        if (receiverRegistered) {
            appContext.unregisterReceiver(noOpReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Implemented by subclass to actually pause playback.
     */
    protected abstract void onPause();

    /**
     * Implemented by subclass to actually resume playback.
     */
    protected abstract void onPlay();

    /**
     * Pause playback.
     */
    public final void pause() {

        if (AudioFocusController.getInstance() != null) {
            AudioFocusController.getInstance().release();
        }
        // In both pause and play the focus bookkeeping runs before the subclass hook.
        onPause();
    }

    /**
     * Resume playback.
     */
    public final void play() {
        if (AudioFocusController.getInstance() != null) {
            AudioFocusController.getInstance().requestFocus(LanguageConfig.levelOne, true);
        }
        onPlay();
    }


    public void requestFocus() {
        if (AudioFocusController.getInstance() != null) {
            AudioFocusController.getInstance().requestFocus(LanguageConfig.levelOne, true);
        }


    }

    protected abstract void onRelease();

    /**
     * Release resources.
     */
    public final void release() {
        unregisterReceiver();
        onRelease();
    }

}
