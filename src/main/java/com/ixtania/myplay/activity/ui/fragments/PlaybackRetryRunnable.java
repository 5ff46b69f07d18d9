/*
 * Starts playback of a track list for a details fragment once the player service is connected,
 * checking again every 1000 ms until then. After playing, it posts a DelayedClearRunnable 400 ms
 * later.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.os.Handler;

import com.ixtania.myplay.activity.ui.MainActivity;

import java.util.List;

class PlaybackRetryRunnable implements Runnable {
    final MediaDetailsFragment fragment;
    final List tracks;
    final Handler handler;

    PlaybackRetryRunnable(MediaDetailsFragment fragment, List tracks, Handler handler) {
        this.fragment = fragment;
        this.tracks = tracks;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Any exception, for instance from a fragment with no activity, is swallowed and ends the
        // retries, since nothing is posted again.
        try {
            MainActivity activity = (MainActivity) fragment.getActivity();
            if (activity.playerBar.isServiceConnected()) {
                activity.playerBar.playNow(tracks, null, fragment.sourceSection);
                handler.postDelayed(new DelayedClearRunnable(this), 400);
            } else
                handler.postDelayed(this, 1000);
        }catch (Exception e) {

        }
    }
}
