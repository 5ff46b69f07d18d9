/*
 * Declares a text field that adds nothing to AppCompatEditText. All three constructors forward
 * their arguments unchanged, so input, styling and text handling come from the base class.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field used for input in the user's chosen language.
 */
public class LanguageEditText extends AppCompatEditText {

    public LanguageEditText(Context context) {
        super(context);
    }

    public LanguageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
