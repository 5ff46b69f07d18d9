package com.ixtania.myplay.xender_encryption;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class FileDownloadService extends IntentService {

  private NotificationManager notificationManager;

  public FileDownloadService() {
    super("FileDownloadService");
  }
  
  /**
   * Given a string representation of a URL, sets up a connection and gets an input
   * stream.
   */
  private void downloadFile(String urlString, String fileName, String trackId) throws IOException {
    // Instantiate a builder object.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

    // Add properties to the builder
    builder.setContentTitle("Downloading " + fileName.substring(fileName.lastIndexOf('/') + 1, fileName.lastIndexOf('.')));

    // Indeterminate progress until the download starts.
    builder.setProgress(0, 0, true);

    // Set the icon that will appear in the notification bar
    builder.setSmallIcon(android.R.drawable.stat_sys_download);

    // Post a notification
    notificationManager.notify(1025, builder.build());

    InputStream input = null;
    try {
      URL url = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
      conn.setReadTimeout(10000 /* milliseconds */);
      conn.setConnectTimeout(15000 /* milliseconds */);
      conn.setRequestMethod("GET");
      conn.setDoInput(true);
      // Starts the query
      conn.connect();
      int response = conn.getResponseCode();
      int fileLength = conn.getContentLength();
      DebugLog.debug("FileDownloadService:downloadUrl", "The response is: " + response + " ::: " + fileLength);
      input = conn.getInputStream();

      // Make sure file is created.
      File destinationFile = new File(fileName);
      if (!destinationFile.exists()) {
        // Create a new empty file. Remains empty until stream is written.
        destinationFile.createNewFile();
      }
      FileOutputStream output = new FileOutputStream(fileName);

      DebugLog.debug("IxtaniaUtils", "Bytes read :::::::::::: " + input.available());
      int count;
      int total = 0;
      byte data[] = new byte[1024 * 100];
      while ((count = input.read(data)) != -1) {
        output.write(data, 0, count);
        total += count;
        builder.setProgress(fileLength, total, false);
        notificationManager.notify(1025, builder.build());
      }
      output.close();

      DebugLog.debug("FileDownloadService:Download Complete", "File downloaded to : " + fileName);
      notificationManager.cancel(1025);

      FileEncryptTask encryptTask = new FileEncryptTask(getApplicationContext(), fileName, trackId);
      encryptTask.start();
    } finally {
      if (null != input) {
        input.close();
      }
    }
  }

  private void downloadIfConnected(Context context, String urlString, String fileName, String trackId) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      try {
        downloadFile(urlString, fileName, trackId);
      } catch (IOException e) {
        DebugLog.logException(e);
        DebugLog.debug("IxtaniaUtils:isConnected", "Unable to retrieve web page. URL may be invalid.");
        reportFailure(fileName, trackId);
      }
    } else {
      DebugLog.debug("IxtaniaUtils:isConnected", "No network connection available.");
      reportFailure(fileName, trackId);
    }
  }

  /**
   * Tells the app that the track was not stored, as FileEncryptTask does when it cannot encrypt,
   * and drops what was written of it.
   */
  private void reportFailure(String fileName, String trackId) {
    new File(fileName).delete();
    Intent broadcast = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED");
    broadcast.putExtra("extra_status", false);
    broadcast.putExtra("extra_id", trackId);
    sendBroadcast(broadcast);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (null == intent) {
      return;
    }

    String url = intent.getStringExtra("file_url");
    String trackId = intent.getStringExtra("trac_id");
    DebugLog.log(url + " ::::::: " + trackId);
    String path = FileTrackStore.getDownloadPath(getApplicationContext());
    if (TextUtils.isEmpty(path)) {
      path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }

    int endIndex = url.indexOf(".mp3");
    if (endIndex < 0) {
      endIndex = url.length();
    }
    String fileName = url.substring(url.lastIndexOf('/', endIndex), endIndex);
    fileName += "_" + trackId + "_hun.hgmt";

    String filePath = path + fileName;
    DebugLog.debug("File url", "path :::: " + path + fileName);
    downloadIfConnected(getApplicationContext(), url, filePath, trackId);
  }
}
