/*
 * Declares a FrameLayout subclass with no behaviour of its own. Its three constructors forward
 * their arguments unchanged, so children are stacked and laid out as in a plain FrameLayout.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the player controls in the full player's layout.
 */
public class PlayerWidget extends FrameLayout {

    public PlayerWidget(Context context) {
        super(context);
    }

    public PlayerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
