/*
 * Builds the sign-in offer dialog in code rather than from a layout: a vertical column holding the
 * top text, a square icon, the bottom text and a button. The caller creates it with newInstance,
 * passes the content with setDialogContent before it is shown, and may set a dismiss listener. The
 * texts are written to the saved state and read back in onCreateDialog when the fragment is
 * recreated. The button closes the dialog and opens the sign-in screen of the activity it was
 * built for.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.ImageLoader;

/**
 * The sign-in offer shown to users of the device maker's phones (the "MI" layout stored by the
 * start-up request): a text above and below an icon, and a button that opens the sign-in.
 */
public class MiLoginDialog extends DialogFragment {

    /**
     * The activity handed to setDialogContent. It is not saved, so after a recreation it is null
     * and onCreateDialog uses the fragment's own activity.
     */
    private Activity host;
    private String topText;
    private String bottomText;
    private String buttonColor;
    private String type;
    private String buttonText;
    private String iconUrl;
    /**
     * Called from onDismiss after the fragment's own handling, for every way the dialog closes,
     * including the button.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static MiLoginDialog newInstance() {
        return new MiLoginDialog();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * The texts, the button's colour (#rrggbb) and text, the offer type and the icon's URL.
     */
    public void setDialogContent(Activity activity, String topText, String bottomText, String buttonColor,
                                 String type, String buttonText, String iconUrl) {
        this.host = activity;
        this.topText = topText;
        this.bottomText = bottomText;
        this.buttonColor = buttonColor;
        this.type = type;
        this.buttonText = buttonText;
        this.iconUrl = iconUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated, so the fields set by
        // setDialogContent are restored from the keys onSaveInstanceState wrote. The restored
        // values replace whatever the fields held.
        if (savedInstanceState != null) {
            topText = savedInstanceState.getString("topText");
            bottomText = savedInstanceState.getString("bottomText");
            buttonColor = savedInstanceState.getString("buttonColor");
            type = savedInstanceState.getString("type");
            buttonText = savedInstanceState.getString("buttonText");
            iconUrl = savedInstanceState.getString("iconUrl");
        }
        Activity activity = host != null ? host : getActivity();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16dp converted to pixels, e.g. 16 × 2.0 density = 32 px. It pads the column and, times
        // four, sizes the icon as a 64dp square.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView top = new TextView(activity);
        top.setText(topText);
        top.setGravity(Gravity.CENTER);
        content.addView(top);

        ImageView icon = new ImageView(activity);
        content.addView(icon, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        // With no icon URL the image view stays empty but keeps its space in the column.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance(activity).loadImage(null, iconUrl, icon, 0);
        }

        TextView bottom = new TextView(activity);
        bottom.setText(bottomText);
        bottom.setGravity(Gravity.CENTER);
        content.addView(bottom);

        Button button = new Button(activity);
        // An empty or missing button text falls back to the translated default label.
        button.setText(TextUtils.isEmpty(buttonText) ? AppUtils2.translateText(activity, "Sign in") : buttonText);
        if (!TextUtils.isEmpty(buttonColor)) {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
            // "#12". The error is logged and the button keeps its default background.
            try {
                button.setBackgroundColor(Color.parseColor(buttonColor));
            } catch (IllegalArgumentException e) {
                AppLogger.logException(e);
            }
        }
        final Activity buttonHost = activity;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed lets the click close the dialog even after
                // the activity saved its state, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                AppUtils2.showLoginScreen(buttonHost);
            }
        });
        content.addView(button);

        return new AlertDialog.Builder(activity).setView(content).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("topText", topText);
        outState.putString("bottomText", bottomText);
        outState.putString("buttonColor", buttonColor);
        outState.putString("type", type);
        outState.putString("buttonText", buttonText);
        outState.putString("iconUrl", iconUrl);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
