/*
 * Declares a button that adds nothing to AppCompatButton: each of its three constructors passes
 * its arguments unchanged to the matching superclass constructor, so look and text come from the
 * base class.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose label is shown in the user's chosen language.
 */
public class LanguageButton extends AppCompatButton {

    public LanguageButton(Context context) {
        super(context);
    }

    public LanguageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
