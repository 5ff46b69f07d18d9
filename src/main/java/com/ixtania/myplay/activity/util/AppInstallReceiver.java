/*
 * Receives a broadcast, reads its "referrer" string extra and hands it with the context to
 * AnalyticsTracker.processReferrer, logging an info line in the handler and another after it
 * returns.
 */
package com.ixtania.myplay.activity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This {@link BroadcastReceiver} receives the install referrer broadcast and
 * passes the referrer on.
 */
public class AppInstallReceiver extends BroadcastReceiver {

    public void handleReferrer(Context context, Intent intent) {
        // Null when the intent carries no referrer extra; it is passed on unchecked.
        String referrer = intent.getStringExtra("referrer");
        AnalyticsTracker.processReferrer(context, referrer);
        AppLogger.logInfo("YEES", "IT WORKS!!! " + referrer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleReferrer(context, intent);
        AppLogger.logInfo("YES", "IT WORKS!!");
    }
}
