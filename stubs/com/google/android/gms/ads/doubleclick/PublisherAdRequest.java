// Stand-in for Google Mobile Ads (play-services-ads with ads.doubleclick, not served by the
// registry): an ad request with its mediation extras.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {

    /** The request failed because the ad server could not be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Map<Class<?>, Bundle> networkExtras;

    private PublisherAdRequest(Builder builder) {
        this.networkExtras = builder.networkExtras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
