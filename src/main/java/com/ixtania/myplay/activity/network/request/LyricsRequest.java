/*
 * Builds a GET URL from a follow template by filling in the artist, user and operation markers,
 * and reads the answer into a result map. When the template is empty, the API base plus a follow
 * path is used instead. The fields set at construction are the only state. The operation, item and
 * position given at construction come back in the map beside the parsed answer, so a result can be
 * tied to the row it came from.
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
import com.ixtania.myplay.activity.data.dao.ixtania.ArtistFollow;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Follows an artist for the user ("set"): {"response": {"code": int}}, where 200 means done. The
 * result map also carries the operation and, when given, the item and its list position.
 */
public class LyricsRequest extends BaseRequest {

    private final String operation;
    private final String artistId;
    private final String userId;
    private final String urlTemplate;
    private MediaItem mediaItem;
    /**
     * -1 means no list position. The five-argument constructor leaves it at -1 and the item null,
     * and both values still go into the result map.
     */
    private int position = -1;

    public LyricsRequest(Context context, String operation, String artistId, String userId, String urlTemplate) {
        this.operation = operation;
        this.artistId = artistId;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
    }

    /**
     * The item and index are not sent to the server; they are only put into the result map.
     */
    public LyricsRequest(Context context, String operation, String artistId, String userId, String urlTemplate,
                         MediaItem mediaItem, int position) {
        this(context, operation, artistId, userId, urlTemplate);
        this.mediaItem = mediaItem;
        this.position = position;
    }

    @Override
    public int getOperationId() {
        return 200414;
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
            // No follow template is stored; the API base with its path stands in.
            url = AppInfo.getInstance(context).getApiUrl()
                    + "artist/follow?artist_id=@ARTIST_ID@&user_id=@USER_ID@&operation=@OPERATION@";
        }
        // Each marker is replaced wherever it appears. With artistId 12, userId 7 and operation
        // set, the fallback becomes ...artist/follow?artist_id=12&user_id=7&operation=set, and
        // then the device's common parameters are appended. A null id or operation makes
        // String.replace throw a NullPointerException.
        return url.replace("@ARTIST_ID@", artistId)
                .replace("@USER_ID@", userId)
                .replace("@OPERATION@", operation) + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<ArtistFollow>>() {}.getType();
            // Gson gives null for an empty body, which skips the map and ends in the
            // ParseFailedException below.
            IxtaniaResponse<ArtistFollow> response = gson.fromJson(params.responseBody, type);
            if (response != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                // key_follow holds the inner response object with its code. A status below 400
                // with a code other than 200 still returns a full map here, so the code has to be
                // read from this value.
                result.put("key_follow", response.getResponse());
                result.put("key_operation", operation);
                result.put("key_media_item", mediaItem);
                result.put("key_position", position);
                return result;
            }
        } catch (Exception e) {
            // Any parse or type error is logged and ends in the same ParseFailedException as a
            // null answer.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
