package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Asks the user for feedback when neither the rating nor the review prompt was shown: once, from
 * three times the rating prompt's launch count on, while the prompts are enabled.
 */
public class FeedbackPrompt {

    private static final String KEY_ASKED = "feedback_asked";

    private final Activity activity;

    public FeedbackPrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * onlyWhenDue shows the prompt only once its launch count is reached; force shows it even when
     * it was shown before.
     */
    public void show(boolean onlyWhenDue, boolean force) {
        SharedPreferences preferences = RatingPrompt.preferences(activity);
        int launches = preferences.getInt(RatingPrompt.KEY_LAUNCHES, 0);
        if (!RatingPrompt.isEnabled() || activity.isFinishing()
                || (onlyWhenDue && launches < 3 * RatingPrompt.LAUNCHES_BEFORE_PROMPT)
                || (!force && preferences.getBoolean(KEY_ASKED, false))) {
            return;
        }
        preferences.edit().putBoolean(KEY_ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setMessage(AppUtils2.translateText(activity, "How do you like the app? Send us your feedback from the settings."))
                .setPositiveButton(AppUtils2.translateText(activity, "OK"), null)
                .show();
    }
}
