/*
 * Holds the descriptive details of one media item on top of what MediaItem carries: credit
 * strings, lyrics locations, three counters and a set of yes/no flags for what the item offers or
 * allows. Fields are only read back through getters, except favoriteCount, which is the single
 * value with a setter and so the only one that can change once the object exists. No field is
 * derived from another, so each getter returns exactly what was stored.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

/** The full details of a track or video: credits, counts and what the user may do with it. */
public class MediaTrackDetails extends MediaItem {
    private String name;
    private String label;
    private String musicDirector;
    private String lyricist;
    private String genre;
    private String lyricsUrl;
    private String lyricsPath;
    private String media;
    private String tagLine;
    /**
     * The counters are plain ints, so one that was never assigned reads 0; a count of 0 cannot
     * tell an item with no plays from one whose count was never given.
     */
    private int favoriteCount;
    private int numOfPlays;
    private int commentsCount;
    private boolean video;
    private boolean trivia;
    private boolean ads;
    private boolean artistAvailable;
    private boolean downloadEnabled;
    private boolean favoriteEnabled;
    private boolean likeEnabled;

    /** The name the details give, where a title may be missing. */
    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getMusicDirector() {
        return musicDirector;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getGenre() {
        return genre;
    }

    public String getLyricsUrl() {
        return lyricsUrl;
    }

    public String getLyricsPath() {
        return lyricsPath;
    }

    public String getMedia() {
        return media;
    }

    public String getTagLine() {
        return tagLine;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    /**
     * Stores the new count as given, with no check, so a negative or overflowed value is kept as
     * is.
     */
    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getNumOfPlays() {
        return numOfPlays;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public boolean isArtistAvailable() {
        return artistAvailable;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isFavoriteEnabled() {
        return favoriteEnabled;
    }

    public boolean isLikeEnabled() {
        return likeEnabled;
    }

    public boolean hasVideo() {
        return video;
    }

    public boolean hasTrivia() {
        return trivia;
    }

    public boolean hasAds() {
        return ads;
    }
}
