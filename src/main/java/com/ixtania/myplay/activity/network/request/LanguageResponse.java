package com.ixtania.myplay.activity.network.request;

import com.ixtania.myplay.activity.data.dao.ixtania.Language;

import java.io.Serializable;
import java.util.List;

/**
 * The language list answer LanguageListRequest reads: {"languages": [Language, ...]}.
 */
public class LanguageResponse implements Serializable {

    private List<Language> languages;

    public List<Language> getLanguages() {
        return languages;
    }
}
