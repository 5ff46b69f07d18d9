package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.ixtania.myplay.activity.util.AppLogger;

/**
 * A spinner over the screen while a request runs. It shows as soon as it is made; the user cannot
 * cancel it, the screen closes it when the answer arrives.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        show();
    }

    /** Closes the dialog; nothing happens when it is already gone. */
    public void close() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
