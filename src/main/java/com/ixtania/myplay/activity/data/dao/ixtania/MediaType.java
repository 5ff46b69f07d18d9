package com.ixtania.myplay.activity.data.dao.ixtania;

/** The kinds of media items. */
public enum MediaType {
    TRACK("Song"),
    ALBUM("Album"),
    PLAYLIST("Playlist"),
    MY_PLAYLIST("My Playlist"),
    ARTIST("On Demand Radio"),
    ARTIST_OLD("Artist"),
    LIVE("Live Radio"),
    DISCOVER("Discover"),
    VIDEO("Video"),
    VIDEO_PLAYLIST("Video Playlist"),
    PODCAST("Podcast"),
    PODCAST_ALBUM("Podcast Album");

    private final String displayName;

    MediaType(String displayName) {
        this.displayName = displayName;
    }

    /** The name shown and reported for a type. */
    public static String getMediaItemName(MediaType type) {
        return type != null ? type.displayName : "";
    }

    /** The type whose name matches, ignoring case; null for none. */
    public static MediaType getMediaItemByName(String name) {
        for (MediaType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
