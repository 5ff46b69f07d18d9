/*
 * Lays out the info text above an OK button in a padded vertical layout built in code; the text is
 * fixed when the dialog is constructed.
 */
package com.ixtania.myplay.activity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtania.myplay.activimd.R;

/**
 * Shows a block of information text, such as a live station's description, with an OK button
 * that closes it.
 */
public class InfoDialog extends Dialog {

    private final String info;

    public InfoDialog(Context context, String info) {
        super(context);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 16 dp converted to pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(getContext());
        text.setText(info);
        layout.addView(text);
        Button ok = new Button(getContext());
        ok.setText(R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only dismisses the dialog; no result is passed back to the caller.
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }
}
