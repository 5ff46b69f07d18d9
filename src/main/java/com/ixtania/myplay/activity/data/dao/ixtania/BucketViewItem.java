/*
 * Pairs a bucket name with its list of listing tiles; both have getters only and stay null unless
 * assigned outside these methods.
 */
package com.ixtania.myplay.activity.data.dao.ixtania;

import java.io.Serializable;
import java.util.List;

/** A named bucket of listing contents. */
public class BucketViewItem implements Serializable {
    private String bucketName;
    private List<HomeListingContent> contents;

    public String getBucketName() {
        return bucketName;
    }

    public List<HomeListingContent> getContents() {
        return contents;
    }
}
