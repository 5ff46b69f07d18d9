/*
 * Sends a GET that adds one item to the user's favorites and, on an HTTP 200 reply, records the
 * change locally. The constructor lower-cases the type, and getServiceUrl puts the content id,
 * user id and type into the query ahead of the shared device parameters. parseResponse decrypts
 * the reply, parses it with Gson into a BaseIxtaniaResponse and returns it under
 * "result_key_add_to_favorite". On a 200 it also sets that response's code to 1 and raises the
 * favorites-changed flag in UiState. For tracks, albums and playlists it also tells
 * AudioCacheManager that the item is now a favorite.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.ui.UiState;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

public class AddFavoriteRequest extends EncryptedRequest {

    private final String baseUrl;
    private final String userId;
    private final String type;
    private final String contentId;

    public AddFavoriteRequest(
            String baseUrl,
            String tag,
            String userId,
            String type,
            String contentId
    ) {
        this.baseUrl = baseUrl;
        this.userId = userId;
        // type must not be null because it is lower-cased here; this is what makes the "song" test
        // in parseResponse case-insensitive, since "Song" and "SONG" both become "song".
        this.type = type.toLowerCase();
        this.contentId = contentId;
    }

    @Override
    public int getOperationId() {
        return 200201;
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

        String url = this.baseUrl;

        // The values go into the query exactly as passed, with no encoding, so they must already
        // be safe to use in a URL; the type is already lower case.
        url += "user/favorite/add_favorite?content_id="
                + this.contentId
                + "&user_id="
                + this.userId
                + "&type="
                + this.type;

        url += DeviceInfo.getCommonParams(context);

        return url;
    }

    @Override
    public String getCacheKey() {
        return null;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params) throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        // Decryption runs before any interrupt check, so the body is decrypted first. The checks
        // that follow stop the work between steps and surface as InterruptedRequestException.
        params.responseBody = decrypt(params.responseBody);

        // Check if thread is interrupted.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedRequestException();
        }

        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);

        try {
            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }

            BaseIxtaniaResponse response = gson.fromJson(params.responseBody, BaseIxtaniaResponse.class);

            // Only a 200 status counts as success; any other status returns the parsed body
            // unchanged, with no UiState or cache side effects.
            if (params.statusCode == 200) {
                response.setCode(1);
                UiState.setFavoritesChanged(true);
            }
            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }

            Map<String, Object> data = new HashMap<String, Object>();
            data.put("result_key_add_to_favorite", response);

            // Check if thread is interrupted.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedRequestException();
            }

            // The state passed to AudioCacheManager; it is "1" whenever this method calls it.
            String added = "";
            String mediaType = type;

            if (params.statusCode == 200 && !TextUtils.isEmpty(mediaType)) {

                // Worked case: type "song" is replaced by MediaType.TRACK.toString() and handled
                // with albums. A type whose upper-cased form equals MediaType.PLAYLIST.toString()
                // takes the second branch. Any other type, such as "artist", leaves the cache
                // untouched.
                if (mediaType.equals("song")) {
                    mediaType = MediaType.TRACK.toString();
                }

                // The comparison upper-cases mediaType, but the value handed to AudioCacheManager
                // keeps its lower case unless it came from "song".
                if (mediaType.toUpperCase().equals(MediaType.TRACK.toString())
                        || mediaType.toUpperCase().equals(MediaType.ALBUM.toString())) {

                    added = "1";

                    AudioCacheManager.updateFavoriteState(IxtaniaApplication.getAppContext(), contentId, added, mediaType);

                } else if (mediaType.toUpperCase().equals(MediaType.PLAYLIST.toString())) {

                    added = "1";
                    AudioCacheManager.updateFavoriteState(IxtaniaApplication.getAppContext(), contentId, added, mediaType);

                }
            }
            return data;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            throw new ParseFailedException();
        }
    }


}
