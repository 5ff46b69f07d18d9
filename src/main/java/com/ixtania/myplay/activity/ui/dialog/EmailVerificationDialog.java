/*
 * Asks the user for a verification PIN and submits it as part of a login or signup. setSignupData
 * must run before the dialog is shown: onCreate reads the contact value it finds, and the register
 * button adds the PIN to the params map it stores. A background Timer counts down from
 * LanguageConfig.maxRetries seconds, then swaps the timer text for a resend link that requests a
 * new PIN and restarts the count. Results for request id 200451 either confirm a resent PIN or,
 * for the real login, go to the OnVerificationSuccessListener before the dialog closes.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaSignupField;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.ui.widgets.otpview.OnOtpCompletionListener;
import com.ixtania.myplay.activity.ui.widgets.otpview.OtpView;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class EmailVerificationDialog extends Dialog implements ResponseListener {

    public Context context;
    private OtpView otpView;
    private LanguageTextView timerText;
    private LanguageTextView editEmailText;
    private LanguageTextView resendText;
    /**
     * Seconds left in the current countdown; the timer thread writes it on each tick, and the UI
     * thread writes it when a countdown restarts.
     */
    private int secondsLeft;
    private OnVerificationSuccessListener verificationListener;
    private List<IxtaniaSignupField> signupFields;
    private String contactValue;
    private IxtaniaLoginType loginType;
    /**
     * This is the caller's own map from setSignupData, not a copy, so the "pin" entry added on
     * submit is visible to the caller.
     */
    private Map<String, Object> params;
    private LoadingDialog loadingDialog;
    /**
     * Counts the resends done so far in this dialog, compared against
     * LanguageConfig.defaultRetries.
     */
    private int resendCount = 0;

    public EmailVerificationDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Chooses the unit by the count: 5 gives "5 seconds" and 1 gives "1 second". 0 also gives "0
     * second", because only values above one take the plural.
     */
    private String formatSeconds() {
        if (secondsLeft > 1) {
            return secondsLeft + " seconds";
        } else {
            return secondsLeft + " second";
        }
    }

    /**
     * Each call creates a new Timer whose task first fires after one second and then every second.
     * Each tick decrements secondsLeft and posts the new text to the UI thread through timerText.
     */
    private void startCountdown() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                timerText.post(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification, formatSeconds()));
                    }
                });
                // When the count reaches zero, the timer text is hidden and the resend link is
                // shown. The cancel() call here stops the TimerTask, not the dialog. With
                // maxRetries of 3, the ticks show 2 seconds, 1 second and 0 second, and then the
                // link appears.
                if (secondsLeft <= 0) {
                    timerText.post(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setVisibility(View.GONE);
                            resendText.setVisibility(View.VISIBLE);
                        }
                    });
                    cancel();
                }
            }
        };
        // The count is reset before scheduling, so a restart from the resend link begins from the
        // full value.
        secondsLeft = LanguageConfig.maxRetries;
        new Timer().schedule(task, 1000, 1000);
    }

    /**
     * Clearing the field lets the next showLoading build a fresh LoadingDialog; errors from
     * closing are logged, not thrown.
     */
    public void hideLoading() {
        try {
            if (this.loadingDialog != null) {

                this.loadingDialog.close();
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.email_verification_dialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        ((LanguageTextView) findViewById(R.id.text_message)).setText(getContext().getString(R.string.dialog_message_email_verification, contactValue));

        // Set here as well, so the first text shows the full count before the first tick.
        secondsLeft = LanguageConfig.maxRetries;
        timerText = (LanguageTextView) findViewById(R.id.text_timer);
        timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification, formatSeconds()));
        editEmailText = (LanguageTextView) findViewById(R.id.text_edit_email);
        editEmailText.setPaintFlags(editEmailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        editEmailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the edit link only dismisses the dialog; no request is sent.
                dismiss();
            }
        });
        resendText = (LanguageTextView) findViewById(R.id.text_resend);
        resendText.setPaintFlags(resendText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        otpView = (OtpView) findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
            }
        });
        otpView.setAnimationEnable(true);

        findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed code is trimmed before it is checked. An empty code and a code shorter
                // than four characters get different messages: "12" is rejected as invalid, while
                // "1234" is submitted.
                if (TextUtils.isEmpty(otpView.getText().toString().trim())) {
                    AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_empty_code), Toast.LENGTH_SHORT).show();
                } else if (otpView.getText().toString().trim().length() < 4) {
                    AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_SHORT).show();
                } else {
                    // The PIN is added to the stored params and sent with the login type given to
                    // setSignupData; the response comes back to onSuccess or onFailure below.
                    params.put("pin", otpView.getText().toString().trim());
                    DataManager.getInstance(getContext()).login(EmailVerificationDialog.this, params, loginType);
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With defaultRetries of 3, resends are allowed while the count is 0, 1 and 2, and
                // a fourth tap shows the limit message. Each resend reuses the same params with
                // the generate_pin login type.
                if (resendCount < LanguageConfig.defaultRetries) {
                    DataManager.getInstance(getContext()).login(EmailVerificationDialog.this, params, IxtaniaLoginType.generate_pin);
                    // Setup UI
                    secondsLeft = LanguageConfig.maxRetries;
                    timerText.setText(getContext().getString(R.string.dialog_text_timer_email_verification, formatSeconds()));
                    timerText.setVisibility(View.VISIBLE);
                    resendText.setVisibility(View.GONE);
                    // The link stays hidden until this new countdown ends, so a resend cannot be
                    // tapped again mid-count.
                    startCountdown();
                    resendCount++;
                } else {
                    AppUtils2.makeToast(getContext(), getContext().getString(R.string.dialog_error_resend_limit), Toast.LENGTH_SHORT).show();
                }
            }
        });

        startCountdown();
    }

    @Override
    public void onStart(int id) {
        // Every request start asks for the loading dialog; showLoading creates one only when none
        // is held.
        showLoading("");
    }

    @Override
    public void onSuccess(int id, Map<String, Object> data) {
        // A generate_pin result confirms a resend. The loading is hidden, any server message is
        // shown as a toast, and the early return keeps the dialog open for the new code.
        if (id == 200451) {
            IxtaniaLoginType loginType = (IxtaniaLoginType) data.get("response_key_object_login_type");
            if (loginType == IxtaniaLoginType.generate_pin) {
                hideLoading();
                String message = (String) data.get("message");
                if (!TextUtils.isEmpty(message)) {
                    AppUtils2.makeToast(getContext(), message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Any other login type for this id is the verification itself, and it goes to the
            // listener before the dialog closes.
            if (verificationListener != null) {
                verificationListener.onSuccess(id, data);
            }
        }
        // Reached for every case except a generate_pin result, so responses with other request ids
        // also close the dialog.
        hideLoading();
        dismiss();
    }

    @Override
    public void onFailure(int id, ApiRequest.ErrorCode errorCode, String errorMessage) {
        // Failures for this id always show the invalid-code message, whatever the server's error
        // text, and the dialog stays open so the code can be retried.
        if (id == 200451) {
            AppUtils2.makeToast(context, getContext().getString(R.string.dialog_error_invalid_code), Toast.LENGTH_LONG).show();
            hideLoading();
        }
    }

    public void setVerificationListener(OnVerificationSuccessListener verificationListener) {
        this.verificationListener = verificationListener;
    }

    /**
     * Prefers a field named email, compared ignoring case, and falls back to username only when no
     * email field exists; with neither, contactValue stays null. Given fields named username and
     * Email, the Email value is chosen even though it comes second. signupFields must not be null.
     */
    public void setSignupData(List<IxtaniaSignupField> signupFields, IxtaniaLoginType loginType, Map<String, Object> params) {
        this.signupFields = signupFields;
        this.params = params;
        this.loginType = loginType;
        boolean found = false;
        for (IxtaniaSignupField field : signupFields) {
            if (field.getName().equalsIgnoreCase("email")) {
                contactValue = field.getValue();
                found = true;
                break;
            }
        }
        if (!found) {
            for (IxtaniaSignupField field : signupFields) {
                if (field.getName().equalsIgnoreCase("username")) {
                    contactValue = field.getValue();
                    break;
                }
            }
        }
    }

    /**
     * Nothing is created when context is null or when a loading dialog is already held.
     */
    public void showLoading(String message) {
        try {
            if (this.context != null && this.loadingDialog == null) {
                this.loadingDialog = new LoadingDialog(this.context);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public interface OnVerificationSuccessListener {
        void onSuccess(int id, Map<String, Object> data);
    }
}
