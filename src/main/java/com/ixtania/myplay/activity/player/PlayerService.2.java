package com.ixtania.myplay.activity.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.callback.ServiceCallback;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.playlists.user.ContentLoader;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AppUtils;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.MediaControlListener;
import com.ixtania.myplay.activity.util.MessageCallback;
import com.ixtania.myplay.activity.util.PlayerCallback;
import com.ixtania.myplay.activity.util.analytics.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.analytics.IxtaniaAnalytics;
import com.ixtania.myplay.activity.util.cast.CastPlaybackCallback;
import com.ixtania.myplay.activity.util.PlaybackMode;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerService extends MusicService implements MediaControlListener,
		PlayerCallback, MessageCallback, CastPlaybackCallback, ServiceCallback,
		com.tritondigital.ads.b_2.a_2 {

	private Context context;

	public class LocalBinder extends Binder {
		PlayerService service;

		public PlayerService getService() {
			return service;
		}
	}

	/**
	 * Pauses on every broadcast it receives, without checking the action.
	 */
	private class FavoriteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logInfo("onReceive", "onReceive");
			PlayerService.this.pausePlayback();
		}

	}

	/**
	 * Holds the service weakly, so the receiver does not keep it reachable. A cleared reference
	 * makes the broadcast a no-op.
	 */
	private static final class CountDownReceiver extends BroadcastReceiver {

		private final WeakReference<PlayerService> serviceRef;

		CountDownReceiver(PlayerService service) {
			serviceRef = new WeakReference<PlayerService>(service);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService playerService;
			String action = intent.getAction();
			if (action
					.equalsIgnoreCase("com.ixtania.myplay.activity.intent.action.count_down_finished")) {
				playerService = serviceRef.get();
				if (playerService != null) {
					// Count-down over: pause now, or remember it while the track is still loading
					if (playerService.isPlaying()) {
						playerService.pause();
						playerService
								.sendBroadcast(new Intent(
										"com.ixtania.myplay.activity.intent.action.play_state_changed"));
					} else if (playerService.isLoading()) {
						// While loading, it only sets the flag. Nothing is paused here.
						playerService.countDownFinished = true;
					}
				}
			}
		}
	}

	/**
	 * Clears the queue state and marks the music, radio and discovery queues as not saved.
	 */
	private class ResetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			PlayerService.this.clearQueueState();
			PlayerService.this.appSettings.setMusicQueueSaved(false);
			PlayerService.this.appSettings.setRadioQueueSaved(false);
			PlayerService.this.appSettings.setDiscoveryQueueSaved(false);
		}

	}

	private PlayerHandler playerHandler;
	private DataManager dataManager;

	public Discover discover;

	public Discover discover2;

	public boolean isAdPlaying;

	private PlayQueue queue;

	private ResetReceiver connectivityReceiver;

	private boolean isPrepared;

	private volatile PlayerState playerState;

	private volatile boolean countDownFinished;

	private volatile Track currentTrack;

	private LyricsFetchThread loadState;

	public Handler uiHandler;

	private boolean analyticsPending;

	private String errorMessage;

	private boolean adPlaying;

	private volatile PlayerMode playMode;

	private static boolean adPending;

	private boolean castReady;

	private MediaTrackDetails trackDetails;

	private Object castClient;

	private String deviceId;

	public boolean isCastActive;

	com.google.android.gms.cast.framework.r castSession;

	boolean castPending;

	int castState;

	int bufferRetryCount;

	private boolean adClosed;

	private Track lastTrack;

	private Object syncLock;

	private int backgroundStartTime;

	private int backgroundEndTime;

	private int backgroundPlayedMs;

	public static Intent pendingIntent;

	private PlayerTask currentLoader;

	AppPreferences appSettings;

	private void reportPlayback(boolean onCompletion) {
		AppUtils.logMessage("Cast Cusrrent POs::::::::::"
				+ (currentTrack != null) + " :: " + (errorMessage != null)
				+ " ::: " + castReady + " ::: " + analyticsPending);
		resetPlayback();
		if (currentTrack != null && errorMessage != null && castReady
				&& !analyticsPending) {
			// Exempt tracks are logged separately and return before the shared fields are cleared.
			if (currentTrack.isReportExempt()) {

				AnalyticsTracker.logExemptTrack();
				return;
			}
			PlaybackMode mode;
			int playDuration;
			int currentPosition = getCurrentPosition();
			int totalDuration = getDuration();
			// A position from an active session counts as a cast play. A pending cast falls
			// through to the branches below.
			if (isCastSessionActive() && !castPending) {
				if (currentPosition > 0) {
					playDuration = currentPosition;
					mode = PlaybackMode.CAST;
				} else if (castState > 0) {
					// Without a local position the cast value stands for both
					totalDuration = castState;
					playDuration = castState;
					mode = PlaybackMode.CAST;
				} else {
					return;
				}
			} else if (bufferRetryCount > 0 && castState > 0) {
				playDuration = bufferRetryCount;
				totalDuration = castState;
				mode = PlaybackMode.CAST;

			} else {
				// With offline caching enabled, the cache manager decides whether the track is
				// cached. An uncached track with no position returns without reporting. With
				// caching disabled, Track.isCached decides, and a zero position still continues.
				if (appSettings.isOfflineCachingEnabled()) {

					CacheStateHolder.CacheState value = AudioCacheManager.getTrackCacheState(context, ""
							+ currentTrack.getId());
					if (value == CacheStateHolder.CacheState.CACHED) {
						mode = PlaybackMode.CACHED;
						playDuration = currentPosition;
					} else if (currentPosition > 0) {
						try {
							playDuration = currentPosition;
							mode = PlaybackMode.STREAM;

						} catch (Exception e) {
							return;
						}
					} else {
						return;
					}

				} else {
					if (currentTrack.isCached()) {
						mode = PlaybackMode.CACHED;
						playDuration = currentPosition;
					} else {
						playDuration = currentPosition;
						mode = PlaybackMode.STREAM;

					}

				}
			}

			// Milliseconds to whole seconds, for example 95400 gives 95.
			int playSeconds = playDuration / 1000;

			// adPending is static, so it is shared across instances. It is only ever set here, the
			// first time a play reaches the minimum duration, and is never cleared in this class.
			if (adPending == false && playSeconds >= appSettings.getMinPlayDuration()) {
				adPending = true;
			}
			AppUtils.logInfo("PlayerService", "playCurrentPostion Duration:"
					+ playSeconds);

			// The duration is in seconds. On completion with a player present, the whole total is
			// reported, so a 240000 total gives 240. Otherwise it is the played seconds.
			int duration = onCompletion && mediaPlayer != null ? totalDuration / 1000
					: playSeconds;
			AppUtils.logInfo("PlayerService", "playDuration:" + duration);
			// backgroundStartTime of -1 means no background interval is open. While the app is in
			// the background, the interval is closed at the current duration in seconds and added
			// to backgroundPlayedMs. For example, start 30 and end 90 adds 60. Both ends go back
			// to -1 so the next report starts fresh, but backgroundPlayedMs keeps accumulating.
			if (backgroundStartTime != -1) {
				if (!IxtaniaApplication.isInForeground())
					backgroundEndTime = duration;

				backgroundPlayedMs += backgroundEndTime - backgroundStartTime;
			}

			AppUtils.logMessage("Background Playback Timing :: "
					+ backgroundStartTime + " :: " + backgroundEndTime + " :: "
					+ backgroundPlayedMs + " :: " + (totalDuration));
			backgroundStartTime = -1;
			backgroundEndTime = -1;

			AppUtils.logInfo("PlayerService", "delivery id:"
					+ currentTrack.getDeliveryId() + " id:" + currentTrack.getId() + " "
					+ mode);

			if (mediaPlayer != null) {
				// A ping is built only for a positive duration no greater than totalDuration. A
				// zero duration, for example from the non-offline branch with no position, sends
				// nothing.
				if (duration <= (totalDuration) && duration > 0) {
					ContentPingIxtania contentPing = new ContentPingIxtania();
					contentPing.setTrack(currentTrack);
					if (playMode == PlayerMode.DISCOVERY_MUSIC) {
						contentPing.setSource("discovery");
					} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
						contentPing.setSource(TextUtils
								.isEmpty(currentTrack.getSource()) ? "on_demand_radio"
								: currentTrack.getSource());
					}
					contentPing.setContentId(currentTrack.getId() + "");
					contentPing.setTitle(currentTrack.getTitle());
					if (currentTrack.getAlbumId() != 0)
						contentPing.setAlbumId(currentTrack.getAlbumId() + "");
					contentPing.setAlbumName(currentTrack.getAlbumName());
					contentPing.setPlayDuration(duration);
					contentPing.setBackgroundDuration(backgroundPlayedMs);
					contentPing.setTotalDuration(totalDuration);
					contentPing.setContentType("music");
					if (mode == PlaybackMode.CACHED)
						contentPing.setStreamType("offline_stream");
					else
						contentPing.setStreamType("stream");
					if (currentTrack.details != null) {
						contentPing.setLanguage(currentTrack.details.getLanguage());
						contentPing.setGenre(currentTrack.details.getGenre());
						contentPing.setSinger(currentTrack.details.getSinger());
						contentPing.setLyricist(currentTrack.details.getLyricist());
						contentPing.setCategory(currentTrack.details.getCategory());
					}

					// adClosed is reported once and cleared, so it marks only the next ping that
					// gets this far.
					int numeric = adClosed ? 1 : 0;
					contentPing.setAdClosed(numeric);
					adClosed = false;
					try {
						if (playMode == PlayerMode.MUSIC) {

							if (currentTrack.getSourceItem() instanceof ContentLoader) {
								ContentLoader item = (ContentLoader) currentTrack
										.getSourceItem();
								contentPing.setPlaylistId(item.getId() + "");
								contentPing.setPlaylistName(item
										.getName() + "");
							} else if (currentTrack.getSourceItem() instanceof PlaylistCM) {
								PlaylistCM item = (PlaylistCM) currentTrack
										.getSourceItem();
								contentPing.setPlaylistId(item.getId() + "");
								contentPing.setPlaylistName(item.getName() + "");
							} else {
								MediaItem item = (MediaItem) currentTrack.getSourceItem();
								if (item != null
										&& item.getMediaType() == MediaType.PLAYLIST) {
									contentPing.setPlaylistId(item.getId() + "");
									contentPing.setPlaylistName(item.getTitle() + "");
								} else if (item != null
										&& item.getMediaType() == MediaType.ALBUM
										&& item.getId() != 0) {
									contentPing.setAlbumId(item.getId() + "");
									contentPing.setAlbumName(item.getTitle());
								}
							}
							contentPing.setContentType("music");
						} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
							// Track Taping for On-demand RADIO
							if (duration * 1000 >= 120000) {
								reportPlayedTrack();
							}
							contentPing.setContentType("demand_radio");
						} else if (playMode == PlayerMode.DISCOVERY_MUSIC) {
							if (duration * 1000 >= 120000) {
								reportPlayedTrack();
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e);
					}

					try {
						if (mode == PlaybackMode.CAST) {
							HashMap<String, String> contextMap = new HashMap<String, String>();
							ContentTracker.addCommonParams(
									getApplicationContext(), contextMap);
							if (currentTrack.getAlbumId() != 0)
								contextMap.put("album_id",
										String.valueOf(currentTrack.getAlbumId()));
							try {
								if (playMode == PlayerMode.MUSIC) {

									if (currentTrack.getSourceItem() instanceof ContentLoader) {
										ContentLoader item = (ContentLoader) currentTrack
												.getSourceItem();
										contextMap.put("user_playlist_name",
												item.getName());
									} else if (currentTrack.getSourceItem() instanceof PlaylistCM) {
										PlaylistCM item = (PlaylistCM) currentTrack
												.getSourceItem();
										contextMap.put("user_playlist_name",
												item.getName());
									} else {
										MediaItem item = (MediaItem) currentTrack
												.getSourceItem();
										if (item != null
												&& item.getMediaType() == MediaType.PLAYLIST) {
											contextMap.put("playlist_id",
													String.valueOf(item.getId()));
											contextMap.put("playlist_name",
													item.getTitle());
										} else if (item != null
												&& item.getMediaType() == MediaType.ALBUM
												&& item.getId() != 0) {
											contextMap.put("album_id",
													String.valueOf(item.getId()));
										}
									}

								} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
									// Track Taping for On-demand RADIO

									MediaItem item = (MediaItem) currentTrack
											.getSourceItem();
									if (item != null) {
										AppUtils.logMessage("Media type :::::::::::::::::: "
												+ item.getMediaType());
										if (item.getMediaType() == MediaType.ARTIST_OLD) {
											contextMap.put("artist_id",
													String.valueOf(item.getId()));
										} else {
											contextMap.put(
													"on_demand_radio_id",
													String.valueOf(item.getId()));
											if (!TextUtils.isEmpty(item.getTitle()))
												contextMap.put(
														"on_demand_radio_name",
														item.getTitle());
										}
									}

								} else if (playMode == PlayerMode.DISCOVERY_MUSIC) {
									try {
										// discover2 takes precedence over discover. When both are
										// null, the type is plain "Discover".
										if (instance.discover2 != null) {
											contextMap.put("type",
													"Discover_hashtag");
											contextMap.put("name",
													instance.discover2.getName());
										} else if (instance.discover != null) {
											contextMap.put("type",
													"Discover_hashtag");
											contextMap.put("name",
													instance.discover.getName());
										} else {
											contextMap.put("type", "Discover");
										}
									} catch (Exception e) {
										AppUtils.logException(e);
									}

								}
							} catch (Exception e) {
								AppUtils.logException(e);
							}

							// Joins section and source, for example "home" and "trending" give
							// "home,trending". Discovery and radio then overwrite this whole
							// value.
							String source = currentTrack.getSourceSection();
							if(!TextUtils.isEmpty(source))
								source = source+","+currentTrack.getSource();
							else
								source = currentTrack.getSource();

							if (playMode == PlayerMode.DISCOVERY_MUSIC) {
								source = "discovery";
							} else if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
								if (!TextUtils.isEmpty(currentTrack.getSource()))
									source = currentTrack.getSource();
								else
									source = "on_demand_radio";
							}

							if (!TextUtils.isEmpty(source))
								contextMap.put("source", source);
							contextMap.put("cast_device", "chromecast");

							AppUtils.logInfo("PlayerService",
									"playCurrentPostion Duration:" + playDuration);
							// Unlike the ping duration, the tracked duration stays in
							// milliseconds.
							long trackedDuration = onCompletion && mediaPlayer != null
									? totalDuration : playDuration;
							ContentTracker.trackContentPlay(currentTrack.getId(),
									ContentType.track,
									String.valueOf(currentTrack.getDeliveryId()),
									contextMap, trackedDuration, onCompletion);

						}

						try {
							contentPing.setSource(currentTrack.getSource());
							if (currentTrack.getPlayType() == 1) {
								contentPing.setPlayType(1);
							}

							contentPing.setLoadDuration(PlayerBarFragment
									.getTrackLoadDuration());
							if (!TextUtils.isEmpty(currentTrack.getCategory()))
								contentPing.setCategory(currentTrack.getCategory());
							dataManager.addPlayEvent(context, contentPing);
							AppUtils.logMessage("Track Source :::"
									+ currentTrack.getSource());

							AudioCacheManager.addPlayedDuration(this,
									duration, 0);
							// Stream analytics skip radio plays and cached plays. Discovery is
							// excluded from both inner blocks too.
							if (playMode != PlayerMode.TOP_ARTISTS_RADIO
									&& mode != PlaybackMode.CACHED) {
								if (playMode != PlayerMode.DISCOVERY_MUSIC
										&& (duration >= 1)) {
									AnalyticsTracker.logStreamEvent(context,
											AnalyticsTracker.eventCategory,
											currentTrack, duration,
											totalDuration,
											AnalyticsTracker.streamTypeKey,
											AnalyticsTracker.contentTypeKey,
											backgroundPlayedMs);
									IxtaniaAnalytics
											.sendMediaStreamEventFromContentPing(contentPing);
								}

								if (playMode != PlayerMode.DISCOVERY_MUSIC
										&& (duration > 10)) {
									AppboyEvents.logPlayback(
											context,
											AppboyEvents.playedSongOnline,
											currentTrack);
									AppUtils.logInfoFlag(
											"Appboy Event posted."
													+ contentPing.getSummary(),
											false);

									AppsFlyerHelper.trackMediaPlay(
											getApplicationContext(), "audio",
											String.valueOf(currentTrack.getId()),
											"online", duration);
									// The stream count rises only for plays over 10 seconds.
									// stream_20 fires on the play that makes the count exactly 20.
									appSettings.incrementStreamCount();
									// first_stream needs at least 30 seconds and fires once,
									// guarded by the saved flag.
									if (duration >= 30
											&& !appSettings.isFirstStreamLogged()) {
										AppsFlyerHelper
												.trackContentEvent(
														getApplicationContext(),
														"first_stream",
														String.valueOf(currentTrack
																.getId()));
										appSettings.setFirstStreamLogged(true);
									}

									if (appSettings.getStreamCount() == 20) {
										AppsFlyerHelper.trackEvent(
												getApplicationContext(),
												"stream_20");
									}
								}
							}
						} catch (Exception e) {

						}

					} catch (Exception e) {

					}
				}
			}

		}
		// Reached only when no early return was taken. The exempt-track return and the no-position
		// returns above leave errorMessage, castState and bufferRetryCount as they were.
		errorMessage = null;
		castState = 0;
		bufferRetryCount = 0;
	}

	/**
	 * currentTrack is volatile, and every report reads whatever the queue returned last.
	 */
	private void loadCurrentTrack() {
		currentTrack = queue.getCurrentTrack();
	}

	/**
	 * currentTrack must be non-null, because it is dereferenced without a check. The mode is
	 * chosen as in reportPlayback, but a zero position does not stop logging.
	 */
	private void logPlaybackEvents() {
		deviceId = AppUtils2.getDeviceId(getApplicationContext());
		String streamSource = "";
		PlaybackMode mode;
		if (isCastSessionActive() && !castPending) {
			mode = PlaybackMode.CAST;
		}

		else {
			if (appSettings.isOfflineCachingEnabled()) {
				CacheStateHolder.CacheState value = AudioCacheManager.getTrackCacheState(context, ""
						+ currentTrack.getId());
				if (value == CacheStateHolder.CacheState.CACHED) {
					mode = PlaybackMode.CACHED;
				} else {
					mode = PlaybackMode.STREAM;
				}
			} else {
				if (currentTrack.isCached()) {
					mode = PlaybackMode.CACHED;
				} else {
					mode = PlaybackMode.STREAM;
				}
			}

		}

		logStreamStats(false, mode == PlaybackMode.CACHED,
				currentTrack.getSource(),
				TextUtils.isEmpty(currentTrack.getSourceSection()) ? "" : currentTrack.getSourceSection(),
				currentTrack.getLoggingTrack());

		AppUtils.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted GA event");

		Bundle params = new Bundle();
		if (mode == PlaybackMode.CACHED)
			params.putString("stream_type", "offline");
		else
			params.putString("stream_type", "online");

		params.putString("content_type", "song");
		params.putString("subscription_type",
				appSettings.getSubscriptionType());
		params.putString("app_version",
				DataManager.getAppVersionName(context));

		params.putString("content_id",
				String.valueOf(currentTrack.getId()));
		String section = currentTrack.getSource();
		String source = getAnalyticsSource(currentTrack, section);
		// These five sources set source1 and add the source list with the source. The three in the
		// next branch set only source1. Any other source adds the list with an empty source.
		// "source" + 1 is "source1".
		if (!TextUtils.isEmpty(source)
				&& (source.equals("radio_mood")
				|| source.equals("radio_artist")
				|| source.equals("radio_era")
				|| source.equals("recommended_songs") || source
					.equals("discover_player_right"))) {
			params.putString("source" + 1, source);
			AnalyticsHelper2.putSourceParams(params, currentTrack.getSourceList(), source);
		} else if (!TextUtils.isEmpty(source)
				&& (source.equals("notification")
				|| source.equals("discover") || source
					.equals("auto_play"))) {
			params.putString("source1", source);
		} else {
			AnalyticsHelper2.putSourceParams(params, currentTrack.getSourceList(),
					"");
		}

		// A logged-out login type is matched case-insensitively. Anything else not logged in
		// counts as silent.
		if (appSettings.isLoggedIn())
			params.putString("login_type", "logged_in");
		else if (appSettings.getLoginType().equalsIgnoreCase(
				AppboyEvents.loggedOut))
			params.putString("login_type", "logged_out");
		else
			params.putString("login_type", "silent");

		AnalyticsHelper2.logBundle(context, params);
		AppUtils.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted FA event");
		if (playMode == PlayerMode.MUSIC) {
			// A content type id of "110" is logged as Podcast, matched case-insensitively. A null
			// id falls to Audio. Every non-MUSIC mode is logged as Radio.
			if (currentTrack.getContentTypeId() != null
					&& currentTrack.getContentTypeId().equalsIgnoreCase("110")) {
				AnalyticsTracker.logContentPlayed(context,
						"Podcast",
						String.valueOf(currentTrack.getId()));
			} else
				AnalyticsTracker.logContentPlayed(context,
						"Audio",
						String.valueOf(currentTrack.getId()));
		} else {

			AnalyticsTracker.logContentPlayed(context,
					"Radio",
					String.valueOf(currentTrack.getId()));

		}

		// Apsalar Events
		if (playMode == PlayerMode.TOP_ARTISTS_RADIO) {
			// Apsalar Event for 'RPO'
			ApsalarEvents
					.trackEvent(getApplicationContext(),
							"RPO");
			ApsalarEvents
					.trackEvent(getApplicationContext(),
							"MPO");
			AppUtils.logInfoFlag("Apsalar Event posted. RPO",
					(currentTrack.isCached()));
		} else {
			// Apsalar Events for 'SPO'
			if (mode == PlaybackMode.CACHED) {
				ApsalarEvents.trackEventWithValue(getApplicationContext(),
						"SPO",
						"Offline");
				ApsalarEvents
						.trackEvent(getApplicationContext(),
								"MPO");
				AppUtils.logInfoFlag(
						"Apsalar Event posted. SPO Offline", true);
			} else {
				ApsalarEvents.trackEventWithValue(getApplicationContext(),
						"SPO",
						"Online");
				ApsalarEvents
						.trackEvent(getApplicationContext(),
								"MPO");
				AppUtils.logInfoFlag("Apsalar Event posted. SPO",
						(false));
			}
		}
		AppUtils.logMessage("startLoggingEvent :::::::::::::::::::::::::: Posted Apsalar event");
		// "0" for cached plays and "1" for all others.
		String online = mode == PlaybackMode.CACHED ? "0" : "1";
		String contentId = "";
		String contentType = "";
		// User and CM playlists and playlist media items all get "55555". Album items with a
		// non-zero id get "1". Otherwise the track's own album id is used with "1", and a zero
		// album id leaves both values empty.
		if (currentTrack.getSourceItem() != null
				&& currentTrack.getSourceItem() instanceof ContentLoader) {
			ContentLoader item = (ContentLoader) currentTrack.getSourceItem();
			contentId = item.getId() + "";
			contentType = "55555";
		}

		else if (currentTrack.getSourceItem() != null
				&& currentTrack.getSourceItem() instanceof PlaylistCM) {
			PlaylistCM item = (PlaylistCM) currentTrack.getSourceItem();
			contentId = item.getId() + "";
			contentType = "55555";
		} else {
			MediaItem item = (MediaItem) currentTrack.getSourceItem();
			if (item != null && item.getMediaType() == MediaType.PLAYLIST) {
				contentId = item.getId() + "";
				contentType = "55555";
			} else if (item != null && item.getMediaType() == MediaType.ALBUM
					&& item.getId() != 0) {
				contentId = item.getId() + "";
				contentType = "1";
			} else {
				if (currentTrack.getAlbumId() == 0) {
					contentId = "";
					contentType = "";
				} else {
					contentId = currentTrack.getAlbumId() + "";
					contentType = "1";
				}

			}
		}

		// Preference order for streamSource: the joined source list, then the source path, then
		// the source, then "". A notification, discover or auto_play source replaces the whole
		// list. The five radio and recommendation sources are appended to it.
		if (currentTrack.getSourceList() != null && currentTrack.getSourceList().size() > 0) {
			ArrayList<String> list;
			list = new ArrayList<String>();
			list.addAll(currentTrack.getSourceList());
			if (!TextUtils.isEmpty(source)
					&& (source.equals("radio_mood")
					|| source.equals("radio_artist")
					|| source.equals("radio_era") || source
						.equals("recommended_songs")
					|| source.equals("discover_player_right"))) {
				list.add(source);
			} else if (!TextUtils.isEmpty(source)
					&& (source.equals("notification")
					|| source.equals("discover") || source
						.equals("auto_play"))) {
				list.clear();
				list.add(source);
			}
			streamSource = AnalyticsTracker.joinSources(list);
		} else if (!TextUtils.isEmpty(currentTrack.getSourcePath()))
			streamSource = currentTrack.getSourcePath();
		else if (!TextUtils.isEmpty(currentTrack.getSource()))
			streamSource = currentTrack.getSource();
		// The load duration goes from milliseconds to whole seconds, so 2750 gives 2.
		IxtaniaAnalytics.sendMediaStreamStartEvent(
				String.valueOf(currentTrack.getId()), contentId,
				"21", contentType, online,
				(int) (PlayerBarFragment.getTrackLoadDuration() / 1000L),
				streamSource);
	}
    public enum PlayerError implements Serializable {
        /*
        * Error Id's defination
        * */
        NO_CONNECTIVITY(1),
        SERVER_ERROR(2),
        DATA_ERROR(3),
        TRACK_SKIPPED(4);

        private final int id;

        PlayerError(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Ids 1, 2 and 4 map directly. Every other id, including 3, returns DATA_ERROR.
         */
        public static final PlayerError getErrorById(int id) {
            if (id == NO_CONNECTIVITY.getId()) {
                return NO_CONNECTIVITY;
            }else if (id == SERVER_ERROR.getId()) {
                return SERVER_ERROR;
            }else if(id == TRACK_SKIPPED.getId()){
                return TRACK_SKIPPED;
            } else {
                return DATA_ERROR;
            }
        }
    }
}
