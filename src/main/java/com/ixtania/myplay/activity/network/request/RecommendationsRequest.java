/*
 * Asks for songs recommended from a set of the user's tracks, with a GET and no body.
 * getServiceUrl fills or extends the URL template and adds user_id, page, limit and track_ids in
 * that order. parseResponse validates the answer through RequestHelper.body and returns it decoded
 * as a HomeListingResponse under "response". Unlike the paged listings, it does not echo the page
 * back.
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
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Songs recommended from the tracks the user has (their ids, comma separated), from the
 * recommended-songs URL template.
 */
public class RecommendationsRequest extends BaseRequest {

    private final String userId;
    private final String urlTemplate;
    /**
     * page and limit are kept as strings and passed through untouched into the query.
     */
    private final String page;
    private final String limit;
    private final String trackIds;

    public RecommendationsRequest(Context context, String userId, String urlTemplate, String page, String limit, String trackIds) {
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.page = page;
        this.limit = limit;
        this.trackIds = trackIds;
    }

    @Override
    public int getOperationId() {
        return 200455;
    }

    @Override
    public String getServiceUrl(Context context) {
        // If the filled template already has a query string, the first add uses "&" instead of
        // "?", since add looks for an existing '?'.
        String url = RequestHelper.url(context, urlTemplate, "user/rec_songs");
        url = RequestHelper.add(url, "user_id", userId);
        url = RequestHelper.add(url, "page", page);
        url = RequestHelper.add(url, "limit", limit);
        // trackIds is encoded as one value, so a list like "1,2" travels as a single track_ids
        // parameter rather than as repeated ones.
        return RequestHelper.add(url, "track_ids", trackIds);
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
        // Error statuses and empty bodies are rejected here, before the try, so only decoding
        // failures are logged.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
