package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Icon drawn as a glyph of the app's icon font: the "image" is a string resource (R.string.ic_*)
 * holding the glyph.
 */
public class GlymphTextView extends AppCompatTextView {

    public GlymphTextView(Context context) {
        super(context);
    }

    public GlymphTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlymphTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the glyph held by the string resource glyphRes.
     */
    public void setImageResource(int glyphRes) {
        setText(glyphRes);
    }
}
