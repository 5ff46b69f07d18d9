/*
 * Builds a confirmation alert from a custom layout whose own text views act as the positive and
 * negative buttons. Its checkbox state is saved as the remember-choice preference when the
 * positive button is tapped. The views are inflated in the constructor, so the button setters can
 * attach click handlers straight away. create and show keep a single AlertDialog, stretch its
 * window to the display width and return it; either button runs its listener, then dismisses that
 * dialog and notifies the dismiss listener.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.ui.widgets.LanguageCheckBox;
import com.ixtania.myplay.activity.ui.widgets.LanguageTextView;
import com.ixtania.myplay.activity.util.AppLogger;

public class RememberChoiceAlertDialog extends AlertDialog.Builder implements DialogInterface {
    private LanguageTextView positiveButton, negativeButton;
    private LanguageCheckBox rememberCheckBox;
    private AlertDialog alertDialog;
    private Context context;
    /**
     * Mirrors the checkbox and is updated on every change; it is false until the box is checked.
     */
    private boolean rememberChoice = false;
    private CustomAlertDialog.OnDismissListener dismissListener;
    /**
     * The preferences instance that receives the remember-choice value on positive clicks.
     */
    AppPreferences settings;

    public RememberChoiceAlertDialog(Context context) {
        super(context, R.style.MyThemeAlertDialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        settings = AppPreferences.getInstance(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.equaliser_alert_dialog, null);
        // Dark mode only changes the background of the dialog container.
        if (AppPreferences.getInstance(getContext()).isDarkMode()) {
            dialogView.findViewById(R.id.llDialogBg).setBackgroundResource(R.drawable.background_rounded_corner_white_dark);
        }
        // The layout is handed to the builder here, before create or show can build the dialog
        // from it.
        setView(dialogView);
        rememberCheckBox = (LanguageCheckBox) dialogView.findViewById(R.id.check_box_remember);
        negativeButton = (LanguageTextView) dialogView.findViewById(R.id.button_custom_alert_negative);
        positiveButton = (LanguageTextView) dialogView.findViewById(R.id.button_custom_alert_positive);

        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                rememberChoice = checked;
            }
        });
    }

    /**
     * Sets the window width to the display width in pixels, for example 1080 on a screen 1080
     * pixels wide. Nothing happens before a dialog exists, and failures only print a stack trace.
     */
    private void adjustDialogWidth() {
        try {
            if (alertDialog != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                alertDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int loginDialogDisplayWidth = displaymetrics.widthPixels;
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.width = loginDialogDisplayWidth;
                alertDialog.getWindow().setAttributes(params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing; the dialog closes only through dismiss.
     */
    @Override
    public void cancel() {

    }

    @Override
    public AlertDialog create() {
        // The first call builds the dialog; later calls return the same instance and only apply
        // the width again.
        if (alertDialog == null) {
            alertDialog = super.create();
        }
        adjustDialogWidth();

        return alertDialog;
    }

    @Override
    public void dismiss() {
        // Closing the dialog and notifying the listener share one try block, so an exception from
        // the first skips the listener call and is logged.
        try {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    @Override
    public AlertDialog.Builder setNegativeButton(int resourceId, final OnClickListener listener) {
        setNegativeButton(getContext().getResources().getString(resourceId), listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
        // The listener is called with this builder as the DialogInterface and BUTTON_NEGATIVE, and
        // the dialog is dismissed afterwards. The preference is not written.
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(RememberChoiceAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
                dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int resourceId, final OnClickListener listener) {
        setPositiveButton(getContext().getResources().getString(resourceId), listener);
        return this;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The preference is written on every positive click, true or false to match the
                // checkbox, before the listener runs, so the listener can read the new value.
                if (rememberChoice) {
                    settings.setRememberChoice(true);
                } else {
                    settings.setRememberChoice(false);
                }
                if (listener != null)
                    listener.onClick(RememberChoiceAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                dismiss();
            }
        });
        return this;
    }

    @Override
    public AlertDialog show() {
        try {
            // The context is cast to an Activity. While that Activity is finishing, nothing is
            // shown and the cached dialog, possibly null, is returned.
            if (!((Activity) context).isFinishing()) {
                // Once a dialog is cached, show only reapplies the width and does not show it
                // again.
                if (alertDialog == null) {
                    alertDialog = super.show();
                }
                adjustDialogWidth();
            }
        } catch (Exception ex) {
            // If the Activity check throws, for example when the context is not an Activity, the
            // dialog is shown anyway.
            try {
                if (alertDialog == null) {
                    alertDialog = super.show();
                }
                adjustDialogWidth();
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return alertDialog;
    }
}
