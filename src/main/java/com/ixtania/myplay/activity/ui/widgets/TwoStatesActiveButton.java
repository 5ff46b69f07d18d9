package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Button of the player that is either active or inactive (State); the state shows through the
 * activated drawable state.
 */
public class TwoStatesActiveButton extends AppCompatImageButton {

    public enum State {
        ACTIVE, INACTIVE
    }

    public TwoStatesActiveButton(Context context) {
        super(context);
    }

    public TwoStatesActiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatesActiveButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void activate() {
        setActivated(true);
    }

    public void deactivate() {
        setActivated(false);
    }
}
