/*
 * Describes one catalogue entry for lists and players. It is filled either by Gson, where three
 * fields take their JSON keys from SerializedName, or in code through constructors that all but
 * the empty one route into the first id-title-album constructor. That constructor derives both the
 * media type and the content type from a single type string. Equality and hashing rest on the id
 * alone. Tracking fields record the screen, section and source an item was opened from. copy()
 * makes a shallow clone, and DateComparator orders items by their release-date strings.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.google.gson.annotations.SerializedName;
import com.ixtania.myplay.activity.playlist.PlaylistCM;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An item of the catalogue as lists show it: a track, album, playlist, artist, radio, video or podcast. */
public class MediaItem implements Serializable, Cloneable {
    /** {@link #getPlaylistType()} of a playlist the user created. */
    public static final int USER_CREATE_PLAYLIST = 1;
    /** {@link #getPlaylistType()} of a playlist saved offline. */
    public static final int USER_OFFLINE_PLAYLIST = 2;
    /** {@link #getPlaylistType()} of the offline songs list. */
    public static final int USER_OFFLINE_SONGS = 3;

    /**
     * The identity of the item: equals and hashCode read only this field, so two items with the
     * same id collide in sets and maps whatever their other fields hold.
     */
    private long id;
    /**
     * Gson fills this field from the JSON key content_title.
     */
    @SerializedName("content_title")
    private String title;
    private String subtitle;
    private String description;
    private String displayName;
    private String albumName;
    private long albumId;
    private String artistName;
    private String artistImageUrl;
    private String ownerName;
    private long artistId;
    /**
     * Gson fills this field from the JSON key image; bigImageUrl, thumbnailUrl and artworkUrl are
     * separate URLs that keep their own values.
     */
    @SerializedName("image")
    private String imageUrl;
    private String bigImageUrl;
    private String thumbnailUrl;
    private String artworkUrl;
    /**
     * Lists of image URLs keyed by a size name; the PlaylistCM constructor fills only the key
     * image_500x500.
     */
    private Map<String, List<String>> images;
    /**
     * Two independent type fields: mediaType holds a MediaType and mediaContentType a
     * MediaContentType, and isVideo is true when either one says video.
     */
    private MediaType mediaType;
    private MediaContentType mediaContentType;
    /**
     * Gson fills this field from the JSON key typeid.
     */
    @SerializedName("typeid")
    private String contentTypeId;
    private String category;
    private String language;
    /**
     * Compared as plain strings by DateComparator, so the sort order is the lexicographic order of
     * the text.
     */
    private String releaseDate;
    private String releaseYear;
    private long duration;
    private int trackCount;
    private int videoCount;
    private int trackNumber;
    /**
     * Holds one of the USER_* constants above; it stays 0, matching none of them, until
     * setPlaylistType is called.
     */
    private int playlistType;
    private String playlistName;
    private String playlistId;
    private Object playlistInfo;
    private Object playlistContent;
    private int position;
    private boolean singleTrack;
    private String streamUrl;
    private String filePath;
    private String fileSize;
    private long playedPercent;
    private boolean favorite;
    private boolean followed;
    private boolean era;
    private boolean radio;
    private boolean showMoreButton;
    private String contentTitle;
    private String collectionTitle;
    private String primaryInfo;
    private String secondaryInfo;
    private String extraInfo;
    private String extraData;
    private String contentInfo;
    private String metadata;
    private String parentContentId;
    private String parentId;
    private String parentTitle;
    private List<String> tags;
    private List<Singer> singers;
    private List<MediaItemPlaylist> playlistTracks;
    /**
     * Track objects handed out by getTracks, which changes their source section in place.
     */
    private List<Track> tracks;
    private List<String> songIds;
    /** The item this one was opened from, or a label. */
    public Object tag;
    /**
     * These three source fields are public as well as reachable through setters; the main
     * constructor fills screensource from its last argument.
     */
    public String screensource;
    public String subscreensource;
    public String source;
    private String sourceSection;
    private String sourceName;
    private String sourceTitle;
    private String sourceType;
    private List<String> sourceList;
    private String section;
    private String sectionId;
    private String sectionName;
    private String sectionSource;
    private String subSection;
    private String trackingSection;
    private String landingSource;
    private String screenName;

    /**
     * Leaves every field at its default (null, 0 or false), for Gson or for building through
     * setters.
     */
    public MediaItem() {
    }

