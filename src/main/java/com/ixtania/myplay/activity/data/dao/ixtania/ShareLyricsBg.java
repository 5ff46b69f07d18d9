package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A background for shared lyrics: a colour or an image, and the text colour. */
public class ShareLyricsBg implements Serializable {
    private int id;
    private String bgColor;
    private String bgImagePath;
    private String textColor;

    public ShareLyricsBg(int id, String bgColor, String bgImagePath, String textColor) {
        this.id = id;
        this.bgColor = bgColor;
        this.bgImagePath = bgImagePath;
        this.textColor = textColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBgImagePath() {
        return bgImagePath;
    }

    public String getTextColor() {
        return textColor;
    }
}
