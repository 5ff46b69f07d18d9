package com.ixtania.myplay.activity.data.audiocaching;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the states a cached track, video, album or playlist can be in.
 */
public final class CacheStateHolder {

    private static final String PREFERENCES = "audio_cache_state";
    private static final String KEY_PENDING_UPDATE = "pending_update";

    public enum CacheState {
        NOT_CACHED,
        QUEUED,
        CACHING,
        CACHED,
        /** Only some tracks of an album or playlist are cached. */
        PARTIAL;

        /**
         * True once after the set of cached items changed (an item finished caching or was
         * removed), so the screens listing cached content know to reload. Reading clears it.
         */
        public static boolean hasPendingUpdate(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            boolean pending = preferences.getBoolean(KEY_PENDING_UPDATE, false);
            if (pending) {
                preferences.edit().putBoolean(KEY_PENDING_UPDATE, false).apply();
            }
            return pending;
        }

        /**
         * Returns the state stored under name, NOT_CACHED for null or an unknown name.
         */
        static CacheState fromName(String name) {
            if (name != null) {
                for (CacheState state : values()) {
                    if (state.name().equals(name)) {
                        return state;
                    }
                }
            }
            return NOT_CACHED;
        }
    }

    static void setPendingUpdate(Context context) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PENDING_UPDATE, true).apply();
    }

    private CacheStateHolder() {
    }
}
