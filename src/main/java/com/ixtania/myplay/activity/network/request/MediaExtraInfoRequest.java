package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;

/**
 * The extra details of a media item (credits, lyrics, counts) as track details.
 */
public class MediaExtraInfoRequest extends MediaLookupRequest {

    public MediaExtraInfoRequest(Context context, MediaItem mediaItem, String userId, String urlTemplate) {
        super(mediaItem, userId, urlTemplate, 200499, "media/extra_info", MediaTrackDetails.class);
    }
}
