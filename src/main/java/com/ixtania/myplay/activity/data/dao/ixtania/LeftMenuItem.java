package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** An entry of the side menu: its title (or label), what it opens (type, value, url) and its icon. */
public class LeftMenuItem implements Serializable {
    private String id;
    private String title;
    private String label;
    private String type;
    private String value;
    private String iconUrl;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }
}
