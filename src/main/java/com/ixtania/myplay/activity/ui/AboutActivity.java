/*
 * Builds its screen in code, with no layout resource: a centred vertical column holding the app
 * name from resources and the version from AppInfo.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.settings.AppInfo;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setGravity(Gravity.CENTER);
        name.setText(R.string.app_name);
        root.addView(name);
        TextView version = new TextView(this);
        version.setGravity(Gravity.CENTER);
        version.setText(AppInfo.getInstance(this).getAppVersion());
        root.addView(version);
        setContentView(root);
        // The toolbar of the base SecondaryActivity is prepared once the content is set, and is
        // then given the fixed title About.
        initToolbar();
        showTitle("About");
    }
}
