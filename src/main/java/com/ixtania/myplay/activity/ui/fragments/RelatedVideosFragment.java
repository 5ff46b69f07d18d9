/*
 * Loads the videos related to the track passed in the arguments and hands them to the inherited
 * listing. onCreate copies the title argument into the inherited title field and starts the
 * metadata fetch only when track details are present. onSuccess takes the related-video list from
 * the reply, marks each item as a video and passes the list to setMediaItems, while failures are
 * ignored.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The full player's "videos" panel: videos related to the playing track, whose details come in
 * "fragment_argument_track_details" and title in "fragment_argument_track_title".
 */
public class RelatedVideosFragment extends MediaListingFragment implements ResponseListener {

    /**
     * The videos shown, in list order.
     */
    public List<MediaItem> videoItems = new ArrayList<MediaItem>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("fragment_argument_track_title");
        MediaTrackDetails details = (MediaTrackDetails) getArguments().getSerializable("fragment_argument_track_details");
        // Without details no request is made, so onSuccess never runs.
        if (details != null) {
            DataManager.getInstance(getActivity().getApplicationContext()).fetchMediaMetadata(details, details, this);
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // The request id is not checked; a missing list becomes an empty one, so the loop and
        // setMediaItems always get a list.
        List<MediaItem> items = (List<MediaItem>) response.get("response_key_related_video");
        videoItems = items != null ? items : new ArrayList<MediaItem>();
        for (MediaItem item : videoItems) {
            item.setMediaContentType(MediaContentType.VIDEO);
        }
        setMediaItems(videoItems);
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
    }
}
