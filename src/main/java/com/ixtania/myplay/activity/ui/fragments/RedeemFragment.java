/*
 * Validates a typed coupon code with the server and shows the server's reply as a toast. The apply
 * button runs a fixed check order: empty code, then login, then network, and only then
 * DataManager.validateCoupon with this fragment as listener. When the login screen started from
 * here returns RESULT_OK, the same click path runs again, so the code is sent without a second
 * tap. Replies arrive through the ResponseListener callbacks, and a success with code 200 also
 * empties the field.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.ui.LoginActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.SecondaryActivity;
import com.ixtania.myplay.activity.ui.widgets.LanguageEditText;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.Map;

/**
 * The redeem screen: a code typed in is checked by the server (request 200289) and the server's
 * own message is shown. A user who is not logged in is sent to log in first. Argument
 * argument_redeem: the reward asked for, -1 for none.
 */
public class RedeemFragment extends BaseFragment implements View.OnClickListener, ResponseListener {

    private static final int REQUEST_LOGIN = 2001;

    private LanguageEditText codeField;
    private DataManager dataManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = DataManager.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_promo_code, container, false);
        codeField = rootView.findViewById(R.id.edt_oupencode);
        rootView.findViewById(R.id.btn_apply).setOnClickListener(this);
        rootView.findViewById(R.id.text_redeem_extra).setVisibility(View.GONE);
        return rootView;
    }

    /**
     * The screen whose content is shown, for the home screen's navigation.
     */
    public BaseFragment getContentFragment() {
        return this;
    }

    /**
     * Shown again: the title is put back.
     */
    public void onShown() {
        String title = getString(R.string.redeem_title);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setActionBarTitle(title, "");
        } else if (getActivity() instanceof SecondaryActivity) {
            ((SecondaryActivity) getActivity()).showTitle(title);
        }
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so a code of only spaces counts as empty and gets the field error instead of a
        // request.
        String code = codeField.getText().toString().trim();
        if (code.length() == 0) {
            codeField.setError("Please enter coupon code first");
            codeField.requestFocus();
        } else if (!AppUtils2.isLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("login_source", "Redeem");
            intent.putExtra("flurry_source", "Redeem");
            // The outcome comes back in onActivityResult under REQUEST_LOGIN.
            startActivityForResult(intent, REQUEST_LOGIN);
        } else if (!AppUtils2.isOnline()) {
            AppUtils2.showNoNetworkDialog(getActivity());
        } else {
            dataManager.validateCoupon(this, code);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN && resultCode == android.app.Activity.RESULT_OK && codeField != null) {
            // codeField is checked above because the view may be gone by the time the login screen
            // returns; when it exists, onClick reads the same code again and goes on to the
            // network check and the request.
            onClick(codeField);
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // Replies to any other request, and a reply that arrives after the fragment has lost its
        // activity, are ignored.
        if (requestId != 200289 || getActivity() == null) {
            return;
        }
        RedeemCouponResponse couponResponse = (RedeemCouponResponse) response.get("response_key_redeem_coupon");
        if (couponResponse != null) {
            AppUtils2.makeToast(getActivity(), couponResponse.getMessage(), Toast.LENGTH_LONG).show();
            // The server's message is shown whatever its code; only 200 clears the field, so a
            // rejected code stays there for editing.
            if (couponResponse.getCode() == 200) {
                codeField.setText("");
            }
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        if (getActivity() != null) {
            // Not filtered by request id; a null message falls back to the redeem_proxy_error
            // string.
            AppUtils2.makeToast(getActivity(), errorMessage != null ? errorMessage : getString(R.string.redeem_proxy_error),
                    Toast.LENGTH_LONG).show();
        }
    }
}
