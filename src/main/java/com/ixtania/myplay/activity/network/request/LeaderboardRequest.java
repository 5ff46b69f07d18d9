/*
 * Builds the leaderboard address for one season, type and period, and reads the answer into a
 * one-entry map. The URL comes from a stored template or, when none is given, from the content API
 * base. getServiceUrl fills the placeholders and reads only the user id from preferences at send
 * time. parseResponse returns null on an error status and the ProfileLeaderboard under "response"
 * on success; otherwise it throws ParseFailedException.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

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
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The leaderboard of one season, type and period: {"response": ProfileLeaderboard}.
 */
public class LeaderboardRequest extends BaseRequest {

    /**
     * Base address, used only when urlTemplate is null or empty.
     */
    private final String contentUrl;
    private final String authKey;
    /**
     * May be null; it is then sent as an empty value.
     */
    private final String season;
    private final ProfileLeaderboard.TYPE type;
    private final ProfileLeaderboard.PERIOD period;
    private final String urlTemplate;

    public LeaderboardRequest(Context context, String contentUrl, String authKey, String season,
                              ProfileLeaderboard.TYPE type, ProfileLeaderboard.PERIOD period, String urlTemplate) {
        this.contentUrl = contentUrl;
        this.authKey = authKey;
        this.season = season;
        this.type = type;
        this.period = period;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public int getOperationId() {
        // Fixed id shared by every leaderboard request.
        return 200293;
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
            // No leaderboard template is stored; the content API with its path stands in.
            url = contentUrl + "leaderboard?season=@SEASON@&type=@TYPE@&period=@PERIOD@&user_id=@USER_ID@";
        }
        // Only the season is URL-encoded. Type and period go in as their toString text, and a null
        // one becomes "null" through String.valueOf. Example: a null season turns
        // "season=@SEASON@" into "season=". The user id must be non-null, since String.replace
        // throws on a null replacement.
        return url.replace("@SEASON@", season != null ? IxtaniaApplication.urlEncode(season) : "")
                .replace("@TYPE@", String.valueOf(type))
                .replace("@PERIOD@", String.valueOf(period))
                .replace("@USER_ID@", AppPreferences.getInstance(context).getUserId());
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
            // The TypeToken subclass keeps ProfileLeaderboard as the generic argument, so Gson
            // builds it instead of a plain map.
            Type type = new TypeToken<IxtaniaResponse<ProfileLeaderboard>>() {}.getType();
            IxtaniaResponse<ProfileLeaderboard> response = gson.fromJson(params.responseBody, type);
            // An empty body gives a null wrapper from Gson; that and a missing "response" both
            // fall through to the exception below.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Logged only; the caller gets ParseFailedException without the cause.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
