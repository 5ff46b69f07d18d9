package com.ixtania.myplay.activity.data.dao.ixtania;

/** What kind of content an item is. */
public enum MediaContentType {
    MUSIC, VIDEO, RADIO, PODCAST
}
