/*
 * Asks for the videos related to a video or track and returns the items of the answer as a list.
 * The URL carries the content id, media type, content type, user id, album id and images value, in
 * that order. parseResponse reads the whole body as a SearchResponse and keeps only its media
 * items.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The videos related to a video or track.
 */
public class MediaMetadataRequest extends BaseRequest {

    private final String apiUrl;
    private final String contentId;
    private final MediaContentType contentType;
    private final MediaType mediaType;
    private final String images;
    private final String userId;
    private final long albumId;

    /** albumId: the album whose videos are asked when the item stands only for its album (id 0). */
    public MediaMetadataRequest(String apiUrl, String contentId, MediaContentType contentType, MediaType mediaType,
                                String authKey, String images, String userId, long albumId) {
        this.apiUrl = apiUrl;
        this.contentId = contentId;
        this.contentType = contentType;
        this.mediaType = mediaType;
        this.images = images;
        this.userId = userId;
        this.albumId = albumId;
    }

    @Override
    public int getOperationId() {
        return 200042;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, apiUrl, "video/related");
        url = RequestHelper.add(url, "content_id", contentId);
        url = RequestHelper.add(url, "type", mediaType);
        url = RequestHelper.add(url, "content_type", contentType);
        url = RequestHelper.add(url, "user_id", userId);
        // album_id is added on every call, whatever its value, so a request for a track with its
        // own id still carries one.
        url = RequestHelper.add(url, "album_id", albumId);
        return RequestHelper.add(url, "images", images);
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
            // The same SearchResponse shape as the similar-content answer, stored under the
            // related-video key. A body that Gson reads as null makes getMediaItems throw, which
            // ends in a ParseFailedException.
            result.put("response_key_related_video", gson.fromJson(body, SearchResponse.class).getMediaItems());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
