/*
 * Describes an album or playlist for a details screen. It is built from a title and type, from a
 * long placeholder form, or from a user's PlaylistCM, and otherwise filled by a deserializer. Its
 * tracks can be read plain or stamped with source and parent data through the getTracks overloads,
 * which change the shared Track objects in place. fillTrackDetails turns them into one
 * MediaItemDetail row per track. MediaItem's details constructor copies the id, title, artist,
 * images and type from here.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The details of an album or playlist: its description, images and tracks. */
public class MediaSetDetails implements Serializable {
    private long id;
    private String title;
    private String subtitle;
    private String description;
    private String primaryArtist;
    private String ownerName;
    private String typeName;
    private MediaType mediaType;
    private String genre;
    private String language;
    private String year;
    private String imageUrl;
    private String bigImageUrl;
    private String artworkUrl;
    private Map<String, List<String>> images;
    /**
     * The count as given, not derived from tracks; for a user playlist it is the playlist's own
     * count, so it can differ from the size of tracks.
     */
    private int numberOfTracks;
    private int videoCount;
    private int favoriteCount;
    private int commentsCount;
    private String extraInfo;
    private String sourceName;
    private Object playlistInfo;
    private Object playlistContent;
    private List<Track> tracks;
    private List<MediaItem> mediaItems;
    /**
     * Set only by the PlaylistCM constructor; null otherwise.
     */
    private ArrayList<PlaylistItemCM> playlistItems;

    /** A placeholder row that carries only a title, such as an ad unit key. */
    public MediaSetDetails(String title, MediaType mediaType) {
        // Only title and mediaType are set; every other field keeps its default, and the id is 0
        // unless the caller sets it.
        this.title = title;
        this.mediaType = mediaType;
    }

    /**
     * The long form the download lists use for their ad placeholder rows: of its twenty places only
     * the id, the title (4th) and the media type (17th) carry anything there.
     */
    public MediaSetDetails(long id, String unused2, String unused3, String title, String unused5,
                           String unused6, String unused7, int unused8, int unused9, String unused10,
                           int unused11, int unused12, int unused13, int unused14, Object unused15,
                           Object unused16, MediaType mediaType, String unused18, Object unused19,
                           String unused20) {
        // The title and type go through the short form so that both constructors set them the same
        // way.
        this(title, mediaType);
        this.id = id;
    }

    /**
     * The details of a playlist the user made: its items, their count and the images of its first
     * tracks; with withTracks, also its items as tracks played from it.
     */
    public MediaSetDetails(PlaylistCM playlist, boolean withTracks) {
        // The playlist's name becomes the title and the type is fixed to PLAYLIST.
        this(playlist.getName(), MediaType.PLAYLIST);
        this.id = playlist.getId();
        this.description = playlist.getDescription();
        // Stores whatever list getItems returns, without copying it here.
        this.playlistItems = playlist.getItems();
        // The playlist's track count is narrowed to int by the cast.
        this.numberOfTracks = (int) playlist.getTrackCount();
        List<String> urls = playlist.getImages(6);
        // As in MediaItem, images is set only when at least one URL came back, and otherwise stays
        // null.
        if (urls.size() > 0) {
            this.images = new HashMap<String, List<String>>();
            this.images.put("image_500x500", urls);
        }
        if (withTracks) {
            // A new ArrayList, so adding or removing entries here leaves the playlist's own list
            // alone, though the Track objects are shared. Without withTracks, tracks stays null
            // and every getTracks form returns null.
            this.tracks = new ArrayList<Track>(playlist.getTracks());
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getPrimaryArtist() {
        return primaryArtist;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getTypeName() {
        return typeName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getGenre() {
        return genre;
    }

    public String getLanguage() {
        return language;
    }

    public String getYear() {
        return year;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }

    public void setImages(Map<String, List<String>> images) {
        this.images = images;
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }

    public void setNumberOfTracks(int numberOfTracks) {
        this.numberOfTracks = numberOfTracks;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Object getPlaylistInfo() {
        return playlistInfo;
    }

    public Object getPlaylistContent() {
        return playlistContent;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public ArrayList<PlaylistItemCM> getPlaylistItems() {
        return playlistItems;
    }

    public boolean hasVideo() {
        // Only a positive count counts as having video, so 0 or a negative value gives false.
        return videoCount > 0;
    }

    /** The tracks, each marked with the screen section they are played from. */
    public List<Track> getTracks(String sourceSection) {
        // Changes the stored Track objects themselves and returns the same list, so the section
        // from the latest call wins for every holder of these tracks.
        if (tracks != null) {
            for (Track track : tracks) {
                track.setSourceSection(sourceSection);
            }
        }
        return tracks;
    }

    /** The tracks, each marked with where it is played from and the item it belongs to. */
    public List<Track> getTracks(String sourceSection, String parentId, String section, String containerTitle,
                                 MediaItem parent) {
        // The one-argument form runs first, so the source section is stamped before the other four
        // values; all of them land on the shared Track objects.
        List<Track> list = getTracks(sourceSection);
        if (list != null) {
            for (Track track : list) {
                track.setParentId(parentId);
                track.setSection(section);
                track.setContainerTitle(containerTitle);
                // The parent item becomes each track's tag, which ties the track back to the item
                // it is played from.
                track.setTag(parent);
            }
        }
        return list;
    }

    /** Replaces the rows with one row per track, in order. */
    public void fillTrackDetails(String sourceSection, List<MediaItemDetail> details) {
        // The caller's list is cleared first, so when there are no tracks the caller gets an empty
        // list rather than the old rows.
        details.clear();
        List<Track> list = getTracks(sourceSection);
        if (list == null) {
            return;
        }
        // Rows follow the track order with 0-based positions: three tracks give rows at positions
        // 0, 1 and 2.
        for (int i = 0; i < list.size(); i++) {
            // Only the track and its position are set; the row's other fields keep their defaults
            // (null, 0 or false).
            MediaItemDetail detail = new MediaItemDetail();
            detail.setTrack(list.get(i));
            detail.setTrackPosition(i);
            details.add(detail);
        }
    }
}
