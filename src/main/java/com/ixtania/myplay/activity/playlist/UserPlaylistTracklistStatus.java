package com.ixtania.myplay.activity.playlist;

import java.io.Serializable;
import java.util.List;

/**
 * The playlist service's answer to a tracklist request: {"code", "data": {"tracks":
 * [...], "totalCount"}}, one page of the playlist's tracks and how many it holds in all.
 */
public class UserPlaylistTracklistStatus implements Serializable {
    private Integer code;
    private Tracklist data;

    public Integer getStatusCode() {
        return code;
    }

    public Tracklist getData() {
        return data;
    }

    /** One page of a playlist's tracks. */
    public static class Tracklist implements Serializable {
        private List<UserPlaylistTrack> tracks;
        private Integer totalCount;

        public List<UserPlaylistTrack> getTracks() {
            return tracks;
        }

        /** How many tracks the playlist holds in all pages. */
        public Integer getTotalCount() {
            return totalCount;
        }
    }
}
