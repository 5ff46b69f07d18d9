/*
 * Builds a GET to the API's user/preferences path that names the user, the content and whether the
 * settings are meant, with the shared device and version parameters added on. The JSON reply is
 * read into a BaseIxtaniaResponse and handed back in a map under the key "response". Error
 * statuses yield null, and a body that cannot be read raises ParseFailedException.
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
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads one of the user's account preferences (or the settings set when isSettings is true):
 * {"code": int, "message": String}.
 */
public class AccountPreferencesRequest extends BaseRequest {

    /**
     * The path is appended straight after this, so it must end with "/", as AppInfo.getApiUrl
     * guarantees.
     */
    private final String apiUrl;
    private final String userId;
    private final String contentId;
    private final boolean isSettings;

    public AccountPreferencesRequest(String apiUrl, String userId, String contentId, boolean isSettings) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.contentId = contentId;
        this.isSettings = isSettings;
    }

    @Override
    public int getOperationId() {
        return 200281;
    }

    @Override
    public String getRequestBody() {
        // A GET carries everything in the query, so there is no body.
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        // For example, ids "u1" and "c9" with isSettings true give apiUrl +
        // "user/preferences?user_id=u1&content_id=c9&settings=1".
        String url = apiUrl + "user/preferences?user_id=" + userId + "&content_id=" + contentId
                + "&settings=" + (isSettings ? 1 : 0);
        // The common parameters begin with "&", so they continue the query built above.
        return url + DeviceInfo.getCommonParams(context);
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
            // Gson returns null for an empty body, which falls through to the parse failure below.
            if (response != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response);
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Reached on an empty body or on JSON that Gson cannot map.
        throw new ParseFailedException();
    }
}
