package com.ixtania.myplay.activity.data.dao.ixtania.social;

import java.io.Serializable;

/** How much of a podcast episode was streamed. */
public class PodcastStreamDurations implements Serializable {
    private long streamedDuration;
    private long totalDuration;

    public long getStreamedDuration() {
        return streamedDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
}
