/*
 * Fetches the media of one type recommended to a user, with a GET and no body. getServiceUrl
 * builds on apiUrl through RequestHelper.url and adds user_id, type, language, resolution and
 * images in that order. parseResponse lets RequestHelper.body reject failed or empty answers. It
 * then decodes the body into a HomeListingResponse returned under "response".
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
 * The media of a type recommended to the user.
 */
public class RecommendedMediaRequest extends BaseRequest {

    /**
     * A stored template, a base URL ending in "/", or empty for the AppInfo API URL. Only the last
     * two get the "user/recommended_media" path.
     */
    private final String apiUrl;
    private final String userId;
    private final String type;
    private final String images;
    private final String language;
    private final String resolution;

    public RecommendedMediaRequest(String apiUrl, String authKey, String userId, String type, String images, String language, String resolution) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.type = type;
        this.images = images;
        this.language = language;
        this.resolution = resolution;
    }

    @Override
    public int getOperationId() {
        return 200492;
    }

    @Override
    public String getServiceUrl(Context context) {
        // When apiUrl is a template with its own query string, each add continues with "&".
        // Otherwise the first add starts the query with "?".
        String url = RequestHelper.url(context, apiUrl, "user/recommended_media");
        url = RequestHelper.add(url, "user_id", userId);
        url = RequestHelper.add(url, "type", type);
        url = RequestHelper.add(url, "language", language);
        url = RequestHelper.add(url, "resolution", resolution);
        // images and resolution are passed through as strings. A null one is sent as an empty
        // value rather than dropped, since add always writes the name.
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
        // Outside the try, a status of 400 or more throws ResponseException and an empty body
        // throws ParseFailedException, straight to the caller without the logging below.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response", gson.fromJson(body, HomeListingResponse.class));
            return result;
        } catch (Exception e) {
            // Any decoding failure, from Gson or otherwise, is logged and replaced by a generic
            // ParseFailedException, so the caller sees one error type for bad JSON.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
