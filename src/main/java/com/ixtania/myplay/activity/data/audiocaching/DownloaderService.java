/*
 * Runs one worker thread that takes queued items from AudioCacheManager.nextQueued until none is
 * left, then stops the service. Each item is marked CACHING, its details are requested to get the
 * stream URL, and the file is stored. The path and the response are then recorded and the item is
 * marked CACHED, while any failure marks it NOT_CACHED. For a track, the worker blocks on the
 * service's monitor until storedReceiver posts an answer with a matching id. A video is written to
 * a .part file and renamed.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.xender_encryption.FileDownloadService;
import com.ixtania.myplay.xender_encryption.FileTrackStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queued tracks and videos one after the other and stops when none is left. A
 * track is handed to FileDownloadService, which downloads it and has FileEncryptTask store it
 * encrypted, and answers by broadcast; videos are downloaded here. The response that gave the
 * stream URL is kept with each.
 */
public class DownloaderService extends Service {

    /**
     * Both actions are registered in onCreate; the failure action yields a null path in stored.
     */
    private static final String ACTION_FILE_ENCRYPTED = "com.ixtania.sdk.encryption.ACTION_FILE_ENCRYPTED";
    private static final String ACTION_FILE_DOWNLOAD_FAILED = "com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED";

    /**
     * Volatile so other threads can read it without the lock; set when a worker starts and cleared
     * only as it exits.
     */
    private static volatile boolean working;

    /**
     * Non-null while the loop runs; read and written only while holding the service's monitor.
     */
    private Thread worker;
    /**
     * stopSelf with this id does nothing if a newer start command has arrived, so a late request
     * keeps the service alive.
     */
    private int lastStartId;
    /** The answer for the track handed to FileDownloadService: its id, and its file if stored. */
    private String[] stored;

    /**
     * onReceive runs on the main thread; it takes the service's monitor to set stored, and
     * notifyAll wakes storeEncrypted.
     */
    private final BroadcastReceiver storedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (DownloaderService.this) {
                stored = new String[]{intent.getStringExtra("extra_id"),
                        ACTION_FILE_ENCRYPTED.equals(intent.getAction()) ? intent.getStringExtra("extra_PATH") : null};
                DownloaderService.this.notifyAll();
            }
        }
    };

    /** Whether a download is in progress in this process. */
    static boolean isWorking() {
        return working;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FileTrackStore writes into the same folder that is used for videos and part files.
        FileTrackStore.setDownloadPath(this, AudioCacheUtils.getCacheDirectory());
        IntentFilter filter = new IntentFilter(ACTION_FILE_ENCRYPTED);
        filter.addAction(ACTION_FILE_DOWNLOAD_FAILED);
        // RECEIVER_NOT_EXPORTED is available from API 33; with it, broadcasts from other apps do
        // not reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(storedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(storedReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(storedReceiver);
        super.onDestroy();
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // If a worker is already running, a new start only updates lastStartId, because the
        // running loop queries the queue again on each pass.
        if (worker == null) {
            working = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadQueued();
                }
            }, "DownloaderService");
            worker.start();
        }
        // START_STICKY lets the system recreate the service after it is killed; the intent is
        // never read, so a null intent is harmless.
        return START_STICKY;
    }

    private void downloadQueued() {
        while (true) {
            // next holds the id and then the content type, or is null when the queue is empty.
            String[] next = AudioCacheManager.nextQueued(this);
            if (next == null) {
                synchronized (this) {
                    // The second check runs under the same lock as onStartCommand. An item queued
                    // after the first check is still picked up here, and a start that arrives
                    // after this check sees worker null and creates a new thread.
                    if (AudioCacheManager.nextQueued(this) == null) {
                        worker = null;
                        working = false;
                        stopSelf(lastStartId);
                        return;
                    }
                }
                continue;
            }
            download(next[0], next[1]);
        }
    }

    private void download(String id, String contentType) {
        AudioCacheManager.setMediaState(this, id, contentType, CacheState.CACHING, 0);
        File directory = new File(AudioCacheUtils.getCacheDirectory());
        // The content type is part of the name, so a music item and a video with the same id never
        // share a part file.
        File partFile = new File(directory, contentType + "_" + id + ".part");
        try {
            // The request runs synchronously on the worker thread, and its body is later stored as
            // the item's response.
            ApiRequest.RequestParams details = new ApiRequest().execute(new MediaRequest(id, false), this);
            String response = details.responseBody;
            // A missing node, data or url key throws, and the catch below marks the item
            // NOT_CACHED.
            String url = new JSONObject(response).getJSONObject("node").getJSONObject("data").getString("url");

            File cachedFile;
            if (contentType.equals(AudioCacheManager.MUSIC)) {
                String path = storeEncrypted(url, id);
                if (path == null) {
                    throw new IOException("Track " + id + " could not be stored");
                }
                cachedFile = new File(path);
            } else {
                fetch(url, partFile, id, contentType);
                cachedFile = new File(directory, id + ".mp4");
                // Only a fully written file is renamed to id.mp4, so a partial download never
                // carries the final name.
                if (!partFile.renameTo(cachedFile)) {
                    throw new IOException("Video " + id + " could not be stored");
                }
            }
            // The path and response are recorded before the state turns CACHED; if this call
            // throws, the item ends NOT_CACHED instead.
            AudioCacheManager.setFile(this, id, contentType, cachedFile.getAbsolutePath(), response);
            AudioCacheManager.setMediaState(this, id, contentType, CacheState.CACHED, 100);
        } catch (Exception e) {
            AppLogger.logException(e);
            // Every failure, including an interrupted wait, resets the item to NOT_CACHED with
            // progress 0, and the loop moves on to the next item.
            AudioCacheManager.setMediaState(this, id, contentType, CacheState.NOT_CACHED, 0);
        } finally {
            // After a successful rename the part file no longer exists, so this only removes what
            // a failed video left behind.
            if (partFile.exists()) {
                partFile.delete();
            }
        }
    }

    /**
     * Hands the track to FileDownloadService and waits for its answer: the encrypted file, or null.
     */
    private synchronized String storeEncrypted(String url, String id) throws InterruptedException {
        // Clearing stored first keeps an earlier answer from being taken as this track's answer.
        stored = null;
        startService(new Intent(this, FileDownloadService.class).putExtra("file_url", url).putExtra("trac_id", id));
        // wait releases the monitor so the receiver can enter; the loop ignores spurious wakeups
        // and answers for other ids.
        while (stored == null || !id.equals(stored[0])) {
            wait();
        }
        return stored[1];
    }

    /**
     * Writes the file at url to target, storing the progress in steps of five percent.
     */
    private void fetch(String url, File target, String id, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A timed-out connect or read throws an IOException, which fails the item.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream input = null;
        OutputStream output = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download of " + id + " answered " + code);
            }
            // The length is -1 when the server sends none, and then no progress is stored.
            long length = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            long total = 0;
            int reported = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                if (length > 0) {
                    // With a length of 10,000,000, a total of 5,300,000 gives 53, which is not
                    // stored while reported is 50; 55 is stored next. 100 is never stored here
                    // because the CACHED state sets it.
                    int progress = (int) (total * 100 / length);
                    if (progress >= reported + 5 && progress < 100) {
                        reported = progress;
                        AudioCacheManager.setProgress(this, id, contentType, progress);
                    }
                }
            }
        } finally {
            // The streams are closed and the connection released even when a read or write throws.
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
            connection.disconnect();
        }
    }
}
