package com.ixtania.myplay.xender_encryption;

import android.util.Log;

/**
 * Logging of the encryption package. Messages are written only when the "DebugLog" tag is
 * loggable at the level used; exceptions are always written.
 */
public final class DebugLog {

  private static final String TAG = "DebugLog";

  private DebugLog() {
  }

  public static void log(String message) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, message);
    }
  }

  public static void log(String tag, String message) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, tag + " : " + message);
    }
  }

  public static void debug(String tag, String message) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      Log.d(TAG, tag + " : " + message);
    }
  }

  public static void info(String tag, String message) {
    if (Log.isLoggable(TAG, Log.INFO)) {
      Log.i(TAG, tag + " : " + message);
    }
  }

  public static void logException(Exception e) {
    Log.e(TAG, "Exception", e);
  }
}
