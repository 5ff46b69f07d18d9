/*
 * Removes one item from the user's favourites with a GET and, on HTTP 200, marks the item
 * unfavourited in the local audio cache. The constructor lower-cases the type, and getServiceUrl
 * puts the content id, user id and type into the remove path. parseResponse forces the code to 1
 * on status 200 and returns the parsed answer under "result_key_remove_from_favorite". Unlike the
 * other requests in this package, it has no early return for error statuses and checks for thread
 * interruption first.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes an item from the user's favourites: {"code": int, "message": String}.
 */
public class FavouriteRemoveRequest extends BaseRequest {

    /**
     * "user/favorite/..." is appended directly, so this base ends with its separator.
     */
    private final String baseUrl;
    private final String userId;
    private final String type;
    private final String contentId;

    /**
     * type must not be null, because it is lower-cased here.
     */
    public FavouriteRemoveRequest(String baseUrl, String authKey, String userId, String type, String contentId) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        // Stored lowercase, as AddFavoriteRequest does.
        this.type = type.toLowerCase();
        this.contentId = contentId;
    }

    @Override
    public int getOperationId() {
        return 200202;
    }

    @Override
    public String getRequestBody() {
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        // For example, content 42, user 7 and type song give base +
        // user/favorite/remove_favorite?content_id=42&user_id=7&type=song, followed by the device
        // parameters.
        return baseUrl + "user/favorite/remove_favorite?content_id=" + contentId + "&user_id=" + userId + "&type=" + type
                + DeviceInfo.getCommonParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // Check if thread is interrupted.
        if (Thread.currentThread().isInterrupted()) {
            // A cancelled request stops here, before any parsing or change to the cache.
            throw new InterruptedRequestException();
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            BaseIxtaniaResponse response = gson.fromJson(params.responseBody, BaseIxtaniaResponse.class);
            // As for adding: HTTP 200 counts as success and the code is set to 1; with any other status
            // the code stays as parsed from the body.
            if (params.statusCode == 200) {
                response.setCode(1);
                // Callers may send "song", which is TRACK; tracks, albums and playlists are marked
                // unfavourited in the local cache.
                String mediaType = type.equals("song") ? MediaType.TRACK.toString() : type.toUpperCase();
                // For example, type "album" becomes "ALBUM" and is compared with
                // MediaType.ALBUM.toString(); any type outside these three leaves the cache
                // untouched.
                if (mediaType.equals(MediaType.TRACK.toString()) || mediaType.equals(MediaType.ALBUM.toString())
                        || mediaType.equals(MediaType.PLAYLIST.toString())) {
                    // parseResponse receives no Context, so the application context is used.
                    AudioCacheManager.updateFavoriteState(IxtaniaApplication.getAppContext(), contentId, "0", mediaType);
                }
            }
            Map<String, Object> data = new HashMap<String, Object>();
            // The caller gets this same object, including any code forced to 1 above.
            data.put("result_key_remove_from_favorite", response);
            return data;
        } catch (Exception e) {
            // Logged, and then ParseFailedException is thrown below.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
