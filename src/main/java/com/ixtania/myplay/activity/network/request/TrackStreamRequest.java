/*
 * Requests a track's stream URL by GET from media/handle, sending only the track id and user id.
 * The URL and its time-to-live are read from the nested node.data object of the JSON answer. They
 * are returned under "handle" and "ttl", matching TrackPlaybackRequest, which adds quality and
 * screen parameters to the same path.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The playable stream URL of a track ("node.data.url", valid for "node.data.ttl").
 */
public class TrackStreamRequest extends BaseRequest {

    private final String apiUrl;
    /**
     * Only its id is read, and only when the URL is built.
     */
    private final Track track;
    private final String userId;

    public TrackStreamRequest(String apiUrl, String authKey, Track track, String userId) {
        this.apiUrl = apiUrl;
        this.track = track;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200486;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, apiUrl, "media/handle");
        url = RequestHelper.add(url, "content_id", track.getId());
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
            Map<String, Object> result = new HashMap<String, Object>();
            // getAsJsonObject yields null for a missing "node" or "data" key, so the chained call
            // then throws and the response ends up as ParseFailedException.
            JsonObject data = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("node").getAsJsonObject("data");
            // getAsString throws when url is missing, or JSON null, or not a primitive; that also
            // lands in the catch.
            result.put("handle", data.get("url").getAsString());
            // ttl is boxed as a Long, so callers must read it as Long. Without the key it is 0L,
            // the same as an explicit zero.
            result.put("ttl", data.has("ttl") ? data.get("ttl").getAsLong() : 0L);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
