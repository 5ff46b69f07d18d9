package com.ixtania.myplay.activity.util;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activity.IxtaniaApplication;

/** Frees the app's caches when it goes to the background. */
public class CacheUtils {

    /** Drops the images held in memory (they are loaded again, from disk, when needed). */
    public static void clearMemoryCache() {
        try {
            Glide.get(IxtaniaApplication.getAppContext()).clearMemory();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
