/*
 * Builds a paged GET URL for a user's recommended items of one type and reads the whole answer
 * into a HomeListingResponse. The two constructors fill different optional fields. The first sets
 * a value filter and keeps page 1 with no limit. The second sets page, limit and a media id.
 * getServiceUrl adds only the values that are set. The page number comes back in the result beside
 * the listing.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Items of one media type recommended to the user, from the user-recommended URL template (or
 * the player's recommended-playlists template), as a home listing.
 */
public class MediaByTypeRequest extends BaseRequest {

    private final String userId;
    private final String urlTemplate;
    private final String type;
    private String value;
    /**
     * Starts at 1, so the value-filter constructor always asks for the first page.
     */
    private int page = 1;
    /**
     * 0, the default, or any negative value leaves limit out of the URL.
     */
    private int limit;
    private String mediaId;

    public MediaByTypeRequest(Context context, String userId, String urlTemplate, MediaType type, String value) {
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        // String.valueOf gives the text null for a null type, so the URL then carries that text
        // instead of failing.
        this.type = String.valueOf(type);
        this.value = value;
    }

    /**
     * One page of the items of a recommended listing.
     */
    public MediaByTypeRequest(Context context, String userId, String urlTemplate, String type,
                              int page, int limit, String mediaId) {
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.type = type;
        this.page = page;
        this.limit = limit;
        this.mediaId = mediaId;
    }

    @Override
    public int getOperationId() {
        return 200457;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, urlTemplate, "user/recommended");
        url = RequestHelper.add(url, "user_id", userId);
        url = RequestHelper.add(url, "type", type);
        // value is set only by the first constructor and mediaId only by the second, so a URL
        // carries at most one of them.
        if (value != null) {
            url = RequestHelper.add(url, "value", value);
        }
        if (mediaId != null) {
            url = RequestHelper.add(url, "media_id", mediaId);
        }
        url = RequestHelper.add(url, "page", page);
        // page is always added. With page 2 and limit 20 both are added; with limit 0 only page is
        // added.
        return limit > 0 ? RequestHelper.add(url, "limit", limit) : url;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // Read before the try, so anything this call throws passes out unchanged instead of
        // becoming a ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // An empty body makes Gson return null, and that null is stored under response without
            // an error.
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            result.put("page_number", page);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
