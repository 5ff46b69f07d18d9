/*
 * Asks for one page of a profile's favourite items of one type and reads the whole answer into
 * ProfileFavoriteMediaItems. The URL base comes from the URL template when it is non-empty and
 * from the content URL otherwise. start and length choose the page and are sent as the strings
 * given. The user id is not taken from the constructor but read from the stored preferences each
 * time the URL is built.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileFavoriteMediaItems;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the items of a type in a user's favourites, with their total count.
 */
public class MediaTypeListRequest extends BaseRequest {

    private final String contentUrl;
    private final String profileId;
    private final MediaType mediaType;
    private final String urlTemplate;
    private final String images;
    /**
     * Both are kept as strings and passed through unchanged; no parsing or range check is made on
     * them here.
     */
    private final String start;
    private final String length;

    public MediaTypeListRequest(Context context, String contentUrl, String authKey, String profileId, MediaType mediaType,
                                String urlTemplate, String images, String start, String length) {
        this.contentUrl = contentUrl;
        this.profileId = profileId;
        this.mediaType = mediaType;
        this.urlTemplate = urlTemplate;
        this.images = images;
        this.start = start;
        this.length = length;
    }

    @Override
    public int getOperationId() {
        return 200097;
    }

    @Override
    public String getServiceUrl(Context context) {
        // TextUtils.isEmpty counts both null and the empty string as empty, so either one makes
        // contentUrl the base.
        String url = RequestHelper.url(context, TextUtils.isEmpty(urlTemplate) ? contentUrl : urlTemplate, "user/favorites");
        url = RequestHelper.add(url, "type", mediaType);
        url = RequestHelper.add(url, "profile_id", profileId);
        url = RequestHelper.add(url, "start", start);
        url = RequestHelper.add(url, "length", length);
        // The user id is read from AppPreferences at call time, apart from profile_id. Building
        // the URL again after the stored id changes gives a different URL.
        url = RequestHelper.add(url, "user_id", AppPreferences.getInstance(context).getUserId());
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
            // The body is mapped whole. An empty body gives a null value in the map rather than an
            // exception.
            result.put("result_key_profile_favorite_media_items", gson.fromJson(body, ProfileFavoriteMediaItems.class));
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
