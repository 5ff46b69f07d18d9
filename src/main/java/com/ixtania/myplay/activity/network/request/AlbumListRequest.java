package com.ixtania.myplay.activity.network.request;

/**
 * One page of the video screen's listing: {"response": HomeListingResponse}.
 */
public class AlbumListRequest extends ListingPageRequest {

    public AlbumListRequest(String urlTemplate, int pageNumber, String language) {
        super(urlTemplate, pageNumber, language, 200411, "video/listing");
    }
}
