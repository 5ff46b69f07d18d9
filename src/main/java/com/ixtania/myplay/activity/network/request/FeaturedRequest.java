package com.ixtania.myplay.activity.network.request;

/**
 * One page of the featured listing the media browser shows: {"response": HomeListingResponse}.
 */
public class FeaturedRequest extends ListingPageRequest {

    public FeaturedRequest(String urlTemplate, int pageNumber, String language) {
        super(urlTemplate, pageNumber, language, 200462, "home/featured");
    }
}
