package com.ixtania.myplay.activity.ui.listeners;

import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingData;
import com.ixtania.myplay.activity.ui.fragments.MoreBucketFragment2;

/**
 * Receives clicks on the buckets and contents of the home listings.
 */
public interface HomeListingListener {

    /**
     * A content of a listing was clicked. data is normally a HomeListingContent.
     */
    void onContentClick(Object data);

    /**
     * subContent of parentContent was clicked; position is its place in parentContent and
     * contentUsage tells how the parent shows its contents.
     */
    void onContentClicked(HomeListingContent parentContent, HomeListingContent subContent, int position, int contentUsage);

    /**
     * Opens the full listing of a bucket ("more") with the given header title, and returns the
     * fragment that shows it.
     */
    MoreBucketFragment2 openListing(HomeListingData homeListingData, String headerTitle);

    /**
     * A listing was loaded and can be shown.
     */
    void onHomeListingLoaded(HomeListingData homeListingData);
}
