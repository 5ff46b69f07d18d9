package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The trivia of a track: the facts the server tells about it. */
public class TrackTrivia implements Serializable {
    private List<String> facts;

    public List<String> getFacts() {
        return facts;
    }
}
