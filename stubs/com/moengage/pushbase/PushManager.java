// Stand-in for the MoEngage push module (not served by the registry): tells the platform's own
// payloads apart and shows each as a notification, built from the payload (title, text) and the
// app's NotificationConfig; a tap goes to PushTracker with the payload's extras.
package com.moengage.pushbase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.moengage.core.MoEngage;
import com.moengage.core.config.NotificationConfig;
import com.moengage.pushbase.activities.PushTracker;

public final class PushManager {

    private static final String CHANNEL_ID = "moe_push";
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
        NotificationConfig config = MoEngage.getNotificationConfig();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Without several in the drawer, each message takes the place of the last.
        int id = config.isMultipleNotificationInDrawerEnabled ? (int) System.currentTimeMillis() : 1;
        Intent tap = new Intent(context, PushTracker.class).putExtras(payload).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(config.smallIcon)
                .setColor(config.notificationColor)
                .setContentTitle(payload.getString("gcm_title"))
                .setContentText(payload.getString("gcm_alert"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (config.isLargeIconDisplayEnabled) {
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), config.largeIcon));
        }
        manager.notify(id, notification.build());
    }
}
