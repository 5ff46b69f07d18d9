/*
 * Holds an app display language as read-only data: a display name, a code and a language id.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;

/** An app display language. */
public class LocalLanguage implements Serializable {
    private String displayName;
    private String code;
    private String languageId;

    public String getDisplayName() {
        return displayName;
    }

    public String getCode() {
        return code;
    }

    public String getLanguageId() {
        return languageId;
    }
}
