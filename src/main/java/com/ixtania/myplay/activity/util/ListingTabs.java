package com.ixtania.myplay.activity.util;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * The listener shared by the listing tabs for what is picked on one of their items.
 */
public final class ListingTabs {

    private ListingTabs() {
    }

    /**
     * Receives an option picked for a media item of a listing. action is the option's id (-1
     * when it is named only by label), label is the option's shown text.
     */
    public interface TabListener {

        void onItemOptionSelected(int action, MediaItem item, String label);
    }
}
