/*
 * Static helpers that decide whether ads may show and that take log calls with a tag plus a
 * message or flag. canShowAds reads AppPreferences and AudioCacheUtils state, and
 * shouldShowAdsForNewUsers works out how many whole days have passed since onboarding to decide
 * whether a new user sees ads. notifyContentLoaded builds a message naming the activity class and
 * passes it to logMessage.
 */
package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

public class AppLogger {
	
	/**
	 * Read once, when the class loads, from DeviceUtils.isDebugMode().
	 */
	public static final boolean debugEnabled = DeviceUtils.isDebugMode();

	public static void logVerbose(String tag, String message) {
	}
	
	/**
	 * The override preference is checked first and wins over caching state; if any lookup throws,
	 * the exception goes to logException and the method still returns true.
	 */
	public static boolean canShowAds(Context context) {
		try {
			AppPreferences pref = AppPreferences.getInstance(context);
			if (pref.isAdsOverrideEnabled()){
				return true;
			}
	 	
	 		if (AudioCacheUtils.isCachingActive(context) || AudioCacheUtils.isCachedPlaybackActive(context)) {
	 			return false;
	 		}
		} catch(Exception e) {
			logException(e);
		}
		return true;
	}
	
	public static void logDebug(String tag, String message) {
	}
	
	public static void logInfo(String tag, String message) {
	}
	
	public static void logWarning(String tag, String message) {
	}
	
	public static void logError(String tag, String message) {
	}

	public static void logWtf(String tag, String message) {
	}

	public static void logVerboseFlag(String tag, boolean flag) {
	}

	public static void logDebugFlag(String tag, boolean flag) {
	}
	
	public static void logInfoFlag(String tag, boolean flag) {
	}
	
	public static void logWarningFlag(String tag, boolean flag) {
	}
	
	public static void logErrorFlag(String tag, boolean flag) {
	}
	
	public static void logErrorTrace(Error error) {
	}
	
	public static void logException(Exception exception) {
	}
	
	public static void logMessage(String message) {
	}

	/** Logs that a screen has finished loading its content. */
	public static void notifyContentLoaded(Activity activity) {
		// A null activity gives just "Content loaded: " with nothing after it.
		logMessage("Content loaded: " + (activity != null ? activity.getClass().getSimpleName() : ""));
	}
	
	/**
	 * show Ads for new on boarded users based on app sessions and no. of days
	 * @param context
	 */
	public static boolean shouldShowAdsForNewUsers(Context context) {
		// fetch data from application preference
		AppPreferences appPrefs = AppPreferences.getInstance(context);
		long currentTs = appPrefs.getCurrentTimestamp();
		// 86,400,000 ms; the int product fits below 2^31 before it is widened to long.
		final long oneDayinML = 60 * 60 * 24 * 1000;
		long timeDiff = currentTs - appPrefs.getOnboardingTimestamp();
		// Integer division drops part-days, so 1.9 days counts as 1.
		int timeDiffinDays = (int) (timeDiff / oneDayinML);
		// check if user is onboarded and sessions / days of usage is more than certain limit
		logWarning("showAdsForNewOnboardedUsers ", "" + (appPrefs.isOnboardingCompleted() && (appPrefs.getAppSessionCount() > 6 || timeDiffinDays > 7)) + " session " + appPrefs.getAppSessionCount() + " days " + timeDiffinDays);
		// Both limits are strict: with onboarding completed, 3 sessions and 8 days gives true,
		// while 6 sessions and 7 days gives false.
		return (appPrefs.isOnboardingCompleted() && (appPrefs.getAppSessionCount() > 6 || timeDiffinDays > 7));
	}
}
