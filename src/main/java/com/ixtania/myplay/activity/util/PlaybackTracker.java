package com.ixtania.myplay.activity.util;

import android.os.SystemClock;

import java.util.Collections;

/**
 * Times how long the current track has really played: the clock runs from the start of playback
 * and while playing, and stops on pause. Each pause reports the seconds played so far.
 */
public class PlaybackTracker {

    private static long playedMillis;
    private static long resumedAt = -1L;

    public static synchronized void onPlaybackStarted() {
        playedMillis = 0L;
        resumedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void trackPause() {
        if (resumedAt >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1L;
            AnalyticsTracker.logEvent("playback_pause",
                    Collections.singletonMap("played_seconds", String.valueOf(playedMillis / 1000)));
        }
    }

    public static synchronized void trackPlay() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }
}
