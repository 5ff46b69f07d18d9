/*
 * Holds one entry of the continue-listening list: id, title, media kind, image data and,
 * optionally, its content or user playlist. Only the constructor assigns fields, and it sets just
 * id, title, mediaType and imageData. category, playlistImageUrl, content and playlist have no
 * setters and stay null unless assigned outside these methods.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** An item of the user's "continue listening" list. */
public class ContinueListeningItem implements Serializable {
    private long id;
    private String title;
    private MediaType mediaType;
    private String category;
    private String playlistImageUrl;
    private Map<String, List<String>> imageData;
    /**
     * Typed as Object, so a reader must check its class before casting.
     */
    private Object content;
    private UserPlaylist playlist;

    /**
     * The type name is turned into a MediaType here, once; the raw string is not stored.
     */
    public ContinueListeningItem(long id, String type, String title, Map<String, List<String>> imageData) {
        this.id = id;
        this.mediaType = MediaType.getMediaItemByName(type);
        this.title = title;
        this.imageData = imageData;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getCategory() {
        return category;
    }

    public String getPlaylistImageUrl() {
        return playlistImageUrl;
    }

    public Map<String, List<String>> getImageData() {
        return imageData;
    }

    public Object getContent() {
        return content;
    }

    public UserPlaylist getPlaylist() {
        return playlist;
    }
}
