package com.ixtania.myplay.activity.ui;

import com.ixtania.myplay.activity.ui.dialog.OtpDialog;

import java.util.Map;

/**
 * Passes an accepted e-mail code on to the rewards screen, with the address it confirmed.
 */
class OtpConfirmListener implements OtpDialog.OnConfirmListener {

    private final RedeemActivityNew activity;
    private final String email;

    OtpConfirmListener(RedeemActivityNew activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onConfirmed(int requestId, Map<String, Object> data) {
        activity.onVerificationSuccess(email, requestId, data);
    }
}
