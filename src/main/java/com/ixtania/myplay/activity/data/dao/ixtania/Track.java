/*
 * Models one entry of the player queue: its identity, display text and artwork, stream and file
 * locations, playback state, a large set of flags, and the tracking fields that record where the
 * play came from. Several constructors build a track from partial data, and all of them funnel
 * into the nine-argument form that sets title, album, artist, images and source. The
 * PlaylistItemCM form then links the track to its playlist through setPlaylist. Identity rests on
 * id alone, since equals and hashCode ignore every other field, and copy produces a shallow clone
 * that shares lists, details, tag and sourceTrack with the original.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.PlaylistItemCM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A playable track of the player queue, with where it was played from. */
public class Track implements Serializable, Cloneable {
    /**
     * The only field that equals and hashCode look at; it has no setter, so it stays as the
     * constructor gave it.
     */
    private long id;
    private String title;
    private String subtitle;
    private String description;
    private String label;
    private String albumName;
    private long albumId;
    private String artistName;
    private String topArtistName;
    private String artistImageUrl;
    private String imageUrl;
    private String bigImageUrl;
    private String thumbnailUrl;
    private String artwork;
    private String localImagePath;
    /**
     * Stored by reference; copy shares the same map with the clone.
     */
    private Map<String, List<String>> images;
    private MediaType mediaType;
    private String contentTypeId;
    private String category;
    private String language;
    private String stationType;
    private String playlistId;
    private String parentId;
    private String extraInfo;
    private String contentInfo;
    private String cacheSource;
    private String parentContentId;
    private String parentTitle;
    private String playlistName;
    private String screenName;
    private String sectionName;
    private List<String> tags;
    private String extraData;
    private String moreInfo;
    /** The stream URL or handle the player opens. */
    private String mediaHandle;
    private String fallbackSource;
    private String filePath;
    private String sourcePath;
    private long deliveryId;
    private long duration;
    /**
     * handleFetchTime and handleTtl are stored exactly as their setters receive them; this class
     * never compares them with the clock or with each other, and never clears mediaHandle.
     */
    private long handleFetchTime;
    private long handleTtl;
    private int playbackPosition;
    private int playType;
    private int position;
    private int trackNumber;
    private int searchFlag;
    private int playbackSource;
    /**
     * explicitStatus, dolbyFlag and doNotCache are boxed so they can hold null as well as a value;
     * unboxing a null one, for example in an if or an int assignment, throws NullPointerException,
     * so read them through a null check.
     */
    private Integer explicitStatus;
    private Integer dolbyFlag;
    private Boolean doNotCache;
    private boolean local;
    private boolean cached;
    private boolean offline;
    private boolean ad;
    private boolean liveStation;
    private boolean musicContent;
    private boolean mp3;
    private boolean customRadio;
    private boolean favorite;
    private boolean favoriteUnavailable;
    private boolean reportExempt;
    private boolean trackingDisabled;
    private boolean unavailable;
    private boolean singleTrack;
    private boolean prefetched;
    /**
     * The track's own ads flag; hasAds reads this field and not details.hasAds(), so the two can
     * disagree.
     */
    private boolean ads;
    /** The track's details once fetched. */
    public MediaTrackDetails details;
    /** What the track was played from: a media item, a playlist or a label. */
    private Object tag;
    /**
     * When null, getSourceTrack answers with this track; a clone keeps the same reference.
     */
    private Track sourceTrack;
    private String source;
    /**
     * sourcesection and subsourcesection are public and also reached through
     * getSourceSection/setSourceSection and getSourceSubSection/setSubSourceSection, which read
     * and write these same fields.
     */
    public String sourcesection;
    public String subsourcesection;
    private String screenSource;
    private String sourceName;
    private String sourceType;
    private ArrayList<String> sourceList;
    private String section;
    private String trackingSection;
    private String playSection;
    private String sectionTitle;
    private String containerTitle;
    private String landingSource;
    private String sourceTag;
    private String radioSource;
    private String playingSource;
    /** The id of the track's entry in the user playlist it was played from. */
    private long playlistItemId;

    /**
     * Builds a track with only its id; every other field keeps its default, so getSource and
     * getSourceType return "" and getSourceTrack returns this track.
     */
    public Track(long id) {
        this.id = id;
    }

