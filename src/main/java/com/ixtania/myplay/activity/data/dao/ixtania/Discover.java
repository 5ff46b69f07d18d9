/*
 * Holds the user's discovery radio choices (mood, era, genre, language and tempos) plus the
 * results they returned, as a mutable bean. newInstance gives the starting state and the setters
 * change one choice at a time. copy takes a snapshot whose tempo list can be edited on its own.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A discovery radio selection: mood, era, genre, language and tempos. */
public class Discover implements Serializable {
    private String name;
    private Mood mood;
    private Era era;
    private String genre;
    private String language;
    private List<Tempo> tempos;
    private String hashTag;
    private List<MediaItem> results;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Mood getMood() {
        return mood;
    }

    public void setMood(Mood mood) {
        this.mood = mood;
    }

    public Era getEra() {
        return era;
    }

    public void setEra(Era era) {
        this.era = era;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<Tempo> getTempos() {
        return tempos;
    }

    public void setTempos(List<Tempo> tempos) {
        this.tempos = tempos;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setResults(List<MediaItem> results) {
        this.results = results;
    }

    /**
     * name, mood, era, hashTag and results stay null; tempos starts as an empty ArrayList, so
     * callers can add to it at once.
     */
    public static Discover newInstance() {
        Discover discover = new Discover();
        // No genre or language chosen yet: empty, as the options page compares them.
        discover.genre = "";
        discover.language = "";
        discover.tempos = new ArrayList<Tempo>();
        return discover;
    }

    /**
     * Shallow apart from tempos: mood, era and the results list are the same objects as the
     * original's. tempos gets a new list holding the same Tempo entries.
     */
    public Discover copy() {
        Discover copy = new Discover();
        copy.name = name;
        copy.mood = mood;
        copy.era = era;
        copy.genre = genre;
        copy.language = language;
        // A null tempos list stays null in the copy instead of becoming empty.
        copy.tempos = tempos != null ? new ArrayList<Tempo>(tempos) : null;
        copy.hashTag = hashTag;
        copy.results = results;
        return copy;
    }
}
