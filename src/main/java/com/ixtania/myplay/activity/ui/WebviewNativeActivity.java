/*
 * Builds a full-screen WebView with a centred spinner over it in code, loads the url extra, and
 * hides the spinner once a page finishes loading.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixtania.myplay.activity.IxtaniaApplication;

/**
 * Shows a web page inside the app: the rewards (coins) page, or a page a notification points at.
 * Extras: url, title_menu (the title), is_inapp. Links open in the same view; back goes back in
 * the page's history before leaving.
 */
public class WebviewNativeActivity extends SecondaryActivity {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WebView(this);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = android.view.Gravity.CENTER;
        root.addView(progressBar, progressParams);
        setContentView(root);
        initToolbar();

        // Without title_menu the toolbar keeps the title it already has.
        String title = getIntent().getStringExtra("title_menu");
        if (!TextUtils.isEmpty(title)) {
            showTitle(title);
        }
        // Pages get JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The spinner is hidden at the first finished page and is not shown again for
                // later pages.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no url nothing loads and onPageFinished never runs, so the spinner is hidden
            // here instead.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // webView is null only after onDestroy; otherwise back steps through the page history
        // first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        IxtaniaApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView frees it; clearing the field keeps onBackPressed from touching it
        // afterwards.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
