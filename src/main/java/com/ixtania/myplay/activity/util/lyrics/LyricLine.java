package com.ixtania.myplay.activity.util.lyrics;

/**
 * One timed line of synced (LRC) lyrics: when it starts, in milliseconds from the track's start,
 * and its text.
 */
public class LyricLine {

    public final long timeMs;
    public final String text;

    public LyricLine(long timeMs, String text) {
        this.timeMs = timeMs;
        this.text = text;
    }
}
