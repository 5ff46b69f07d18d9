package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** A newer app version: where to get it and whether the update is forced (mandatory). */
public class NewVersionCheckResponse implements Serializable {
    private String updateUrl;
    private boolean forceUpdate;

    public String getUpdateUrl() {
        return updateUrl;
    }

    public boolean isMandatory() {
        return forceUpdate;
    }
}
