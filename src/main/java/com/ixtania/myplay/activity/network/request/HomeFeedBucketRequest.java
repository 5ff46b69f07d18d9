/*
 * Builds the GET address for one home-feed section bucket and turns the answer into a one-entry
 * result map. The constructor fixes the section inputs, while getServiceUrl reads the user,
 * language, store and country values at send time, so it uses whatever is current when the request
 * goes out. parseResponse has three outcomes: null for an error status, a map holding the bucket
 * under "response", or ParseFailedException. It never returns a map without the bucket.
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
import com.ixtania.myplay.activity.data.dao.ixtania.BucketViewItem;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One home section's bucket (BUCKET_VIEW template) for a section, type and start index:
 * {"response": BucketViewItem}.
 */
public class HomeFeedBucketRequest extends BaseRequest {

    /**
     * Stored URL with @...@ placeholders; when it is null or empty, getServiceUrl switches to the
     * built-in path.
     */
    private final String urlTemplate;
    private final String section;
    private final String imageSize;
    private final String type;
    /**
     * Offset of the first item, sent as "start". It is not checked, so a negative value goes out
     * as given.
     */
    private final int start;

    public HomeFeedBucketRequest(String urlTemplate, String section, String imageSize, String type, int start) {
        this.urlTemplate = urlTemplate;
        this.section = section;
        this.imageSize = imageSize;
        this.type = type;
        this.start = start;
    }

    @Override
    public int getOperationId() {
        // Fixed for every instance, and different from the fixed ids the other requests here
        // return.
        return 200292;
    }

    @Override
    public String getRequestBody() {
        // A GET carries no body; every input travels in the URL.
        return null;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getServiceUrl(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // Before the settings request has stored the template, the API base with the bucket path
            // stands in.
            url = AppInfo.getInstance(context).getApiUrl() + "home/bucket?user_id=@USER_ID@&language=@LANGUAGE_ID@";
        }
        // Each placeholder is replaced wherever it appears, and one the template lacks is skipped.
        // String.replace throws NullPointerException on a null replacement, so the user id and
        // country id must be set. Example: start 20 and image size "large" end the URL with
        // "&start=20&image_size=large". The image size is appended as given, not encoded.
        url = url.replace("@USER_ID@", appPreferences.getUserId())
                .replace("@LANGUAGE_ID@", DataManager.getInstance(context).getLanguageCodes())
                .replace("@STORE_ID@", appPreferences.getStoreId() + "")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());
        // The template carries its own query string, so the section parameters are appended with "&".
        return url + "&section=" + IxtaniaApplication.urlEncode(section) + "&type=" + IxtaniaApplication.urlEncode(type)
                + "&start=" + start + "&image_size=" + imageSize;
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
            // The anonymous TypeToken subclass keeps the generic argument at run time, so Gson
            // builds a BucketViewItem inside the wrapper instead of a plain map.
            Type type = new TypeToken<IxtaniaResponse<BucketViewItem>>() {}.getType();
            // An empty body makes Gson return null, and malformed JSON throws JsonSyntaxException;
            // both end at the ParseFailedException below.
            IxtaniaResponse<BucketViewItem> response = gson.fromJson(params.responseBody, type);
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                return result;
            }
        } catch (Exception e) {
            // Only logged; the caller gets ParseFailedException without the cause.
            AppLogger.logException(e);
        }
        // Reached both when parsing threw and when the wrapper or its "response" field was
        // missing.
        throw new ParseFailedException();
    }
}
