// Stand-in for the MagicIndicator view library (not served by the registry): a plain empty view
// where the pager indicator would be drawn.
package com.PageIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
