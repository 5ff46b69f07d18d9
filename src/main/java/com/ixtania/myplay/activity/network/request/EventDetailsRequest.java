/*
 * Runs one page of a search and returns that page together with the query details that produced
 * it. getServiceUrl assembles the query, type, type id, paging, image sizes, video flag, user and
 * auth key. The video flag is read only while the URL is built, so setVideo has to be called
 * before that. parseResponse maps {"response": SearchResponse}, echoes the query, type and type id
 * back so the receiver can tell which search a page belongs to, and adds a server message when the
 * page has no media items.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SearchResponse;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One page of search results for a query and search type: {"response": SearchResponse}. A server
 * message in place of results comes as "response_key_toast".
 */
public class EventDetailsRequest extends BaseRequest {

    private final String apiUrl;
    private final String query;
    private final String searchType;
    /**
     * start and limit are strings that go into the URL as given and set the page window.
     */
    private final String start;
    private final String limit;
    private final String authKey;
    private final String userId;
    private final String imageSizes;
    /**
     * Null sends an empty type_id.
     */
    private final String typeId;
    /**
     * Not set by the constructor, so it stays false (video=0) unless setVideo is called before
     * getServiceUrl.
     */
    private boolean video;

    public EventDetailsRequest(String apiUrl, String query, String searchType, String start, String limit, String authKey,
                               String userId, String imageSizes, String typeId) {
        this.apiUrl = apiUrl;
        this.query = query;
        this.searchType = searchType;
        this.start = start;
        this.limit = limit;
        this.authKey = authKey;
        this.userId = userId;
        this.imageSizes = imageSizes;
        this.typeId = typeId;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    @Override
    public int getOperationId() {
        return 200023;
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
        // The query goes as the caller gives it; the first page's caller has already encoded it.
        String url = apiUrl + "search?query=" + query + "&type=" + (searchType != null ? IxtaniaApplication.urlEncode(searchType) : "")
                + "&type_id=" + (typeId != null ? typeId : "") + "&start=" + start + "&limit=" + limit
                + "&image_size=" + imageSizes + "&video=" + (video ? 1 : 0) + "&user_id=" + userId + "&auth_key=" + authKey;
        // For example, query rock, type song, start 0, limit 20 with video off give
        // search?query=rock&type=song&type_id=&start=0&limit=20&...&video=0&..., followed by the
        // device parameters.
        return url + DeviceInfo.getCommonParams(context);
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
            Type type = new TypeToken<IxtaniaResponse<SearchResponse>>() {}.getType();
            // The TypeToken keeps the generic SearchResponse type for Gson.
            IxtaniaResponse<SearchResponse> response = gson.fromJson(params.responseBody, type);
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response_key_search", response.getResponse());
                // Echoed back exactly as the caller supplied it, so the receiver can match the
                // page to its query.
                result.put("response_key_query", query);
                result.put("response_key_type", searchType);
                result.put("response_key_type_id", typeId);
                // A server message in place of results is shown to the user.
                String message = new JSONObject(params.responseBody).getJSONObject("response").optString("message", "");
                // The body is parsed a second time with org.json to read response.message;
                // optString gives "" when the field is absent, so no message is added. For
                // example, "No results" with a null or empty media list is added under the key,
                // while the same message with five items is not.
                if (!message.isEmpty() && (response.getResponse().getMediaItems() == null || response.getResponse().getMediaItems().isEmpty())) {
                    result.put("response_key_toast", message);
                }
                return result;
            }
        } catch (Exception e) {
            // This also catches JSON errors from the second parse, so such a body ends as
            // ParseFailedException.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
