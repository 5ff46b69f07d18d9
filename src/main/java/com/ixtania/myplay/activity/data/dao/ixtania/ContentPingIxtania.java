/*
 * Carries one play event as a mutable bean: the played content, its album, playlist and parent
 * ids, descriptive metadata, where playback started, and timing figures. Callers fill it through
 * setters, one field at a time. The accessors are uneven: some fields can only be set and others
 * can only be read. getSummary turns the main figures into a short log line.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A play event reported to the server: what was played, from where and for how long. */
public class ContentPingIxtania implements Serializable {
    /**
     * Numeric record id, 0 until setId runs; it is separate from the String contentId and trackId.
     */
    private long id;
    private String contentId;
    private String trackId;
    /**
     * trackName, artistName, label and title have setters but no getters in this class.
     */
    private String trackName;
    private String artistName;
    private String label;
    private String title;
    /**
     * contentName has a getter but no setter, like collectionId, parentId, sourceScreen,
     * sourceDetails, playTime and eventStartTimestamp. Each keeps its default (null or 0) unless
     * assigned outside these methods.
     */
    private String contentName;
    private String albumId;
    private String albumName;
    private String playlistId;
    private String playlistName;
    private String collectionId;
    private String parentId;
    private String contentType;
    private String streamType;
    /**
     * playType and adClosed are int values that can be set but not read back through this class.
     */
    private int playType;
    private String source;
    private String sourceScreen;
    private String sourceDetails;
    private String language;
    private String genre;
    private String singer;
    private String lyricist;
    private String category;
    /** Seconds played. */
    private int secondsListened;
    /**
     * A separate figure from secondsListened; only secondsListened and totalDuration appear in
     * getSummary.
     */
    private int playTime;
    /**
     * getSummary prints it with an "s" suffix, the same as secondsListened.
     */
    private int totalDuration;
    private int backgroundDuration;
    /** Milliseconds the track took to load. */
    private long loadDuration;
    /** Milliseconds a live radio play reports. */
    private long duration;
    private int adClosed;
    private long timestamp;
    /**
     * A String, unlike the long timestamp field, and it has no setter here.
     */
    private String eventStartTimestamp;
    /**
     * The full Track kept beside the flat track fields; setTrack stores the reference only and
     * copies nothing into trackId, trackName or any other field.
     */
    private Track track;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentName() {
        return contentName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    public String getSourceDetails() {
        return sourceDetails;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setLyricist(String lyricist) {
        this.lyricist = lyricist;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSecondsListened() {
        return secondsListened;
    }

    public void setSecondsListened(int secondsListened) {
        this.secondsListened = secondsListened;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setBackgroundDuration(int backgroundDuration) {
        this.backgroundDuration = backgroundDuration;
    }

    public long getLoadDuration() {
        return loadDuration;
    }

    public void setLoadDuration(long loadDuration) {
        this.loadDuration = loadDuration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAdClosed(int adClosed) {
        this.adClosed = adClosed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    /** A one-line description for the logs. */
    public String getSummary() {
        // For contentType "song", contentId "42", 45 seconds listened and a totalDuration of 210,
        // this gives "song 42 45s of 210s". A null contentType or contentId prints as "null".
        return contentType + " " + contentId + " " + secondsListened + "s of " + totalDuration + "s";
    }
}
