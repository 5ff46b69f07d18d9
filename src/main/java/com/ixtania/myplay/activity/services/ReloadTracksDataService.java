package com.ixtania.myplay.activity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.util.AppLogger;

/**
 * Started when the home screen restarts (language change): checks again which saved songs and
 * videos are still available, refreshes the cache state and announces it, on a worker thread.
 * The service stops itself once done.
 */
public class ReloadTracksDataService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AudioCacheManager.checkTracksAvailability(ReloadTracksDataService.this);
                    AudioCacheManager.checkVideoTracksAvailability(ReloadTracksDataService.this);
                    AudioCacheUtils.refreshCacheState(ReloadTracksDataService.this);
                    sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.cache_state_updated"));
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
