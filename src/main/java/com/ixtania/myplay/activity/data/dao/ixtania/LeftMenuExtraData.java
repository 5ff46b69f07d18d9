package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A text with a link in the left menu. */
public class LeftMenuExtraData implements Serializable {
    private String text;
    private String linkText;
    private String linkUrl;

    public String getText() {
        return text;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
