/*
 * Each start command walks every widget provider installed on the device and keeps only those
 * whose component belongs to this app and has widgets placed. Each kept provider gets the standard
 * widget update broadcast with its widget ids. Any failure is only logged, and the service then
 * stops by this start's id.
 */
package com.ixtania.myplay.activity.player;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.IBinder;

import com.ixtania.myplay.activity.util.AppLogger;

/**
 * Brings the app's home-screen widgets up to date with the player: each start asks every widget
 * provider of this package to redraw its widgets, then the service stops.
 */
public class PlayerUpdateWidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
                if (!getPackageName().equals(info.provider.getPackageName())) {
                    continue;
                }
                int[] ids = manager.getAppWidgetIds(info.provider);
                // A provider with no widgets placed gets no broadcast, since there is nothing to
                // redraw.
                if (ids == null || ids.length == 0) {
                    continue;
                }
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Setting the component makes the broadcast explicit, so only this provider's
                // receiver gets it, and the ids extra tells it which widgets to redraw.
                update.setComponent(info.provider);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                sendBroadcast(update);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        stopSelf(startId);
        // Not sticky: if the system kills the service it is not restarted, as each start already
        // did all its work.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
