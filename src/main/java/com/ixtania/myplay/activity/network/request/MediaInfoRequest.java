/*
 * Looks up one media item through the media/info path and reads the answer's response object back
 * into a MediaItem, using the shared lookup flow.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

/**
 * The catalogue entry of a media item.
 */
public class MediaInfoRequest extends MediaLookupRequest {

    public MediaInfoRequest(Context context, MediaItem mediaItem, String userId, String urlTemplate) {
        super(mediaItem, userId, urlTemplate, 200498, "media/info", MediaItem.class);
    }
}
