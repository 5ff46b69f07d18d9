/*
 * Takes a left and right media item; stores neither in fields.
 */
package com.ixtania.myplay.activity.ui.listing;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

public class MediaItemPair {
    public MediaItemPair(MediaItem left, MediaItem right){
    }
}
