/*
 * Signup screen that builds its form fields from IxtaniaSignupData when that data has fields, and
 * hides both signup sections when it does not. setSignupData must be called before the view is
 * first created, because onCreateView reads it only once. The root view is inflated once, kept in
 * a field, and detached from its old parent on later onCreateView calls. Taps on the link and on
 * the button go to the listener as a login type switch or as the collected field values.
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
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.List;

/**
 * MyPlay signup screen.
 */
public class IxtaniaSignupFragment extends Fragment implements View.OnClickListener {

    /**
     * Signup form built from IxtaniaSignupData. Both taps are forwarded to signupListener; with no
     * listener set they do nothing.
     */
    private IxtaniaLoginFragment.SignupListener signupListener;

    /**
     * Read only when the root view is first built, so later changes are not shown.
     */
    private IxtaniaSignupData signupData;
    LanguageTextView headerText;
    LanguageTextView signUpLink;
    private AppPreferences configStore;
    private LinearLayout fieldsContainer;
    private LanguageButton loginButton;
    private DataManager appPrefs;

    /**
     * Kept across view recreations, so later onCreateView calls reuse the same inflated form.
     */
    View rootView;

    /**
     * Underlines the link through its paint flags; the link and the button both use this fragment
     * as their click listener.
     */
    private void bindViews(View view) {
        headerText = view.findViewById(R.id.txt_sign_up);
        headerText.setText(getString(R.string.title_login_ixtania) + " ");
        signUpLink = view.findViewById(R.id.txt_sign_up1);
        signUpLink.setText(getString(R.string.title_login_ixtania_2));
        signUpLink.setPaintFlags(signUpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signUpLink.setOnClickListener(this);
        fieldsContainer = view.findViewById(R.id.login_ixtania_signup_fields_container);
        loginButton = (LanguageButton) view.findViewById(R.id.login_ixtania_signup_button_login);
        loginButton.setOnClickListener(this);
    }


    /**
     * The link asks the listener for the myplay_login type. The button collects the current field
     * values from the container through LoginActivity.getSignupFields and passes them on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_sign_up1:
                AppLogger.logDebug("MyplaySignupFragment", "Expand Signup.");
                if (signupListener != null)
                    signupListener.onLoginTypeSelected(IxtaniaLoginType.myplay_login);
                break;
            case R.id.login_ixtania_signup_button_login:
                List<IxtaniaSignupField> signupFields = LoginActivity.getSignupFields(fieldsContainer);
                if (signupListener != null) {
                    signupListener.onSignup(signupFields);
                }
                break;
        }
    }

    public void setSignupData(IxtaniaSignupData signupData) {
        this.signupData = signupData;
    }

    public void setSignupListener(IxtaniaLoginFragment.SignupListener signupListener) {
        this.signupListener = signupListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen(getActivity(), IxtaniaSignupFragment.class.getName());
        // Needs an attached activity. The settings it provides are read in onCreateView to decide
        // whether to apply the language font.
        appPrefs = DataManager.getInstance(getActivity().getApplicationContext());
        configStore = appPrefs.getAppSettings();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.logInfo("onCreateView", "onCreateView");
        // The first call inflates and fills the form. Later calls detach the kept view from its
        // previous parent so it can be returned again.
        if (rootView == null) {
            // create the root view
            rootView = inflater.inflate(R.layout.fragment_myplay_signup, container, false);
            // The language font is applied only when the selected language is non-zero.
            if (configStore.getSelectedLanguage() != 0) {
                AppUtils2.applyLanguageFont(rootView, getActivity());
            }
            bindViews(rootView);

            if (signupData != null && !AppUtils2.isNullOrEmpty(signupData.getFields())) {
                LanguageTextView textView = (LanguageTextView)(rootView.findViewById(R.id.text_header));
                textView.setText(signupData.getTitle());
                LoginActivity.addSignupFields(fieldsContainer, signupData.getFields(), signupData.getFieldValues());
                List<IxtaniaSignupField> signUpFields = signupData.getFields();
                // Any field of type "button" sets the login button label; when there are several,
                // the last one wins.
                for (IxtaniaSignupField signupField : signUpFields) {
                    String fieldType = signupField.getType();
                    if (fieldType.equalsIgnoreCase("button")) {
                        loginButton.setText(signupField.getLabel());
                    }
                }
            } else {
                // With no data or no fields, both signup sections are hidden.
                rootView.findViewById(R.id.llsignup).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_signup_fields).setVisibility(View.GONE);
            }
        } else {
            ((ViewGroup) AppUtils2.getParentView(rootView)).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Drops the container, data manager and button references.
     */
    @Override
    public void onDestroy() {
        fieldsContainer = null;
        appPrefs = null;
        loginButton = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.logInfo("onviewCreated", "onviewCreated");
    }
}
