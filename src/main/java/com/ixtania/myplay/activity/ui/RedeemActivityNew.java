/*
 * Takes the user to a web rewards page once their email is treated as verified. onCreate and the
 * login result for request 10021 use stored preferences to choose between logging in, fetching the
 * coin data at once, or first asking the server to verify the email. Answers arrive through the
 * ResponseListener callbacks and are keyed by request code: 200451 carries email verification and
 * OTP generation results, and 200461 carries the coin value, which is opened as a URL in
 * WebviewNativeActivity unless a VPN interface is up. A failed verification requests an OTP, and a
 * successful OTP request opens OtpDialog. The progress bar and the "ll_verification_fields" group
 * are swapped as each step starts and ends.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.dialog.OtpDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.SessionHelper;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Redeem/Rewards activity — handles email verification, OTP flow, and launching the web rewards page.
 */
public class RedeemActivityNew extends SecondaryActivity implements ResponseListener {

    /**
     * Several callbacks read this field back, so the text it holds when an answer arrives decides
     * which address is used next.
     */
    private LanguageEditText emailField;
    /**
     * Supplies the login state, saved user email and stored verified email that steer the flow;
     * onEmailVerified writes the verified email back.
     */
    private AppPreferences preferences;
    private DataManager dataManager;

    // -------------------------------------------------------------------------
    // VPN detection
    // -------------------------------------------------------------------------

