/*
 * Sets up a login form and a sign-up form, each an e-mail and a password field plus a button
 * label, and hands both to the login fragment. The fragment calls back onSubmit, onSignup or
 * onForgotPassword. The first two check the values and the network, keep them in pendingParams
 * (sign-up also keeps pendingFields), and send them through DataManager with this activity as the
 * listener. Answers arrive in onSuccess or onFailure. A good sign-up opens the e-mail verification
 * dialog, whose success feeds back into onSuccess. A good login stores the user and finishes with
 * RESULT_OK.
 */
package com.ixtania.myplay.activity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupData;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.dialog.EmailVerificationDialog;
import com.ixtania.myplay.activity.ui.fragments.IxtaniaLoginFragment;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login and sign-up. Every screen that needs a user starts it for a result: RESULT_OK once the
 * user is logged in, RESULT_CANCELED when the user leaves. Extras: login_source and
 * flurry_source (where the login was asked for), argument_home_activity or
 * argument_upgrade_activity (the screen that asked). A login or a sign-up (confirmed with the
 * code e-mailed by the server) goes through DataManager as request 200451.
 */
public class LoginActivity extends SecondaryActivity implements IxtaniaLoginFragment.SignupListener, ResponseListener {

    private DataManager dataManager;
    private AppPreferences preferences;
    /**
     * Parameters of the last login or sign-up sent. onLoggedIn takes the e-mail from here when the
     * response has none, and the verification dialog gets them too.
     */
    private Map<String, Object> pendingParams;
    /**
     * Set only by onSignup and passed to the verification dialog.
     */
    private List<IxtaniaSignupField> pendingFields;

    /**
     * Adds one input per field to container, in order; "button" fields are the forms' button
     * labels and get no input. A value in values (by field name), else the field's own value, is
     * filled in.
     */
    public static void addSignupFields(LinearLayout container, List<IxtaniaSignupField> fields, Map<String, Object> values) {
        // Clearing first lets a second call rebuild the form instead of adding a second set of
        // inputs.
        container.removeAllViews();
        for (IxtaniaSignupField field : fields) {
            // With no input made, getSignupFields never returns this field, so its empty value
            // can't make toParams reject the form.
            if ("button".equalsIgnoreCase(field.getType())) {
                continue;
            }
            EditText input = new LanguageEditText(container.getContext());
            input.setHint(field.getLabel());
            if ("password".equalsIgnoreCase(field.getType())) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if ("email".equalsIgnoreCase(field.getType())) {
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if ("mobile".equalsIgnoreCase(field.getType()) || "phone".equalsIgnoreCase(field.getType())) {
                input.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                input.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // values may be null. A non-null entry wins over the field's own value, and
            // String.valueOf turns a non-string such as 42 into "42".
            Object value = values != null ? values.get(field.getName()) : null;
            if (value != null) {
                input.setText(String.valueOf(value));
            } else if (!TextUtils.isEmpty(field.getValue())) {
                input.setText(field.getValue());
            }
            // getSignupFields reads name, label and type back from this tag, so each input must
            // keep its field.
            input.setTag(field);
            container.addView(input);
        }
    }

    /**
     * Reads back the inputs built by addSignupFields: each field with the trimmed text typed in.
     */
    public static List<IxtaniaSignupField> getSignupFields(LinearLayout container) {
        List<IxtaniaSignupField> result = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Children without a field tag are skipped. New field objects are returned, so the
            // tagged originals stay as they were.
            if (child instanceof EditText && child.getTag() instanceof IxtaniaSignupField) {
                IxtaniaSignupField field = (IxtaniaSignupField) child.getTag();
                result.add(new IxtaniaSignupField(field.getName(), field.getLabel(), field.getType(),
                        ((EditText) child).getText().toString().trim()));
            }
        }
        return result;
    }

    /**
     * Builds fields in the order e-mail, password, button. The title fills both title arguments,
     * and each form gets its own empty value map.
     */
    private static IxtaniaSignupData createForm(String title, String buttonLabel) {
        List<IxtaniaSignupField> fields = new ArrayList<>();
        fields.add(new IxtaniaSignupField("email", "E-mail", "email", null));
        fields.add(new IxtaniaSignupField("password", "Password", "password", null));
        fields.add(new IxtaniaSignupField("button", buttonLabel, "button", null));
        return new IxtaniaSignupData(title, title, fields, new HashMap<String, Object>());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        initToolbar();
        showTitle(getString(R.string.title_login_ixtania_2));
        dataManager = DataManager.getInstance(getApplicationContext());
        preferences = dataManager.getAppSettings();
        // Any finish other than a login in onLoggedIn reports RESULT_CANCELED, including a back
        // press.
        setResult(RESULT_CANCELED);
        AnalyticsTracker.trackScreen(this, LoginActivity.class.getName());
        AppLogger.logInfo("LoginActivity", "Login asked from " + getIntent().getStringExtra("login_source"));
        // The fragment is added only on first creation, so a recreated activity doesn't put a
        // second one over the restored one.
        if (savedInstanceState == null) {
            IxtaniaLoginFragment loginFragment = new IxtaniaLoginFragment();
            // The first form is for login and the second for sign-up. Each uses its title as its
            // button label.
            loginFragment.setFormData(
                    createForm(getString(R.string.title_login_ixtania_2), getString(R.string.title_login_ixtania_2)),
                    createForm(getString(R.string.title_sign_up_ixtania_2), getString(R.string.title_sign_up_ixtania_2)));
            loginFragment.setSignupListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragmant_container, loginFragment).commit();
        }
    }

