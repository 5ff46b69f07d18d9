package com.ixtania.myplay.activity.util.analytics;

import android.app.Application;
import android.text.TextUtils;

import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;
import com.ixtania.myplay.activity.util.AppLogger;
import analytics.sdk.core.api.AnalyticsSdk;
import analytics.sdk.core.api.event.AnalyticsEvent;

import java.util.ArrayList;

/**
 * Reports app events to the analytics SDK.
 */
public class AnalyticsReporter {

	/**
	 * Bucket swipe track.
	 *
	 * @param screenName        the screen name
	 * @param bucketName        name of bucket
	 * @param lastVisibleItemId the last visible item id
	 */
	public static final void trackBucketSwipe(String screenName,
                                              String bucketName,
                                              String lastVisibleItemId) {
		AnalyticsEvent event = new AnalyticsEvent("BUCKET_SWIPE");
		event.putString("name", bucketName);
		event.putString("screen", screenName);
		event.putString("lastvisibleitem", lastVisibleItemId);

		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: bucketSwiped :: screen = ["
				+ screenName + "], name = [" + bucketName
				+ "], lastVisiblePosition = [" + lastVisibleItemId + "]");
	}

	/**
	 * Only track() goes through this guard, so a failure in the SDK is logged and never reaches
	 * the caller. The login, logout, launch and registration calls below use the SDK directly and
	 * can still throw to their callers.
	 */
	private static final void sendEvent(AnalyticsEvent event) {
		try {
			AnalyticsSdk.getInstance().track(event);
		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	/**
	 * Send logout event.
	 */
	public static final void sendLogoutEvent() {
		AnalyticsSdk.getInstance().logout();
		AppLogger.logMessage("IxtaniaAnalytics :: onLogout");
	}

	/**
	 * Register.
	 *
	 * @param application the application
	 */
	public static final void register(Application application) {
		String affiliateId = application.getResources().getString(
				R.string.affiliate_id);
		// init runs before getInstance() below, which reads the lifecycle callbacks from the SDK.
		AnalyticsSdk.init(application,
				application.getResources().getString(R.string.app_key),
				"MUSIC", affiliateId, "musicapp", true);
		application.registerActivityLifecycleCallbacks(AnalyticsSdk
				.getInstance().getLifecycleCallbacks());
		AppLogger.logMessage("IxtaniaAnalytics :: register");
	}

	/**
	 * Search clicked.
	 *
	 * @param keyword
	 *            , search keyword
	 * @param pageName
	 *            , screen source name
	 */
	public static final void searchClicked(String keyword, String pageName) {
		AnalyticsEvent event = new AnalyticsEvent("SEARCH_CLICK");
		event.putString("keyword", keyword);
		event.putString("section", pageName);

		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: searchClicked :: keyword = ["
				+ keyword + "], section = [" + pageName + "]");
	}

	/**
	 * Search result clicked.
	 *
	 * @param keyword
	 *            , search keyword
	 * @param moreIsClicked
	 *            , whether more was clicked
	 * @param pageName
	 *            , screen source name
	 * @param cId
	 *            , item id
	 * @param cType
	 *            , item type code
	 * @param pId
	 *            , parent id
	 * @param pType
	 *            , parent type
	 */
	public static final void searchResultClicked(String keyword,
                                                 String moreIsClicked, String pageName, String cId, String cType,
                                                 String pId, String pType) {
		AnalyticsEvent event = new AnalyticsEvent("SEARCH_RESULT_CLICK");
		event.putString("keyword", keyword);
		event.putString("more_clicked", moreIsClicked);
		event.putString("section", pageName);
		// The item and parent fields are sent together only when an item id is present. When cId
		// is null or empty, all four keys are left out of the event.
		if (!TextUtils.isEmpty(cId)) {
			event.putString("cid", cId);
			event.putString("pid", pId);
			event.putString("ctype", cType);
			event.putString("ptype", pType);
		}
		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: searchResultClicked :: keyword = ["
				+ keyword
				+ "], moreClicked = ["
				+ moreIsClicked
				+ "], section = ["
				+ pageName
				+ "], cId = ["
				+ cId
				+ "], cType = ["
				+ cType
				+ "], pId = [" + pId + "], pType = [" + pType + "]");
	}

	/**
	 * Search result populated.
	 *
	 * @param keyword
	 *            , search keyword
	 * @param result
	 *            , the results found
	 */
	public static final void searchResultPopulated(String keyword,
                                                   String result) {
		AnalyticsEvent event = new AnalyticsEvent("SEARCH_RESULT");
		event.putString("keyword", keyword);
		event.putString("results_found", result);

		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: searchResultPopulated :: keyword = ["
				+ keyword + "], resultsFound = [" + result + "]");
	}

	/**
	 * Send application launch event.
	 */
	public static final void sendAppLaunchEvent() {
		AnalyticsSdk.getInstance().sendAppLaunch();
		AppLogger.logMessage("IxtaniaAnalytics :: sendAppLanuchEvent :: ");
	}

	/**
	 * Send login event. Any login other than an automatic one first sends a logout event.
	 *
	 * @param msisdn            the msisdn
	 * @param operator          the operator
	 * @param login             the login type
	 */
	public static final void sendLoginEvent(String msisdn,
                                            String operator, String login) {
		// The comparison is exact and case-sensitive, and a null login type throws here. For every
		// type other than "AUTO", the previous session is ended before the new login is sent.
		if (!login.equals("AUTO")) {
			sendLogoutEvent();
		}
		AnalyticsSdk.getInstance().login(msisdn, operator,
				login);
		AppLogger.logMessage("IxtaniaAnalytics :: sendLoginEvent :: " + msisdn
				+ " :: " + operator + " :: " + login);
	}

	/**
	 * Send media download event.
	 *
	 * @param cId               the content id
	 * @param cType             the content type
	 * @param pId               the p id
	 * @param pType             the p type
	 * @param source            the source
	 */
	public static final void sendMediaDownloadEvent(String cId, String cType,
                                                    String pId, String pType, String source) {
		AnalyticsEvent event = new AnalyticsEvent("MEDIA_STREAM_DOWNLOAD");
		event.putString("cid", cId);
		event.putString("pid", pId);
		event.putString("ctype", cType);
		event.putString("ptype", pType);
		event.putString("src", source);
		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: sendMediaDownloadEvent :: cId = ["
				+ cId
				+ "], cType = ["
				+ cType
				+ "], pId = ["
				+ pId
				+ "], pType = [" + pType + "], source = [" + source + "]");
	}

	/**
	 * Send media stream error event.
	 *
	 * @param cId               the content id
	 * @param cType             the content type
	 * @param pId               the p id
	 * @param pType             the p type
	 * @param serverErrorCode   HTTP /Server returned error Code
	 * @param PlayerErrorCode   the player error code
	 * @param source            the source
	 * @param streamType        the stream type
	 * @param duration          the duration
	 */
	public static final void sendMediaStreamErrorEvent(String cId, String cType,
                                                       String pId, String pType, String serverErrorCode,
                                                       String PlayerErrorCode, String source, String streamType,
                                                       int duration) {
		AnalyticsEvent event = new AnalyticsEvent("MEDIA_STREAM_ERROR");
		event.putString("cid", cId);
		event.putString("pid", pId);
		event.putString("ctype", cType);
		event.putString("ptype", pType);
		event.putString("scode", serverErrorCode);
		event.putString("pcode", PlayerErrorCode);
		event.putString("src", source);
		event.putString("stype", streamType);
		event.putInt("dur", duration);

		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: sendMediaStreamErrorEvent :: cId = ["
				+ cId
				+ "], cType = ["
				+ cType
				+ "], pId = ["
				+ pId
				+ "], pType = ["
				+ pType
				+ "], scode = ["
				+ serverErrorCode
				+ "], pcode = [" + PlayerErrorCode + "]");
	}

	/**
	 * Send media stream event from content ping.
	 *
	 * @param contentPing ContentPingIxtania content ping
	 */
	public static final void sendMediaStreamEventFromContentPing(ContentPingIxtania contentPing) {

		String contentId = contentPing.getContentId();
		// The media and play types are compared ignoring case, so "Video" counts as video. Any
		// other media type, audio included, is sent as content type "21". A null media or play
		// type throws.
		boolean isVideo = contentPing.getContentType().equalsIgnoreCase("video");
		String contentType = isVideo ? "22" : "21";
		boolean isStream = contentPing.getStreamType().equalsIgnoreCase("stream");
		String streamType = isStream ? "1" : "0";
		int duration = contentPing.getSecondsListened();
		// The division truncates, so a buffering time of 2500 is sent as 2.
		int bufferingTime = (int) (contentPing.getLoadDuration() / 1000);
		String parentType = "1";
		String parentId;

		// A collection id takes precedence over a parent id and is sent with parent type "55555".
		// A parent id alone keeps type "1". With neither, parent id and type are both sent as
		// empty strings.
		if (!TextUtils.isEmpty(contentPing.getCollectionId())) {
			parentId = contentPing.getCollectionId();
			parentType = "55555";
		} else if (!TextUtils.isEmpty(contentPing.getParentId())) {
			parentId = contentPing.getParentId();
		} else {
			parentType = "";
			parentId = "";
		}

		String source = "";
		// Source precedence is the track's source list, then its source, then its source section.
		// Without a track, the ping's own source is used. If none of these is set, the source
		// stays empty.
		if (contentPing.getTrack() != null) {
			Track track = contentPing.getTrack();
			if (track.getSourceList() != null && track.getSourceList().size() > 0) {
				// The list is copied so that appending or clearing below does not change the
				// track's own list.
				ArrayList<String> sources = new ArrayList<>();
				sources.addAll(track.getSourceList());
				String sourcePlayer = PlayerService.getAnalyticsSource(track, track.getSourceSection());
				// These player sources are appended to the end of the trail. Any other value,
				// including an empty one, leaves the trail as it is.
				if (!TextUtils.isEmpty(sourcePlayer) && (sourcePlayer.equals("radio_mood")
						|| sourcePlayer.equals("radio_artist") || sourcePlayer.equals("radio_era")
						|| sourcePlayer.equals("recommended_songs") || sourcePlayer.equals("discover_player_right"))) {
					sources.add(sourcePlayer);
				} else if (!TextUtils.isEmpty(sourcePlayer) && (sourcePlayer.equals("notification")
						|| sourcePlayer.equals("discover") || sourcePlayer.equals("auto_play"))) {
					// these sources replace the whole source trail
					sources.clear();
					sources.add(sourcePlayer);
				}
				source = AnalyticsTracker.toSourceString(sources);
			} else if (!TextUtils.isEmpty(track.getSource())) {
				source = track.getSource();
			} else if (!TextUtils.isEmpty(track.getSourceSection())) {
				source = track.getSourceSection();
			}
		} else if (!TextUtils.isEmpty(contentPing.getSource())) {
			source = contentPing.getSource();
		}

		AnalyticsReporter.sendMediaStreamEvent(contentId, parentId, contentType, parentType, streamType, duration, bufferingTime, source);
	}

	/**
	 * Send media stream event.
	 *
	 * @param cId               content id
	 * @param pId               parent id asper corresponding cId
	 * @param cType             content type
	 * @param pType             parent type asper corresponding cId
	 * @param sType             stream type
	 * @param duration          the duration
	 * @param buffer            the buffering time in seconds
	 * @param src               source
	 */
	public static final void sendMediaStreamEvent(String cId, String pId, String cType, String pType, String sType, int duration, int buffer, String src) {
		AnalyticsEvent event = new AnalyticsEvent("MEDIA_STREAM");
		event.putString("cid", cId);
		event.putString("pid", pId);
		event.putString("ctype", cType);
		event.putString("ptype", pType);
		event.putString("stype", sType);
		event.putInt("dur", duration);
		event.putInt("buff", buffer);
		event.putString("src", src);
		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: sendMediaStreamEvent :: cId = [" + cId + "], pId = [" + pId + "], cType = [" + cType + "], pType = [" + pType + "], sType = [" + sType + "], duration = [" + duration + "], buffer = [" + buffer + "], source = [" + src + "]");
	}

	/**
	 * Send media stream start event; the given value is sent as the buffering time.
	 */
	public static final void sendMediaStreamStartEvent(String cId, String pId, String cType, String pType, String sType, int duration, String src) {
		AnalyticsEvent event = new AnalyticsEvent("MEDIA_STREAM_START");
		event.putString("cid", cId);
		event.putString("pid", pId);
		event.putString("ctype", cType);
		event.putString("ptype", pType);
		event.putString("stype", sType);
		// This event has no "dur" key. The value passed as duration is sent as "buff".
		event.putInt("buff", duration);
		event.putString("src", src);
		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: sendMediaStreamStartEvent :: cId = [" + cId + "], pId = [" + pId + "], cType = [" + cType + "], pType = [" + pType + "], sType = [" + sType + "], buffer = [" + duration + "], source = [" + src + "]");
	}


	/**
	 * Send signup api error.
	 *
	 * @param url    the url
	 * @param scode  the server error code
	 */
	public static final void sendSignupApiError(String url, String scode) {
		// Here "src" carries the screen history rather than a content source.
		String screen = AnalyticsTracker.toSourceString(AnalyticsTracker2.getScreenHistory());
		AnalyticsEvent event = new AnalyticsEvent("API_ERROR");
		event.putString("src", screen);
		event.putString("url", url);
		event.putString("scode", scode);
		sendEvent(event);
		AppLogger.logMessage("IxtaniaAnalytics :: signupApiError :: screen = ["
				+ screen + "], url = [" + url + "], scode = [" + scode + "]");
	}

	/**
	 * Un register.
	 *
	 * @param application the application
	 */
	public static final void unregister(Application application) {
		// Android removes only the callbacks object that was registered. So this has an effect
		// only if getLifecycleCallbacks() returns the same object that register() passed in.
		application.unregisterActivityLifecycleCallbacks(AnalyticsSdk
				.getInstance().getLifecycleCallbacks());
		AppLogger.logMessage("IxtaniaAnalytics :: unregister");
	}

	/**
	 * Update affiliate id.
	 *
	 * @param affiliateId the affiliate id
	 */
	public static final void updateAffiliateId(String affiliateId) {
		AnalyticsSdk.getInstance().setAffiliateId(affiliateId);
		AppLogger.logMessage("IxtaniaAnalytics :: updateAffiliateId :: "
				+ affiliateId);
	}

	/**
	 * Update fcm token.
	 *
	 * @param token the token
	 */
	public static final void updateFcmToken(String token) {
		AnalyticsSdk.getInstance().setFcmToken(token);
		AppLogger.logMessage("IxtaniaAnalytics :: updateFCMToken :: " + token);
	}

}
