/*
 * Builds a GET URL for the details of one content id and reads the inner response object into
 * track or set details. The type string given at construction drives both steps. getServiceUrl
 * maps song to the track type and upper-cases any other name. parseResponse reads song, video and
 * podcast as tracks and any other type as a set. The details are stored under the same key that
 * MediaRequest uses.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of a content id of a type ("song" for tracks, else the lower-case type name), as
 * MediaRequest reads them.
 */
public class MediaDetailsRequest extends BaseRequest {

    private final String contentUrl;
    private final String contentId;
    /**
     * A lower-case type name. It must not be null, because getServiceUrl upper-cases it.
     */
    private final String type;
    private final String userId;
    private final String images;

    public MediaDetailsRequest(Context context, String contentUrl, String authKey, String contentId, String type,
                               String userId, String images, String screenSize) {
        this.contentUrl = contentUrl;
        this.contentId = contentId;
        this.type = type;
        this.userId = userId;
        this.images = images;
    }

    @Override
    public int getOperationId() {
        return 200480;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, "", "media/details");
        url = RequestHelper.add(url, "content_id", contentId);
        // song is sent as the TRACK constant, and any other name is upper-cased, so album is sent
        // as ALBUM.
        url = RequestHelper.add(url, "type", "song".equals(type) ? MediaType.TRACK : type.toUpperCase());
        url = RequestHelper.add(url, "user_id", userId);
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
            // The body is parsed as a tree so that only the response member is mapped. A body that
            // is not a JSON object makes getAsJsonObject throw, which ends in a
            // ParseFailedException.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // For example, podcast gives MediaTrackDetails and album gives MediaSetDetails. video
            // and podcast are read as tracks even though the URL sends them upper-cased.
            boolean isTrack = "song".equals(type) || "video".equals(type) || "podcast".equals(type);
            // Gson returns null for a missing response member, so the map then holds null details
            // rather than raising an error.
            result.put("response_key_media_details", gson.fromJson(json.get("response"),
                    isTrack ? MediaTrackDetails.class : MediaSetDetails.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
