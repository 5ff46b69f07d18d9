/*
 * Wraps the list of similar podcasts; getPodcasts returns the stored list, or null if none was
 * set.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** Podcasts similar to another one. */
public class PodcastSimilar implements Serializable {
    private List<Podcast> podcasts;

    public List<Podcast> getPodcasts() {
        return podcasts;
    }
}
