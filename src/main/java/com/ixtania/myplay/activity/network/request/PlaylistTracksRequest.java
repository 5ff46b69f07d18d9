/*
 * Fetches one page of the videos in a music TV playlist bucket with a GET and parses it into a
 * BucketViewItem under "response". The page number is echoed under "page_number". The screen name
 * is optional and is set after construction through setPageIndex. It affects the URL only if it is
 * set before getServiceUrl is called.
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
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of the videos of a music TV playlist bucket.
 */
public class PlaylistTracksRequest extends BaseRequest {

    /**
     * The three final values fix the template, page and bucket. pageIndex is the one field that
     * can change after construction.
     */
    private final String urlTemplate;
    private final int page;
    private final String bucketId;
    private String pageIndex;

    public PlaylistTracksRequest(String urlTemplate, int page, String bucketId) {
        this.urlTemplate = urlTemplate;
        this.page = page;
        this.bucketId = bucketId;
    }

    /**
     * The screen the page is shown on.
     */
    public void setPageIndex(String pageIndex) {
        // This must be called before getServiceUrl to take effect. Passing null removes the screen
        // parameter again.
        this.pageIndex = pageIndex;
    }

    @Override
    public int getOperationId() {
        return 200453;
    }

    @Override
    public String getServiceUrl(Context context) {
        String url = RequestHelper.url(context, urlTemplate, "video/playlist/tracks");
        url = RequestHelper.add(url, "bucket_id", bucketId);
        url = RequestHelper.add(url, "page", page);
        // Only null leaves the parameter out. An empty string is still added.
        return pageIndex != null ? RequestHelper.add(url, "screen", pageIndex) : url;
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
        // This is read outside the try, so its exceptions reach the caller unchanged.
        String body = RequestHelper.body(params);
        try {
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            Map<String, Object> result = new HashMap<String, Object>();
            // An empty body gives null under "response" rather than an exception.
            result.put("response", gson.fromJson(body, BucketViewItem.class));
            // The page comes from this request, not from the answer, so the caller can place the
            // result even when the body holds no page field.
            result.put("page_number", page);
            return result;
        } catch (Exception e) {
            // The failure is logged and replaced by a ParseFailedException with a fixed message.
            AppLogger.logException(e);
            throw new ParseFailedException("Parsing error.");
        }
    }
}
