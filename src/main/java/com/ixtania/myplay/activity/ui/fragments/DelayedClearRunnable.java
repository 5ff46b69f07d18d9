/*
 * Runs 400 ms after PlaybackRetryRunnable starts playback. If the fragment still holds a pending
 * title, it clears that title and asks the player bar to play the pending track.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.text.TextUtils;

import com.ixtania.myplay.activity.ui.MainActivity;

class DelayedClearRunnable implements Runnable {
    final private PlaybackRetryRunnable runnable;

    DelayedClearRunnable(PlaybackRetryRunnable runnable)
    {
        this.runnable=runnable;
    }

    @Override
    public void run() {
        if(!TextUtils.isEmpty(runnable.fragment.pendingTitle))
        {
            runnable.fragment.pendingTitle =null;
            ((MainActivity) runnable.fragment.getActivity()).playerBar.playPendingTrack();
        }
    }
}
