/*
 * Asks for the address of the user's coins page and takes the page URL out of the answer. The
 * request URL comes from a stored template with an @USER_ID@ placeholder. When that template is
 * null or empty, a fixed path on the API base is used instead. parseResponse reads the body with
 * org.json and returns the page URL under "response_key_user_coin", or an empty map, or it throws
 * ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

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
 * The address of the user's coins and rewards page: {"response": {"url": String}}.
 */
public class CoinsBalanceRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * May be null or empty; getServiceUrl then builds its own template from apiUrl.
     */
    private final String urlTemplate;

    public CoinsBalanceRequest(Context context, String apiUrl, String userId, String urlTemplate) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        return 200461;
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
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // No coins template is stored; the API base with its path stands in.
            url = apiUrl + "user/coins?user_id=@USER_ID@";
        }
        // String.replace swaps every @USER_ID@, so with userId "42" the default becomes apiUrl +
        // "user/coins?user_id=42" before the common parameters. userId must not be null, or
        // replace throws.
        return url.replace("@USER_ID@", userId) + DeviceInfo.getCommonParams(context);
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
            // A body that is not JSON, or whose "response" is missing or not an object, throws
            // here and ends as ParseFailedException.
            JSONObject response = new JSONObject(params.responseBody).getJSONObject("response");
            Map<String, Object> result = new HashMap<String, Object>();
            // Without a "url" the map stays empty, which the caller reads as no page to open.
            if (response.has("url")) {
                result.put("response_key_user_coin", response.getString("url"));
            }
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
