// Stand-in for the brand hub SDK (not served by the registry): it has no brands to show, so a
// brand request opens nothing and there is never a brand screen to dismiss.
package com.ixtania.sdk.brandhub;

public class BrandHub {

    private static OnBrandHubItemClickListener itemClickListener;

    public static void setBrandHubItemClickListener(OnBrandHubItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Asks to show the brand with the given id after the given delay; there is none to show. */
    public void canShowBrand(String brandId, int delayMillis) {
    }

    public void dismiss() {
    }
}
