// Stand-in for the MoEngage push module (not served by the registry): the click tracker screen,
// which opens the app's launcher with the message's extras and closes.
package com.moengage.pushbase.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.moe.pushlibrary.utils.MoEHelperUtils;

public class PushTracker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launcher = MoEHelperUtils.getLauncherActivityIntent(this);
        if (getIntent().getExtras() != null) {
            launcher.putExtras(getIntent().getExtras());
        }
        startActivity(launcher);
        finish();
    }
}
