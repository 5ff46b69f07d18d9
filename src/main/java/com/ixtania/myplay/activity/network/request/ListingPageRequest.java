/*
 * Shared base for paged listing requests. Each subclass passes its operation id and fallback path,
 * and this class builds the URL and parses the answer. getServiceUrl fills the template
 * placeholders from preferences and DataManager at send time and may add the app language.
 * parseResponse returns the listing together with the page number that was asked for. The class is
 * abstract and package-private, so only subclasses in this package create instances.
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
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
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
 * One page of a listing: {"response": HomeListingResponse}. The listings differ only in their
 * operation id and the path that stands in while no URL template is stored.
 */
abstract class ListingPageRequest extends BaseRequest {

    /**
     * Stored template; when it is null or empty, the API base plus fallbackPath is used instead.
     */
    private final String urlTemplate;
    private final int pageNumber;
    /**
     * Optional app language; null or empty leaves it off the URL.
     */
    private final String language;
    /**
     * Returned as is by getOperationId; this class gives no default.
     */
    private final int operationId;
    /**
     * Path under the API base, given without "?", because getServiceUrl appends the query string
     * itself.
     */
    private final String fallbackPath;

    ListingPageRequest(String urlTemplate, int pageNumber, String language, int operationId,
            String fallbackPath) {
        this.urlTemplate = urlTemplate;
        this.pageNumber = pageNumber;
        this.language = language;
        this.operationId = operationId;
        this.fallbackPath = fallbackPath;
    }

    @Override
    public int getOperationId() {
        return operationId;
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
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String url = urlTemplate;
        if (TextUtils.isEmpty(url)) {
            // No template is stored (before the settings request ran); the API base with the
            // listing's own path stands in.
            url = AppInfo.getInstance(context).getApiUrl()
                    + fallbackPath + "?user_id=@USER_ID@&page=@PAGE@&language=@LANGUAGE_ID@";
        }
        // Read once and reused for both language placeholders, so @LANGUAGE_ID@ and @LANGUAGES@
        // always get the same codes.
        String languages = DataManager.getInstance(context).getLanguageCodes();
        // The preferred language codes fill the language placeholders; the app language, when
        // set, goes along as "app_language".
        url = url.replace("@USER_ID@", appPreferences.getUserId())
                .replace("@PAGE@", pageNumber + "")
                .replace("@LANGUAGE_ID@", languages)
                .replace("@LANGUAGES@", languages)
                .replace("@STORE_ID@", appPreferences.getStoreId() + "")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());
        if (!TextUtils.isEmpty(language)) {
            // Added with "&", which needs the URL to already have a query string; the fallback
            // always has one. Example: page 3 and language "en" on the fallback give the API base
            // + fallbackPath + "?user_id=<id>&page=3&language=<codes>&app_language=en".
            url += "&app_language=" + language;
        }
        return url;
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
            // The TypeToken subclass keeps HomeListingResponse as the generic argument, so Gson
            // builds it instead of a plain map.
            Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {}.getType();
            IxtaniaResponse<HomeListingResponse> response = gson.fromJson(params.responseBody, type);
            if (response != null && response.getResponse() != null) {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("response", response.getResponse());
                // The int is boxed to Integer in the map.
                result.put("page_number", pageNumber);
                return result;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Thrown alike for malformed JSON, an empty body or a missing "response".
        throw new ParseFailedException();
    }
}
