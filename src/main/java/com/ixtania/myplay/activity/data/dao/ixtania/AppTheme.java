package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** Theme images of a listing screen, one for dark and one for light mode. */
public class AppTheme implements Serializable {
    private String darkImageUrl;
    private String lightImageUrl;

    public String getDarkImageUrl() {
        return darkImageUrl;
    }

    public String getLightImageUrl() {
        return lightImageUrl;
    }
}
