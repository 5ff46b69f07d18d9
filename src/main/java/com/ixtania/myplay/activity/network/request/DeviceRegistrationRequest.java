/*
 * Registers the device for a user with a GET and records in AppPreferences that registration
 * happened. RequestHelper builds the URL from the API base, the "device/register" path and the
 * user id, and the device's common parameters are added after it. parseResponse hands back the raw
 * body under "response".
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device (hardware id, model, OS and app version) with the API for the user. A
 * good answer marks the device registered in the settings, so it is registered once.
 */
public class DeviceRegistrationRequest extends BaseRequest {

    /**
     * Kept because parseResponse receives no Context. It is the context given at construction, not
     * the one passed to getServiceUrl.
     */
    private final Context context;
    private final String apiUrl;
    private final String userId;

    public DeviceRegistrationRequest(Context context, String apiUrl, String userId) {
        this.context = context;
        this.apiUrl = apiUrl;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200500;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.add(RequestHelper.url(context, apiUrl, "device/register"), "user_id", userId)
                + DeviceInfo.getCommonParams(context);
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
        // This method does not check the status itself; that is left to RequestHelper.body. If
        // that call throws, the preference is not written.
        String body = RequestHelper.body(params);
        AppPreferences.getInstance(context).setDeviceRegistered(true);
        Map<String, Object> result = new HashMap<String, Object>();
        // The body is passed on as a string without parsing.
        result.put("response", body);
        return result;
    }
}
