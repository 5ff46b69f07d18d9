package com.ixtania.myplay.activity.ui;

import android.os.Bundle;

/**
 * A mini game: the web page in the "web_address" extra (the session id already appended), shown
 * like any other in-app web page.
 */
public class WebViewGameActivity extends WebviewNativeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("web_address"));
        super.onCreate(savedInstanceState);
    }
}
