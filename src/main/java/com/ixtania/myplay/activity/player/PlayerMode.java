package com.ixtania.myplay.activity.player;

/**
 * What the audio player is playing: a music queue, an artist or on-demand radio, a discovery
 * mix, or a live radio station.
 */
public enum PlayerMode {
    MUSIC,
    TOP_ARTISTS_RADIO,
    DISCOVERY_MUSIC,
    LIVE_STATION_RADIO
}
