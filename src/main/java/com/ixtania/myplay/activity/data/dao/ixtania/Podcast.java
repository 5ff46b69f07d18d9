/*
 * Describes one podcast show by a numeric id, text fields and an episode count. It declares no
 * constructor or setters, so an instance made with the default constructor has null strings and 0
 * for id and episodeCount until its fields are set by other means.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A podcast show. */
public class Podcast implements Serializable {
    private long id;
    private String title;
    private String author;
    private String description;
    private String imageUrl;
    private String language;
    /**
     * The release year is kept as a String, not a number, so it is compared or shown as text.
     */
    private String releaseYear;
    private int episodeCount;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }
}
