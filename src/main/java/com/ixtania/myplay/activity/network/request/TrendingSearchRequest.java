/*
 * Fetches the currently trending searches by GET from the search/trending path built on
 * urlTemplate, with no query parameters, and parses the JSON answer as a SearchResponse. The
 * result map carries the answer twice: whole under "response", and as its media items under
 * result_key_list_suggested_keywords. Callers that only want suggestions can therefore read the
 * list directly.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The searches trending now, from the popular keywords URL template.
 */
public class TrendingSearchRequest extends BaseRequest {

    private final String urlTemplate;

    public TrendingSearchRequest(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        return 200402;
    }

    @Override
    public String getServiceUrl(Context context) {
        // No user id or other parameter is added, so every caller gets the same address from the
        // same template.
        return RequestHelper.url(context, urlTemplate, "search/trending");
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
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            SearchResponse response = gson.fromJson(body, SearchResponse.class);
            result.put("response", response);
            // If Gson returns null, as it does for an empty body, this call throws and the answer
            // is reported as ParseFailedException instead of an empty map.
            result.put("result_key_list_suggested_keywords", response.getMediaItems());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
