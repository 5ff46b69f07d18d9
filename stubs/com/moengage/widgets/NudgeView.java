// Stand-in for the MoEngage in-app module (not served by the registry): the nudge slot, a plain
// empty view; no campaign is ever shown in it.
package com.moengage.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NudgeView extends FrameLayout {

    public NudgeView(Context context) {
        super(context);
    }

    public NudgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialiseNudgeView(Activity activity) {
    }
}
