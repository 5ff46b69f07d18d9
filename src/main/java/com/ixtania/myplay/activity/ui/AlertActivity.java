package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The screen a notification (the player's, or an alert) opens: it hands the notification's
 * extras on to the home screen, marked "from_alert", and closes; with no extras it only brings
 * the home screen back. When the app is not running the launcher gets the extras instead.
 */
public class AlertActivity extends Activity {

    /**
     * True while this screen is up.
     */
    public static boolean isShowing;
    /**
     * Set when an alert named audio or live TV content for the home screen to open; the home
     * screen clears it once it did.
     */
    public static boolean isFromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        Intent next = new Intent(this, HomeActivity.instance != null ? HomeActivity.class : OnApplicationStartsActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            next.putExtras(extras);
            next.putExtra("from_alert", true);
            isFromActivity = extras.containsKey("audio_content_id") || extras.containsKey("live_tv_content_id");
        }
        next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(next);
        finish();
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }
}
