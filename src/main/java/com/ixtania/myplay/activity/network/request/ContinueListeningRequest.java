/*
 * Posts the user's continue-listening items as JSON and reads back the list the server returns.
 * getRequestBody builds the body from the user id, the content id and the items list.
 * getServiceUrl puts the user id in the query as well, followed by the device's common parameters.
 * parseResponse returns the list under "result_key_stream_history" for a status below 400, or
 * throws ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the items to keep in the user's continue-listening row and gets the row back:
 * {"response": [ContinueListeningItem, ...]}.
 */
public class ContinueListeningRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * Sent as a JSON number in the body, not as text.
     */
    private final long contentId;
    private final String contentName;
    private final String contentType;
    private final Map<String, List<String>> images;
    /**
     * Kept as passed in and not copied, so items added to this list before getRequestBody runs are
     * sent too. It is serialized with the Gson from GsonProvider's default configuration.
     */
    private final ArrayList<ContinueListeningItem> items;

    public ContinueListeningRequest(String apiUrl, String userId, long contentId, String contentName, String contentType,
                                    Map<String, List<String>> images, ArrayList<ContinueListeningItem> items) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.contentId = contentId;
        this.contentName = contentName;
        this.contentType = contentType;
        this.images = images;
        this.items = items;
    }

    @Override
    public int getOperationId() {
        return 200070;
    }

    @Override
    public String getRequestBody() {
        // {"user_id": ..., "content_id": ..., "items": [...]}; the items carry the content itself.
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("content_id", contentId);
        // toJsonTree nests the list as a JSON array under "items", so it is sent as structure
        // rather than as an escaped string.
        body.add("items", gson.toJsonTree(items));
        return body.toString();
    }

    @Override
    public HttpMethod getRequestMethod() {
        // POST because the items travel in the body; the user id still goes in the URL as well.
        return HttpMethod.POST;
    }

    @Override
    public String getServiceUrl(Context context) {
        // "user/continue_listening" follows apiUrl directly, so the base must end with the path
        // separator.
        return apiUrl + "user/continue_listening?user_id=" + userId + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<List<ContinueListeningItem>>>() {}.getType();
            IxtaniaResponse<List<ContinueListeningItem>> response = gson.fromJson(params.responseBody, type);
            // An empty array is a valid answer and gives an empty list. Only a missing or null
            // "response" leads to the throw below.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("result_key_stream_history", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
