/*
 * Looks up one content item by a share or deep-link key with a GET and returns it as a MediaItem.
 * The URL carries the key, the user id and the auth key, followed by the device's common
 * parameters. parseResponse returns the item under "result_key_object_media_item" for a status
 * below 400, or throws ParseFailedException when the body cannot be read into an item.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The content item a share or deep-link key names: {"response": MediaItem}.
 */
public class ContentByKeyRequest extends BaseRequest {

    private final String apiUrl;
    private final String authKey;
    private final String userId;
    /**
     * The only parameter that goes through urlEncode; the user id and auth key are added as given.
     */
    private final String key;

    public ContentByKeyRequest(String apiUrl, String authKey, String userId, String key) {
        this.apiUrl = apiUrl;
        this.authKey = authKey;
        this.userId = userId;
        this.key = key;
    }

    @Override
    public int getOperationId() {
        return 200287;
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
        // "content/by_key" follows apiUrl directly, so the base must end with the path separator.
        return apiUrl + "content/by_key?key=" + IxtaniaApplication.urlEncode(key) + "&user_id=" + userId
                + "&auth_key=" + authKey + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<MediaItem>>() {}.getType();
            IxtaniaResponse<MediaItem> response = gson.fromJson(params.responseBody, type);
            // A "response" of JSON null, or a body that Gson reads as null, is treated like a
            // parse failure and reaches the throw below.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // This key differs from the plain "response" key that several other requests here
                // use, so a listener has to read it by this name.
                result.put("result_key_object_media_item", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Any exception while parsing, including a field of the wrong type, is logged and
            // replaced by ParseFailedException.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
