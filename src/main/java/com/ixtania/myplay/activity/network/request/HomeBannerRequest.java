/*
 * Asks for the home screen's promotion banner for one user and hands back the parsed PromoUnit.
 * getServiceUrl appends the user id and the device parameters to the banner path. parseResponse
 * returns null on HTTP errors, throws ParseFailedException on an unreadable body, and otherwise
 * puts the banner under "response_key_user_detail".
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
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The promotion banner the home screen shows the user: {"response": PromoUnit}; a null
 * "response" means no banner.
 */
public class HomeBannerRequest extends BaseRequest {

    /**
     * "home/banner" is appended directly, so this base ends with its separator.
     */
    private final String apiUrl;
    private final String userId;

    public HomeBannerRequest(String apiUrl, String userId) {
        this.apiUrl = apiUrl;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200019;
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
        // For example, user 7 gives apiUrl + home/banner?user_id=7, followed by the device
        // parameters.
        return apiUrl + "home/banner?user_id=" + userId + DeviceInfo.getCommonParams(context);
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
            // The TypeToken keeps the generic PromoUnit type for Gson.
            Type type = new TypeToken<IxtaniaResponse<PromoUnit>>() {}.getType();
            IxtaniaResponse<PromoUnit> response = gson.fromJson(params.responseBody, type);
            // Only the wrapper must exist; unlike the list and bucket requests, a null inner
            // PromoUnit is passed on rather than failing.
            if (response != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // The banner, possibly null, is stored under this key.
                result.put("response_key_user_detail", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Logged, and then ParseFailedException is thrown below.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
