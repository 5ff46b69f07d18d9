/*
 * Reads the item from the intent and closes at once without one. Otherwise it adds the
 * notification fragment on a first creation only. When both a content id and a type arrive, it
 * asks DataManager for the "seen" report and passes itself as the listener. Of that request's
 * callbacks, only a failure does anything, and it just logs a debug line.
 */
package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.BadgesAndCoins;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.fragments.BadgesCoinsNotificationFragment;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.Map;

/**
 * Shows a badge or coins notification over the app for a few seconds
 * (BadgesCoinsNotificationFragment, which closes this screen). Extras:
 * fragment_argument_badges_and_coins (the BadgesAndCoins to show) and, for a badge tied to some
 * content, content_id and type, which are reported to the server as seen (request 200303).
 */
public class BadgesAndCoinsActivity extends AppCompatActivity implements ResponseListener {

    /**
     * The same key names both the intent extra and the fragment's argument, so the fragment finds
     * the item under the key this screen was started with.
     */
    public static final String EXTRA_BADGES_AND_COINS = "fragment_argument_badges_and_coins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        BadgesAndCoins badgesAndCoins = (BadgesAndCoins) getIntent().getSerializableExtra(EXTRA_BADGES_AND_COINS);
        if (badgesAndCoins == null) {
            finish();
            return;
        }
        // After a re-creation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second notification.
        if (savedInstanceState == null) {
            BadgesCoinsNotificationFragment fragment = new BadgesCoinsNotificationFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable(EXTRA_BADGES_AND_COINS, badgesAndCoins);
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragmant_container, fragment).commit();
        }
        // This sits outside the first-creation check, so a re-created screen sends the "seen"
        // report again.
        String contentId = getIntent().getStringExtra("content_id");
        String type = getIntent().getStringExtra("type");
        // Both extras must be non-empty: a null or "" content id or type sends nothing.
        if (!TextUtils.isEmpty(contentId) && !TextUtils.isEmpty(type)) {
            DataManager.getInstance(getApplicationContext()).sendBadgeAlert(this, contentId, type, "seen");
        }
    }

    /**
     * The request's start and success need no action here.
     */
    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        AppLogger.logDebug("BadgesAndCoinsActivity", "Badge alert not sent: " + errorMessage);
    }
}
