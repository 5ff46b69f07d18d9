/*
 * Finishes a save or share on the UI thread once SaveImageTask has an image URI. A save asks the
 * activity for a media scan and shows a success toast; a share opens the share dialog with the URI
 * as a string. Both paths clear isSaving so startSave accepts the next tap.
 */
package com.ixtania.myplay.activity.ui;

import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppUtils2;

class SaveCompleteTask implements Runnable {

    final SaveImageTask saveTask;

    SaveCompleteTask(SaveImageTask saveImageTask) {
        saveTask = saveImageTask;
    }

    @Override
    public void run() {
        try {
            saveTask.activity.scanMedia(saveTask.activity.savedImageUri, saveTask.save);
            if (saveTask.save) {
                AppUtils2.makeToast(saveTask.activity, saveTask.activity.getResources().getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    String tmp = saveTask.activity.savedImageUri.toString();
                    saveTask.activity.showShareDialog(tmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            saveTask.activity.isSaving = false;
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing here as well means an exception from scanMedia or the toast still unblocks
            // startSave.
            saveTask.activity.isSaving = false;
        }
    }
}
