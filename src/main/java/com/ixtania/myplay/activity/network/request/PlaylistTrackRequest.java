/*
 * Talks to the playlist service for one of two kinds of job, chosen by method: reading a page of
 * tracks (TRACKLIST) by GET, or writing a playlist change by POST form. The constructor used fixes
 * method. getServiceUrl, getRequestMethod, getRequestBody and parseResponse each branch on it, so
 * a branch must read only the fields that the matching constructors set. The result map always
 * holds the method under "method", so its reader can tell the two result shapes apart.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.playlist.UserPlaylistSetStatus;
import com.ixtania.myplay.activity.playlist.UserPlaylistTracklistStatus;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A request to the playlist service: one page of a playlist's tracks (TRACKLIST), or creating,
 * renaming or deleting a playlist or some of its tracks. The result names the method under
 * "method".
 */
public class PlaylistTrackRequest extends BaseRequest {

    /**
     * apiUrl, userId and method are set by every constructor. The other fields depend on which
     * constructor ran and otherwise keep their defaults of null or 0.
     */
    private final String apiUrl;
    private final String userId;
    private final RequestMethod method;
    private PlaylistCM playlist;
    private String playlistId;
    private String name;
    private String trackIds;
    private String trackerList;
    /**
     * action is not sent anywhere. It is only echoed back in the tracklist result.
     */
    private int action;
    /**
     * start and limit are read only on the TRACKLIST path. The write constructors leave them at 0.
     */
    private int start;
    private int limit;

    /**
     * A page of the user's recently played list.
     */
    public PlaylistTrackRequest(String apiUrl, int start, int limit, String userId) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.method = RequestMethod.TRACKLIST;
        // The literal "recent" takes the place of a numeric id. playlist and action stay null and
        // 0, so the result carries a null playlist and action 0.
        this.playlistId = "recent";
        this.start = start;
        this.limit = limit;
    }

    /**
     * A page of the playlist's tracks; action comes back under "response_key_action".
     */
    public PlaylistTrackRequest(String apiUrl, PlaylistCM playlist, String userId, int action, int start, int limit) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.method = RequestMethod.TRACKLIST;
        this.playlist = playlist;
        // playlist must be non-null, because its id is read here.
        this.playlistId = String.valueOf(playlist.getId());
        this.action = action;
        this.start = start;
        this.limit = limit;
    }

    /**
     * Creates (id 0), renames or deletes a playlist; with track ids, UPDATE adds and DELETE
     * removes those tracks.
     */
    public PlaylistTrackRequest(String apiUrl, long playlistId, String name, String trackIds,
                                RequestMethod method, String userId) {
        this.apiUrl = apiUrl;
        this.userId = userId;
        this.method = method;
        // The id is kept as text, so the URL and form code handle it the same way as the "recent"
        // id.
        this.playlistId = String.valueOf(playlistId);
        this.name = name;
        this.trackIds = trackIds;
    }

    /**
     * This is the only constructor that sets trackerList. The six-argument form leaves it null.
     */
    public PlaylistTrackRequest(String apiUrl, long playlistId, String name, String trackIds,
                                RequestMethod method, String userId, String trackerList) {
        // Delegation sets every other field first, so trackerList is the only addition.
        this(apiUrl, playlistId, name, trackIds, method, userId);
        this.trackerList = trackerList;
    }

    @Override
    public int getOperationId() {
        return 200400;
    }

    @Override
    public String getServiceUrl(Context context) {
        // For example, start 20 and limit 20 on the recent list send playlist_id "recent", start
        // 20, limit 20 and then user_id.
        if (method == RequestMethod.TRACKLIST) {
            String url = RequestHelper.url(context, apiUrl, "playlist/tracklist");
            url = RequestHelper.add(url, "playlist_id", playlistId);
            url = RequestHelper.add(url, "start", start);
            url = RequestHelper.add(url, "limit", limit);
            return RequestHelper.add(url, "user_id", userId);
        }
        // The path is "playlist/" plus the method's text in lower case. A method whose toString
        // gives UPDATE posts to "playlist/update".
        return RequestHelper.url(context, apiUrl, "playlist/" + method.toString().toLowerCase());
    }

    @Override
    public HttpMethod getRequestMethod() {
        // This must stay in step with getServiceUrl and getRequestBody. TRACKLIST alone is a GET
        // with no body.
        return method == RequestMethod.TRACKLIST ? HttpMethod.GET : HttpMethod.POST;
    }

    @Override
    public String getRequestBody() {
        if (method == RequestMethod.TRACKLIST) {
            return null;
        }
        // These are five pairs. name, trackIds and trackerList can be null, depending on the
        // constructor, and are handed to form as they are.
        return RequestHelper.form("user_id", userId, "playlist_id", playlistId, "name", name,
                "track_ids", trackIds, "tracker_list", trackerList);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // This is read outside the try, so its exceptions are not wrapped.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // The method is put before parsing, but the whole map is dropped if parsing throws.
            result.put("method", method);
            if (method == RequestMethod.TRACKLIST) {
                // On this path the key holds the PlaylistCM passed in, which is null for the
                // recent list. On the other path the same key holds the parsed
                // UserPlaylistSetStatus, so a reader must check "method" before casting.
                result.put("response_key_playist", playlist);
                result.put("response_key_track_list", gson.fromJson(body, UserPlaylistTracklistStatus.class));
                result.put("response_key_action", action);
            } else {
                result.put("response_key_playist", gson.fromJson(body, UserPlaylistSetStatus.class));
                // The name that was sent is echoed under its own key. It is null when the
                // constructor got none.
                result.put("response_key_playistname", name);
            }
            return result;
        } catch (Exception e) {
            // The failure is logged, then replaced by a ParseFailedException with a fixed message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
