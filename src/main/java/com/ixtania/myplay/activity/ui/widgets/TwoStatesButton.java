/*
 * Declares a button that forwards its three constructors unchanged to AppCompatButton and keeps no
 * state of its own, so being shown selected or not rests on the base class.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the full player's actions bar, shown selected or not.
 */
public class TwoStatesButton extends AppCompatButton {

    public TwoStatesButton(Context context) {
        super(context);
    }

    public TwoStatesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
