/*
 * Wraps one interstitial ad so callers can check that it has loaded and then show it; with no ad
 * set, isReady returns false and show does nothing.
 */
package com.ixtania.myplay.activity.manager;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialHolder {

    private PublisherInterstitialAd interstitialAd = null;

    public boolean isReady() {
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    public void setAd(PublisherInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public void show() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
        }
    }

}
