/*
 * Declares a check box with no behaviour of its own. Its three constructors forward their
 * arguments unchanged to AppCompatCheckBox, so the checked state and label are handled by the base
 * class.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box whose label is shown in the user's chosen language.
 */
public class LanguageCheckBox extends AppCompatCheckBox {

    public LanguageCheckBox(Context context) {
        super(context);
    }

    public LanguageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguageCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
