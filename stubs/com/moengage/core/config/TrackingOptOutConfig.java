// Stand-in for the MoEngage SDK (not served by the registry): which tracking is switched off.
package com.moengage.core.config;

import java.util.Set;

public class TrackingOptOutConfig {

    public final boolean isCarrierTrackingEnabled;
    public final Set<Class<?>> optOutActivities;

    public TrackingOptOutConfig(boolean isCarrierTrackingEnabled, Set<Class<?>> optOutActivities) {
        this.isCarrierTrackingEnabled = isCarrierTrackingEnabled;
        this.optOutActivities = optOutActivities;
    }
}
