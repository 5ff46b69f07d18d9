package com.ixtania.myplay.activity.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;

/**
 * Favourite (heart) button of a listing card, drawn with the icon font: filled when selected,
 * outlined otherwise. The card's item is kept as the view's tag for click handlers.
 */
public class CustomAllFavoriteView extends GlymphTextView {

    public CustomAllFavoriteView(Context context) {
        super(context);
    }

    public CustomAllFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAllFavoriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the media favourite glyph for the current selected state.
     */
    public void setMediaFavouriteIcons() {
        setImageResource(isSelected() ? R.string.ic_favourite_white : R.string.ic_favourite_outline_feel);
    }

    /**
     * Binds the view to content (or mediaItem when content is null) of the given type at
     * position in its list.
     */
    public void setData(HomeListingContent content, MediaItem mediaItem, MediaType type, int position) {
        setTag(content != null ? content : mediaItem);
        setContentDescription(type + " " + position);
        setMediaFavouriteIcons();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setMediaFavouriteIcons();
    }
}
