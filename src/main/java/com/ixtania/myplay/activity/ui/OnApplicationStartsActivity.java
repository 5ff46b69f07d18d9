package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;

import java.util.List;
import java.util.Map;

/**
 * The launcher: shows the start screen while it loads the app settings (music_home.php: the URL
 * templates every request reads) and the content languages, then opens the home screen with the
 * extras it was started with (notification and deep-link extras go on to HomeActivity).
 */
public class OnApplicationStartsActivity extends AppCompatActivity implements ResponseListener {

    private static final int OPERATION_APP_SETTINGS = 200401;
    private static final int OPERATION_LANGUAGES = 200214;


    /**
     * The categories kept from the last home load; emptied when the language changes.
     */
    public static List<Object> cachedCategories;
    /**
     * The media items kept from the last home load; emptied when the language changes.
     */
    public static List<MediaItem> cachedMediaItems;
    /**
     * The registration answer (JSON) kept for the home screen's registration popup, or null once
     * it was shown.
     */
    public static String registrationResponse;
    /**
     * Set once the launcher has run in this process.
     */
    public static boolean isAppStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
        isAppStarted = true;
        // Each start is one session of the app (the new-user ad rule counts them); a screen
        // rotated while it loads is the same one.
        // Plays kept from an earlier run that were not reported yet are sent then too.
        if (savedInstanceState == null) {
            AppPreferences.getInstance(this).incrementAppSessionCount();
            DataManager.getInstance(this).notifyAppStarted();
        }
        AnalyticsHelper2.fetchRemoteConfig(this);
        DataManager.getInstance(this).fetchUserProfile(this);
    }

    @Override
    public void onStart(int operationId) {
    }

    @Override
    public void onSuccess(int operationId, Map<String, Object> responseObjects) {
        if (operationId == OPERATION_APP_SETTINGS) {
            DataManager.getInstance(this).fetchAppConfig(this, this);
        } else if (operationId == OPERATION_LANGUAGES) {
            openHome();
        }
    }

    /** Without settings the home screen still opens; it shows its own error for what fails. */
    @Override
    public void onFailure(int operationId, ApiRequest.ErrorCode errorType, String errorMessage) {
        openHome();
    }

    private void openHome() {
        if (isFinishing()) {
            return;
        }
        Intent home = new Intent(this, HomeActivity.class);
        if (getIntent().getExtras() != null) {
            home.putExtras(getIntent().getExtras());
        }
        startActivity(home);
        finish();
    }
}
