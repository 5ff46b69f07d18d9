package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

/**
 * Follow/favourite button of one item of a listing. The caller sets the icon for the state.
 */
public class CustomFavoriteView extends AppCompatImageView {

    public CustomFavoriteView(Context context) {
        super(context);
    }

    public CustomFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFavoriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds the view to the item it follows: it is tagged with the item's id and described by
     * the item's type and id.
     */
    public void setData(long itemId, MediaType mediaType) {
        setTag(itemId);
        setContentDescription(mediaType + " " + itemId);
    }
}
