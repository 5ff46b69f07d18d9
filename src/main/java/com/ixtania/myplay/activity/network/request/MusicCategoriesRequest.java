/*
 * Fetches the music categories for one content type, language and user with a GET that has no
 * body, and returns them in a one-entry map. The constructor only stores its arguments.
 * getServiceUrl rebuilds the address from them on each call. parseResponse reads the answer
 * through Gson into the wrapped response type and keeps only its inner object.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The music categories and the genres of each.
 */
public class MusicCategoriesRequest extends BaseRequest {

    private final String apiUrl;
    private final MediaContentType contentType;
    private final String userId;
    private final String language;

    public MusicCategoriesRequest(Context context, String apiUrl, String authKey, MediaContentType contentType,
                                  String userId, String language) {
        this.apiUrl = apiUrl;
        this.contentType = contentType;
        this.userId = userId;
        this.language = language;
    }

    @Override
    public int getOperationId() {
        return 200017;
    }

    @Override
    public String getServiceUrl(Context context) {
        // Each add call takes the URL returned by the one before. contentType is passed as the
        // MediaContentType object itself, not as a string.
        String url = RequestHelper.url(context, apiUrl, "music/categories");
        url = RequestHelper.add(url, "content_type", contentType);
        url = RequestHelper.add(url, "language", language);
        return RequestHelper.add(url, "user_id", userId);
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
    public String getCacheKey() {
        // One fixed key, whatever content type, language or user the URL carries.
        return "music_categories";
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // This is read outside the try, so anything RequestHelper.body throws reaches the caller
        // unchanged instead of becoming a ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The TypeToken keeps the generic argument MusicCategoriesResponse, which a plain
            // class literal would lose to erasure. Gson returns null for an empty body, so
            // getResponse then throws, and the catch turns that into a ParseFailedException.
            IxtaniaResponse<MusicCategoriesResponse> response = gson.fromJson(body,
                    new TypeToken<IxtaniaResponse<MusicCategoriesResponse>>() {}.getType());
            result.put("result_key_object_categories", response.getResponse());
            return result;
        } catch (Exception e) {
            // Any failure inside the try, from malformed JSON to a null dereference, is logged. It
            // is then replaced by a ParseFailedException with a fixed message, and the cause is
            // not attached to it.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
