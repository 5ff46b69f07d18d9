/*
 * Collects a one-time code typed into an OtpView and sends it through DataManager.login, together
 * with the e-mail address and the stored user id. The same dialog is the ResponseListener for both
 * that request and the resend request. setEmail must be called before show, because onCreate puts
 * the address into the message text and createParams reads it on each click. onSuccess tells the
 * two answers apart by the login type in the response data: a resend only shows the server's
 * message, a verification with code "200" reaches the listener and closes the dialog, and any
 * other code shows an error.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.otpview.OtpView;
import com.ixtania.myplay.activity.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the one-time code the server e-mailed to confirm an e-mail address. The code is sent
 * as an email_verification step (request 200451); when the server accepts it the
 * OnConfirmListener is told and the dialog closes. "Resend" asks for a new code (generate_otp).
 */
public class OtpDialog extends Dialog implements ResponseListener {

    private String email;
    private OnConfirmListener confirmListener;
    private OtpView otpView;

    public OtpDialog(Context context) {
        super(context);
    }

    /**
     * The address the code was sent to; set before show().
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Builds a fresh map on each call, so the pin added for a verification does not carry into a
     * later resend.
     */
    private Map<String, Object> createParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("uid", AppPreferences.getInstance(getContext()).getUserId());
        return params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.email_verification_dialog);
        setCancelable(true);
        ((LanguageTextView) findViewById(R.id.text_message)).setText(
                getContext().getString(R.string.dialog_message_email_verification, email));
        findViewById(R.id.text_timer).setVisibility(View.GONE);
        // The edit-e-mail link only closes the dialog; the confirm listener is not told.
        findViewById(R.id.text_edit_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.text_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend sends only the e-mail and uid, with the generate_otp type. Its answer
                // comes back to onSuccess, which shows the server's message.
                DataManager.getInstance(getContext()).login(OtpDialog.this, createParams(), IxtaniaLoginType.generate_otp);
            }
        });
        otpView = (OtpView) findViewById(R.id.otp_view);
        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so spaces alone count as empty. Codes shorter than four characters,
                // e.g. "123", are refused locally; "1234" or longer is sent as the pin.
                String code = otpView.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_empty_code), Toast.LENGTH_SHORT).show();
                } else if (code.length() < 4) {
                    AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> params = createParams();
                    params.put("pin", code);
                    DataManager.getInstance(getContext()).login(OtpDialog.this, params, IxtaniaLoginType.email_verification);
                }
            }
        });
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> data) {
        // Answers under any other request id are ignored. The login type in the data, not the id,
        // separates a resend from a verification.
        if (requestId != 200451) {
            return;
        }
        String code = (String) data.get("response_key_object_login_code");
        IxtaniaLoginType loginType = (IxtaniaLoginType) data.get("response_key_object_login_type");
        String message = (String) data.get("message");
        if (loginType == IxtaniaLoginType.generate_otp) {
            if (!TextUtils.isEmpty(message)) {
                AppUtils2.makeToast(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        } else if ("200".equals(code)) {
            if (confirmListener != null) {
                confirmListener.onConfirmed(requestId, data);
            }
            // The listener runs before dismiss, while the dialog is still showing.
            dismiss();
        } else {
            AppUtils2.makeToast(getContext(), !TextUtils.isEmpty(message) ? message
                    : getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // Every failure, from either request, shows the invalid-code message, whatever
        // errorMessage says.
        AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_LONG).show();
    }

    /**
     * Told when the server accepted the code.
     */
    public interface OnConfirmListener {
        void onConfirmed(int requestId, Map<String, Object> data);
    }
}
