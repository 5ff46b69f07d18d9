// Stand-in for the brand hub SDK (not served by the registry): one item of a brand hub bucket.
package com.ixtania.sdk.brandhub;

public interface IBrandHubItem {

    String getId();

    String getName();

    String getBucketName();

    String getParentId();

    String getParentName();

    String getTypeId();

    String getImage();

    String getSource();
}
