// Stand-in for the Facebook mediation adapter of Google Mobile Ads (not served by the registry):
// only the builder of its request extras.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public final class FacebookAdapter {

    public static final class FacebookExtrasBundleBuilder {

        private boolean nativeBanner;

        public FacebookExtrasBundleBuilder setNativeBanner(boolean nativeBanner) {
            this.nativeBanner = nativeBanner;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("native_banner", nativeBanner);
            return extras;
        }
    }
}
