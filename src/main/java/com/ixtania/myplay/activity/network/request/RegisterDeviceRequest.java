/*
 * Reports one user action on a content item, such as a favorite or a stream, as a POST to
 * user/activity. The four values go in a form body built by RequestHelper.form rather than in the
 * query. parseResponse checks the answer with RequestHelper.body and decodes it into a
 * BaseIxtaniaResponse, returned under "response".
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
 * Reports what the user did with a content item ("favorite", "musicstreaming").
 */
public class RegisterDeviceRequest extends BaseRequest {

    /**
     * A stored template, a base URL ending in "/", or empty; RequestHelper.url decides how
     * "user/activity" is used.
     */
    private final String apiUrl;
    private final String userId;
    private final String contentId;
    private final String contentType;
    private final String action;

    public RegisterDeviceRequest(String apiUrl, String authKey, String userId, String contentId, String contentType,
                                 String action) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.contentId = contentId;
        this.contentType = contentType;
        this.action = action;
    }

    @Override
    public int getOperationId() {
        return 200052;
    }

    @Override
    public String getServiceUrl(Context context) {
        // No query parameters are added; everything the server needs is in the body.
        return RequestHelper.url(context, apiUrl, "user/activity");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // Pairs come out in this order, joined with "&". User 7, content 42, type song and action
        // favorite give user_id=7&content_id=42&content_type=song&action=favorite, and a null
        // value is sent empty.
        return RequestHelper.form("user_id", userId, "content_id", contentId, "content_type", contentType,
                "action", action);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Only the common response type is decoded; there is no payload type here.
            result.put("response", gson.fromJson(body, BaseIxtaniaResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
