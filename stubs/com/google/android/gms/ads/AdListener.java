// Stand-in for Google Mobile Ads (play-services-ads with ads.doubleclick, not served by the
// registry): the ad event callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
