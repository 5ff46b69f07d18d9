package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Title of a listing section, in bold italic (the style comes from its layout).
 */
public class BoldItalicTitleTextView extends LanguageTextView {

    public BoldItalicTitleTextView(Context context) {
        super(context);
    }

    public BoldItalicTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoldItalicTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
