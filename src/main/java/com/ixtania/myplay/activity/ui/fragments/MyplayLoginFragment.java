/*
 * Shows a login form whose fields are built from IxtaniaSignupData and sends login,
 * forgot-password and sign-up taps, by view id, to a SignupListener. The view is inflated once and
 * kept in rootView; later onCreateView calls return that same view after removing it from its old
 * parent. setSignupData must be called before the first onCreateView, because fields are added
 * only then, and onCreate must run first because onCreateView reads appSettings. On submit, the
 * field values are read back from the container with LoginActivity.getSignupFields.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupData;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageButton;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;
import com.ixtania.myplay.activity.util.analytics.TrackingEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the login form. Submit, forgot-password and sign-up taps are passed to the SignupListener,
 * and the form fields come from IxtaniaSignupData.
 */
public class MyplayLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls and not cleared in onDestroy, so the same inflated view is
     * reused.
     */
    View rootView;
    LanguageTextView signUpLink;
    LanguageTextView signUpHeader;

    private LanguageButton loginButton;
    private LanguageTextView forgotPasswordLink;
    private LinearLayout fieldsContainer;
    private IxtaniaSignupData signupData;

    /**
     * Left null, taps still log analytics but nothing is passed on.
     */
    private IxtaniaLoginFragment.SignupListener signupListener;
    private DataManager dataManager;
    private AppPreferences appSettings;

    /**
     * Does nothing until the view has been inflated.
     */
    public void hideView() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Read only on the first onCreateView, so a later call does not change the form on screen.
     */
    public void setSignupData(IxtaniaSignupData signupData) {
        this.signupData = signupData;
    }

    public void setLoginListener(IxtaniaLoginFragment.SignupListener signupListener) {
        this.signupListener = signupListener;
    }

    private void bindViews(View view) {
        signUpHeader = (LanguageTextView) view.findViewById(R.id.txt_sign_up);
        // A trailing space is added to separate the header from the underlined sign-up link.
        signUpHeader.setText(getString(R.string.title_signup_ixtania) + " ");
        signUpLink = (LanguageTextView) view.findViewById(R.id.txt_sign_up1);
        signUpLink.setText(getString(R.string.title_sign_up_ixtania_2));
        // The underline flag is OR-ed onto the current flags, so other paint flags are kept.
        signUpLink.setPaintFlags(signUpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpLink.setOnClickListener(this);
        fieldsContainer = (LinearLayout) view.findViewById(R.id.login_ixtania_login_fields_container);
        loginButton = (LanguageButton) view.findViewById(R.id.login_ixtania_login_button_login);
        forgotPasswordLink = (LanguageTextView) view.findViewById(R.id.login_ixtania_login_button_forgot_password);
        forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginButton.setOnClickListener(this);
        forgotPasswordLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_ixtania_login_button_login) {
            // Values are read from the fields container at tap time, so they reflect what the user
            // entered.
            List<IxtaniaSignupField> values = LoginActivity.getSignupFields(fieldsContainer);
            if (signupListener != null) {
                signupListener.onSubmit(values);
            }
        } else if (id == R.id.login_ixtania_login_button_forgot_password) {
            // The forgot-password event is logged with an empty map before the listener is called.
            HashMap<String, Object> logEventMap = new HashMap<String, Object>();
            AnalyticsTracker.logEvent(getActivity(), AnalyticsTracker.CATEGORY_LOGIN, logEventMap);
            MoEngageTracker.trackEvent(new TrackingEvent("login_forgot_password", logEventMap));
            if (signupListener != null) {
                signupListener.onForgotPassword();
            }
        } else if (id == R.id.txt_sign_up1) {
            AppLogger.logInfo("MyplayLoginFragment", "Expand Signup.");
            AnalyticsTracker.trackSignupTap();
            if (signupListener != null) {
                signupListener.onLoginTypeSelected(IxtaniaLoginType.myplay_signup);
            }
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getActivity(), MyplayLoginFragment.class.getName());
        // The application context is used, and appSettings is kept for the language check in
        // onCreateView.
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
        appSettings = dataManager.getAppSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.logDebug("onCreateView", "onCreateView");
        // On a later call the cached view is removed from its old parent, since a view can only
        // have one parent when the container adds it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_myplay_login, container, false);
            // A non-zero selected language applies the language font to the whole tree.
            if (appSettings.getSelectedLanguage() != 0) {
                AppUtils2.applyLanguageFont(rootView, getActivity());
            }
            bindViews(rootView);
            // Without signup data or with no fields, the whole fields section is hidden and the
            // login button keeps its layout text.
            if (signupData != null && !AppUtils2.isNullOrEmpty(signupData.getFields())) {
                LanguageTextView headerTextView = (LanguageTextView) rootView.findViewById(R.id.text_header);
                headerTextView.setText(signupData.getHeader());
                LoginActivity.addSignupFields(fieldsContainer, signupData.getFields(), signupData.getFieldValues());
                List<IxtaniaSignupField> fields = signupData.getFields();
                for (IxtaniaSignupField field : fields) {
                    // Each field of type button, in any letter case, sets the login button label,
                    // so the last such field wins.
                    if (field.getType().equalsIgnoreCase("button")) {
                        loginButton.setText(field.getLabel());
                    }
                }

            } else {
                rootView.findViewById(R.id.ll_login_fields).setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup) AppUtils2.getParentView(rootView)).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Only these references are cleared; rootView, the sign-up text views and appSettings stay
        // set.
        fieldsContainer = null;
        dataManager = null;
        loginButton = null;
        forgotPasswordLink = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.logDebug("onviewCreated", "onviewCreated");
    }

    /**
     * Does nothing until the view has been inflated.
     */
    public void showView() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }


}
