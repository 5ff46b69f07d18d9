package com.ixtania.myplay.activity.playlist;

import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;

import java.io.Serializable;

/**
 * The playlist service's answer to a create, rename or delete request: {"code", "message",
 * "data": {"playlist": {"id", "name", "trackCount"}}}. 409 means the name is taken.
 */
public class UserPlaylistSetStatus implements Serializable {
    private Integer code;
    private String message;
    private PlaylistData data;

    public Integer getStatusCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PlaylistData getPlaylistData() {
        return data;
    }

    /** The playlist the request made or changed. */
    public static class PlaylistData implements Serializable {
        private UserPlaylist playlist;

        public UserPlaylist getUserPlaylist() {
            return playlist;
        }
    }
}