    /**
     * The common constructor behind every other non-empty one. The type string is resolved twice:
     * into mediaType by MediaType.getMediaItemByName, and into mediaContentType by a
     * case-insensitive match against the MediaContentType names. For example, "podcast" sets
     * mediaContentType to PODCAST.
     */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, long albumId, String screenSource) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.mediaType = MediaType.getMediaItemByName(type);
        // Some callers name the content type (MUSIC, PODCAST, ...) here and set the media type after.
        for (MediaContentType contentType : MediaContentType.values()) {
            // The four constant names differ even ignoring case, so at most one matches. A null or
            // unknown type matches none and leaves mediaContentType null.
            if (contentType.name().equalsIgnoreCase(type)) {
                this.mediaContentType = contentType;
            }
        }
        this.trackCount = trackCount;
        this.albumId = albumId;
        this.screensource = screenSource;
    }

    /**
     * Adds videoCount and category to the common form; images stays null here.
     */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, int videoCount, String category,
                     long albumId, String screenSource) {
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.videoCount = videoCount;
        this.category = category;
    }

    /**
     * Like the category form, but stores the given images map itself, by reference, instead of a
     * category.
     */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, int videoCount,
                     Map<String, List<String>> images, long albumId, String screenSource) {
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.videoCount = videoCount;
        this.images = images;
    }

    /** A track item with its number in the album. */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, int videoCount, int trackNumber,
                     long albumId, String screenSource) {
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.videoCount = videoCount;
        this.trackNumber = trackNumber;
    }

    /** A track item given with its album id in the third place and its duration. */
    public MediaItem(long id, String title, long albumId, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, long duration, String screenSource) {
        // albumName is passed as null, so the album is known only by its id.
        this(id, title, null, artistName, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.duration = duration;
    }

    /** An item whose image URLs follow its type and track count. */
    public MediaItem(long id, String title, String albumName, String artistName, String thumbnailUrl,
                     String artworkUrl, String type, int trackCount, String imageUrl, String bigImageUrl) {
        // The ninth and tenth arguments go into the fifth and sixth places of the common form, as
        // imageUrl and bigImageUrl. Callers must keep them apart from the thumbnail and artwork
        // URLs given fifth and sixth. albumId becomes 0 and screensource null.
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, type, trackCount, 0L, null);
        this.thumbnailUrl = thumbnailUrl;
        this.artworkUrl = artworkUrl;
    }

    /** An album item with its language and primary artist (which stands as its artist). */
    public MediaItem(long id, String title, String albumName, String artistName, String imageUrl,
                     String bigImageUrl, String type, int trackCount, String language, String primaryArtist,
                     long albumId, String screenSource) {
        // The artistName argument is dropped here; artistName holds primaryArtist instead.
        this(id, title, albumName, primaryArtist, imageUrl, bigImageUrl, type, trackCount, albumId, screenSource);
        this.language = language;
    }

    /** A track item led by its stream URL, as the trend dialog builds it (the label is not kept). */
    public MediaItem(long id, String streamUrl, String title, String artistName, String imageUrl,
                     String language, String type, int trackCount, int videoCount, String albumName,
                     String subtitle, String label) {
        // bigImageUrl stays null, albumId 0 and screensource null; only the stream URL and the
        // listed extras are added.
        this(id, title, albumName, artistName, imageUrl, null, type, trackCount, 0L, null);
        this.streamUrl = streamUrl;
        this.language = language;
        this.videoCount = videoCount;
        this.subtitle = subtitle;
    }

    /** The item of an album or playlist. */
    public MediaItem(MediaSetDetails details) {
        // Passes null as the type, so the content-type loop sets nothing. Whatever mediaType the
        // lookup gives is overwritten by the details' media type right after. albumName, albumId
        // and screensource stay empty.
        this(details.getId(), details.getTitle(), null, details.getPrimaryArtist(), details.getImageUrl(),
                details.getBigImageUrl(), null, details.getNumberOfTracks(), 0L, null);
        this.mediaType = details.getMediaType();
        // Refers to the same images map as the details object, so a change to one shows in the
        // other.
        this.images = details.getImages();
        this.artworkUrl = details.getArtworkUrl();
        this.description = details.getDescription();
    }

    /** The item of a playlist the user made, its images taken from its first tracks. */
    public MediaItem(PlaylistCM playlist) {
        // The type is fixed to PLAYLIST and the playlist's track count is narrowed to int by the
        // cast.
        this(playlist.getId(), playlist.getName(), null, null, null, null, MediaType.PLAYLIST.name(),
                (int) playlist.getTrackCount(), 0L, null);
        this.description = playlist.getDescription();
        this.mediaContentType = MediaContentType.MUSIC;
        // The returned URLs are used only when there is at least one; with none, images stays null
        // rather than becoming an empty map.
        List<String> urls = playlist.getImages(6);
        if (urls.size() > 0) {
            this.images = new HashMap<String, List<String>>();
            this.images.put("image_500x500", urls);
        }
    }

    /** The item of a podcast show. */
    public MediaItem(Podcast podcast) {
        // The podcast's single image URL fills both imageUrl and bigImageUrl, its author stands as
        // artistName and its episode count as trackCount.
        this(podcast.getId(), podcast.getTitle(), null, podcast.getAuthor(), podcast.getImageUrl(),
                podcast.getImageUrl(), MediaType.PODCAST.name(), podcast.getEpisodeCount(), 0L, null);
        // Gives the same value the common constructor already derives from the name PODCAST, so it
        // stays correct even if that lookup changes.
        this.mediaContentType = MediaContentType.PODCAST;
        this.description = podcast.getDescription();
        this.language = podcast.getLanguage();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setArtistImageUrl(String artistImageUrl) {
        this.artistImageUrl = artistImageUrl;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public Map<String, List<String>> getImages() {
        return images;
    }

    public void setImages(Map<String, List<String>> images) {
        this.images = images;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaContentType getMediaContentType() {
        return mediaContentType;
    }

    public void setMediaContentType(MediaContentType mediaContentType) {
        this.mediaContentType = mediaContentType;
    }

    public String getContentTypeId() {
        return contentTypeId;
    }

    public void setContentTypeId(String contentTypeId) {
        this.contentTypeId = contentTypeId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage() {
        return language;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public long getDuration() {
        return duration;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistInfo(Object playlistInfo) {
        this.playlistInfo = playlistInfo;
    }

    public void setPlaylistContent(Object playlistContent) {
        this.playlistContent = playlistContent;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSingleTrack(boolean singleTrack) {
        this.singleTrack = singleTrack;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public long getPlayedPercent() {
        return playedPercent;
    }

    public void setPlayedPercent(long playedPercent) {
        this.playedPercent = playedPercent;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isEra() {
        return era;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    public boolean isShowMoreButton() {
        return showMoreButton;
    }

    public void setShowMoreButton(boolean showMoreButton) {
        this.showMoreButton = showMoreButton;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getCollectionTitle() {
        return collectionTitle;
    }

    public String getPrimaryInfo() {
        return primaryInfo;
    }

    public String getSecondaryInfo() {
        return secondaryInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getParentContentId() {
        return parentContentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<Singer> getSingers() {
        return singers;
    }

    public List<MediaItemPlaylist> getPlaylistTracks() {
        return playlistTracks;
    }

    /** The tracks of a playlist item, each marked with the screen section they are played from. */
    public List<Track> getTracks(String sourceSection) {
        // Sets the section on the stored Track objects themselves and returns the same list, not a
        // copy. Every holder of those tracks sees the section from the latest call, and a null
        // list comes back null.
        if (tracks != null) {
            for (Track track : tracks) {
                track.setSourceSection(sourceSection);
            }
        }
        return tracks;
    }

    public List<String> getSongIds() {
        return songIds;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public String getScreenSource() {
        return screensource;
    }

    public void setScreenSource(String screensource) {
        this.screensource = screensource;
    }

    public void setSubScreenSource(String subscreensource) {
        this.subscreensource = subscreensource;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceSection() {
        return sourceSection;
    }

    public void setSourceSection(String sourceSection) {
        this.sourceSection = sourceSection;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceTitle() {
        return sourceTitle;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public List<String> getSourceList() {
        return sourceList;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionSource() {
        return sectionSource;
    }

    public void setSectionSource(String sectionSource) {
        this.sectionSource = sectionSource;
    }

    public void setSubSection(String subSection) {
        this.subSection = subSection;
    }

    public String getTrackingSection() {
        return trackingSection;
    }

    public void setTrackingSection(String trackingSection) {
        this.trackingSection = trackingSection;
    }

    public void setLandingSource(String landingSource) {
        this.landingSource = landingSource;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Shallow copy through Object.clone: lists, maps, tag and other objects are shared with the
     * original. Because the class implements Cloneable, the AssertionError branch is not expected
     * to run.
     */
    public MediaItem copy() {
        try {
            return (MediaItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean isArtist() {
        // ARTIST_OLD counts as an artist as well, so both type values lead to the same artist
        // handling.
        return mediaType == MediaType.ARTIST || mediaType == MediaType.ARTIST_OLD;
    }

    public boolean isVideo() {
        // True when either type field says video, for example an item whose content type is VIDEO
        // while its media type is something else.
        return mediaType == MediaType.VIDEO || mediaContentType == MediaContentType.VIDEO;
    }

    /** Items are the same item when their ids are. */
    @Override
    public boolean equals(Object o) {
        // instanceof admits subclasses, so a LiveStation equals a plain MediaItem with the same
        // id.
        return o instanceof MediaItem && ((MediaItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, so equal ids give
        // equal hashes. For example, id 5 gives 5, and id 4294967296 (1 shifted left by 32) gives
        // 1.
        return (int) (id ^ (id >>> 32));
    }

    public boolean hasArtwork() {
        // False for null or an empty string; a string of spaces still counts as artwork.
        return artworkUrl != null && !artworkUrl.isEmpty();
    }

    /** Orders items by release date, oldest first. */
    public static class DateComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem a, MediaItem b) {
            // A null date becomes the empty string, which sorts before any non-empty date, so
            // undated items come first. For example, "2019-05-01" against "2020-01-10" gives a
            // negative result and keeps the 2019 item first.
            String first = a.releaseDate != null ? a.releaseDate : "";
            String second = b.releaseDate != null ? b.releaseDate : "";
            return first.compareTo(second);
        }
    }
}
