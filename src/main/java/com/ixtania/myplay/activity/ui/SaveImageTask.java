/*
 * Background half of the save and share flow, run on BackgroundExecutor. If a file named
 * activity.fileName already exists under the application_name folder in external storage, its file
 * URI is reused; otherwise saveLayoutImage renders and stores the layout. A non-null URI goes on
 * to SaveCompleteTask on the UI thread, while a null URI or an exception only clears isSaving.
 */
package com.ixtania.myplay.activity.ui;

import android.net.Uri;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activimd.R;

import java.io.File;

class SaveImageTask implements Runnable {
    final ShareLyricsBgSelectionActivity activity;
    final RelativeLayout layout;
    /**
     * True stores the image and has it scanned; false opens the share dialog instead.
     */
    final boolean save;

    SaveImageTask(ShareLyricsBgSelectionActivity activity, RelativeLayout imageParent, boolean save) {
        this.activity = activity;
        this.layout = imageParent;
        this.save = save;

    }

    @Override
    public void run() {

        try {
            File myDir = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.application_name) + File.separator);
            myDir.mkdirs();

            File file = new File(myDir, activity.fileName);

            // Reuse an existing file with the same name instead of rendering the layout again
            if (file.exists()) {
                activity.savedImageUri = Uri.fromFile(file);
            } else {

                activity.savedImageUri = activity.saveLayoutImage(layout, save);
            }
            if (activity.savedImageUri != null) {
                activity.runOnUiThread(new SaveCompleteTask(SaveImageTask.this));
            } else {
                activity.isSaving = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.isSaving = false;
        }
    }
}
