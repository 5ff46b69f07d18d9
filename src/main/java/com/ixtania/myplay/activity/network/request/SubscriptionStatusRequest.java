/*
 * GETs the subscription status from the url given at construction. When that url is null or empty,
 * the request instead builds one from the app's pay URL and the stored user id. The reply is
 * decoded into SubscriptionStatusResponse under "response_key_subscription_check".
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
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's subscription status from the pay service. The URL is the stored status template with
 * its placeholders filled by the caller; without a template it is the pay service's status path.
 */
public class SubscriptionStatusRequest extends BaseRequest {

    private final String url;

    public SubscriptionStatusRequest(String url) {
        this.url = url;
    }

    @Override
    public int getOperationId() {
        return 200073;
    }

    @Override
    public String getServiceUrl(Context context) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the built
        // URL.
        if (TextUtils.isEmpty(url)) {
            // The pay URL and user id are read when getServiceUrl runs, not at construction, so a
            // user id stored after the request was created is still used.
            String statusUrl = AppInfo.getInstance(context).getPayUrl() + "/subscription/status";
            return RequestHelper.add(statusUrl, "user_id", AppPreferences.getInstance(context).getUserId());
        }
        // A non-empty url is returned as is, with no user id or other parameter added.
        return url;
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
            // The reply is decoded with no field checks; a decode failure is logged and becomes
            // ParseFailedException, while exceptions from RequestHelper.body above the try pass up
            // unchanged.
            result.put("response_key_subscription_check", gson.fromJson(body, SubscriptionStatusResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
