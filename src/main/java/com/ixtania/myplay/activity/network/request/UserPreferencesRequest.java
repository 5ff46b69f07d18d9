/*
 * Sends the user's preferences to the server as a POST form body and parses the reply as a
 * BaseIxtaniaResponse under "response". getRequestBody starts with the user_id field and appends
 * one field per map entry, each built by RequestHelper.form and joined with "&". The URL depends
 * only on apiUrl; everything else travels in the body.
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
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the user's preferences, each a name and value (e.g. "language" with the language ids).
 */
public class UserPreferencesRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * Held by reference, not copied, so changes the caller makes before getRequestBody runs show
     * up in the body; it must not be null, or the loop throws.
     */
    private final Map<String, String> preferences;

    public UserPreferencesRequest(String apiUrl, String userId, Map<String, String> preferences) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.preferences = preferences;
    }

    @Override
    public int getOperationId() {
        return 200485;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.url(context, apiUrl, "user/preferences");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        String body = RequestHelper.form("user_id", userId);
        // Entries follow the map's iteration order, which a HashMap does not fix, and an empty map
        // leaves the body as the user_id field alone. With one entry "language", the body is the
        // user_id field, then "&", then the language field.
        for (Map.Entry<String, String> preference : preferences.entrySet()) {
            body = body + "&" + RequestHelper.form(preference.getKey(), preference.getValue());
        }
        return body;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response", gson.fromJson(body, BaseIxtaniaResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
