/*
 * Serves two endpoints, chosen by whether mediaType is set. The first constructor leaves it null,
 * so the request goes to artist/follow with artist_id, user_id and operation and parses an
 * IxtaniaResponse<ArtistFollow>. The second sets it, so the request goes to charts/items with
 * type, limit and user_id and parses a HomeListingResponse. getOperationId, getServiceUrl and
 * parseResponse each test mediaType the same way, so they always agree on the mode; both modes use
 * GET with no body.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Unfollows an artist for the user ("del"): {"response": {"code": int}}, where 200 means done. The
 * result also carries the operation, the item and its list position. Made with a media type and
 * limit instead, it asks for the chart items of that type.
 */
public class RecommendedItemsRequest extends BaseRequest {

    private final String userId;
    private final String urlTemplate;
    /**
     * Not final because only the follow constructor sets it. In chart mode, operation, artistId
     * and mediaItem stay null.
     */
    private String operation;
    private String artistId;
    private MediaItem mediaItem;
    /**
     * Stays -1 when built by the chart constructor, which never sets it.
     */
    private int position = -1;

    /**
     * Set only for the chart items.
     */
    private String mediaType;
    private String limit;

    public RecommendedItemsRequest(Context context, String operation, String artistId, String userId, String urlTemplate,
                                   MediaItem mediaItem, int position) {
        this.operation = operation;
        this.artistId = artistId;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.mediaItem = mediaItem;
        this.position = position;
    }

    /**
     * Chart mode. A null mediaType passed here leaves the request in follow mode, since the mode
     * is read from that field alone.
     */
    public RecommendedItemsRequest(Context context, String mediaType, String limit, String userId, String urlTemplate) {
        this.mediaType = mediaType;
        this.limit = limit;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        // Picks one of two fixed ids according to the mode.
        return mediaType != null ? 200483 : 200417;
    }

    @Override
    public String getServiceUrl(Context context) {
        if (mediaType != null) {
            String url = RequestHelper.url(context, urlTemplate, "charts/items");
            url = RequestHelper.add(url, "type", mediaType);
            url = RequestHelper.add(url, "limit", limit);
            return RequestHelper.add(url, "user_id", userId);
        }
        // Follow mode: operation is sent as given, for example "del". A null artistId or operation
        // goes out as an empty value.
        String url = RequestHelper.url(context, urlTemplate, "artist/follow");
        url = RequestHelper.add(url, "artist_id", artistId);
        url = RequestHelper.add(url, "user_id", userId);
        return RequestHelper.add(url, "operation", operation);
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
            // In chart mode only the listing is returned and no follow keys are set.
            if (mediaType != null) {
                result.put("response", gson.fromJson(body, HomeListingResponse.class));
                return result;
            }
            // The TypeToken keeps the generic ArtistFollow argument, which a plain class literal
            // would lose to erasure.
            IxtaniaResponse<ArtistFollow> response = gson.fromJson(body, new TypeToken<IxtaniaResponse<ArtistFollow>>() {}.getType());
            result.put("key_follow", response.getResponse());
            // The operation, the media item and the position come from the request, so the caller
            // can update the right list row and tell which operation this answer is for.
            result.put("key_operation", operation);
            result.put("key_media_item", mediaItem);
            result.put("key_position", position);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