    public static boolean isVpnActive() {
        // Collects the names of interfaces that are up and reports a VPN when "tun0" or "ppp0" is
        // among them. An exception while listing is printed and the names gathered so far are
        // still checked, so a failure before the first interface gives false.
        List<String> vpnCandidates = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp()) vpnCandidates.add(intf.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isVpn = vpnCandidates.contains("tun0") || vpnCandidates.contains("ppp0");
        return isVpn;
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private void lockEmailFieldIfFilled() {
        try {
            // Once the field holds a non-blank address, it is disabled and its input type is set
            // to 0 so the sent address cannot be edited; an empty field stays editable for manual
            // entry.
            if (!TextUtils.isEmpty(emailField.getText().toString().trim())) {
                emailField.setEnabled(false);
                emailField.setInputType(0);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void validateAndSubmit(View v) {
        String email = emailField.getText().toString().trim();
        // Both checks must pass; a blank or malformed address only shows a toast and sends
        // nothing.
        if (!TextUtils.isEmpty(email) && AppUtils2.isValidEmail(email)) {
            sendEmailVerification(email);
        } else {
            AppUtils2.makeToast(this, "Please enter valid Email ID.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onEmailVerified(String email, int source, Map dataMap) {
        // Storing the address as verified lets a later onCreate skip verification when it matches
        // the saved user email; the coin request answers under 200461.
        preferences.setVerifiedEmail(email);
        dataManager.fetchUserCoin(this, email);
    }

    private void sendEmailVerification(String email) {
        // The request carries only the address and the stored user id, and the answer returns to
        // onSuccess with login type email_verification.
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("uid", preferences.getUserId());
        dataManager.login(this, data, IxtaniaLoginType.email_verification);
    }

    // -------------------------------------------------------------------------
    // Public callbacks
    // -------------------------------------------------------------------------

    public void onVerifyClick(View v) {
        // Public entry points that forward to the private verification steps.
        validateAndSubmit(v);
    }

    public void onVerificationSuccess(String email, int source, Map dataMap) {
        onEmailVerified(email, source, dataMap);
    }

    // -------------------------------------------------------------------------
    // Activity lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the login opened from onCreate is handled. Result -1 (RESULT_OK) repeats onCreate's
        // choice without the stored verified email checks, result 0 (RESULT_CANCELED) closes the
        // screen, and other results change nothing.
        if (requestCode == 10021) {
            if (resultCode == -1) {
                String savedEmail = preferences.getUserEmail();

                // A verified, well-formed saved address goes straight to the coin fetch, and a
                // well-formed unverified one is sent for verification.
                if (preferences.isLoggedIn() && preferences.isEmailVerified()
                        && !TextUtils.isEmpty(savedEmail) && AppUtils2.isValidEmail(savedEmail)) {
                    emailField.setText(savedEmail);
                    dataManager.fetchUserCoin(this, savedEmail);
                    findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

                } else if (preferences.isLoggedIn()
                        && !TextUtils.isEmpty(savedEmail) && AppUtils2.isValidEmail(savedEmail)) {
                    emailField.setText(savedEmail);
                    sendEmailVerification(savedEmail);
                    findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

                } else if (preferences.isLoggedIn() && !TextUtils.isEmpty(savedEmail)) {
                    emailField.setText("");
                    findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);
                    sendEmailVerification(savedEmail);

                } else {
                    findViewById(R.id.ll_verification_fields).setVisibility(View.VISIBLE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
                }
                // Runs after the branches so that only a pre-filled field is locked.
                lockEmailFieldIfFilled();

            } else if (resultCode == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(bundle);
        setContentView(R.layout.activity_redeem_new);
        initToolbar();

        Bundle args = new Bundle();
        args.putInt("argument_redeem", -1);

        emailField = findViewById(R.id.edit_field);
        dataManager = DataManager.getInstance(this);
        preferences = AppPreferences.getInstance(getApplicationContext());

        // These two values pick one branch below, and the order matters because each later test
        // runs only when the earlier ones fail.
        String pendingEmail = preferences.getVerifiedEmail();
        String savedEmail   = preferences.getUserEmail();

        // Not logged in: login opens for request 10021 and the progress bar stays until
        // onActivityResult picks the next step.
        if (!preferences.isLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("login_source", "Rewards");
            loginIntent.putExtra("argument_home_activity", "rewards_activity");
            loginIntent.putExtra("flurry_source", "Rewards");
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(loginIntent, 10021);
            findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

        } else if (preferences.isLoggedIn() && preferences.isEmailVerified()
                && !TextUtils.isEmpty(savedEmail) && AppUtils2.isValidEmail(savedEmail)) {
            emailField.setText(savedEmail);
            dataManager.fetchUserCoin(this, savedEmail);
            findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

        } else if (preferences.isLoggedIn()
                && !TextUtils.isEmpty(savedEmail) && AppUtils2.isValidEmail(savedEmail)) {
            emailField.setText(savedEmail);
            if (!TextUtils.isEmpty(pendingEmail) && pendingEmail.equals(savedEmail)) {
                dataManager.fetchUserCoin(this, pendingEmail);
            } else {
                sendEmailVerification(savedEmail);
            }
            findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

        } else if (preferences.isLoggedIn() && !TextUtils.isEmpty(pendingEmail)) {
            emailField.setText(pendingEmail);
            dataManager.fetchUserCoin(this, pendingEmail);
            findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);

        } else if (preferences.isLoggedIn() && !TextUtils.isEmpty(savedEmail)) {
            emailField.setText("");
            findViewById(R.id.ll_verification_fields).setVisibility(View.GONE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);
            sendEmailVerification(savedEmail);
        }

        lockEmailFieldIfFilled();
        // Manual entry through this button works only while the field is still enabled.
        findViewById(R.id.button_verify).setOnClickListener(new VerifyClickListener(this));
    }

    @Override
    public void onFailure(int requestCode, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // A failed coin fetch (200461) shows a toast and closes. A failed verification or OTP
        // request (200451) shows the fields again and hides the progress bar.
        if (requestCode == 200461) {
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
            AppUtils2.makeToast(this, getString(R.string.redeem_get_coin_error), Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == 200451) {
            findViewById(R.id.ll_verification_fields).setVisibility(View.VISIBLE);
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Pause and resume are reported to IxtaniaApplication, and the session is refreshed before
        // each resume.
        IxtaniaApplication.activityPaused();
        super.onPause();
    }

    @Override
    protected void onResume() {
        SessionHelper.getInstance(getBaseContext()).refreshSession();
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String title = getString(R.string.redeem_title);
        try {
            // A "title" extra overrides the default title; onSuccess repeats the same lookup for
            // the web page.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
                title = getIntent().getExtras().getString("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showTitle(title);
    }

    @Override
    public void onStart(int requestCode) {
        // Only the verification and coin requests show the progress bar; other request codes
        // change nothing.
        if (requestCode == 200451) {
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);
        } else if (requestCode == 200461) {
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestCode, Map<String, Object> dataMap) {
        if (requestCode == 200451) {
            // The bar shown here is hidden again by the last line of the method, because every
            // 200451 outcome falls through to it.
            findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.VISIBLE);
            String loginCode            = (String) dataMap.get("response_key_object_login_code");
            IxtaniaLoginType loginType  = (IxtaniaLoginType) dataMap.get("response_key_object_login_type");

            if (loginType == IxtaniaLoginType.email_verification) {
                // The result code is compared as the string "200". An "email" entry in the answer
                // overrides the field text, and the address must still be well formed before it is
                // stored and used for the coin fetch.
                if (!TextUtils.isEmpty(loginCode) && loginCode.equals("200")) {
                    String email = emailField.getText().toString().trim();
                    if (dataMap.containsKey("email")) {
                        email = (String) dataMap.get("email");
                    }
                    if (!TextUtils.isEmpty(email) && AppUtils2.isValidEmail(email)) {
                        onEmailVerified(email, requestCode, dataMap);
                    }
                } else {
                    // Verification failed: the fields reappear, and an OTP is requested only if
                    // the field holds a well-formed address; an empty or malformed field requests
                    // nothing.
                    findViewById(R.id.ll_verification_fields).setVisibility(View.VISIBLE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);

                    String email = emailField.getText().toString().trim();
                    if (!TextUtils.isEmpty(email) && AppUtils2.isValidEmail(email)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("email", email);
                        params.put("uid", preferences.getUserId());
                        dataManager.login(this, params, IxtaniaLoginType.generate_otp);
                    }
                }

            } else if (loginType == IxtaniaLoginType.generate_otp) {
                // A successful OTP request opens the dialog for the field address, and
                // OtpConfirmListener receives the same address.
                if (!TextUtils.isEmpty(loginCode) && loginCode.equals("200")) {
                    String email = emailField.getText().toString().trim();
                    OtpDialog otpDialog = new OtpDialog(this);
                    otpDialog.setEmail(email);
                    otpDialog.setOnConfirmListener(new OtpConfirmListener(this, email));
                    otpDialog.show();

                } else {
                    findViewById(R.id.ll_verification_fields).setVisibility(View.VISIBLE);
                    findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
                }
            }

        } else if (requestCode == 200461 && dataMap.containsKey("response_key_user_coin")) {

            // With a VPN interface up, the page is refused and the screen closes.
            if (isVpnActive()) {
                AppUtils2.makeToast(this, getString(R.string.redeem_proxy_error), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                String title = getString(R.string.redeem_title);
                try {
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("title")) {
                        title = getIntent().getExtras().getString("title");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The title follows the same extra-or-default rule as onStart. The launch uses no
                // animation, and overridePendingTransition(0, 0) after finish drops the closing
                // animation too.
                Intent webIntent = new Intent(this, WebviewNativeActivity.class);
                webIntent.putExtra("url", (String) dataMap.get("response_key_user_coin"));
                webIntent.putExtra("title_menu", title);
                webIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(webIntent);
                findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
                finish();
                overridePendingTransition(0, 0);
            }
            // Returning skips the final hide. A 200461 answer without the coin key, and any other
            // request code, falls through to it instead.
            return;
        }

        findViewById(com.ixtania.myplay.activimd.R.id.progress_bar).setVisibility(View.GONE);
    }
}
