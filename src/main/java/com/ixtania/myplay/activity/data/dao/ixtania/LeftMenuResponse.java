package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** The side menu as the server sends it: {"items": [...]}. */
public class LeftMenuResponse implements Serializable {
    private List<LeftMenuItem> items;

    public List<LeftMenuItem> getItems() {
        return items;
    }
}
