package com.ixtania.myplay.activity.manager.playlist.model;

import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;

import java.io.Serializable;

/**
 * A user playlist as lists, the playlist service and the playlist sync carry it: its id, name and
 * track count, and the playlist with its items when it was made from one.
 */
public class UserPlaylist implements Serializable {
    private long id;
    private String name;
    private int trackCount;
    private PlaylistCM playlist;

    /** The entry of a playlist kept on the device. */
    public UserPlaylist(PlaylistCM playlist) {
        this.id = playlist.getId();
        this.name = playlist.getName();
        this.trackCount = (int) playlist.getTrackCount();
        this.playlist = playlist;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    /** The playlist itself; for an entry the service sent, one made of its id and name. */
    public PlaylistCM getPlaylist() {
        if (playlist == null) {
            playlist = new PlaylistCM(id, name, ContentType.playlist);
            playlist.setItemCount(trackCount);
        }
        return playlist;
    }
}
