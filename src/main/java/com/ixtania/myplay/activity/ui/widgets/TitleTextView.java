/*
 * Declares a text view whose three constructors only forward their arguments to LanguageTextView,
 * so its text and behaviour are those of its superclass.
 */
package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Title of a listing section.
 */
public class TitleTextView extends LanguageTextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
