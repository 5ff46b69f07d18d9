// Stand-in for the MoEngage push module (not served by the registry): the click tracker screen,
// which opens the activity the message names (gcm_activityName), or the app's launcher where it
// names none, with the message's extras, and closes.
package com.moengage.pushbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.moe.pushlibrary.utils.MoEHelperUtils;

public class PushTracker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String activityName = extras != null ? extras.getString("gcm_activityName") : null;
        Intent open = TextUtils.isEmpty(activityName) ? MoEHelperUtils.getLauncherActivityIntent(this)
                : new Intent().setClassName(this, activityName);
        if (extras != null) {
            open.putExtras(extras);
        }
        startActivity(open);
        finish();
    }
}
