/*
 * Fetches keyword suggestions for a partly typed query with a GET on the given URL template, then
 * packs the query, the instant-search flag, the server message and the suggested items into a map.
 * As with the search request, the body is parsed twice, with Gson into SearchResponse and as a
 * JSONObject for "message". Here the message is stored even when empty, and the item list is never
 * null.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The items suggested for a search query as it is typed, from the search auto-suggest URL
 * template: the query, whether an instant search asked, the server's message and the items.
 */
public class SearchSuggestionsRequest extends BaseRequest {

    private final String urlTemplate;
    private final String query;
    /**
     * Sent unchanged as query_length; it is a caller-supplied string and is not computed from
     * query here.
     */
    private final String queryLength;
    private final boolean fromInstantSearch;

    public SearchSuggestionsRequest(String urlTemplate, String query, String queryLength, boolean fromInstantSearch) {
        this.urlTemplate = urlTemplate;
        this.query = query;
        this.queryLength = queryLength;
        this.fromInstantSearch = fromInstantSearch;
    }

    @Override
    public int getOperationId() {
        return 200022;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Only the query and its length are added to the template; no user or paging parameters go
        // with suggestions.
        String url = RequestHelper.url(context, urlTemplate, "search");
        url = RequestHelper.add(url, "query", query);
        return RequestHelper.add(url, "query_length", queryLength);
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
            SearchResponse response = gson.fromJson(body, SearchResponse.class);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("query", query);
            // Not sent to the server; the flag is only copied into the result.
            result.put("fromInstantSearch", fromInstantSearch);
            // optString gives "" when "message" is missing, so this key is present in every
            // returned map; a body that is not a JSON object throws here and ends in the catch.
            result.put("message", new JSONObject(body).optString("message", ""));
            // A missing item list becomes a new empty ArrayList, so readers can iterate without a
            // null check.
            result.put("result_key_list_suggested_keywords", response.getMediaItems() != null
                    ? response.getMediaItems() : new ArrayList<MediaItem>());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