    /**
     * The base constructor the others delegate to; it stores each argument directly with no null
     * checks and leaves every field it does not take at its default.
     */
    public Track(long id, String title, String albumName, String artistName, String imageUrl,
                 String bigImageUrl, Map<String, List<String>> images, long albumId, String source) {
        this.id = id;
        this.title = title;
        this.albumName = albumName;
        this.artistName = artistName;
        this.imageUrl = imageUrl;
        this.bigImageUrl = bigImageUrl;
        this.images = images;
        this.albumId = albumId;
        this.source = source;
    }

    public Track(long id, String title, String albumName, String artistName, String imageUrl,
                 String bigImageUrl, Map<String, List<String>> images, String category, String sourceSection) {
        // Delegates with albumId 0 and a null source, so getAlbumId returns 0 and getSource
        // returns "" unless they are set later; category and sourcesection are then written on
        // top.
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, images, 0L, null);
        this.category = category;
        this.sourcesection = sourceSection;
    }

    public Track(long id, String title, String albumName, String artistName, long albumId, String imageUrl,
                 String mediaHandle, long duration, String language) {
        // Passes null for bigImageUrl, images and source, then adds the media handle, duration and
        // language; apart from the playlist-item form, this is the only constructor that sets
        // duration.
        this(id, title, albumName, artistName, imageUrl, null, null, albumId, null);
        this.mediaHandle = mediaHandle;
        this.duration = duration;
        this.language = language;
    }

    public Track(long id, String title, String albumName, String artistName, String imageUrl,
                 String bigImageUrl, long albumId, String source, String sourceSection) {
        // Same as the base form with images null; sourceSection goes into the public sourcesection
        // field.
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, null, albumId, source);
        this.sourcesection = sourceSection;
    }

    /** A track given with its album id in the third place (the artist id is not kept). */
    public Track(long id, String title, long albumId, String albumName, String artistName, String imageUrl,
                 String bigImageUrl, long artistId, String source) {
        // The parameter order differs from the base form: albumId comes third here and is passed
        // into the base constructor's albumId slot, so swapping the two long arguments at a call
        // site would store the artist id as the album id.
        this(id, title, albumName, artistName, imageUrl, bigImageUrl, null, albumId, source);
    }

    /** A track of a user playlist, played from that playlist. */
    public Track(PlaylistItemCM item, PlaylistCM playlist) {
        // item must not be null, because its getters run during delegation; its single image URL
        // fills both imageUrl and bigImageUrl, and source is left null.
        this(item.getTrackId(), item.getTitle(), item.getAlbumName(), item.getArtistName(), item.getImageUrl(),
                item.getImageUrl(), null, item.getAlbumId(), null);
        // Duration and the playlist item id come from the item after the base fields are set.
        this.duration = item.getDuration();
        this.playlistItemId = item.getPlaylistItemId();
        // Runs last so that tag, playlistId and playlistName reflect the given playlist; with a
        // null playlist the tag is null and the two playlist fields stay null.
        setPlaylist(playlist);
    }

    public long getId() {
        return id;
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

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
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

    public String getTopArtistName() {
        return topArtistName;
    }

    public String getArtistImageUrl() {
        return artistImageUrl;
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

    public String getArtwork() {
        return artwork;
    }

    public String getLocalImagePath() {
        return localImagePath;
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

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
    }

    public void setCacheSource(String cacheSource) {
        this.cacheSource = cacheSource;
    }

    public void setParentContentId(String parentContentId) {
        this.parentContentId = parentContentId;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public String getMediaHandle() {
        return mediaHandle;
    }

    public void setMediaHandle(String mediaHandle) {
        this.mediaHandle = mediaHandle;
    }

    public String getFallbackSource() {
        return fallbackSource;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public long getHandleFetchTime() {
        return handleFetchTime;
    }

    public void setHandleFetchTime(long handleFetchTime) {
        this.handleFetchTime = handleFetchTime;
    }

    public long getHandleTtl() {
        return handleTtl;
    }

    public void setHandleTtl(long handleTtl) {
        this.handleTtl = handleTtl;
    }

    public void setPlaybackPosition(int playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public int getPlayType() {
        return playType;
    }

    public int getPosition() {
        return position;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setSearchFlag(int searchFlag) {
        this.searchFlag = searchFlag;
    }

    public void setPlaybackSource(int playbackSource) {
        this.playbackSource = playbackSource;
    }

    public Integer getExplicitStatus() {
        return explicitStatus;
    }

    public Integer getDolbyFlag() {
        return dolbyFlag;
    }

    public void setDoNotCache(Boolean doNotCache) {
        this.doNotCache = doNotCache;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isCached() {
        return cached;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isLiveStation() {
        return liveStation;
    }

    public boolean isMusicContent() {
        return musicContent;
    }

    public boolean isMp3() {
        return mp3;
    }

    public boolean isCustomRadio() {
        return customRadio;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Changes only this track's flag; details.favoriteCount is separate and is not adjusted.
     */
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavoriteUnavailable() {
        return favoriteUnavailable;
    }

    public boolean isReportExempt() {
        return reportExempt;
    }

    public boolean isTrackingDisabled() {
        return trackingDisabled;
    }

    public boolean isUnavailable() {
        return unavailable;
    }

    public boolean isSingleTrack() {
        return singleTrack;
    }

    public void setPrefetched(boolean prefetched) {
        this.prefetched = prefetched;
    }

    /**
     * Replaces the reference; a copy made earlier keeps the old details.
     */
    public void setDetails(MediaTrackDetails details) {
        this.details = details;
    }

    /** Marks the track as played from this user playlist (its tag). */
    public void setPlaylist(PlaylistCM playlist) {
        // The tag is replaced even when playlist is null, but playlistId and playlistName are
        // written only for a non-null playlist, so clearing the playlist leaves its earlier id and
        // name in place.
        this.tag = playlist;
        if (playlist != null) {
            // The playlist id is kept as text through String.valueOf, so an id of 42 becomes "42".
            this.playlistId = String.valueOf(playlist.getId());
            this.playlistName = playlist.getName();
        }
    }

    public void setPlaylistItemId(long playlistItemId) {
        this.playlistItemId = playlistItemId;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Overwrites the tag without touching playlistId or playlistName, so after a playlist tag is
     * replaced those two fields still name the old playlist.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** The track whose source the play is reported with: the track itself unless another is set. */
    public Track getSourceTrack() {
        return sourceTrack != null ? sourceTrack : this;
    }

    /** The screen the play came from; a track no screen has named reports "". */
    public String getSource() {
        return source != null ? source : "";
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceSection() {
        return sourcesection;
    }

    public void setSourceSection(String sourcesection) {
        this.sourcesection = sourcesection;
    }

    public String getSourceSubSection() {
        return subsourcesection;
    }

    public void setSubSourceSection(String subsourcesection) {
        this.subsourcesection = subsourcesection;
    }

    public String getScreenSource() {
        return screenSource;
    }

    public void setScreenSource(String screenSource) {
        this.screenSource = screenSource;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /** Where the play came from; nothing sets it on a track, which reports "". */
    public String getSourceType() {
        return sourceType != null ? sourceType : "";
    }

    public ArrayList<String> getSourceList() {
        return sourceList;
    }

    /**
     * Stores the caller's list itself, not a copy; a clone shares it too.
     */
    public void setSourceList(ArrayList<String> sourceList) {
        this.sourceList = sourceList;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTrackingSection() {
        return trackingSection;
    }

    public void setTrackingSection(String trackingSection) {
        this.trackingSection = trackingSection;
    }

    public void setPlaySection(String playSection) {
        this.playSection = playSection;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setContainerTitle(String containerTitle) {
        this.containerTitle = containerTitle;
    }

    public void setLandingSource(String landingSource) {
        this.landingSource = landingSource;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setRadioSource(String radioSource) {
        this.radioSource = radioSource;
    }

    public void setPlayingSource(String playingSource) {
        this.playingSource = playingSource;
    }

    /** The details, as an Object because callers test what it holds. */
    public Object getDetails() {
        return details;
    }

    public boolean hasAds() {
        return ads;
    }

    public Track copy() {
        try {
            // Object.clone makes a shallow field-by-field copy: primitives and string references
            // are copied, but images, tags, sourceList, details, tag and sourceTrack are the same
            // objects in both tracks, so changing one of them through the copy also changes the
            // original.
            return (Track) clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because Track implements Cloneable; the catch is only there because
            // clone declares the checked exception.
            throw new AssertionError(e);
        }
    }

    /** Tracks are the same track when their ids are. */
    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a track and its copy, or two tracks with different sources
        // or positions, are equal; instanceof also lets a subclass instance equal a Track with the
        // same id, and a null argument gives false.
        return o instanceof Track && ((Track) o).id == id;
    }

    @Override
    public int hashCode() {
        // XORs the upper 32 bits of id into the lower ones, so both halves affect the result, and
        // equal ids always give equal hashes, matching equals. For example, id 5 gives 5, while id
        // 4294967297 (2^32 + 1) gives (2^32 + 1) XOR 1 = 2^32, whose low 32 bits are 0, the same
        // hash as id 0.
        return (int) (id ^ (id >>> 32));
    }
}
