/*
 * Asks the pay service for the campaigns between a start date and an end date and returns the
 * parsed list. The dates are fixed at construction. The user id is read from AppPreferences each
 * time getServiceUrl runs, so a user change made after construction still reaches the URL.
 * parseResponse returns the list under "response" for a status below 400, or throws
 * ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PromoUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay service's campaigns running between two dates: {"response": [PromoUnit, ...]}.
 */
public class CampaignRequest extends BaseRequest {

    /**
     * The path is added as "/campaign" with its own slash, so this base is expected without a
     * trailing separator.
     */
    private final String payUrl;
    private final String startDate;
    private final String endDate;

    public CampaignRequest(Context context, String payUrl, String startDate, String endDate) {
        this.payUrl = payUrl;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public int getOperationId() {
        return 200286;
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
        String userId = AppPreferences.getInstance(context).getUserId();
        // Both dates pass through urlEncode, so a value with spaces or "&" cannot split the query;
        // the user id is added as stored.
        return payUrl + "/campaign?start_date=" + IxtaniaApplication.urlEncode(startDate) + "&end_date="
                + IxtaniaApplication.urlEncode(endDate) + "&user_id=" + userId + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<List<PromoUnit>>>() {}.getType();
            IxtaniaResponse<List<PromoUnit>> response = gson.fromJson(params.responseBody, type);
            // An empty JSON array still counts as a result and gives an empty list. Only a missing
            // or null "response" leads to ParseFailedException.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Gson's own exceptions stop here and are replaced by the ParseFailedException below,
            // so callers never see the parser's error type.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
