package com.ixtania.myplay.activity.ui;

import android.view.View;

/**
 * The rewards screen's verify button: checks and sends the e-mail typed in.
 */
class VerifyClickListener implements View.OnClickListener {

    private final RedeemActivityNew activity;

    VerifyClickListener(RedeemActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onVerifyClick(v);
    }
}
