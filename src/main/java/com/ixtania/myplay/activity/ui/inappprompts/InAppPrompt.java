package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;

import com.ixtania.myplay.activity.ui.MainActivity;

/**
 * The prompt shown when a free user has used up the songs they may save offline: the app's
 * upgrade offer.
 */
public class InAppPrompt {

    private final Activity activity;

    public InAppPrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the upgrade offer on the home screens; elsewhere nothing is shown.
     */
    public void show(boolean cancelable) {
        if (activity instanceof MainActivity && !activity.isFinishing()) {
            ((MainActivity) activity).showUpgradeDialog(new MainActivity.ErrorCallback() {
            });
        }
    }
}
