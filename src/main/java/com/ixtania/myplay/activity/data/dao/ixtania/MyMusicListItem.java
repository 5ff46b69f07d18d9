package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A row of the My Music screen: a menu entry or the offline row. */
public class MyMusicListItem implements Serializable {
    private Object item;
    private int type;
    private String title;

    public MyMusicListItem(Object item, int type, String title) {
        this.item = item;
        this.type = type;
        this.title = title;
    }

    public Object getItem() {
        return item;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
