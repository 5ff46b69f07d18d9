/*
 * Posts the user's settings to the "user/settings" path of apiUrl as a form body and parses the
 * reply as a BaseIxtaniaResponse stored under "response". The body carries, in order, the user id,
 * the notification flag as 1 or 0, the video value and the auto-renew value, all passed to
 * RequestHelper.form as name and value pairs.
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
 * Saves the user's settings: notifications, video quality and auto renewal.
 */
public class UserSettingsRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * Sent as a number rather than as true or false; see getRequestBody.
     */
    private final boolean needNotification;
    private final String video;
    /**
     * Boxed, so it may be null; what RequestHelper.form does with a null value decides what the
     * server receives.
     */
    private final Integer autoRenew;

    public UserSettingsRequest(String apiUrl, String authKey, String userId, boolean needNotification, String video,
                               Integer autoRenew) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.needNotification = needNotification;
        this.video = video;
        this.autoRenew = autoRenew;
    }

    @Override
    public int getOperationId() {
        return 200484;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.url(context, apiUrl, "user/settings");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        // Arguments alternate name and value; for example, needNotification false, video "hd" and
        // autoRenew 1 give the pairs notification 0, video hd and auto_renew 1 after user_id.
        return RequestHelper.form("user_id", userId, "notification", needNotification ? 1 : 0, "video", video,
                "auto_renew", autoRenew);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // Read outside the try, so its exceptions reach the caller unchanged rather than as
        // ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response", gson.fromJson(body, BaseIxtaniaResponse.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
