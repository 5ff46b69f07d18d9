package com.ixtania.myplay.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppboyEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the app's links opened from a browser or another app and opens the home screen with
 * the extras the link stands for (AppboyEvents.buildDeepLinkIntent). While the home screen is not
 * up yet, the link waits in pendingData and the app starts; the home screen starts this activity
 * again once it is ready.
 */
public class BrowserIntentReceiverActivity extends Activity {

    /**
     * A link that arrived before the home screen was up, or null.
     */
    public static Uri pendingData;

    private static final String[] APP_SCHEMES = {"ixtania", "hungamamusic"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData() != null ? getIntent().getData() : pendingData;
        if (data == null) {
            finish();
            return;
        }
        if (HomeActivity.instance == null) {
            pendingData = data;
            startActivity(new Intent(this, OnApplicationStartsActivity.class));
            finish();
            return;
        }
        pendingData = null;
        Intent home = new Intent(this, HomeActivity.class);
        List<String> paths = linkPaths(data);
        try {
            // "home" (null) and a link with no path open the home screen as it is.
            Intent routed = paths.isEmpty() ? null : AppboyEvents.buildDeepLinkIntent(home, paths, data, this);
            if (routed != null) {
                home = routed;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Home reads a link's extras as an alert's (where an artist_id, even empty, opens an
        // artist); a song, album or playlist link (code 7) names its content as the audio content
        // to open, of content_type.
        home.putExtra("from_alert", true);
        if (TextUtils.isEmpty(home.getStringExtra("artist_id"))) {
            home.removeExtra("artist_id");
        }
        if ("7".equals(home.getStringExtra("code"))) {
            home.putExtra("audio_content_id", home.getStringExtra("content_id"));
            AlertActivity.isFromActivity = true;
        }
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        finish();
    }

    /**
     * The parts buildDeepLinkIntent reads: for the app's own schemes the scheme and host come
     * first ("ixtania", "www.ixtania.com", ...); for web links only the path segments.
     */
    private static List<String> linkPaths(Uri data) {
        List<String> paths = new ArrayList<String>();
        String scheme = data.getScheme();
        for (String appScheme : APP_SCHEMES) {
            if (appScheme.equalsIgnoreCase(scheme)) {
                paths.add(scheme);
                if (data.getHost() != null) {
                    paths.add(data.getHost());
                }
                break;
            }
        }
        paths.addAll(data.getPathSegments());
        return paths;
    }
}
