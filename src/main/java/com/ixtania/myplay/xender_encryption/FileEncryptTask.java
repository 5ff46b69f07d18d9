package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class FileEncryptTask extends Thread {

  private Context context;
  private FileEncryptor encryptor;
  private String sourcePath = "";
  private String trackId;

  public FileEncryptTask(Context context, String sourecePath, String trackId) {
    this.context = context;
    this.sourcePath = sourecePath;
    this.trackId = trackId;
    encryptor = new FileEncryptor(context);
  }

  private String getOutputPath() {
    if (null != sourcePath)
      return sourcePath.substring(0, sourcePath.length() - 1);

    return "";
  }

  public void reportStatus(String message) {
  }

  @Override
  public void run() {
    super.run();

    long startTime = System.currentTimeMillis();
    int lastIndexOfDot = sourcePath.lastIndexOf('.');
    //We are going to change extension to "hgm"
    String tempFileName = sourcePath.substring(0, lastIndexOfDot) + "_temp.hgm";

    boolean success = false;
    try {
      File outputFile = new File(tempFileName);
      //create file if not created
      if (!outputFile.exists()) {
        outputFile.createNewFile();
      }
      //delete file if already exist
      else {
        outputFile.delete();
        //after delete create file
        outputFile.createNewFile();
      }
      FileOutputStream outputStream = new FileOutputStream(outputFile);

      //Start converting downloaded mp3 file and flush to temp file.
      boolean isConverted = encryptor.encryptFile(sourcePath, outputStream, trackId);

      if (isConverted) {

        //Mp3 converted. Now delete previously downloaded file.
        File oldFile = new File(sourcePath);
        if (oldFile.exists()) {
          //delete old mp3 file
          oldFile.delete();
        }

        //rename temp file to actual file.
        File file = new File(getOutputPath());
        outputFile.renameTo(file);

        success = true;

        //Update status
        reportStatus("File downloaded successfully to " + file.getAbsolutePath());
      } else {
        //If not converted then make sure to delete temp file.
        outputFile.delete();

        File oldFile = new File(sourcePath);
        if (oldFile.exists()) {
          //delete old mp3 file
          oldFile.delete();
        }

        success = false;

        //Update status
        reportStatus("Unable to download file.");
      }
    } catch (FileNotFoundException e) {
      DebugLog.logException(e);
      //Update status
      reportStatus("Unable to download file.");
    } catch (IOException e) {
      DebugLog.logException(e);
      //Update status
      reportStatus("Unable to download file.");
    } catch (Exception e) {
      DebugLog.logException(e);
      //Update status
      reportStatus("Unable to download file.");
    }

    if (success) {
      Intent broadcast = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_ENCRYPTED");
      broadcast.putExtra("extra_status", true);
      broadcast.putExtra("extra_PATH", getOutputPath());
      broadcast.putExtra("extra_id", trackId);
      context.sendBroadcast(broadcast);
    } else {
      File oldFile = new File(sourcePath);
      if (oldFile.exists()) {
        //delete old mp3 file
        oldFile.delete();
      }

      Intent broadcast = new Intent("com.ixtania.sdk.encryption.ACTION_FILE_DOWNLOAD_FAILED");
      broadcast.putExtra("extra_status", false);
      broadcast.putExtra("extra_PATH", getOutputPath());
      broadcast.putExtra("extra_id", trackId);
      context.sendBroadcast(broadcast);
    }

    DebugLog.debug("time diff", "" + (System.currentTimeMillis() - startTime));
  }
}
