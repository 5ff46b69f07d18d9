/*
 * Fetches podcast details for the given media item with a GET on podcast/details and decodes the
 * whole body into PodcastDetails. A String overload of parseResponse wraps stored text in a
 * RequestParams, so saved replies go through the same parse path as live ones. getCacheKey ties
 * the cache to the item id.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PodcastDetails;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of a podcast: its info, latest episode and episode list.
 */
public class StreamUrlRequest extends BaseRequest {

    private final MediaItem mediaItem;
    private final String userId;
    private final String sessionId;

    public StreamUrlRequest(Context context, MediaItem mediaItem, String userId, String sessionId, String hardwareId) {
        this.mediaItem = mediaItem;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    /**
     * Reads a stored answer the same way as one from the server.
     */
    public Map<String, Object> parseResponse(String response)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // Only the body and status are filled in, with status 200 as if the reply had just come
        // from the server.
        RequestParams params = new RequestParams();
        params.responseBody = response;
        params.statusCode = 200;
        return parseResponse(params);
    }

    @Override
    public int getOperationId() {
        return 200466;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, "", "podcast/details");
        // The item's id is read when the URL is built, so mediaItem must be non-null by then.
        url = RequestHelper.add(url, "content_id", mediaItem.getId());
        url = RequestHelper.add(url, "user_id", userId);
        return RequestHelper.add(url, "session_id", sessionId);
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
        // An item with id "42" gives "podcast_details_42", so two requests for the same item share
        // one cache entry even when the user or session differ.
        return "podcast_details_" + mediaItem.getId();
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The whole body is decoded at its top level, unlike the station request, which first
            // unwraps "response".
            result.put("result_key_object_media_items", gson.fromJson(body, PodcastDetails.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
