// Stand-in for the Triton Digital ads SDK (not served by the registry): loads no ad; every
// request ends in onAdLoadingError with ERROR_NO_INVENTORY, posted on the main thread.
package com.tritondigital.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {

    public static final int ERROR_NO_INVENTORY = 204;

    private AdLoaderListener listener;

    public interface AdLoaderListener {
        void onAdLoaded(AdLoader adLoader, Bundle ad);

        void onAdLoadingError(AdLoader adLoader, int errorCode);
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void load(AdRequestBuilder request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadingError(AdLoader.this, ERROR_NO_INVENTORY);
                }
            }
        });
    }
}
