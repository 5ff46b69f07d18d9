package com.ixtania.myplay.activity.data.dao.ixtania;

/** The categories of listing and radio screens. */
public enum MediaCategoryType {
    NEW, LATEST, LIVE_STATIONS, TOP_ARTISTS_RADIO
}
