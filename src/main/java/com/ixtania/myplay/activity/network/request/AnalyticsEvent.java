package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingContent;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Video;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video request. Made with a content id it fetches either the stream of one video,
 * {"response": Video}, or the details and videos of a video playlist,
 * {"response": {"contentDetails": HomeListingContent, "videoList": [MediaItem, ...]}}.
 * Made with no arguments it only builds the playlist result map, from a stored answer or from a
 * list of videos already at hand.
 */
public class AnalyticsEvent extends BaseRequest {

    private String contentId;

    private boolean playlist;

    /**
     * What the screen does with a playlist result: 1 plays the videos, 2 queues them, 3 shows them,
     * 4 saves them offline.
     */
    private int action = 3;

    public AnalyticsEvent() {
    }

    public AnalyticsEvent(String contentId, boolean playlist) {
        this.contentId = contentId;
        this.playlist = playlist;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public int getOperationId() {
        return playlist ? 200422 : 200068;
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
        String userId = AppPreferences.getInstance(context).getUserId();
        String path = playlist ? "video/playlist" : "video/stream";
        return AppInfo.getInstance(context).getApiUrl() + path + "?content_id=" + contentId + "&user_id=" + userId
                + DeviceInfo.getCommonParams(context);
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {
        // An error status gives no result; ApiRequest reports it as a server error.
        if (params.statusCode >= 400) {
            return null;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        if (playlist) {
            parseResponse(params.responseBody, result);
            return result;
        }
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Type type = new TypeToken<IxtaniaResponse<Video>>() {}.getType();
            IxtaniaResponse<Video> response = gson.fromJson(params.responseBody, type);
            if (response != null && response.getResponse() != null) {
                result.put("response_key_video_streaming_adp_ixtania", response.getResponse());
                // The content id lets the screen drop an answer for a video it no longer shows.
                result.put("content_id", contentId);
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }

    /**
     * Fills result from a playlist answer body: "success", "video_list", "contentDetails",
     * "action", "play_pos" and the body itself under "response", which the screen stores.
     */
    public void parseResponse(String body, Map<String, Object> result) throws ParseFailedException {
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            JsonObject response = gson.fromJson(body, JsonObject.class).getAsJsonObject("response");
            Type listType = new TypeToken<ArrayList<MediaItem>>() {}.getType();
            ArrayList<MediaItem> videos = gson.fromJson(response.get("videoList"), listType);
            HomeListingContent details = gson.fromJson(response.get("contentDetails"), HomeListingContent.class);
            populate(videos != null ? videos : new ArrayList<MediaItem>(), result);
            result.put("contentDetails", details);
            result.put("response", body);
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new ParseFailedException();
        }
    }

    /**
     * Fills result as a playlist answer holding these videos, for the current action; playback
     * starts at the first video.
     */
    public void populate(List<MediaItem> videos, Map<String, Object> result) {
        result.put("success", true);
        result.put("video_list", videos != null ? new ArrayList<MediaItem>(videos) : new ArrayList<MediaItem>());
        result.put("action", action);
        result.put("play_pos", 0);
    }
}
