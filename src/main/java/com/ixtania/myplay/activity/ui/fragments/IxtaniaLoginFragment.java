package com.ixtania.myplay.activity.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupData;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;

import java.util.List;

/**
 * The login screen's body: shows the login form (MyplayLoginFragment) or the sign-up form
 * (IxtaniaSignupFragment) and switches between them when a form asks for the other type. What
 * the user submits is passed on to the SignupListener set here, the hosting activity.
 */
public class IxtaniaLoginFragment extends Fragment {

    private SignupListener signupListener;
    private IxtaniaSignupData loginData;
    private IxtaniaSignupData signupData;
    private IxtaniaLoginType shownType = IxtaniaLoginType.myplay_login;
    private int containerId;

    public void setSignupListener(SignupListener signupListener) {
        this.signupListener = signupListener;
    }

    /**
     * The fields of the two forms; must be set before the view is created.
     */
    public void setFormData(IxtaniaSignupData loginData, IxtaniaSignupData signupData) {
        this.loginData = loginData;
        this.signupData = signupData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout formContainer = new FrameLayout(getActivity());
        containerId = View.generateViewId();
        formContainer.setId(containerId);
        return formContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showForm(shownType);
    }

    private void showForm(IxtaniaLoginType type) {
        shownType = type;
        Fragment form;
        if (type == IxtaniaLoginType.myplay_signup) {
            IxtaniaSignupFragment signupFragment = new IxtaniaSignupFragment();
            signupFragment.setSignupData(signupData);
            signupFragment.setSignupListener(formListener);
            form = signupFragment;
        } else {
            MyplayLoginFragment loginFragment = new MyplayLoginFragment();
            loginFragment.setSignupData(loginData);
            loginFragment.setLoginListener(formListener);
            form = loginFragment;
        }
        getChildFragmentManager().beginTransaction().replace(containerId, form).commitAllowingStateLoss();
    }

    /**
     * Listens to both forms: a switch of form is done here, the rest goes to signupListener.
     */
    private final SignupListener formListener = new SignupListener() {
        @Override
        public void onLoginTypeSelected(IxtaniaLoginType loginType) {
            if (loginType == IxtaniaLoginType.myplay_login || loginType == IxtaniaLoginType.myplay_signup) {
                showForm(loginType);
            } else if (signupListener != null) {
                signupListener.onLoginTypeSelected(loginType);
            }
        }

        @Override
        public void onSubmit(List<IxtaniaSignupField> fields) {
            if (signupListener != null) {
                signupListener.onSubmit(fields);
            }
        }

        @Override
        public void onSignup(List<IxtaniaSignupField> fields) {
            if (signupListener != null) {
                signupListener.onSignup(fields);
            }
        }

        @Override
        public void onForgotPassword() {
            if (signupListener != null) {
                signupListener.onForgotPassword();
            }
        }
    };

    /**
     * What the login and sign-up forms report.
     */
    public interface SignupListener {

        /**
         * The login form was submitted with these values.
         */
        void onSubmit(List<IxtaniaSignupField> fields);

        /**
         * The sign-up form was submitted with these values.
         */
        void onSignup(List<IxtaniaSignupField> fields);

        void onForgotPassword();

        /**
         * The user asked for another form, e.g. myplay_signup from the login form.
         */
        void onLoginTypeSelected(IxtaniaLoginType loginType);
    }
}
