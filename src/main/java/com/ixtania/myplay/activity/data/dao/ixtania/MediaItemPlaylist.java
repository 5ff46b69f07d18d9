/*
 * Holds a playlist track as listed by the server: its id, title, album name and id, artist name,
 * two image URLs and a map of image URL lists keyed by size name. All fields are read-only through
 * getters, and MediaItem exposes a list of these as its playlist tracks.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** A track as a playlist's details list it. */
public class MediaItemPlaylist implements Serializable {
    private long id;
    private String title;
    private String albumName;
    private long albumId;
    private String artistName;
    private String imageUrl;
    private String bigImageUrl;
    private Map<String, List<String>> images;

    public long getId() {
        return id;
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

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }
}
