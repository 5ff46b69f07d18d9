/*
 * Sends a POST that asks the activity service to delete one activity type for a user, and wraps
 * the JSON reply in a result map. The URL is the given base with "delete" appended, and the body
 * is form-encoded from the user id and the type. parseResponse decodes the reply with Gson into a
 * BaseIxtaniaResponse and stores it under "response".
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MIActivityType;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Deletes the user's activity of one type. The answer is {"code": int, "message": String}.
 */
public class ActivityDeleteRequest extends BaseRequest {

    private final String activityUrl;
    private final String userId;
    private final MIActivityType activityType;

    public ActivityDeleteRequest(String activityUrl, String userId, MIActivityType activityType) {
        this.activityUrl = activityUrl;
        this.userId = userId;
        this.activityType = activityType;
    }

    @Override
    public int getOperationId() {
        return 200282;
    }

    @Override
    public String getRequestBody() {
        // The user id passes through IxtaniaApplication.urlEncode, but the type is joined by
        // string concatenation, so its toString() form is sent unencoded; user "u1" gives
        // "user_id=" plus the encoded "u1", then "&activity_type=" and that text.
        return "user_id=" + IxtaniaApplication.urlEncode(userId) + "&activity_type=" + activityType;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getServiceUrl(Context context) {
        // No separator is added here, so the base must already end with one: a base ending in
        // "/activity/" gives ".../activity/delete".
        return activityUrl + "delete";
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            BaseIxtaniaResponse response = gson.fromJson(params.responseBody, BaseIxtaniaResponse.class);
            // Gson returns null for an empty body, and that case falls through to
            // ParseFailedException just as malformed JSON does.
            if (response != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response);
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached whenever parsing threw or gave null, so a status below 400 without a usable body
        // never returns normally.
        throw new ParseFailedException();
    }
}
