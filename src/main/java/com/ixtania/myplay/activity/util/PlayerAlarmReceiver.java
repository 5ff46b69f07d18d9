package com.ixtania.myplay.activity.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The player's sleep-timer alarm: when it goes off, the count-down-finished broadcast tells the
 * player service to pause. The service cancels a pending alarm when it is destroyed.
 */
public class PlayerAlarmReceiver extends BroadcastReceiver {

    private static final String ACTION_COUNT_DOWN_FINISHED = "com.ixtania.myplay.activity.intent.action.count_down_finished";

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(ACTION_COUNT_DOWN_FINISHED));
    }

    /**
     * Cancels the pending sleep-timer alarm, if one is set.
     */
    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, PlayerAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
