/*
 * Turns one edit text into a numeric code field. The init method, run by every constructor, sets a
 * number keyboard, caps the length at ITEM_COUNT and adds a single text watcher. That watcher may
 * flash the view on each insertion and hands the full text to the completion listener.
 */
package com.ixtania.myplay.activity.ui.widgets.otpview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Field for a one-time code of ITEM_COUNT digits. The completion listener gets the code once the
 * last digit is typed; with animation on, each typed digit fades in.
 */
public class OtpView extends AppCompatEditText {

    private static final int ITEM_COUNT = 4;

    private OnOtpCompletionListener completionListener;
    private boolean animationEnabled;

    public OtpView(Context context) {
        super(context);
        // Each constructor calls init itself because none of them delegates to another.
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(ITEM_COUNT)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count above zero means characters were inserted, so deletions do not flash.
                // The whole view drops to 40% opacity, then fades back to full over 150 ms.
                if (animationEnabled && count > 0) {
                    setAlpha(0.4f);
                    animate().alpha(1f).setDuration(150).start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires each time the length becomes ITEM_COUNT. Deleting a digit and typing
                // it again therefore reports the code a second time, while a shorter text never
                // reaches the listener.
                if (completionListener != null && s.length() == ITEM_COUNT) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    public void setAnimationEnable(boolean enable) {
        animationEnabled = enable;
    }
}
