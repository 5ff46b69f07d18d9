// Stand-in for Google Mobile Ads (play-services-ads with ads.doubleclick, not served by the
// registry): an ad request. No ad is loaded, so the mediation extras added are not kept.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {

    /** The request failed because the ad server could not be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
