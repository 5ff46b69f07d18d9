/*
 * Fetches one page of a bucket listing identified by a tag, genre or browse key, and returns the
 * bucket with its page number. getServiceUrl fills a stored template, or a built-in one, with the
 * key, the page, and values read from AppPreferences and DataManager at the moment of the call. A
 * change of user or language made before that call is therefore picked up. parseResponse maps
 * {"response": BucketViewItem} and adds "page_number" so the caller can place the page.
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
 * One page of a tag, genre or podcast bucket (PLAYLIST_LISTING_TAG or PLAYLIST_LISTING_GENRE
 * template, or the podcast listing address): {"response": BucketViewItem}.
 */
public class GenreBucketRequest extends BaseRequest {

    /**
     * May carry any subset of the placeholders filled below; null or empty selects the built-in
     * genre template.
     */
    private final String urlTemplate;
    private final int pageNumber;
    /**
     * The one identifier used for all four key placeholders; it is URL-encoded once, and null
     * becomes empty.
     */
    private final String value;

    public GenreBucketRequest(String urlTemplate, int pageNumber, String value) {
        this.urlTemplate = urlTemplate;
        this.pageNumber = pageNumber;
        this.value = value;
    }

    @Override
    public int getOperationId() {
        return 200405;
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
        // Preferences are read each time the URL is built rather than stored when the request is
        // made.
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // Before the settings request has stored the template, the API base with the bucket path
            // stands in.
            url = AppInfo.getInstance(context).getApiUrl()
                    + "bucket/genre?tag=@TAG_ID@&page=@PAGE@&user_id=@USER_ID@&language=@LANGUAGE_ID@";
        }
        // The tag, genre or browse key fills whichever of its placeholders the template names.
        String key = value != null ? IxtaniaApplication.urlEncode(value) : "";
        // Each replace does nothing when the template lacks that placeholder, so one chain serves
        // the tag, genre and podcast templates. For example, the built-in template with page 2
        // gives tag=<encoded value>&page=2 plus the stored user id and language codes; @STORE_ID@
        // and @COUNTRY_ID@ only matter for stored templates.
        return url.replace("@TAG_ID@", key)
                .replace("@TAG@", key)
                .replace("@GENRE_ID@", key)
                .replace("@BROWSE_ID@", key)
                .replace("@PAGE@", pageNumber + "")
                .replace("@USER_ID@", appPreferences.getUserId())
                .replace("@USER_PERSONALISATION@", appPreferences.getUserPersonalisation() + "")
                .replace("@LANGUAGE_ID@", DataManager.getInstance(context).getLanguageCodes())
                .replace("@STORE_ID@", appPreferences.getStoreId() + "")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());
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
            Type type = new TypeToken<IxtaniaResponse<BucketViewItem>>() {}.getType();
            // The TypeToken keeps the generic BucketViewItem type for Gson.
            IxtaniaResponse<BucketViewItem> response = gson.fromJson(params.responseBody, type);
            // A missing bucket counts as a parse failure, not as an empty page.
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                // The page number comes from the request, not from the body.
                result.put("page_number", pageNumber);
                return result;
            }
        } catch (Exception e) {
            // Logged, and then ParseFailedException is thrown below.
            AppLogger.logException(e);
        }
        throw new ParseFailedException();
    }
}
