/*
 * Finds the album of the playing track, asks DataManager for that album's details, and turns the
 * returned tracks into music items for the page's list. The album id comes from the track details
 * when they are given, else from the track. With neither, an empty state is shown and nothing is
 * fetched.
 */
package com.ixtania.myplay.activity.ui.fragments;

import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The full player's "album" panel: the songs of the playing track's album. The track's details
 * come in "fragment_argument_media_track_details", the track in "fragment_argument_track".
 */
public class AlbumSongsFragment extends SongListPageFragment implements ResponseListener {

    /**
     * The playing track's details, which name its album.
     */
    public MediaTrackDetails albumDetails;

    @Override
    protected void loadItems() {
        albumDetails = (MediaTrackDetails) getArguments().getSerializable("fragment_argument_media_track_details");
        Track track = (Track) getArguments().getSerializable("fragment_argument_track");
        // Id 0 stands for no album: e.g. no details and no track give 0 and stop here.
        long albumId = albumDetails != null ? albumDetails.getAlbumId() : (track != null ? track.getAlbumId() : 0);
        if (albumId == 0) {
            showItems(null);
            return;
        }
        // A lookup item for the album. Only the id, the ALBUM type and the track's source are
        // filled; the text fields are left empty.
        MediaItem albumItem = new MediaItem(albumId, "", "", "", "", "", MediaType.ALBUM.toString(), 0, 0L,
                track != null ? track.getSource() : "");
        albumItem.setMediaContentType(MediaContentType.MUSIC);
        DataManager.getInstance(getActivity().getApplicationContext()).fetchMediaItem(albumItem, null, this);
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, Map<String, Object> response) {
        // The answer may come after the fragment was removed, and showing items then would act on
        // a detached page.
        if (!isAdded()) {
            return;
        }
        Object details = response.get("response_key_media_details");
        List<MediaItem> items = new ArrayList<MediaItem>();
        // Any other details object, or none, shows an empty list rather than null.
        if (details instanceof MediaSetDetails) {
            List<Track> tracks = ((MediaSetDetails) details).getTracks();
            if (tracks != null) {
                for (Track track : tracks) {
                    // Each track becomes a TRACK item carrying its album id and source, tagged as
                    // music like the lookup item.
                    MediaItem item = new MediaItem(track.getId(), track.getTitle(), track.getAlbumName(),
                            track.getArtistName(), track.getImageUrl(), track.getBigImageUrl(),
                            MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
                    item.setMediaContentType(MediaContentType.MUSIC);
                    items.add(item);
                }
            }
        }
        showItems(items);
    }

    @Override
    public void onFailure(int requestId, ApiRequest.ErrorCode errorCode, String message) {
        // Failures show the same empty state as a missing album id, and only while the fragment is
        // attached.
        if (isAdded()) {
            showItems(null);
        }
    }
}
