// Stand-in for the brand hub SDK (not served by the registry): the SDK's events for the host app.
package com.ixtania.sdk.brandhub;

public interface SdkEventListener {

    void onBrandHubBucketSwipe(String bucketName, int position);
}
