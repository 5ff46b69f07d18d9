/*
 * Fetches the albums or playlists similar to a given media item and returns them as a list.
 * getServiceUrl fills the @…@ tokens of a URL template from the item, the user id and the stored
 * language codes. It falls back to a built-in template on the API base when the given template is
 * empty. parseResponse decodes the reply into a List of MediaItem with Gson.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The albums or playlists similar to an album or playlist: {"response": [MediaItem, ...]}.
 */
public class AlbumMediaRequest extends BaseRequest {

    private final MediaItem mediaItem;
    private final String userId;
    private final String urlTemplate;
    private final String authKey;

    public AlbumMediaRequest(Context context, MediaItem mediaItem, String userId, String urlTemplate, String authKey) {
        this.mediaItem = mediaItem;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.authKey = authKey;
    }

    @Override
    public int getOperationId() {
        return 200067;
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
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // No similar-media template is stored; the API base with its path stands in.
            url = AppInfo.getInstance(context).getApiUrl()
                    + "content/similar?content_id=@CONTENT_ID@&type=@TYPE@&user_id=@USER_ID@";
        }
        // The type goes as the lower-case media type name, e.g. "album" or "playlist".
        String type = mediaItem.getMediaType() != null ? mediaItem.getMediaType().toString().toLowerCase() : "";
        // String.replace swaps every occurrence and skips tokens the template lacks, so the
        // fallback, which has no @LANGUAGE_ID@, passes that step unchanged. A null user id or
        // language codes would make replace throw NullPointerException. Item id 12, whose media
        // type prints as "Album", with user "u1" gives
        // "content/similar?content_id=12&type=album&user_id=u1" after the API base.
        return url.replace("@CONTENT_ID@", mediaItem.getId() + "")
                .replace("@TYPE@", type)
                .replace("@USER_ID@", userId)
                .replace("@LANGUAGE_ID@", DataManager.getInstance(context).getLanguageCodes());
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds
            // MediaItem elements instead of generic maps.
            Type type = new TypeToken<IxtaniaResponse<List<MediaItem>>>() {}.getType();
            IxtaniaResponse<List<MediaItem>> response = gson.fromJson(params.responseBody, type);
            // A reply whose "response" is missing or null counts as a parse failure, not as an
            // empty list.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // The artist requests use this same key for their own, differently typed objects,
                // so the caller must know which request produced the map before casting.
                result.put("result_key_object_media_items", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
