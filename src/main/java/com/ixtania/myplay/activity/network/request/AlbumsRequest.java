package com.ixtania.myplay.activity.network.request;

/**
 * One page of the home screen's listing: {"response": HomeListingResponse}.
 */
public class AlbumsRequest extends ListingPageRequest {

    public AlbumsRequest(String urlTemplate, int pageNumber, String language) {
        super(urlTemplate, pageNumber, language, 200403, "home/listing");
    }
}
