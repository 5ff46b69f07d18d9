package com.ixtania.myplay.activity.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog: a builder that keeps the dialog it shows, so the same object can
 * cancel or dismiss it (button listeners get it as their DialogInterface). Listeners set after
 * show() still reach the shown dialog.
 */
public class CustomAlertDialog extends AlertDialog.Builder implements DialogInterface {

    /**
     * Told when a dialog built on this class is dismissed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private AlertDialog alertDialog;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    /**
     * Repeated calls return the same dialog.
     */
    @Override
    public AlertDialog create() {
        if (alertDialog == null) {
            alertDialog = super.create();
        }
        return alertDialog;
    }

    @Override
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        if (alertDialog != null) {
            alertDialog.setCancelable(cancelable);
        }
        return super.setCancelable(cancelable);
    }

    @Override
    public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (alertDialog != null) {
            alertDialog.setOnCancelListener(listener);
        }
        return super.setOnCancelListener(listener);
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(listener);
        }
        return super.setOnDismissListener(listener);
    }

    /**
     * Does nothing before the dialog was shown.
     */
    @Override
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }

    /**
     * Does nothing before the dialog was shown.
     */
    @Override
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
