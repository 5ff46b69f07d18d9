/*
 * Reads the home listing JSON kept by HomeCacheStore, walks it for image links and downloads each
 * through Glide one at a time, blocking the worker thread on every download. A failed image is
 * logged and skipped. An error while reading or parsing the listing skips the done flag and date,
 * so the prefetch runs again on a later start. stopSelf runs in every case.
 */
package com.ixtania.myplay.activity.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loads the images of the kept home listing into the image cache ahead of time, on a worker
 * thread, then marks the prefetch done with today's date (dd-MM-yy), so the data manager skips
 * it for the rest of the day. The service stops itself once done.
 */
public class ImagePrefetchingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A LinkedHashSet drops repeated links but keeps the order they were found in,
                    // so each image is fetched once.
                    Set<String> urls = new LinkedHashSet<String>();
                    String json = new HomeCacheStore(ImagePrefetchingService.this).readHomeCache();
                    if (!TextUtils.isEmpty(json)) {
                        // The listing may be stored as a top-level array or as an object, and its
                        // first non-blank character picks the parser.
                        collectImageUrls(json.trim().startsWith("[") ? new JSONArray(json) : new JSONObject(json), urls);
                    }
                    for (String url : urls) {
                        try {
                            // submit().get() waits for the download to finish, so the images are
                            // fetched one after another and only land in Glide's cache.
                            Glide.with(getApplicationContext()).downloadOnly().load(url).submit().get();
                        } catch (Exception e) {
                            AppLogger.logException(e);
                        }
                    }
                    // The flag and date are set even when the listing was empty or some images
                    // failed.
                    AppPreferences appSettings = AppPreferences.getInstance(ImagePrefetchingService.this);
                    appSettings.setImagePrefetchDone(true);
                    appSettings.setImagePrefetchDate(AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy"));
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Adds every http(s) value kept under a key naming an image, at any depth.
     */
    private static void collectImageUrls(Object node, Set<String> urls) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            JSONArray names = object.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.optString(i);
                Object value = object.opt(key);
                // A key such as thumbImage matches in any letter case, and its string value counts
                // only if it starts with http, so relative paths are left out. Any other value is
                // recursed into, and strings, numbers and nulls end the recursion there.
                if (value instanceof String && key.toLowerCase().contains("image")
                        && ((String) value).startsWith("http")) {
                    urls.add((String) value);
                } else {
                    collectImageUrls(value, urls);
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                collectImageUrls(array.opt(i), urls);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
