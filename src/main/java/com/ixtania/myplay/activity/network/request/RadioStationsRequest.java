/*
 * Fetches the live stations of one media type for a user. getServiceUrl always builds on the API
 * base URL of AppInfo, because the template passed to RequestHelper.url is empty, and adds type
 * then user_id. parseResponse expects a JSON object whose "response" member is an array. It
 * returns that array decoded into a list of LiveStation under "response".
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStation;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live radio stations of a type.
 */
public class RadioStationsRequest extends BaseRequest {

    private final String userId;
    private final String mediaType;

    public RadioStationsRequest(String affiliateUrl, String userId, String mediaType) {
        this.userId = userId;
        this.mediaType = mediaType;
    }

    @Override
    public int getOperationId() {
        return 200493;
    }

    @Override
    public String getServiceUrl(Context context) {
        // With an empty template, url returns the AppInfo API URL plus "radio/stations", so the
        // result reads as <api>radio/stations?type=...&user_id=...
        String url = RequestHelper.url(context, "", "radio/stations");
        url = RequestHelper.add(url, "type", mediaType);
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
            // getAsJsonObject throws when the top level is an array or a primitive, and that lands
            // in the catch as a ParseFailedException.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // The TypeToken keeps the element type, so Gson builds LiveStation objects rather than
            // maps. If "response" is missing, get returns null and Gson returns null, so the map
            // holds a null list rather than an empty one.
            List<LiveStation> stations = gson.fromJson(json.get("response"), new TypeToken<List<LiveStation>>() {}.getType());
            result.put("response", stations);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
