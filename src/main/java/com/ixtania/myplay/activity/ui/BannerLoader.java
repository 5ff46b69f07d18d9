/*
 * Decides, when run, whether a banner ad should be requested for one layout, and starts the load
 * through AdManager with a BannerListener bound to this loader. The landscape flag must agree with
 * the activity's full-screen mode: landscape loads only in full-screen, portrait only outside it.
 * Any exception is printed and the load is abandoned.
 */
package com.ixtania.myplay.activity.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.util.AppLogger;

class BannerLoader implements Runnable {
    final LinearTvActivity activity;
    final AdManager adManager;
    final AdUnit adUnit;
    final RelativeLayout layout;
    final boolean landscape;

    BannerLoader(LinearTvActivity activity, RelativeLayout relativeLayout, boolean landscape, AdManager adManager, AdUnit adUnit) {
        this.activity = activity;
        this.layout = relativeLayout;
        this.landscape = landscape;
        this.adManager = adManager;
        this.adUnit = adUnit;
    }

    public void run() {
        try {
            // A layout that already holds children has a banner, so running again does not request
            // a second one.
            if (this.layout.getChildCount() > 0) {
                return;
            }
            if (!this.landscape || this.activity.isFullScreenMode()) {
                if (!this.landscape && this.activity.isFullScreenMode()) {
                    AppLogger.logInfo("LinearTvActivity", "loadBannerAds:::: Portrait avoid");
                    return;
                }
                this.layout.setVisibility(View.VISIBLE);
                this.adManager.loadBannerWithListener(this.activity.activity, this.layout, this.adUnit, new BannerListener(this));
                return;
            }
            AppLogger.logInfo("LinearTvActivity", "loadBannerAds:::: Landscape avoid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
