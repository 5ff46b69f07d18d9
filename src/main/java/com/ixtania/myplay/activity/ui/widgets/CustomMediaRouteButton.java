package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

/**
 * Cast button whose icon can be drawn in one colour.
 */
public class CustomMediaRouteButton extends MediaRouteButton {

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws the icon in the colour of the resource colorRes (R.color.*).
     */
    public void setColor(int colorRes) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN));
        setLayerType(LAYER_TYPE_HARDWARE, paint);
    }
}
