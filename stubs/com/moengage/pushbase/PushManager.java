// Stand-in for the MoEngage push module (not served by the registry): tells the platform's own
// payloads apart and hands them to the app as a broadcast; it shows no notification itself.
package com.moengage.pushbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.moengage.pushbase.PUSH_RECEIVED";
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** A payload is the platform's own when it says so in its push_from key. */
    public boolean isFromMoEngagePlatform(Bundle payload) {
        return "moengage".equals(payload.getString("push_from"));
    }

    public void handlePushPayload(Context context, Bundle payload) {
        context.sendBroadcast(new Intent(ACTION_PUSH_RECEIVED).setPackage(context.getPackageName())
                .putExtras(payload));
    }
}
