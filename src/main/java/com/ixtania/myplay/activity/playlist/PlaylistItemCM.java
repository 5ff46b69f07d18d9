package com.ixtania.myplay.activity.playlist;

import java.io.Serializable;

/** One track of a user playlist, as the playlist is kept on the device and in its saved details. */
public class PlaylistItemCM implements Serializable {
    /** The id of this entry in the playlist (a track can stand in a playlist more than once). */
    private long playlistItemId;
    private long trackId;
    private String title;
    private String albumName;
    private long albumId;
    private String artistName;
    private String imageUrl;
    private long duration;
    private String extraData;

    /** The entry of a track the playlist service listed. */
    public PlaylistItemCM(UserPlaylistTrack track) {
        this.playlistItemId = track.getId();
        this.trackId = track.getContentId();
        this.title = track.getTitle();
        this.albumName = track.getAlbumName();
        this.albumId = track.getAlbumId();
        this.artistName = track.getArtistName();
        this.imageUrl = track.getImageUrl();
        this.duration = track.getDuration();
        this.extraData = track.getExtraData();
    }

    public long getPlaylistItemId() {
        return playlistItemId;
    }

    public long getTrackId() {
        return trackId;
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
