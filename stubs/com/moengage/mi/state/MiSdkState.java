// Stand-in for the MoEngage Xiaomi push module (not served by the registry): whether the SDK is on.
package com.moengage.mi.state;

import android.content.Context;

public final class MiSdkState {

    private static MiSdkState instance;
    private final SdkStatus status = new SdkStatus(true);

    private MiSdkState() {
    }

    public static synchronized MiSdkState getInstance(Context context) {
        if (instance == null) {
            instance = new MiSdkState();
        }
        return instance;
    }

    public SdkStatus getSdkStatus() {
        return status;
    }

    public static final class SdkStatus {

        private final boolean enabled;

        SdkStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
