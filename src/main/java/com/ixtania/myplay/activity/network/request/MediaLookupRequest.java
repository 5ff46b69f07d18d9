/*
 * Shared GET lookup for one media item. Each subclass fixes the operation id, the path and the
 * model class through this constructor. This class builds the URL from the item's id and type and
 * the user id, then maps the answer's response member into the chosen model. MediaInfoRequest
 * reads it as a MediaItem and MediaExtraInfoRequest as MediaTrackDetails, so the single response
 * key holds whichever model was chosen.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A lookup of one media item by id, answered as {"response": <model>}. The lookups differ only in
 * their operation id, their path and the model class the answer is read into.
 */
abstract class MediaLookupRequest extends BaseRequest {

    private final MediaItem mediaItem;
    private final String userId;
    private final String urlTemplate;
    private final int operationId;
    private final String path;
    /**
     * Any MediaItem subtype; the value that parseResponse stores under response is an instance of
     * this class.
     */
    private final Class<? extends MediaItem> model;

    /**
     * Package-private, so only request classes in this package can pick a path and model.
     */
    MediaLookupRequest(MediaItem mediaItem, String userId, String urlTemplate, int operationId,
            String path, Class<? extends MediaItem> model) {
        this.mediaItem = mediaItem;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
        this.operationId = operationId;
        this.path = path;
        this.model = model;
    }

    @Override
    public int getOperationId() {
        return operationId;
    }

    @Override
    public String getServiceUrl(Context context) {
        // The template and the subclass's path, media/info or media/extra_info, give the base URL.
        // The item must be non-null, because its id and type are read next.
        String url = RequestHelper.url(context, urlTemplate, path);
        url = RequestHelper.add(url, "content_id", mediaItem.getId());
        url = RequestHelper.add(url, "type", mediaItem.getMediaType());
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
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // Only the response member is mapped. An absent member stores null, and a body that is
            // not a JSON object makes getAsJsonObject throw, which ends in a ParseFailedException.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            result.put("response", gson.fromJson(json.get("response"), model));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
