package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** The app version the server offers. */
public class VersionCheckResponse implements Serializable {
    private String version;

    public String getVersion() {
        return version;
    }
}
