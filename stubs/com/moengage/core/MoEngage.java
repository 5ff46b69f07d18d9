// Stand-in for the MoEngage SDK (not served by the registry): holds the configuration the app
// builds (push notifications follow its NotificationConfig); it sends nothing anywhere.
package com.moengage.core;

import android.app.Application;

import com.moengage.core.config.LogConfig;
import com.moengage.core.config.NotificationConfig;
import com.moengage.core.config.TrackingOptOutConfig;

public final class MoEngage {

    private static MoEngage instance;

    private final Builder builder;

    private MoEngage(Builder builder) {
        this.builder = builder;
    }

    /** Makes the given instance the one the SDK works with. */
    public static void initialise(MoEngage moEngage) {
        instance = moEngage;
        Logger.v("initialise: app id " + moEngage.builder.appId);
    }

    /** The notification settings the app built the SDK with; push notifications follow them. */
    public static NotificationConfig getNotificationConfig() {
        return instance.builder.notificationConfig;
    }

    public static final class Builder {

        private final Application application;
        private final String appId;
        private NotificationConfig notificationConfig;
        private TrackingOptOutConfig trackingOptOutConfig;
        private LogConfig logConfig;

        public Builder(Application application, String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder configureNotificationMetaData(NotificationConfig config) {
            this.notificationConfig = config;
            return this;
        }

        public Builder configureTrackingOptOut(TrackingOptOutConfig config) {
            this.trackingOptOutConfig = config;
            return this;
        }

        public Builder configureLogs(LogConfig config) {
            this.logConfig = config;
            return this;
        }

        public MoEngage build() {
            return new MoEngage(this);
        }
    }
}
