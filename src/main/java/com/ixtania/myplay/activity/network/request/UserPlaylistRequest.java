/*
 * Asks the server with a GET whether the user has a content item among the favourites, and turns
 * the JSON answer into a flat result map. The URL carries the content id, the type and the user id
 * that AppPreferences holds when getServiceUrl runs. parseResponse reads the fields with
 * JSONObject's opt methods, so missing fields fall back to defaults instead of failing.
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
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Whether the user has a content item among the favourites (or follows it): "success", "user_fav"
 * (1 or 0) and "content_id"; a failed answer's message comes as "response_key_toast".
 */
public class UserPlaylistRequest extends BaseRequest {

    private final String urlTemplate;
    private final String contentId;
    private final String type;

    public UserPlaylistRequest(String urlTemplate, String contentId, String type) {
        this.urlTemplate = urlTemplate;
        this.contentId = contentId;
        this.type = type;
    }

    @Override
    public int getOperationId() {
        return 200423;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, urlTemplate, "user/favorite/status");
        url = RequestHelper.add(url, "content_id", contentId);
        url = RequestHelper.add(url, "type", type);
        // The user id is read from the stored preferences here rather than passed in, so it is
        // whatever AppPreferences holds at the moment the URL is built.
        return RequestHelper.add(url, "user_id", AppPreferences.getInstance(context).getUserId());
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
            Map<String, Object> result = new HashMap<String, Object>();
            JSONObject json = new JSONObject(body);
            // optInt gives 0 when "code" is absent or not a number, so a missing code counts as
            // failure; only exactly 200 counts as success.
            boolean success = json.optInt("code") == 200;
            result.put("success", success);
            result.put("user_fav", json.optInt("user_fav"));
            // Falls back to the request's own content id when the body has none. The fallback is
            // parsed every time, so a contentId that is not a decimal long throws
            // NumberFormatException here, which ends up as ParseFailedException.
            result.put("content_id", json.optLong("content_id", Long.parseLong(contentId)));
            String message = json.optString("message", "");
            // The message is stored as a toast only for a failed answer with non-empty text; for
            // example, code 404 with message "Not found" adds it, while code 200 never does.
            if (!success && !TextUtils.isEmpty(message)) {
                result.put("response_key_toast", message);
            }
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
