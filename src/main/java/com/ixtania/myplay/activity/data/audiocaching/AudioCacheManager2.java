package com.ixtania.myplay.activity.data.audiocaching;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;

/**
 * Cache lookups by id alone, for code that holds no Context (list adapters binding rows).
 */
public class AudioCacheManager2 {

    public static CacheState getTrackCacheState(String trackId) {
        return AudioCacheManager.getTrackCacheState(IxtaniaApplication.getAppContext(), trackId);
    }
}
