/*
 * Fetches a track's trivia by GET from the track/trivia path, sending the track's id and the user
 * id. The JSON answer is parsed into a TrackTrivia and stored under
 * result_key_object_track_trivia. The Track given to the constructor is read only for its id, and
 * only when the URL is built, so it must be non-null by the time getServiceUrl runs.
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
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.TrackTrivia;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The trivia of a track.
 */
public class TrackInfoRequest extends BaseRequest {

    private final String apiUrl;
    /**
     * Only its id is used, and it is read each time the URL is built rather than copied at
     * construction.
     */
    private final Track track;
    private final String userId;

    public TrackInfoRequest(String apiUrl, String authKey, Track track, String userId) {
        this.apiUrl = apiUrl;
        this.track = track;
        this.userId = userId;
    }

    @Override
    public int getOperationId() {
        return 200053;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, apiUrl, "track/trivia");
        // A null track throws here, when the URL is built, not in the constructor.
        url = RequestHelper.add(url, "content_id", track.getId());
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
            // Gson returns null for an empty body, and that null is stored as the value instead of
            // being treated as an error.
            result.put("result_key_object_track_trivia", gson.fromJson(body, TrackTrivia.class));
            return result;
        } catch (Exception e) {
            // Malformed JSON is logged here and reported to the caller as ParseFailedException.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
