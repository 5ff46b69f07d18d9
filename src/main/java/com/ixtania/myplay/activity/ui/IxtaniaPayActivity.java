package com.ixtania.myplay.activity.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

/**
 * The pay page. No billing service is reachable from this build, so the page only shows the
 * unpaid state: the subscribe button reports that no payment was made and the subscription flag is
 * left as it is. The caller gets RESULT_CANCELED, or RESULT_OK for a member whose membership is
 * already active. Extras: Source (where the upgrade was tapped), is_trial, is_go_offline,
 * is_from_no_internet_prompt.
 */
public class IxtaniaPayActivity extends SecondaryActivity {

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_no_membership_details);
        initToolbar();
        showTitle(getString(R.string.premium_membership_title_new));
        source = getIntent().getStringExtra("Source");
        AppLogger.logInfo("IxtaniaPayActivity", "Pay page from " + source
                + ", trial " + getIntent().getBooleanExtra("is_trial", false));
        setResult(AppPreferences.getInstance(this).isSubscribed() ? RESULT_OK : RESULT_CANCELED);
        findViewById(R.id.upgrade_button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubscribeClicked();
            }
        });
    }

    /**
     * The billing check stays in force: without a billing service no payment completes, so the
     * user stays unpaid.
     */
    private void onSubscribeClicked() {
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(this);
            return;
        }
        AppUtils2.makeToast(this, "Payment is not available. Your membership is not active.",
                Toast.LENGTH_LONG).show();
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
}
