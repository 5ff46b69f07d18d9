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
 * One page of the items the user played.
 */
public class PlayHistoryRequest extends BaseRequest {

    private final String userId;
    private final String urlTemplate;
    private final String start;
    private final String limit;

    public PlayHistoryRequest(Context context, String userId, String urlTemplate, String start, String limit) {
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public int getOperationId() {
        return 200456;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, urlTemplate, "user/play_history");
        url = RequestHelper.add(url, "user_id", userId);
        url = RequestHelper.add(url, "start", start);
        return RequestHelper.add(url, "limit", limit);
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
            result.put("result_key_profile_favorite_media_items", gson.fromJson(body, SearchResponse.class).getMediaItems());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
