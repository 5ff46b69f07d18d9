package com.ixtania.myplay.activity.playlist;

import android.text.TextUtils;

import com.ixtania.myplay.activity.data.dao.ixtania.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist the user made, with the tracks (items) loaded so far. Tracks played from it carry it
 * as their tag.
 */
public class PlaylistCM implements Serializable {
    private long id;
    private String name;
    private String description;
    private ContentType type;
    /** What the playlist service attached to the playlist, passed back with its requests. */
    private String metadata;
    /** The count the playlist service gave; 0 until known. */
    private long trackCount;
    private ArrayList<PlaylistItemCM> items = new ArrayList<PlaylistItemCM>();
    /** The items as tracks, built when first asked for. */
    private transient List<Track> tracks;

    public PlaylistCM() {
    }

    public PlaylistCM(long id, String name, ContentType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getDescription() {
        return description;
    }

    /** The count the playlist service gave, or else the number of items loaded. */
    public long getTrackCount() {
        return trackCount > 0 ? trackCount : items.size();
    }

    public void setItemCount(int count) {
        this.trackCount = count;
    }

    public ArrayList<PlaylistItemCM> getItems() {
        return items;
    }

    public void setItems(ArrayList<PlaylistItemCM> items) {
        this.items = items != null ? items : new ArrayList<PlaylistItemCM>();
        this.tracks = null;
    }

    /** Appends a further page of items. */
    public void addItems(List<PlaylistItemCM> more) {
        if (more != null) {
            items.addAll(more);
            tracks = null;
        }
    }

    /** The items as tracks played from this playlist, in the same order. */
    public List<Track> getTracks() {
        if (tracks == null) {
            tracks = new ArrayList<Track>();
            for (PlaylistItemCM item : items) {
                tracks.add(new Track(item, this));
            }
        }
        return tracks;
    }

    /** The image URLs of the first items that have one, at most max of them. */
    public List<String> getImages(int max) {
        List<String> urls = new ArrayList<String>();
        for (PlaylistItemCM item : items) {
            if (urls.size() >= max) {
                break;
            }
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                urls.add(item.getImageUrl());
            }
        }
        return urls;
    }
}
