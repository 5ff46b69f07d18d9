package com.ixtania.myplay.activity.network.request;

/**
 * One page of the playlist categories (CATEGORY_PLAYLIST template): {"response": HomeListingResponse}.
 */
public class GenreCategoriesRequest extends ListingPageRequest {

    public GenreCategoriesRequest(String urlTemplate, int pageNumber, String language) {
        super(urlTemplate, pageNumber, language, 200418, "playlist/categories");
    }
}
