/*
 * Loads the tracks of an artist radio by GET from radio/artist/tracks, addressed by the given
 * MediaItem's id and media type plus the user id and an images value. parseResponse reads one JSON
 * object and splits it into three results: the "tracks" array as a List<Track>, the artist item,
 * and the follow flag. When the answer has no "mediaItem" key, the item the request was made with
 * is returned instead, so callers get an item even when the server leaves it out. The flag falls
 * back to 0 in the same way.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks of an artist radio, with the artist item and whether the user follows it
 * ("user_fav", 1 or 0).
 */
public class TrackListRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    /**
     * Used twice: for the id and type in the URL, and as the fallback item in parseResponse.
     */
    private final MediaItem mediaItem;
    private final String images;

    public TrackListRequest(String apiUrl, String userId, MediaItem mediaItem, String images) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.mediaItem = mediaItem;
        this.images = images;
    }

    @Override
    public int getOperationId() {
        return 200063;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, apiUrl, "radio/artist/tracks");
        url = RequestHelper.add(url, "content_id", mediaItem.getId());
        url = RequestHelper.add(url, "type", mediaItem.getMediaType());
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
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            // A TypeToken is needed because a generic List has no class literal; with it Gson
            // builds Track objects. If "tracks" is missing, json.get returns null and Gson yields
            // null, which is stored as is.
            List<Track> tracks = gson.fromJson(json.get("tracks"), new TypeToken<List<Track>>() {}.getType());
            // Only the presence of the key is checked, so a "mediaItem" that is JSON null yields a
            // null item rather than the fallback.
            MediaItem item = json.has("mediaItem") ? gson.fromJson(json.get("mediaItem"), MediaItem.class) : mediaItem;
            result.put("result_key_object_tracks", tracks);
            result.put("result_key_object_media_item", item);
            // user_fav must be a number or a numeric string, because getAsInt on anything else
            // throws and the whole parse fails. For {"user_fav":1} the stored value is the Integer
            // 1, and without the key it is 0.
            result.put("result_key_object_user_favorite", json.has("user_fav") ? json.get("user_fav").getAsInt() : 0);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
