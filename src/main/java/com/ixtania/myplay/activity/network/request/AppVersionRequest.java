/*
 * Asks the app API whether a newer version of a package exists, sending the package name and the
 * current version name in a GET. getServiceUrl puts both into the query along with DeviceInfo's
 * common parameters. parseResponse decodes the reply with Gson into a NewVersionCheckResponse
 * stored under "response_key_version_check".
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
import com.ixtania.myplay.activity.data.dao.ixtania.NewVersionCheckResponse;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether a newer version of the app is out: {"response": NewVersionCheckResponse}.
 */
public class AppVersionRequest extends BaseRequest {

    /**
     * Used as a prefix with "app/version" joined straight on, so it has to end with a path
     * separator.
     */
    private final String apiUrl;
    private final String packageName;
    private final String versionName;

    public AppVersionRequest(String apiUrl, String packageName, String versionName) {
        this.apiUrl = apiUrl;
        this.packageName = packageName;
        this.versionName = versionName;
    }

    @Override
    public int getOperationId() {
        return 200076;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    /**
     * The version name is URL-encoded but the package name is added as is; package "a.b" with
     * version "2.0" gives "app/version?package=a.b&version=" plus the encoded "2.0", followed by
     * the common parameters.
     */
    @Override
    public String getServiceUrl(Context context) {
        // A version name the package manager could not give goes out empty.
        return apiUrl + "app/version?package=" + packageName + "&version="
                + (versionName != null ? IxtaniaApplication.urlEncode(versionName) : "") + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<NewVersionCheckResponse>>() {}.getType();
            // The TypeToken keeps the generic wrapper type for Gson, and an empty body comes back
            // as null rather than throwing.
            IxtaniaResponse<NewVersionCheckResponse> response = gson.fromJson(params.responseBody, type);
            // A missing or null "response" object is treated as unparseable, so the caller gets
            // ParseFailedException rather than a map with a null entry.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response_key_version_check", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Exceptions from Gson were logged above and end here too.
        throw new ParseFailedException();
    }
}
