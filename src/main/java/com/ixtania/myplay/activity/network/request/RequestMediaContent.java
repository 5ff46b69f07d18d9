/*
 * Wraps a MediaRequest built from the same arguments and forwards the operation id, URL, method,
 * body and cache key to it. This class adds only the status check and exception mapping around the
 * parse. The network layer reads the URL, method and body from here, then hands the reply back to
 * parseResponse.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;

import java.util.Map;

/**
 * The details of an album or playlist for the queue, as MediaRequest fetches and reads them; its
 * parser reports a server error as ResponseException.
 */
public class RequestMediaContent extends BaseRequest {

    /**
     * All behaviour comes from this one delegate, made once per instance, so every call sees the
     * same media item, player option and images value.
     */
    private final MediaRequest request;

    public RequestMediaContent(String serverUrl, String authKey, String userId, MediaItem mediaItem,
                               PlayerOption playerOption, String images) {
        request = new MediaRequest(serverUrl, authKey, userId, mediaItem, playerOption, images);
    }

    @Override
    public int getOperationId() {
        return request.getOperationId();
    }

    @Override
    public String getServiceUrl(Context context) {
        return request.getServiceUrl(context);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return request.getRequestMethod();
    }

    @Override
    public String getRequestBody() {
        return request.getRequestBody();
    }

    @Override
    public String getCacheKey() {
        return request.getCacheKey();
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws PlaceholderAd, ResponseException, ParseFailedException, InterruptedRequestException {
        // Any status of 400 or above, such as 404 or 500, stops here before the body is read, so
        // MediaRequest never parses an error reply.
        if (params.statusCode >= 400) {
            throw new ResponseException();
        }
        try {
            return request.parseResponse(params.responseBody);
        } catch (ConnectionException e) {
            throw new ParseFailedException(e.getMessage());
        }
    }
}
