/*
 * GETs one radio station by id and decodes the "response" member of the JSON reply into
 * LiveStation. The body is first parsed into a generic tree with JsonParser, and only that member
 * is handed to Gson, so the wrapper object around it is not decoded.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Map;

/**
 * The details of a live radio station, with its stream URLs.
 */
public class StationDetailsRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    private final String stationId;
    private final String images;

    public StationDetailsRequest(String apiUrl, String authKey, String userId, String stationId, String density, String images) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.stationId = stationId;
        this.images = images;
    }

    @Override
    public int getOperationId() {
        return 200064;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, apiUrl, "radio/station");
        url = RequestHelper.add(url, "station_id", stationId);
        url = RequestHelper.add(url, "user_id", userId);
        // images is the last parameter, after station_id and user_id.
        return RequestHelper.add(url, "images", images);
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
        // RequestHelper.body runs outside the try, so its exceptions are not converted to
        // ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // getAsJsonObject throws if the top level is an array or a primitive, and that lands
            // in the catch below.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // If the reply has no "response" member, json.get returns null and Gson's fromJson
            // returns null for a null element, so the map then holds null rather than the parse
            // throwing.
            result.put("result_key_object_media_item", gson.fromJson(json.get("response"), LiveStation.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
