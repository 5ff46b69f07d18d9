/*
 * Fetches the items related to one content item, with a GET and no body. getServiceUrl builds on
 * contentUrl and adds content_id, type and user_id. parseResponse decodes the checked answer as a
 * SearchResponse but returns only its media items. They go under "result_key_object_media_items",
 * not the "response" key the listing requests use.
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
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The items related to a content item of a type ("song" for tracks, "podcast" for podcasts).
 */
public class RelatedContentRequest extends BaseRequest {

    /**
     * A stored template, a base URL ending in "/", or empty. With a template, the "media/related"
     * path is replaced by the filled template.
     */
    private final String contentUrl;
    private final String userId;
    private final String contentId;
    private final String type;

    public RelatedContentRequest(String contentUrl, String authKey, String userId, String contentId, String type) {
        this.contentUrl = contentUrl;
        this.userId = userId;
        this.contentId = contentId;
        this.type = type;
    }

    @Override
    public int getOperationId() {
        return 200067;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, contentUrl, "media/related");
        url = RequestHelper.add(url, "content_id", contentId);
        // type is sent verbatim, and a null type becomes an empty type= value.
        url = RequestHelper.add(url, "type", type);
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
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The items are pulled out here, so the caller gets the list itself. If the JSON
            // decodes to null, getMediaItems throws and the caller sees ParseFailedException.
            result.put("result_key_object_media_items", gson.fromJson(body, SearchResponse.class).getMediaItems());
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
