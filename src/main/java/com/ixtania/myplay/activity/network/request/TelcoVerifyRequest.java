/*
 * Asks the pay service for a subscription status by GET, at payUrl/telco/verify with user,
 * subscriber, country, msisdn and imsi as query parameters, and parses the JSON answer into a
 * SubscriptionStatusResponse. Parsing has a side effect: the status is applied to the shared
 * DataManager before it is returned under response_key_subscription_check. App-wide subscription
 * state therefore changes as soon as a response is parsed, even before any caller reads the map.
 * The DataManager is reached through the Context kept from the constructor, not the one passed to
 * getServiceUrl.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks with the pay service whether the mobile number the operator reported has a subscription,
 * and answers with the subscription status.
 */
public class TelcoVerifyRequest extends BaseRequest {

    /**
     * Held so that parseResponse, which receives no Context of its own, can reach the DataManager.
     */
    private final Context context;
    private final String payUrl;
    private final String userId;
    private final String subscriberId;
    private final String countryCode;
    private final String msisdn;
    private final String imsi;

    public TelcoVerifyRequest(Context context, String payUrl, String userId, String authKey, String subscriberId,
                              String countryCode, String msisdn, String imsi) {
        this.context = context;
        this.payUrl = payUrl;
        this.userId = userId;
        this.subscriberId = subscriberId;
        this.countryCode = countryCode;
        this.msisdn = msisdn;
        this.imsi = imsi;
    }

    @Override
    public int getOperationId() {
        return 200073;
    }

    @Override
    public String getServiceUrl(Context context) {
        // The path is joined by plain concatenation rather than RequestHelper.url, so payUrl must
        // be a complete base and should not end with a slash, or the path gets a doubled one.
        String url = RequestHelper.add(payUrl + "/telco/verify", "user_id", userId);
        url = RequestHelper.add(url, "subscriber_id", subscriberId);
        url = RequestHelper.add(url, "country_code", countryCode);
        url = RequestHelper.add(url, "msisdn", msisdn);
        return RequestHelper.add(url, "imsi", imsi);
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
            SubscriptionStatusResponse status = gson.fromJson(body, SubscriptionStatusResponse.class);
            // The answer is the user's subscription as the pay service knows it.
            DataManager.getInstance(context).applySubscriptionStatus(status);
            // The object handed to the DataManager is the same one returned here, so callers see
            // exactly the status that was applied.
            result.put("response_key_subscription_check", status);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
