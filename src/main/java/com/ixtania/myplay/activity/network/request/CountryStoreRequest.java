/*
 * Looks up the store id and country code for the user and writes them to AppPreferences. When
 * either differs from a value already stored, it also sets the preferences-changed flag. The URL
 * gets the user id in place of @USER_ID@ when one is known, and response.store_id and
 * response.country_code are read only on status 200. The returned map is always empty; the whole
 * effect is in the preferences.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CountryStoreRequest extends BaseRequest {

	private final String url;
	private Context context;

	public CountryStoreRequest(String url) {
		this.url = url;
	}

	@Override
	public int getOperationId() {
		return 200402;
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
		String userId = appPreferences.getUserId();
		// With no user id, the template is sent unchanged, placeholder included.
		if (TextUtils.isEmpty(userId)) {
			return url;
		}else {
			return url.replace("@USER_ID@", userId);
		}
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@Override
	public Map<String, Object> parseResponse(RequestParams params)
			throws ParseFailedException, PlaceholderAd, ConnectionException,
			InterruptedRequestException {

		Map<String, Object> result = new HashMap<String, Object>();

		// Stops before parsing if the worker thread has been interrupted.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedRequestException();
		}

		try {

			String stringBody = params.responseBody;

			if (!TextUtils.isEmpty(stringBody)) {
				JSONObject jsonObject = new JSONObject(params.responseBody);
				AppPreferences appPreferences = AppPreferences.getInstance(context);
				// While the stored country code is empty, new values are stored without raising
				// the changed flag.
				String storeCountryId = appPreferences.getCountryCode("");
				if (params.statusCode == 200 && jsonObject.has("response")) {
					JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
					if (jsonObjectResponse.has("store_id")){
						// The old store id is compared before it is overwritten. Example: stored 3
						// and received 5, with a country code already stored, sets the changed
						// flag and then stores 5.
						if ((!TextUtils.isEmpty(storeCountryId)) && (appPreferences.getStoreId() != jsonObjectResponse.getInt("store_id"))){

							appPreferences.setPreferencesChanged(true);
						}
						appPreferences.setStoreId(jsonObjectResponse.getInt("store_id"));
					}
					if (jsonObjectResponse.has("country_code")){
						if ((!TextUtils.isEmpty(storeCountryId)) && (!storeCountryId.equals(jsonObjectResponse.getString("country_code")))){
							appPreferences.setPreferencesChanged(true);
						}
						appPreferences.setCountryCode(jsonObjectResponse.getString("country_code"));
					}
				}
			}

			// Non-200 statuses and bodies without a response object also return the empty map.
			return result;
		} catch (JsonSyntaxException e) {
			throw new ParseFailedException();
		} catch (JsonParseException e) {
			throw new ParseFailedException();
		} catch (Exception e) {
			throw new ParseFailedException();
		}
	}
}
