/*
 * Fetches a user's affiliate code with a GET and returns it in a one-entry map. getServiceUrl
 * builds the query from the base, the user id and DeviceInfo's common parameters. parseResponse
 * reads the JSON with org.json rather than Gson and pulls out the one string field.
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
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's affiliate code: {"response": {"affiliate_code": String}}.
 */
public class AffiliateRequest extends BaseRequest {

    private final String affiliateUrl;
    private final String userId;

    public AffiliateRequest(String affiliateUrl, String userId) {
        this.affiliateUrl = affiliateUrl;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200283;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        // The user id is added as given, and DeviceInfo's common parameters follow it directly;
        // with a base ending in "/affiliate/" and user "u1" the URL starts
        // ".../affiliate/user?user_id=u1".
        return affiliateUrl + "user?user_id=" + userId + DeviceInfo.getCommonParams(context);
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
            // getJSONObject throws when "response" is absent or is not an object, so a reply
            // without that wrapper is logged below and turned into ParseFailedException.
            JSONObject response = new JSONObject(params.responseBody).getJSONObject("response");
            Map<String, Object> result = new HashMap<String, Object>();
            // A missing "affiliate_code" gives the empty string instead of an error, so callers
            // see "" rather than a failure.
            result.put("response_key_affiliate_code", response.optString("affiliate_code", ""));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
