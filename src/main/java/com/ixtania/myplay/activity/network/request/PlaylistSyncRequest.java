/*
 * Sends the device's playlists to the playlist service as a JSON POST and reads back a list of
 * UserPlaylist under "response". getRequestBody turns each stored playlist into a small object of
 * id, name and track count, then wraps them with the user id. parseResponse expects a JSON array
 * at the top of the answer. The address is built on urlTemplate when that has text, otherwise on
 * apiUrl, with "playlist/sync" added.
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
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the playlists kept on the device to the playlist service, which answers with the user's
 * playlists.
 */
public class PlaylistSyncRequest extends BaseRequest {

    /**
     * The list is held by reference. Playlists added or removed after construction still change
     * the body, which is built only when getRequestBody runs.
     */
    private final ArrayList<UserPlaylist> playlists;
    private final String apiUrl;
    private final String userId;
    private final String urlTemplate;

    public PlaylistSyncRequest(ArrayList<UserPlaylist> playlists, String apiUrl, String userId, String urlTemplate) {
        this.playlists = playlists;
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        return 200494;
    }

    @Override
    public String getServiceUrl(Context context) {
        return RequestHelper.url(context, TextUtils.isEmpty(urlTemplate) ? apiUrl : urlTemplate, "playlist/sync");
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        try {
            JSONArray items = new JSONArray();
            // The array follows the list order. For example, two playlists give {"user_id":…,
            // "playlists":[{"id","name","trackCount"},{…}]}, and an empty list sends
            // "playlists":[].
            for (UserPlaylist playlist : playlists) {
                JSONObject item = new JSONObject();
                item.put("id", playlist.getId());
                item.put("name", playlist.getName());
                // getPlaylist() must not return null. If it does, the exception is caught below
                // and the whole body becomes null, rather than only that playlist being skipped.
                item.put("trackCount", playlist.getPlaylist().getTrackCount());
                items.put(item);
            }
            JSONObject body = new JSONObject();
            body.put("user_id", userId);
            body.put("playlists", items);
            return body.toString();
        } catch (Exception e) {
            // Any failure while building, including a null list, is logged and yields a null body
            // instead of an exception.
            AppLogger.logException(e);
            return null;
        }
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // This is read outside the try, so its exceptions reach the caller unchanged.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The TypeToken keeps the element type. An answer whose top level is an object, not an
            // array, throws and becomes a ParseFailedException, while an empty body stores a null
            // list.
            List<UserPlaylist> synced = gson.fromJson(body, new TypeToken<List<UserPlaylist>>() {}.getType());
            result.put("response", synced);
            return result;
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
