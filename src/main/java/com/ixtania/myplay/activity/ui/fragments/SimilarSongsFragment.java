/*
 * Loads the songs for the similar-songs panel. loadItems, which the list base class calls while it
 * builds its view, turns the track argument into a track MediaItem. It hands that item to
 * DataManager.fetchAlbumMedia with this fragment as the listener. The answer comes back through
 * onSuccess or onFailure, and both of them fill the list through showItems.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.List;
import java.util.Map;

/**
 * The full player's "similar songs" panel: songs like the track in the argument
 * "fragment_argument_track".
 */
public class SimilarSongsFragment extends SongListPageFragment implements ResponseListener {

    @Override
    protected void loadItems() {
        // getArguments() is used without a null check, so the fragment must be created with an
        // argument bundle. A bundle without the track gives null, and showItems then shows the
        // empty message at once.
        Track track = (Track) getArguments().getSerializable("fragment_argument_track");
        if (track == null) {
            showItems(null);
            return;
        }
        MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(), track.getArtistName(),
                track.getImageUrl(), track.getBigImageUrl(), MediaType.TRACK.toString(), 0, track.getAlbumId(),
                track.getSource());
        item.setMediaContentType(MediaContentType.MUSIC);
        DataManager.getInstance(getActivity().getApplicationContext()).fetchAlbumMedia(item, this);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // A response that arrives after the fragment has left its activity is dropped. A missing
        // result key gives null, which showItems shows as the empty message.
        if (isAdded()) {
            showItems((List<MediaItem>) response.get("result_key_object_media_items"));
        }
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        if (isAdded()) {
            showItems(null);
        }
    }
}
