/*
 * Fetches one page of a single home bucket and deserialises the whole body into a
 * HomeListingResponse with Gson. The URL is built from the template using the user, store, country
 * and language values from AppPreferences and DataManager. The result map carries the bucket id
 * and page number back, so the caller can tell which bucket and page it holds. The body is read
 * directly rather than inside an IxtaniaResponse wrapper, and no cache fallback is applied.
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
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.HomeListingResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HomeBucketRequest extends BaseRequest{

    private final String urlTemplate;
    private final String bucketId;
    private final int pageNumber;
    private final String cacheKey;


    /**
     * cacheKey is returned unchanged by getCacheKey, and pageNumber only appears in the result,
     * never in the URL.
     */
    public HomeBucketRequest(String urlTemplate,int pageNumber, String cacheKey, String bucketId) {
        this.urlTemplate = urlTemplate;
        this.pageNumber = pageNumber;
        this.cacheKey = cacheKey;
        this.bucketId = bucketId;
    }

    @Override
    public int getOperationId() {
        return 200409;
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

        // Get the preferences details.
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        DataManager dataManager = DataManager.getInstance(context);

        String userId = appPreferences.getUserId();
        String language = dataManager.getLanguageCodes();

        // The <user_id> and @USER_ID@ forms both receive the same user id, and replace swaps every
        // occurrence literally.
        String request = urlTemplate
                .replace("<user_id>", userId)
                .replace("@USER_ID@", appPreferences.getUserId())
                .replace("@STORE_ID@", appPreferences.getStoreId()+"")
                .replace("@COUNTRY_ID@", appPreferences.getCountryId());

        // A template without a language placeholder gets the codes appended as a query parameter,
        // which relies on the template already having a query string. Example: ".../bucket?id=4"
        // with codes "en" becomes ".../bucket?id=4&language=en".
        if(request.contains("@LANGUAGE_ID@")){
            request = request.replace("@LANGUAGE_ID@",language);
        }else {
            request = request + "&language=" + language;
        }

        return request;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> parseResponse(RequestParams params)
            throws ParseFailedException, PlaceholderAd, ConnectionException,
            InterruptedRequestException, ResponseException, AuthException {

        try{
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            // For an empty body, Gson returns null, so the result can hold a null response rather
            // than raising an error.
            if (TextUtils.isEmpty(params.responseBody)) {
                params.responseBody = "";
            }

            Type type = new TypeToken<HomeListingResponse>() {}.getType();
            HomeListingResponse homeListingResponse = gson.fromJson(params.responseBody, type);

            Map<String, Object> result = new HashMap<String, Object>();
            result.put("response", homeListingResponse);
            result.put("bucket_id", bucketId);
            result.put("page_number", pageNumber);
            return result;

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        throw new ParseFailedException();
    }


}
