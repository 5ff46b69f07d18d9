/*
 * Holds only string constants, grouped in Keys, for a vendor login analytics event and its
 * attributes. Nothing here sends them, so callers decide which name goes with which value.
 */
package com.ixtania.myplay.activity.util;

/**
 * Names of the vendor (partner) login attributes and event.
 */
public class AnalyticsEvents {

    public static class Keys {
        public static final String VENDOR_ID = "Vendor ID";
        public static final String VENDOR_PLAN = "Vendor Plan";
        public static final String EVENT_VENDOR_LOGIN = "Vendor Login";
        public static final String PARAM_SOURCE = "Source";
        public static final String PARAM_TYPE = "Type";
        public static final String SOURCE_VALUE = "vendor";
        public static final String TYPE_VALUE = "Pro";
    }
}
