/*
 * Fetches the list of languages the app offers with a GET on the "app/languages" path of apiUrl,
 * sending no body. parseResponse decodes the JSON array into a list of LocalLanguage and stores it
 * under "result_key_object_language_items". Any parsing error is logged and becomes
 * ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.LocalLanguage;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The languages the app can be shown in.
 */
public class UserDetailsRequest extends BaseRequest {

    private final String apiUrl;

    public UserDetailsRequest(Context context, String apiUrl) {
        this.apiUrl = apiUrl;
    }

    @Override
    public int getOperationId() {
        return 200459;
    }

    @Override
    public String getServiceUrl(Context context) {
        // No query parameters are added; the path alone selects the list.
        return RequestHelper.url(context, apiUrl, "app/languages");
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
            // The anonymous TypeToken subclass keeps the element type that erasure drops from
            // List<LocalLanguage>; with a plain List.class, Gson would fill the list with generic
            // maps instead of LocalLanguage objects.
            List<LocalLanguage> languages = gson.fromJson(body, new TypeToken<List<LocalLanguage>>() {}.getType());
            // A body that is the JSON literal null yields a null list here rather than an
            // exception, so readers of this key must allow null.
            result.put("result_key_object_language_items", languages);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
