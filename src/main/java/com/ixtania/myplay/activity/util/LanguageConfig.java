package com.ixtania.myplay.activity.util;

/**
 * Shared flags, limits, playback modes and language lists.
 */
public class LanguageConfig {

    public static boolean defaultEnabled = true;
    public static boolean defaultDisabled = false;

    public static int levelOne = 1;
    public static int levelTwo = 2;
    public static int levelThree = 3;

    public static int maxRetries = 12;
    public static int defaultRetries = 3;

    public static enum PlaybackMode { STREAM, DOWNLOAD, CACHED, CAST }

    // Display names and the matching language codes, index by index
    public static final String[] LANGUAGE_NAMES = {"English", "Hindi", "Tamil", "Telugu", "Punjabi"};
    public static final String[] LANGUAGE_CODES = {"en", "hi", "ta", "te", "pa"};

}
