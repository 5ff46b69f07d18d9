package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * The help and FAQ screen. The app's server offers no help pages, so it shows only its title.
 */
public class HelpAndFAQActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LinearLayout(this));
        initToolbar();
        showTitle("Help & FAQ");
    }
}
