/*
 * Holds an artist's name, follower count and image map, readable only through getters.
 * followersCount is 0 and the name and map are null until they are assigned outside these methods.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** An artist's profile: name, images and followers. */
public class ArtistDetail implements Serializable {
    private String name;
    private int followersCount;
    private Map<String, List<String>> imageUrlMap;

    public String getName() {
        return name;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public Map<String, List<String>> getImageUrlMap() {
        return imageUrlMap;
    }
}
