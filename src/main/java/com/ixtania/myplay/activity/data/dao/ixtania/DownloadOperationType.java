package com.ixtania.myplay.activity.data.dao.ixtania;

/** The download status operations. */
public enum DownloadOperationType {
    CONTENT_DELIVERY
}
