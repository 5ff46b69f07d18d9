/*
 * Receives the result of a banner ad load started by BannerLoader and shows or hides the banner's
 * container to match. It reads the loader's orientation flag, target layout and activity, so each
 * listener serves one load request. On success it checks orientation against the activity's
 * full-screen mode again before showing anything; on failure it collapses the container.
 */
package com.ixtania.myplay.activity.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.util.AppLogger;

class BannerListener implements AdManager.AdLoadListener {
    final BannerLoader bannerLoader;

    BannerListener(BannerLoader bannerLoader) {
        this.bannerLoader = bannerLoader;
    }

    public void onloadcomplete(AdUnit aunit, RelativeLayout rl_ad_banner) {
        // The screen may have changed mode while the ad loaded, so a landscape banner arriving
        // outside full-screen, or a portrait one arriving in full-screen, is cleared instead of
        // shown.
        if (this.bannerLoader.landscape && !this.bannerLoader.activity.isFullScreenMode()) {
            AppLogger.logInfo("LinearTvActivity", "loadBannerAds:::: Landscape avoid 1");
            this.bannerLoader.activity.clearLandscapeBanner();
        } else if (!this.bannerLoader.landscape && this.bannerLoader.activity.isFullScreenMode()) {
            AppLogger.logInfo("LinearTvActivity", "loadBannerAds:::: Portrait avoid 1");
            this.bannerLoader.activity.clearPortraitBanner();
        } else {
            try {
                if (this.bannerLoader.layout != null && this.bannerLoader.layout.getParent() != null) {
                    AppLogger.logMessage(" ::::::::::::::::rl_ad_banner:::::::::::::1 Start ");
                    ((View) this.bannerLoader.layout.getParent()).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    public void onloadfail(AdUnit aunit, RelativeLayout rl_ad_banner) {
        try {
            if (this.bannerLoader.layout != null && this.bannerLoader.layout.getParent() != null) {
                ((View) this.bannerLoader.layout.getParent()).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
