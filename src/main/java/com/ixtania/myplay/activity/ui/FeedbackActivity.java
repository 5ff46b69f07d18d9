/*
 * Builds a text box and a Send button in code. The button's click handler is the only way the text
 * leaves: it ignores an empty box, otherwise hands the text to a share chooser and closes this
 * screen.
 */
package com.ixtania.myplay.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtania.myplay.activimd.R;

/**
 * The user's feedback: written here, then sent through the app the user picks to send text.
 */
public class FeedbackActivity extends SecondaryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Declared final so the click listener can read it.
        final EditText text = new EditText(this);
        text.setMinLines(5);
        root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty box a click does nothing and the screen stays open.
                if (TextUtils.isEmpty(text.getText())) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // No recipient is set here; the app the user picks from the chooser decides where
                // the text goes.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " feedback");
                intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                startActivity(Intent.createChooser(intent, "Feedback"));
                // Closes right after the chooser starts, whether or not the user then sends, so
                // the typed text is not kept.
                finish();
            }
        });
        root.addView(send);
        setContentView(root);
        initToolbar();
        showTitle("Feedback");
    }
}