    /**
     * The values as request parameters, or null (after telling the user) when one is empty.
     */
    private Map<String, Object> toParams(List<IxtaniaSignupField> fields) {
        Map<String, Object> params = new HashMap<>();
        for (IxtaniaSignupField field : fields) {
            // Checking stops at the first empty value in field order. If the e-mail is empty, only
            // "Please enter E-mail." shows and the password isn't looked at.
            if (TextUtils.isEmpty(field.getValue())) {
                AppUtils2.makeToast(this, "Please enter " + field.getLabel() + ".", Toast.LENGTH_SHORT).show();
                return null;
            }
            // Keys are field names, so with duplicate names the later value wins.
            params.put(field.getName(), field.getValue());
        }
        return params;
    }

    @Override
    public void onSubmit(List<IxtaniaSignupField> fields) {
        Map<String, Object> params = toParams(fields);
        if (params == null) {
            return;
        }
        // The network check comes after validation. When offline, nothing is stored and no request
        // is sent.
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(this);
            return;
        }
        // Stored before the request so onSuccess and onLoggedIn can use these values when the
        // answer comes.
        pendingParams = params;
        dataManager.login(this, params, IxtaniaLoginType.myplay_login);
    }

    @Override
    public void onSignup(List<IxtaniaSignupField> fields) {
        Map<String, Object> params = toParams(fields);
        if (params == null) {
            return;
        }
        if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(this);
            return;
        }
        pendingParams = params;
        pendingFields = fields;
        dataManager.login(this, params, IxtaniaLoginType.myplay_signup);
    }

    @Override
    public void onForgotPassword() {
        final EditText emailInput = new LanguageEditText(this);
        emailInput.setHint("E-mail");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(this)
                .setView(emailInput)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty address shows a toast and sends nothing. The answer to a reset
                        // comes back through this activity's ResponseListener methods.
                        String email = emailInput.getText().toString().trim();
                        if (TextUtils.isEmpty(email)) {
                            AppUtils2.makeToast(LoginActivity.this, "Please enter your e-mail.", Toast.LENGTH_SHORT).show();
                        } else {
                            dataManager.resetPassword(email, LoginActivity.this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onLoginTypeSelected(IxtaniaLoginType loginType) {
        // Only the two forms' login types are handled here; any other choice is only logged.
        AppLogger.logInfo("LoginActivity", "Login type " + loginType + " is not offered here.");
    }

    /**
     * Nothing is shown while a request runs.
     */
    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Handled before the login checks below. The server's message is shown, or this text when
        // it has none.
        if (requestId == 200496) {
            showMessage(response, "Please check your e-mail.");
            return;
        }
        // Any other request id is ignored.
        if (requestId != 200451) {
            return;
        }
        // These casts expect a String and an IxtaniaLoginType under these keys. The code is
        // compared as text, so a missing code or anything but "200" shows the error message.
        String code = (String) response.get("response_key_object_login_code");
        IxtaniaLoginType loginType = (IxtaniaLoginType) response.get("response_key_object_login_type");
        if (!"200".equals(code)) {
            showMessage(response, getString(R.string.dialog_error_invalid_code));
            return;
        }
        // The dialog's success is passed back into onSuccess, so the validation answer goes
        // through the same checks. Unless its type is myplay_signup again, it ends in onLoggedIn.
        if (loginType == IxtaniaLoginType.myplay_signup) {
            // The account is confirmed with the code the server e-mailed.
            EmailVerificationDialog dialog = new EmailVerificationDialog(this);
            dialog.setSignupData(pendingFields, IxtaniaLoginType.myplay_signup_validation, pendingParams);
            dialog.setVerificationListener(new EmailVerificationDialog.OnVerificationSuccessListener() {
                @Override
                public void onSuccess(int id, Map<String, Object> data) {
                    LoginActivity.this.onSuccess(id, data);
                }
            });
            dialog.show();
        } else {
            // A missing key gives null here, and onLoggedIn skips storing it.
            onLoggedIn((String) response.get("email"), (String) response.get("user_id"), (String) response.get("token"));
        }
    }

    private void showMessage(Map<String, Object> response, String fallback) {
        // An empty or missing server message falls back to the given text.
        String message = (String) response.get("message");
        AppUtils2.makeToast(this, TextUtils.isEmpty(message) ? fallback : message, Toast.LENGTH_LONG).show();
    }

    /** Stores the user: the session token keeps the login across starts, the user id names the user to the server. */
    private void onLoggedIn(String email, String userId, String token) {
        if (TextUtils.isEmpty(email) && pendingParams != null && pendingParams.get("email") != null) {
            email = String.valueOf(pendingParams.get("email"));
        }
        // The login flag is set even without a token. Only non-empty values overwrite, so a user
        // id or token stored before stays when the response lacks one.
        preferences.setLoggedIn(true);
        if (!TextUtils.isEmpty(email)) {
            preferences.setUserEmail(email);
        }
        if (!TextUtils.isEmpty(userId)) {
            preferences.setUserId(userId);
        }
        if (!TextUtils.isEmpty(token)) {
            preferences.setAccessToken(token);
        }
        // Replaces the RESULT_CANCELED set in onCreate before finishing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // Failures only show a toast, and the activity stays open for another try. An empty
        // message shows the no-connectivity text.
        AppUtils2.makeToast(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.application_error_no_connectivity)
                : errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onResume() {
        // The application is told of the resume before the superclass runs.
        IxtaniaApplication.activityResumed();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The application is told of the pause before the superclass runs.
        IxtaniaApplication.activityPaused();
        super.onPause();
    }
}
