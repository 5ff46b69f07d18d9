package com.ixtania.myplay.activity.playlist;

import java.io.Serializable;

/**
 * A track of a user playlist as the playlist service lists it (an element of "tracks" in the
 * tracklist answer): {"id": entry id, "contentId": track id, "title", "albumName", "albumId",
 * "artistName", "imageUrl", "duration", "extraData"}.
 */
public class UserPlaylistTrack implements Serializable {
    private long id;
    private long contentId;
    private String title;
    private String albumName;
    private long albumId;
    private String artistName;
    private String imageUrl;
    private long duration;
    private String extraData;

    public long getId() {
        return id;
    }

    public long getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtraData() {
        return extraData;
    }
}
