package com.ixtania.myplay.activity.ui.widgets.otpview;

/**
 * Told when all the digits of the code were typed.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
