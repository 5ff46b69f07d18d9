// Stand-in for the MoEngage SDK (not served by the registry): its log, written to Android's log.
package com.moengage.core;

import android.util.Log;

public final class Logger {

    private static final String TAG = "MoEngage";

    private Logger() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
