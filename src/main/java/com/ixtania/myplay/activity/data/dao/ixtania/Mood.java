package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A mood of the discovery radio. */
public class Mood implements Serializable {
    private int id;
    private String name;

    public Mood(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The form the discovery callers use; the two further strings carry nothing there. */
    public Mood(int id, String name, String unused1, String unused2) {
        this(id, name);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
