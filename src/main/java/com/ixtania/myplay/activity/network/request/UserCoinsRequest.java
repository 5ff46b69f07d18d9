/*
 * Fetches the user's rewards-coin details, optionally carrying profile choices, and hands back the
 * URL the server returns. getServiceUrl builds a fixed absolute address with the encoded user id
 * and email, then the profile parameters and the shared device parameters. parseResponse reads
 * response.url from the JSON body and returns it under "response_key_user_coin".
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCoinsRequest extends BaseRequest {

	private final String email;
	private final String userId;
	/** The profile choices a profile update sends along, as query parameters; empty otherwise. */
	private String profile = "";
	protected DataManager userDataStore;
	private Context context;

	public UserCoinsRequest(
			String language,
			String userId,
			String email) {
		this.userId = userId;
		this.email = email;
		userDataStore = DataManager.getInstance(context);
		userDataStore.getAppSettings();

	}

	/**
	 * The coin details asked for with a profile update (DataManager.updateProfile): the user's
	 * notification, video and auto-renewal choices go along.
	 */
	public UserCoinsRequest(String apiUrl, String userId, boolean needNotification, String video, Integer autoRenew) {
		this(apiUrl, userId, DataManager.getInstance(IxtaniaApplication.getAppContext()).getAppSettings().getUserEmail());
		// Example: needNotification true, video "hd" and autoRenew 1 give need_notification=1,
		// video set to the encoded "hd", and auto_renew=1. A null video is encoded as the text
		// "null", and a null autoRenew appears as "null".
		profile = "&need_notification=" + (needNotification ? 1 : 0) + "&video=" + DeviceInfo.encode(String.valueOf(video))
				+ "&auto_renew=" + autoRenew;
	}

	@Override
	public int getOperationId() {
		return 200461;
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

		String url = "https://api.musicservice.example/webservice/app/user/rewards/getusercoinsdetails?user_id="
				+ DeviceInfo.encode(userId)
				+ "&email="
				+ DeviceInfo.encode(email);

		// profile stays empty for the three-argument constructor, so only the profile-update path
		// adds these parameters, placed between the email and the common parameters.
		url += profile;
		url += DeviceInfo.getCommonParams(context);
		this.context = context;

		return url;
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	@Override
	public Map<String, Object> parseResponse(RequestParams params) throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
		GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
		Map<String, Object> data = new HashMap<>();

		// Check if thread is interrupted.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedRequestException();
		}

		try {

			// A null body throws inside the try and, like malformed JSON or a missing "response"
			// object, ends as ParseFailedException; an empty body returns the empty map.
			if (!params.responseBody.equalsIgnoreCase("")) {
				JSONObject jsonObject = new JSONObject(params.responseBody);

				JSONObject resJsonObject = jsonObject.getJSONObject("response");
				// Without a url entry under response, the map comes back empty, so callers must
				// handle a missing key.
				if (resJsonObject.has("url")) {
					String url = resJsonObject.getString("url");
					data.put("response_key_user_coin", url);
				}
			}

		} catch (JsonSyntaxException e) {
			throw new ParseFailedException();
		} catch (JsonParseException jpe) {
			throw new ParseFailedException();
		} catch (Exception e) {
			throw new ParseFailedException();
		}
		return data;
	}


}
