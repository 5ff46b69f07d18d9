/*
 * Loads one page of the home screen listing, parsing an IxtaniaResponse that wraps a
 * HomeListingResponse. Page 1 is kept in HomeCacheStore so it can stand in when the server gives
 * no usable reply. getServiceUrl must run before parseResponse, because it stores the Context that
 * parseResponse uses for the cache and for saving the total page count. On an empty body or on
 * status 304, 400, 403 or 500, page 1 is read back from the cache. Returns null when nothing
 * parses.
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
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaResponse;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class HomeListingRequest extends BaseRequest{

	private final String urlTemplate;

	private final int pageNumber;
	/**
	 * Set only by getServiceUrl.
	 */
	private Context context;
    /**
     * Suffix for the debug log tag under which the raw response is logged.
     */
    private String logTag;

    public HomeListingRequest(String urlTemplate, int pageNumber,String logTag) {
		this.urlTemplate = urlTemplate;
		this.pageNumber = pageNumber;
        this.logTag = logTag;
	}

	@Override
	public int getOperationId() {
		return 200410;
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
		this.context = context;
		AppPreferences appPreferences = AppPreferences.getInstance(context);
		DataManager dataManager = DataManager.getInstance(context);
		

		String section = "home";
		String userId = appPreferences.getUserId();
		int personalisation = appPreferences.getUserPersonalisation();
		String language = dataManager.getLanguageCodes();
		// @LANGUAGE_ID@ and @LANGUAGES@ both receive the same language codes, and @SECTION@ is
		// always "home". Example: page 2 turns @PAGE@ into "2".
		String request = urlTemplate
				.replace("@SECTION@", section)
				.replace("@USER_ID@", userId)
				.replace("@LANGUAGE_ID@", language)
				.replace("@USER_PERSONALISATION@", personalisation + "")
				.replace("@STORE_ID@", appPreferences.getStoreId() + "")
		.replace("@COUNTRY_ID@",appPreferences.getCountryId())
				.replace("@PAGE@", pageNumber+"")
				.replace("@LANGUAGES@", language);

		return request;
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> parseResponse(RequestParams params)
			throws ParseFailedException, PlaceholderAd, ConnectionException,
			InterruptedRequestException, ResponseException, AuthException {

		AppLogger.logDebug("Response ::"+logTag,params.responseBody);

		try {
			// For pages after 1, the unusable body is parsed as it is, so an empty body leads to a
			// null return.
			if (TextUtils.isEmpty(params.responseBody) || params.statusCode == 304 ||
					params.statusCode == 403 || params.statusCode == 500 || params.statusCode == 400) {
				if (pageNumber == 1) {
					HomeCacheStore cacheStore = new HomeCacheStore(context);
					params.responseBody = cacheStore.readHomeCache();
				}
			}
			Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
			if (TextUtils.isEmpty(params.responseBody)) {
				params.responseBody = "";
			}

			Type type = new TypeToken<IxtaniaResponse<HomeListingResponse>>() {}.getType();
			IxtaniaResponse<HomeListingResponse> ixtaniaResponse = gson.fromJson(params.responseBody, type);

			if (ixtaniaResponse != null && ixtaniaResponse.getResponse()!=null) {
				// A total of zero pages leaves the stored count unchanged.
				if (ixtaniaResponse.getResponse().getTotalPages()>0){
					AppPreferences.getInstance(context).setTotalPages(String.valueOf(ixtaniaResponse.getResponse().getTotalPages()));
				}
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("response", ixtaniaResponse.getResponse());
				result.put("page_number",pageNumber);

				// Saves whenever the status is 200 and the page is 1. This includes an empty 200
				// reply that was replaced by the cached body, which is then written back
				// unchanged.
				if (params.statusCode == 200 && !TextUtils.isEmpty(params.responseBody)&&pageNumber == 1) {
					HomeCacheStore cacheStore = new HomeCacheStore(context);
					cacheStore.saveHomeCache(params.responseBody,null);
				}
				return result;
			}

		} catch (Exception e) {
			AppLogger.logException(e);

		}

		return null;
	}
}
