/*
 * Requests the list of available languages and returns it under result_key_object_language_items.
 * The URL fills the user, store and country placeholders from AppPreferences and appends
 * &api_version=1. The body is deserialised with Gson into a LanguageResponse.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.Language;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageListRequest extends BaseRequest {

	private String urlTemplate;

	/**
	 * getServiceUrl uses the Context it is given, not this one.
	 */
	public LanguageListRequest(Context context,String urlTemplate) {
		super();
		this.urlTemplate = urlTemplate;
	}

	@Override
	public int getOperationId() {
		return 200214;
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
		// Example: ".../lang?u=@USER_ID@&s=@STORE_ID@" with user 12 and store 3 gives
		// ".../lang?u=12&s=3&api_version=1"; the suffix relies on the template already having a
		// query string.
		return (urlTemplate.replace("@USER_ID@", appPreferences.getUserId()).replace("@STORE_ID@", appPreferences.getStoreId()+"").replace("@COUNTRY_ID@",appPreferences.getCountryId()))+"&api_version=1";
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@Override
	public Map<String, Object> parseResponse(RequestParams params)
			throws ParseFailedException, PlaceholderAd, ConnectionException,
			InterruptedRequestException, ResponseException, AuthException {
		Gson gson = GsonProvider.getInstance().getGson(
				GsonProvider.DEFAULT_CONFIG);
		try {
			// For an empty body, Gson returns null, so getLanguages throws and the failure ends as
			// ParseFailedException like any other.
			if (TextUtils.isEmpty(params.responseBody))
				params.responseBody = "";
			
			LanguageResponse languageResponse = gson.fromJson(params.responseBody,LanguageResponse.class);
			List<Language> resultLanguage = languageResponse.getLanguages();
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("result_key_object_language_items", resultLanguage);
			return result;
			
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseFailedException("Parsing error.");
		}
	}

}
