/*
 * Bundles a show's Podcast info with one episode and a SearchResponse that holds the episode list,
 * so the list arrives with its own totalCount and query data.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A podcast with its episodes. */
public class PodcastDetails implements Serializable {
    private Podcast info;
    private MediaItem episode;
    private SearchResponse episodeList;

    public Podcast getInfo() {
        return info;
    }

    public MediaItem getEpisode() {
        return episode;
    }

    public SearchResponse getEpisodeList() {
        return episodeList;
    }
}
