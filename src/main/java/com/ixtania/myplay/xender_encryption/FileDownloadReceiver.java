/*
 * Handles a DownloadManager completion broadcast for downloads registered in FileTrackStore. It
 * finds where the file landed, turning a content URI into a file path through MediaStore. It then
 * starts a FileEncryptTask on that path with the value stored for the download id. The id entry is
 * removed once the task is started or once anything in the try fails; a failure also sends
 * ACTION_FILE_DOWNLOAD_FAILED.
 */
package com.ixtania.myplay.xender_encryption;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class FileDownloadReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DebugLog.log("File Downloaded.............");
    // -1 marks a broadcast without a download id; such broadcasts are ignored, as are ids
    // FileTrackStore does not hold.
    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

    if (id != -1 && FileTrackStore.hasFileId(context, id)) {
      DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

      try {
        Uri uri = null;
        // From API 11 the manager returns the URI directly. It is null when the download did not
        // succeed, and the getPath call then throws into the catch below.
        if (Build.VERSION.SDK_INT >= 11) {
          uri = manager.getUriForDownloadedFile(id);
          DebugLog.log("File Downloaded... " + uri.getPath());
        } else {
          DebugLog.log("File Downloaded...0");
          DownloadManager.Query ImageDownloadQuery = new DownloadManager.Query();
          //set the query filter to our previously Enqueued download
          ImageDownloadQuery.setFilterById(id);
          //Query the download manager about downloads that have been requested.
          Cursor cursor = manager.query(ImageDownloadQuery);
          DebugLog.log("File Downloaded...1");
          if (cursor.moveToFirst()) {
            String coloms[] = cursor.getColumnNames();
            for (String string : coloms) {
              DebugLog.log("File Downloaded...2 " + string);
            }
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            DebugLog.log("File Downloaded...2 " + cursor.getInt(columnIndex));
            // On older releases uri stays null unless the status reads STATUS_SUCCESSFUL, which
            // likewise ends in the catch at the scheme check.
            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
              String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
              DebugLog.info("filname", uriString);
              uri = Uri.parse(uriString);
              DebugLog.log("File Downloaded...3");
            }
            DebugLog.log("File Downloaded...4");
          }
          DebugLog.log("File Downloaded...5");
        }

        // Read before removeFileId runs, because the entry is gone afterwards; it is handed to
        // FileEncryptTask as its track id.
        String destinationFile = FileTrackStore.getFileId(context, id);
        // For content URIs the file path comes from the DATA column of the resolved row; any other
        // scheme uses the URI path directly.
        if (uri.getScheme().equalsIgnoreCase("content")) {
          Cursor cursor = null;
          String[] proj = {MediaStore.Images.Media.DATA};
          cursor = context.getContentResolver().query(uri, proj, null, null, null);
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

          cursor.moveToFirst();

          // Encrypt the downloaded file in the background.
          FileEncryptTask encryptTask = new FileEncryptTask(context, cursor.getString(column_index), destinationFile);
          // The task runs on its own thread, so onReceive returns before encryption ends; the
          // outcome arrives later as a broadcast from FileEncryptTask.
          encryptTask.start();
          DebugLog.log("Real path :::: " + cursor.getString(column_index));
          cursor.close();
        } else {
          FileEncryptTask encryptTask = new FileEncryptTask(context, uri.getPath(), destinationFile);
          encryptTask.start();
        }

        // Remove from file list.
        FileTrackStore.removeFileId(context, id);
      } catch (Exception e) {
        DebugLog.logException(e);
        // Tell the app the track was not stored, as FileEncryptTask does, and drop the entry so a
        // failed download is not tracked forever.
        Intent broadcast = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED");
        broadcast.putExtra("extra_status", false);
        // getFileId has to run before removeFileId on the next line, or only its default 0 would
        // be sent.
        broadcast.putExtra("extra_id", FileTrackStore.getFileId(context, id));
        context.sendBroadcast(broadcast);
        FileTrackStore.removeFileId(context, id);
      }
    }
  }

}
