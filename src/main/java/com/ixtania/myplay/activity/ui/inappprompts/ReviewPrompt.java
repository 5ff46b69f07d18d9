package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Asks the user who was offered the rating to write a review on the store: once, from twice the
 * rating prompt's launch count on, while the prompts are enabled.
 */
public class ReviewPrompt {

    private static final String KEY_ASKED = "review_asked";

    private final Activity activity;

    public ReviewPrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * countLaunch is accepted for symmetry with the rating prompt, which already counted the
     * launch. Returns true when the prompt was shown.
     */
    public boolean showIfNeeded(boolean countLaunch) {
        SharedPreferences preferences = RatingPrompt.preferences(activity);
        int launches = preferences.getInt(RatingPrompt.KEY_LAUNCHES, 0);
        if (!RatingPrompt.isEnabled() || launches < 2 * RatingPrompt.LAUNCHES_BEFORE_PROMPT
                || preferences.getBoolean(KEY_ASKED, false) || activity.isFinishing()) {
            return false;
        }
        preferences.edit().putBoolean(KEY_ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(AppUtils2.translateText(activity, "Tell others what you think: write a review on the store."))
                .setPositiveButton(AppUtils2.translateText(activity, "Write a review"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils2.openUrl(activity, activity.getString(R.string.google_play_url));
                    }
                })
                .setNegativeButton(AppUtils2.translateText(activity, "Later"), null)
                .show();
        return true;
    }
}
