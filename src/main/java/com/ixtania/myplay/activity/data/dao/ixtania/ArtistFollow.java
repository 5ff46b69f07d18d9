package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The answer to a follow or unfollow request. */
public class ArtistFollow implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }
}
