package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A singer of a track. */
public class Singer implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
