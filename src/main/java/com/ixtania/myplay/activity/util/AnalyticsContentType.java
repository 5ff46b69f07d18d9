package com.ixtania.myplay.activity.util;

/**
 * Content type values sent with analytics events.
 */
public enum AnalyticsContentType {
    LiveRadio
}
