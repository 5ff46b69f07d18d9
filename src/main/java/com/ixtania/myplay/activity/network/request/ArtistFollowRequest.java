/*
 * Fetches a paged artist list split into followed and recommended artists, turns it into MediaItem
 * lists, and keeps a JSON copy of that split in AppPreferences so a follow toggle can be applied
 * locally. getServiceUrl fills the URL template from the five-argument constructor. parseResponse
 * reads a RESPONSE object holding a follow array and a Rec array, and falls back to
 * HomeCacheStore's cached artist response on status 304, 400, 403 or 500. followArtistInBackground
 * reads the stored JSON on a BackgroundExecutor thread, processFollowResponse moves the matching
 * artist to the other array, and sendFollowList writes the regrouped list back to the same
 * preference. The stored string and the parsed response share one layout, keyed by RESPONSE_KEY,
 * FOLLOW_KEY and RECOMMENDED_KEY.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.exceptions.AuthException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.communication.exceptions.ResponseException;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistFollowRequest extends EncryptedRequest {

	/**
	 * Top-level key that wraps the follow and recommended arrays, both in server responses and in
	 * the string kept in preferences.
	 */
	public static String RESPONSE_KEY = "RESPONSE";

	public static String FOLLOW_KEY = "follow";

	public static String RECOMMENDED_KEY = "Rec";

	/**
	 * Key passed to HomeCacheStore.getCachedArtistResponse when the server reply has one of the
	 * fallback statuses.
	 */
	private String artistType = "artist";

	/**
	 * Returned under result_key_profile_leaderboard on both the success path and the fallback path
	 * of parseResponse.
	 */
	private MediaType mediaType = MediaType.ARTIST_OLD;

	private Context context;

	private String urlTemplate;

	private String userId;

	private String start;

	private String length;


	/**
	 * Context-only form, used by followArtistInBackground to reach processFollowResponse;
	 * getServiceUrl needs the fields that only the other constructor sets.
	 */
	public ArtistFollowRequest(Context context) {
		this.context = context;
	}

	public ArtistFollowRequest(Context context, String userId, String urlTemplate, String start, String length) {
		this.context = context;
		this.userId = userId;
		this.urlTemplate = urlTemplate;
		this.start = start;
		this.length = length;
	}

	/**
	 * Serialises the items as {RESPONSE: {follow: [...], Rec: [...]}} and stores the result with
	 * setArtistFollowResponse, replacing the earlier copy. An item goes into follow when
	 * isFollowed() is true and into Rec otherwise, and list order is kept within each array. A
	 * null or empty list returns without writing, so the stored copy stays as it was.
	 */
	public static void sendFollowList(Context context, List<MediaItem> mediaItems) {
		if (mediaItems != null && mediaItems.size() > 0){
			AppPreferences appPreferences = AppPreferences.getInstance(context);
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObjectResponse = new JSONObject();
			JSONArray jsonArrayFollow = new JSONArray();
			JSONArray jsonArrayRecommended = new JSONArray();
			for (int i = 0; i < mediaItems.size(); i++) {
				MediaItem item = mediaItems.get(i);
				// Ids are stored as strings, and both parsers read them back with Long.parseLong.
				String content_id = item.getId() + "";
				// The name and content_title fields are both filled from getTitle().
				String content_name = item.getTitle();
				String content_title = item.getTitle();
				String content_image_url = item.getImageUrl();
				try {
					JSONObject jsonObjectItem = new JSONObject();
					jsonObjectItem.put("id", content_id);
					jsonObjectItem.put("name", content_name);
					jsonObjectItem.put("content_title", content_title);
					jsonObjectItem.put("image", content_image_url);
					if (item.isFollowed()){
						jsonArrayFollow.put(jsonObjectItem);
					}else {
						jsonArrayRecommended.put(jsonObjectItem);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				jsonObjectResponse.put(FOLLOW_KEY, jsonArrayFollow);
			}catch (Exception e) {
				AppLogger.logException(e);
			}
			try {
				jsonObjectResponse.put(RECOMMENDED_KEY, jsonArrayRecommended);
			}catch (Exception e) {
				AppLogger.logException(e);
			}
			try {
				jsonObject.put(RESPONSE_KEY, jsonObjectResponse);
			}catch (Exception e) {
				AppLogger.logException(e);
			}
			// Runs even if one of the puts above failed, so it stores whatever object was built by
			// that point.
			appPreferences.setArtistFollowResponse(jsonObject.toString());
		}
	}

	/**
	 * Applies a follow change for one artist to the stored list, away from the calling thread. An
	 * id of zero or below is ignored. The task reads the stored JSON when it runs, not when it is
	 * scheduled, so it sees any write made in between.
	 */
	public static void followArtistInBackground(Context context,long artistId,boolean follow){
		if (artistId>0){
			BackgroundExecutor.getInstance();
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					AppPreferences appPreferences = AppPreferences.getInstance(context);
					String apiResponse = appPreferences.getArtistFollowResponse();
					ArtistFollowRequest artistFollowRequest = new ArtistFollowRequest(context);
					artistFollowRequest.processFollowResponse(context,apiResponse,artistId,follow);
				}
			});
		}
	}


	@Override
	public int getOperationId() {
		return 200456;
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
		String urlWithUserid = urlTemplate.replaceAll("@USER_ID@", userId);
		String urlWithStart = urlWithUserid.replaceAll("@START@", start);
		String urlWithLength = urlWithStart.replaceAll("@LENGTH@", length);
		return urlWithLength;
	}

	@Override
	public String getCacheKey() {
		return null;
	}

	/**
	 * Builds result_key_profile_favorite_media_items with the followed artists first, then the
	 * recommended ones. Each item is marked with setFollowed, typed ARTIST_OLD and given content
	 * type RADIO. Any exception ends in the fallback at the bottom, which returns an empty list
	 * and no result_key_title. This covers an empty or non-JSON body, a missing RESPONSE object
	 * (the has call then throws) and a non-numeric id.
	 */
	@Override
	public Map<String, Object> parseResponse(RequestParams params)
			throws ParseFailedException, PlaceholderAd, ConnectionException,
			InterruptedRequestException, ResponseException, AuthException {

		AppLogger.logDebug("ArtistGetFollow:::", params.responseBody);

		GsonProvider.getInstance().getGson(
				GsonProvider.DEFAULT_CONFIG);

		Map<String, Object> result = new HashMap<String, Object>();

		try {
			// These statuses mean the cached artist response is parsed in place of whatever body
			// the server sent.
			int iResponseCode = params.statusCode;
			if ((iResponseCode == 304) || (iResponseCode == 500)
					|| (iResponseCode == 400) || (iResponseCode == 403)) {
				// use cached version
				HomeCacheStore homeCacheStore = new HomeCacheStore(context);
				params.responseBody = homeCacheStore.getCachedArtistResponse(artistType);
			}
			AppLogger.logInfo("response profile","sss"+params.responseBody);

			// An empty body becomes "", which org.json rejects, so it reaches the empty-list
			// fallback.
			if (TextUtils.isEmpty(params.responseBody)) {
				params.responseBody = "";
			}


			JSONObject jsonObject = new JSONObject(params.responseBody).optJSONObject(RESPONSE_KEY);
			JSONArray jsonArrayFollow = null;
			JSONArray jsonArrayRecommended = null;
			// Default heading, used when the RESPONSE object has no title.
			String title = "Recommended Artists";
			if (jsonObject.has("title")){
				title = jsonObject.getString("title");
			}
			jsonArrayFollow = jsonObject.optJSONArray(FOLLOW_KEY);
			jsonArrayRecommended = jsonObject.optJSONArray(RECOMMENDED_KEY);

			List<MediaItem> mediaItems = new ArrayList<>();

			if (jsonArrayFollow != null) {
				for (int index = 0; index < jsonArrayFollow.length(); index++) {

					JSONObject itemObjectFollow = jsonArrayFollow.getJSONObject(index);
					String content_id = itemObjectFollow.optString("id");
					String content_name = itemObjectFollow.optString("name");
					String content_title = itemObjectFollow.optString("content_title");
					itemObjectFollow.optString("typeid");
					itemObjectFollow.optString("description");
					String content_image_url = itemObjectFollow.optString("image");

					// The same image URL is passed for both image arguments of the constructor.
					MediaItem mediaItem = new MediaItem(Long.parseLong(content_id),content_title,"",content_name,content_image_url,content_image_url,MediaType.ARTIST_OLD.toString(),0,0,"");
					mediaItem.setMediaContentType(MediaContentType.RADIO);
					mediaItem.setFollowed(true);
					mediaItems.add(mediaItem);
				}
			}

			if (jsonArrayRecommended != null) {
				for (int index = 0; index < jsonArrayRecommended.length(); index++) {

					JSONObject itemObjectRecommended = jsonArrayRecommended.getJSONObject(index);
					String content_id = itemObjectRecommended.optString("id");
					String content_name = itemObjectRecommended.optString("name");
					String content_title = itemObjectRecommended.optString("content_title");
					itemObjectRecommended.optString("typeid");
					itemObjectRecommended.optString("description");
					String content_image_url = itemObjectRecommended.optString("image");

					MediaItem mediaItem = new MediaItem(Long.parseLong(content_id),content_title,"",content_name,content_image_url,content_image_url,MediaType.ARTIST_OLD.toString(),0,0,"");
					mediaItem.setMediaContentType(MediaContentType.RADIO);
					mediaItem.setFollowed(false);
					mediaItems.add(mediaItem);
				}
			}


			result.put(
					"result_key_profile_favorite_media_items",
					mediaItems);
			result.put("result_key_profile_leaderboard", mediaType);
			result.put("result_key_title", title);
			return result;

		} catch (JsonSyntaxException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

		// On the fallback path the result has no title key, so callers must cope with
		// result_key_title being absent.
		result.put("result_key_profile_favorite_media_items",
				new ArrayList<MediaItem>());
		result.put("result_key_profile_leaderboard", mediaType);
		return result;
	}

	/**
	 * Parses a supplied body as if the server had returned status 200, so the cache fallback in
	 * parseResponse is never taken. Returns null only if parseResponse throws past its own
	 * handlers; parse failures inside it already yield the empty-list result.
	 */
	public Map<String, Object> parseResponseText(String reponseResponse) {
		try {
			RequestParams params = new RequestParams();
			params.statusCode = 200;
			params.responseBody = reponseResponse;
			Map<String, Object> res = parseResponse(params);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Rebuilds the stored follow list with artistId moved to the other side. If the id is in
	 * follow it becomes unfollowed; if it is in Rec it becomes followed; every other item keeps
	 * its side. Nothing is written unless the id is found, and a missing or unparseable stored
	 * string is caught and ignored. Example: follow [5,7], Rec [9] with artistId 7 writes follow
	 * [5], Rec [7,9].
	 */
	public void processFollowResponse(Context context,String apiCachedResponse,long artistId,boolean follow){
		try {
			JSONObject jsonObject = new JSONObject(apiCachedResponse).optJSONObject(RESPONSE_KEY);
			JSONArray jsonArrayFollow = null;
			JSONArray jsonArrayRecommended = null;
			boolean isArtistFound = false;
			jsonArrayFollow = jsonObject.optJSONArray(FOLLOW_KEY);
			jsonArrayRecommended = jsonObject.optJSONArray(RECOMMENDED_KEY);

			List<MediaItem> mediaItems = new ArrayList<>();

			if (jsonArrayFollow != null) {
				for (int index = 0; index < jsonArrayFollow.length(); index++) {
					JSONObject itemObjectFollow = jsonArrayFollow.getJSONObject(index);
					String content_id = itemObjectFollow.optString("id");
					String content_name = itemObjectFollow.optString("name");
					String content_title = itemObjectFollow.optString("content_title");
					itemObjectFollow.optString("typeid");
					itemObjectFollow.optString("description");
					String content_image_url = itemObjectFollow.optString("image");
					MediaItem mediaItem = new MediaItem(Long.parseLong(content_id),content_title,"",content_name,content_image_url,content_image_url,MediaType.ARTIST_OLD.toString(),0,0,"");
					mediaItem.setMediaContentType(MediaContentType.RADIO);
					// Every entry is checked on its own, so duplicate ids are all moved.
					if (mediaItem.getId()==artistId){
						isArtistFound = true;
						mediaItem.setFollowed(false);
					}else {
						mediaItem.setFollowed(true);
					}
					mediaItems.add(mediaItem);
				}
			}

			if (jsonArrayRecommended != null) {
				for (int index = 0; index < jsonArrayRecommended.length(); index++) {

					JSONObject itemObjectRecommended = jsonArrayRecommended.getJSONObject(index);
					String content_id = itemObjectRecommended.optString("id");
					String content_name = itemObjectRecommended.optString("name");
					String content_title = itemObjectRecommended.optString("content_title");
					itemObjectRecommended.optString("typeid");
					itemObjectRecommended.optString("description");
					String content_image_url = itemObjectRecommended.optString("image");
					MediaItem mediaItem = new MediaItem(Long.parseLong(content_id),content_title,"",content_name,content_image_url,content_image_url,MediaType.ARTIST_OLD.toString(),0,0,"");
					mediaItem.setMediaContentType(MediaContentType.RADIO);
					if (mediaItem.getId()==artistId) {
						isArtistFound = true;
						mediaItem.setFollowed(true);
					}else {
						mediaItem.setFollowed(false);
					}
					mediaItems.add(mediaItem);
				}
			}

			// sendFollowList regroups the items by their new followed flag, which moves the
			// matched artist into the other array.
			if (isArtistFound){
				ArtistFollowRequest.sendFollowList(context, mediaItems);
			}
		}catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
