package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of a media item: a track's details (with its stream URL) or the details and tracks
 * of an album, playlist or other set. Made with a content id only, it asks for the playable
 * stream URL of that content instead ("node.data.url"), which its callers read from the body.
 */
public class MediaRequest extends BaseRequest {

    private String serverUrl = "";
    private String userId = "";
    private MediaItem mediaItem;
    private PlayerOption playerOption;
    private String images;
    private String language;
    private boolean hd;

    /**
     * Set only for a stream URL request.
     */
    private String handleContentId;

    public MediaRequest(String serverUrl, String authKey, String userId, MediaItem mediaItem,
                        PlayerOption playerOption, String images) {
        this.serverUrl = serverUrl;
        this.userId = userId;
        this.mediaItem = mediaItem;
        this.playerOption = playerOption;
        this.images = images;
    }

    public MediaRequest(String serverUrl, String authKey, String userId, MediaItem mediaItem,
                        PlayerOption playerOption, String images, String language) {
        this(serverUrl, authKey, userId, mediaItem, playerOption, images);
        this.language = language;
    }

    public MediaRequest(String serverUrl, String authKey, String userId, MediaItem mediaItem,
                        PlayerOption playerOption, boolean hd, String images) {
        this(serverUrl, authKey, userId, mediaItem, playerOption, images);
        this.hd = hd;
    }

    /**
     * Details of the item from the API base URL.
     */
    public MediaRequest(MediaItem mediaItem, PlayerOption playerOption, boolean hd) {
        this.mediaItem = mediaItem;
        this.playerOption = playerOption;
        this.hd = hd;
    }

    /**
     * The playable stream URL of a content id.
     */
    public MediaRequest(String contentId, boolean hd) {
        this.handleContentId = contentId;
        this.hd = hd;
    }

    @Override
    public int getOperationId() {
        return 200015;
    }

    @Override
    public String getServiceUrl(Context context) {
        String user = TextUtils.isEmpty(userId) ? AppPreferences.getInstance(context).getUserId() : userId;
        if (handleContentId != null) {
            String url = RequestHelper.url(context, "", "media/handle");
            url = RequestHelper.add(url, "content_id", handleContentId);
            url = RequestHelper.add(url, "hd", hd ? 1 : 0);
            return RequestHelper.add(url, "user_id", user);
        }
        String url = RequestHelper.url(context, serverUrl, "media/details")
                .replace("@CONTENT_ID@", String.valueOf(mediaItem.getId()));
        url = RequestHelper.add(url, "content_id", mediaItem.getId());
        url = RequestHelper.add(url, "type", mediaItem.getMediaType());
        url = RequestHelper.add(url, "content_type", mediaItem.getMediaContentType());
        url = RequestHelper.add(url, "user_id", user);
        if (!TextUtils.isEmpty(images)) {
            url = RequestHelper.add(url, "images", images);
        }
        if (!TextUtils.isEmpty(language)) {
            url = RequestHelper.add(url, "language", language);
        }
        return RequestHelper.add(url, "hd", hd ? 1 : 0);
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    /**
     * Details are kept per item, so a known item can still be shown offline. Stream URLs expire
     * and are not kept.
     */
    @Override
    public String getCacheKey() {
        if (handleContentId != null || mediaItem == null) {
            return null;
        }
        return "media_details_" + mediaItem.getMediaType() + "_" + mediaItem.getId();
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        if (params.statusCode >= 400) {
            throw new ParseFailedException("Server error " + params.statusCode);
        }
        return parseResponse(params.responseBody);
    }

    /**
     * Reads an answer body: {"response": details} for details, {"node": {"data": {"url", "ttl"}}}
     * (with the track's "response" beside it) for a stream URL.
     */
    public Map<String, Object> parseResponse(String body)
            throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        if (TextUtils.isEmpty(body)) {
            throw new ParseFailedException("Empty response.");
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            Map<String, Object> result = new HashMap<String, Object>();
            if (handleContentId != null) {
                JsonObject data = root.getAsJsonObject("node").getAsJsonObject("data");
                result.put("handle", data.get("url").getAsString());
                result.put("ttl", data.has("ttl") ? data.get("ttl").getAsLong() : 0L);
            }
            JsonElement response = root.get("response");
            Object details = null;
            if (response != null && response.isJsonObject()) {
                details = gson.fromJson(response, isSet() ? MediaSetDetails.class : MediaTrackDetails.class);
            }
            result.put("response_key_media_item", mediaItem);
            result.put("response_key_media_details", details);
            result.put("response_key_player_option", playerOption);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }

    /**
     * Reads a stored answer, as kept by the offline cache.
     */
    public Map<String, Object> parseOfflineResponse(String body)
            throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        return parseResponse(body);
    }

    /**
     * Sends the request on the calling thread and reads the answer. When the server cannot be
     * reached, the stored answer given is read instead, if there is one.
     */
    public Map<String, Object> fetchResponse(String storedResponse)
            throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        try {
            RequestParams params = new ApiRequest().execute(this, IxtaniaApplication.getAppContext());
            return parseResponse(params);
        } catch (ConnectionException e) {
            if (TextUtils.isEmpty(storedResponse)) {
                throw e;
            }
            return parseResponse(storedResponse);
        }
    }

    /**
     * True for the items whose details are a set of tracks (album, playlist, podcast, artist);
     * tracks, videos and episodes have track details.
     */
    private boolean isSet() {
        if (mediaItem == null) {
            return false;
        }
        MediaType type = mediaItem.getMediaType();
        return type != null && type != MediaType.TRACK && type != MediaType.VIDEO
                && type != MediaType.PODCAST && type != MediaType.LIVE;
    }
}
