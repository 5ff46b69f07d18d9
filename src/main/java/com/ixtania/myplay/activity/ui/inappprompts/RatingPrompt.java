package com.ixtania.myplay.activity.ui.inappprompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * Asks the user to rate the app on the store. The prompts are on only once enabled (the app's
 * rate_app_on_off setting); the rating prompt then shows once, from the fifth counted launch on.
 */
public class RatingPrompt {

    static final String PREFERENCES = "in_app_prompts";
    static final String KEY_LAUNCHES = "launches";
    static final int LAUNCHES_BEFORE_PROMPT = 5;
    private static final String KEY_ASKED = "rating_asked";

    private static boolean enabled;

    private final Activity activity;

    public RatingPrompt(Activity activity) {
        this.activity = activity;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    static boolean isEnabled() {
        return enabled;
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * countLaunch counts this call as a launch. Returns true when the prompt was shown.
     */
    public boolean showIfNeeded(boolean countLaunch) {
        SharedPreferences preferences = preferences(activity);
        int launches = preferences.getInt(KEY_LAUNCHES, 0);
        if (countLaunch) {
            launches++;
            preferences.edit().putInt(KEY_LAUNCHES, launches).apply();
        }
        if (!enabled || launches < LAUNCHES_BEFORE_PROMPT || preferences.getBoolean(KEY_ASKED, false)) {
            return false;
        }
        preferences.edit().putBoolean(KEY_ASKED, true).apply();
        showRateDialog(activity);
        return true;
    }

    /**
     * Shows the rating dialog now; rating opens the app's store page.
     */
    public void showRateDialog(final Activity host) {
        if (host == null || host.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(AppUtils2.translateText(host, "Enjoying the app? Please rate it on the store."))
                .setPositiveButton(AppUtils2.translateText(host, "Rate now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils2.openUrl(host, host.getString(R.string.google_play_url));
                    }
                })
                .setNegativeButton(AppUtils2.translateText(host, "Later"), null)
                .show();
    }
}
