/*
 * Holds an artist page's five MediaItem lists (songs, playlists, albums, podcasts and similar
 * artists), each with a getter and no setter. Nothing in the class assigns them, so any list may
 * be null and callers should check before iterating.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The content buckets of an artist's page. */
public class ArtistBucket implements Serializable {
    private List<MediaItem> songs;
    private List<MediaItem> playlists;
    private List<MediaItem> albums;
    private List<MediaItem> podcasts;
    private List<MediaItem> similarArtists;

    public List<MediaItem> getSongs() {
        return songs;
    }

    public List<MediaItem> getPlaylists() {
        return playlists;
    }

    public List<MediaItem> getAlbums() {
        return albums;
    }

    public List<MediaItem> getPodcasts() {
        return podcasts;
    }

    public List<MediaItem> getSimilarArtists() {
        return similarArtists;
    }
}
