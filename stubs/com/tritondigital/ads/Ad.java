// Stand-in for the Triton Digital ads SDK (not served by the registry): the ad tracking calls. No
// ad is ever loaded, so there are no tracking URLs to call; they are only logged.
package com.tritondigital.ads;

import android.os.Bundle;
import android.util.Log;

public final class Ad {

    private Ad() {
    }

    public static void trackImpression(Bundle ad) {
        Log.d("TritonAd", "trackImpression " + ad);
    }

    public static void trackVideoEvent(Bundle ad, String event) {
        Log.d("TritonAd", "trackVideoEvent " + event + " " + ad);
    }
}
