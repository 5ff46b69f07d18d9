/*
 * Fetches a partner sign-in token with a GET whose parameters depend on which partner credentials
 * the request holds. getServiceUrl and parseResponse test appId the same way. That one value picks
 * both the app id and key pair in the URL and the date stamp stored after parsing. With no appId,
 * the service id is sent and nothing is stored.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The token of a user signed in through a partner: asked with the partner's app id and key (a
 * refresh, which stamps today's date, dd-MM-yy, in the settings) or with the partner's service
 * id. Answer: {"response": {"token": String}}.
 */
public class PartnerTokenRequest extends BaseRequest {

    /**
     * The stored context is the one parseResponse uses for the preferences. getServiceUrl uses the
     * context passed to it instead.
     */
    private final Context context;
    private final String apiUrl;
    private final String userId;
    private final String appId;
    private final String appKey;
    private final String serviceId;

    public PartnerTokenRequest(Context context, String apiUrl, String userId, String appId, String appKey,
                               String serviceId) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.appId = appId;
        this.appKey = appKey;
        this.serviceId = serviceId;
    }

    @Override
    public int getOperationId() {
        return 200501;
    }

    @Override
    public String getServiceUrl(Context context) {
        // user_id is added first in both branches below.
        String url = RequestHelper.add(RequestHelper.url(context, apiUrl, "partner/token"), "user_id", userId);
        // null and "" both count as no app id. appKey is then not sent even if it is set, and
        // serviceId is used in its place.
        if (!TextUtils.isEmpty(appId)) {
            url = RequestHelper.add(RequestHelper.add(url, "app_id", appId), "app_key", appKey);
        } else {
            url = RequestHelper.add(url, "service_id", serviceId);
        }
        // The common device parameters are joined by plain string concatenation after all other
        // parameters, not through RequestHelper.add.
        return url + DeviceInfo.getCommonParams(context);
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
        // This is read outside the try, so its exceptions reach the caller unchanged.
        String body = RequestHelper.body(params);
        try {
            // A body without a "response" object gives null here, and the token then becomes "".
            // optString also gives "" when "token" is missing, so this key never maps to null.
            JSONObject response = new JSONObject(body).optJSONObject("response");
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response_key_partner_token", response == null ? "" : response.optString("token"));
            // The date is stamped only after the body has parsed, so a parse failure leaves the
            // stored date as it was. An empty token still stamps it.
            if (!TextUtils.isEmpty(appId)) {
                AppPreferences.getInstance(context).setPartnerTokenDate(
                        AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy"));
            }
            return result;
        } catch (Exception e) {
            // The failure is logged and replaced by a ParseFailedException with a fixed message
            // and no cause.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
