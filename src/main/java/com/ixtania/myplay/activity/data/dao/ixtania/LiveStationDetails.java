/*
 * Describes what a live station is playing: track and content ids, the track, artist and album
 * names, and an optional nested LiveStationDetails for the current entry. Fields are read through
 * getters, and copy() produces a new instance with the same field values.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** What a live station plays now: the song, its artist and album. */
public class LiveStationDetails implements Serializable {
    private String name;
    private long trackId;
    private long contentId;
    private String trackName;
    private String artistName;
    private String albumName;
    private LiveStationDetails currentDetails;

    public String getName() {
        return name;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getContentId() {
        return contentId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public LiveStationDetails getCurrentDetails() {
        return currentDetails;
    }

    public LiveStationDetails copy() {
        LiveStationDetails copy = new LiveStationDetails();
        copy.name = name;
        copy.trackId = trackId;
        copy.contentId = contentId;
        copy.trackName = trackName;
        copy.artistName = artistName;
        copy.albumName = albumName;
        // The nested details object is shared, not duplicated, so a change made to it through the
        // copy also shows in the original.
        copy.currentDetails = currentDetails;
        return copy;
    }
}
