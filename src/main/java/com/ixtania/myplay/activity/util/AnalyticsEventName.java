package com.ixtania.myplay.activity.util;

/**
 * Names of the playback and player analytics events; each constant's name is the name sent.
 */
public enum AnalyticsEventName {
    Duration,
    GymModeUsed,
    NextFromFullPlayer,
    NextFromMiniPlayer,
    OnLoop,
    PrevFromFullPlayer,
    Shuffle,
    SleepModeUsed,
    SongPlayed,
    TimeOfDay,
    VideoPlayed
}
