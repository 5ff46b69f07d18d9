/*
 * Builds a GET search URL from the query, content type, type fields and paging, and turns the JSON
 * reply into a result map. setPage and setArtistId only change fields, and getServiceUrl reads
 * those fields each time it runs, so callers must set them before the URL is built. parseResponse
 * reads the body twice: once with Gson into SearchResponse, and once as a JSONObject just for
 * "message". Any failure inside the parse is logged and surfaced as ParseFailedException.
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
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A search of the catalogue: a query, or the content of one artist, in one media type, one page at a
 * time. A server message instead of results comes as "response_key_toast".
 */
public class SearchRequest extends BaseRequest {

    private final String apiUrl;
    private final String userId;
    private final String query;
    private final MediaContentType contentType;
    private final String type;
    private final String typeId;
    /**
     * The paging defaults ask for the first page of 30 items; setPage stores the strings as given,
     * with no check of their number format.
     */
    private String start = "1";
    private String length = "30";
    /**
     * Null unless setArtistId was called, and null leaves artist_id out of the URL.
     */
    private String artistId;

    public SearchRequest(String apiUrl, String authKey, String userId, String query, MediaContentType contentType,
                         String type, String typeId) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.query = query;
        this.contentType = contentType;
        this.type = type;
        this.typeId = typeId;
    }

    /**
     * The page: the position of its first item (from 1) and how many items it holds.
     */
    public void setPage(String start, String length) {
        this.start = start;
        this.length = length;
    }

    /**
     * Searches the content of this artist.
     */
    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    @Override
    public int getOperationId() {
        return 200415;
    }

    @Override
    public String getServiceUrl(Context context) {
        // query, content_type, type and type_id are appended even when null; only artist_id is
        // guarded, and user_id always comes last.
        String url = RequestHelper.url(context, apiUrl, "search");
        url = RequestHelper.add(url, "query", query);
        url = RequestHelper.add(url, "content_type", contentType);
        url = RequestHelper.add(url, "type", type);
        url = RequestHelper.add(url, "type_id", typeId);
        url = RequestHelper.add(url, "start", start);
        url = RequestHelper.add(url, "length", length);
        if (artistId != null) {
            url = RequestHelper.add(url, "artist_id", artistId);
        }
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
        // RequestHelper.body runs outside the try, so any exception it throws passes up as is
        // instead of becoming ParseFailedException.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // A body that is not a JSON object makes the JSONObject constructor throw. A body that
            // leaves response null makes getMediaItems throw. Both end in the catch below.
            SearchResponse response = gson.fromJson(body, SearchResponse.class);
            String message = new JSONObject(body).optString("message", "");
            // The toast key is added only when there is a non-empty message and no items, for
            // example a message of "No results" with an empty list; a message that comes alongside
            // items is dropped.
            if (!TextUtils.isEmpty(message) && (response.getMediaItems() == null || response.getMediaItems().isEmpty())) {
                result.put("response_key_toast", message);
            }
            // The query, type and type id of this request go back with the response, so a caller
            // can tell which search an answer belongs to.
            result.put("response_key_search", response);
            result.put("response_key_query", query);
            result.put("response_key_type", type);
            result.put("response_key_type_id", typeId);
            return result;
        } catch (Exception e) {
            // Every exception, whether from Gson, JSONObject or a null response, is logged and
            // collapsed into the same ParseFailedException message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
