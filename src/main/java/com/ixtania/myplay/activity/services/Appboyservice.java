package com.ixtania.myplay.activity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.List;

/**
 * Sends a list of items to the analytics trackers away from the caller: the title of each item
 * is appended to the user property named by EXTRA_EVENT_NAME, on a worker thread. The service
 * stops itself once the list is sent.
 */
public class Appboyservice extends Service {

    /** A Serializable List of MediaItem. */
    public static final String EXTRA_MEDIA_ITEMS = "extra_media_items";
    public static final String EXTRA_EVENT_NAME = "extra_event_name";

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null) {
                        @SuppressWarnings("unchecked")
                        List<MediaItem> items = (List<MediaItem>) intent.getSerializableExtra(EXTRA_MEDIA_ITEMS);
                        String eventName = intent.getStringExtra(EXTRA_EVENT_NAME);
                        if (items != null && !TextUtils.isEmpty(eventName)) {
                            for (MediaItem item : items) {
                                AppboyEvents.sendAttribute(Appboyservice.this, eventName, item.getTitle());
                            }
                        }
                    }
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
