/*
 * Fetches the user's recently played items with a GET and parses the JSON array into a list of
 * ContinueListeningItem stored under "result_key_stream_history". The base address is urlTemplate
 * when that is set and apiUrl otherwise, and the user id is sent as the user_id query parameter.
 * No body is sent.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's continue-listening list: the items played last, newest first.
 */
public class UserRecentlyPlayedRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * Takes precedence over apiUrl whenever it is neither null nor empty.
     */
    private final String urlTemplate;

    public UserRecentlyPlayedRequest(Context context, String apiUrl, String userId, String urlTemplate) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        return 200070;
    }

    @Override
    public String getServiceUrl(Context context) {
        // For example, a null urlTemplate with apiUrl set builds from apiUrl plus
        // "user/recently_played", while a non-empty urlTemplate ignores apiUrl entirely.
        String url = RequestHelper.url(context, TextUtils.isEmpty(urlTemplate) ? apiUrl : urlTemplate, "user/recently_played");
        return RequestHelper.add(url, "user_id", userId);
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
            // The TypeToken keeps the element type that erasure removes, so Gson builds
            // ContinueListeningItem objects rather than generic maps; a body that is the JSON
            // literal null gives a null list.
            List<ContinueListeningItem> items = gson.fromJson(body, new TypeToken<List<ContinueListeningItem>>() {}.getType());
            result.put("result_key_stream_history", items);
            return result;
        } catch (Exception e) {
            // Every parse failure is logged, then reported to the caller only as a
            // ParseFailedException with a generic message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
