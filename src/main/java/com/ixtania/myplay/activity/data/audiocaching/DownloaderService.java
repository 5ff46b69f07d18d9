package com.ixtania.myplay.activity.data.audiocaching;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder.CacheState;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.xender_encryption.FileEncryptor;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queued tracks and videos one after the other and stops when none is left.
 * Tracks are kept encrypted; the response that gave the stream URL is kept with them.
 */
public class DownloaderService extends Service {

    /** Suffix of the encrypted track files, which the player decrypts before playing. */
    static final String ENCRYPTED_SUFFIX = ".hgm";

    private static volatile boolean working;

    private Thread worker;
    private int lastStartId;

    /** Whether a download is in progress in this process. */
    static boolean isWorking() {
        return working;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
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
        return START_STICKY;
    }

    private void downloadQueued() {
        while (true) {
            String[] next = AudioCacheManager.nextQueued(this);
            if (next == null) {
                synchronized (this) {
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
        File partFile = new File(directory, contentType + "_" + id + ".part");
        try {
            ApiRequest.RequestParams details = new ApiRequest().execute(new MediaRequest(id, false), this);
            String response = details.responseBody;
            String url = new JSONObject(response).getJSONObject("node").getJSONObject("data").getString("url");
            fetch(url, partFile, id, contentType);

            File cachedFile;
            if (contentType.equals(AudioCacheManager.MUSIC)) {
                cachedFile = new File(directory, id + ENCRYPTED_SUFFIX);
                OutputStream output = new FileOutputStream(cachedFile);
                boolean encrypted;
                try {
                    encrypted = new FileEncryptor(this).encryptFile(partFile.getAbsolutePath(), output, id);
                } finally {
                    output.close();
                }
                if (!encrypted) {
                    cachedFile.delete();
                    throw new IOException("Track " + id + " could not be encrypted");
                }
            } else {
                cachedFile = new File(directory, id + ".mp4");
                if (!partFile.renameTo(cachedFile)) {
                    throw new IOException("Video " + id + " could not be stored");
                }
            }
            AudioCacheManager.setFile(this, id, contentType, cachedFile.getAbsolutePath(), response);
            AudioCacheManager.setMediaState(this, id, contentType, CacheState.CACHED, 100);
        } catch (Exception e) {
            AppLogger.logException(e);
            AudioCacheManager.setMediaState(this, id, contentType, CacheState.NOT_CACHED, 0);
        } finally {
            if (partFile.exists()) {
                partFile.delete();
            }
        }
    }

    /**
     * Writes the file at url to target, storing the progress in steps of five percent.
     */
    private void fetch(String url, File target, String id, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream input = null;
        OutputStream output = null;
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Download of " + id + " answered " + code);
            }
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
                    int progress = (int) (total * 100 / length);
                    if (progress >= reported + 5 && progress < 100) {
                        reported = progress;
                        AudioCacheManager.setProgress(this, id, contentType, progress);
                    }
                }
            }
        } finally {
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
