/*
 * Runs the app's mini player bar and connects it to the shared playback service held in
 * MusicService.playerService. The fragment registers itself with that service as player, error and
 * live-station listener, and it is the interstitial listener of AdManager. It mirrors the
 * service's state into a play/pause button, a circular progress ring, a rotating circular artwork
 * and a blurred background. Public calls such as playNow, addToQueue, playNext, playRadio and
 * replaceQueue turn list actions from other screens into queue resets on the service; playback
 * then starts inside QueueCallback handlers. Broadcast receivers keep favorite flags, reloaded
 * details, headset, queue and play-state changes in step. Call order matters: onAttach sets
 * hostActivity for onCreate, onStart connects to the service, and onResume creates the refresh
 * timer that onPause stops.
 */
package com.ixtania.myplay.activity.ui.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.audiocaching.CacheStateHolder;
import com.ixtania.myplay.activity.data.dao.ixtania.BaseIxtaniaResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.LiveStationDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.TrackTrivia;
import com.ixtania.myplay.activity.manager.AdManager;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.ImageUrlBuilder;
import com.ixtania.myplay.activity.manager.InterstitialHolder;
import com.ixtania.myplay.activity.manager.ads.model.AdItem;
import com.ixtania.myplay.activity.manager.ads.model.AdUnit;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.QueueCallback;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.player.PlayerService.PlayerError;
import com.ixtania.myplay.activity.player.PlayerService.PlayerState;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.ui.AdvertisingActivity;
import com.ixtania.myplay.activity.ui.CommentsActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.MainActivity;
import com.ixtania.myplay.activity.ui.OnApplicationStartsActivity;
import com.ixtania.myplay.activity.ui.dialog.DiscoveryTrendDialog;
import com.ixtania.myplay.activity.ui.dialog.TrackTriviaDialog;
import com.ixtania.myplay.activity.ui.inappprompts.InAppPrompt;
import com.ixtania.myplay.activity.ui.widgets.CustomAlertDialog;
import com.ixtania.myplay.activity.util.ActivityHelper;
import com.ixtania.myplay.activity.util.AnalyticsAction;
import com.ixtania.myplay.activity.util.AnalyticsCategory;
import com.ixtania.myplay.activity.util.AnalyticsEvent;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.DonutProgressNew;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.ImageLoader;
import com.ixtania.myplay.activity.util.SettingsHelper;
import com.ixtania.myplay.activity.util.SourceName;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  Fragment class which holds the main player bar.
 */
public class PlayerBarFragment extends BaseNotifyFragment implements View.OnClickListener, PlayerService.PlayerListener, ActivityHelper.ConnectionListener, ResponseListener, PlayerService.ErrorListener, PlayerService.LiveStationListener, AdManager.InterstitialListener
{

	public static int REQUEST_CODE_1000 = 1000;
	public static int REQUEST_CODE_1001 = 1001;
	public static int REQUEST_CODE_1002 = 1002;
	public static int REQUEST_CODE_1003 = 1003;

	/** Playing states tagged on the play/pause buttons, so an unchanged state is not animated again. */
	public static final int PLAY_STATE = 1;
	public static final int PAUSE_STATE = 2;
	public static final int STOP_STATE = 3;
	public static final int REPEAT_STATE = 4;

	/**
	 * Content type strings sent with favourite requests. A track whose content type id is "110" is
	 * sent as podcast_track, and any other track is sent as song.
	 */
	public static String SONG_TYPE = "song";
	public static String PODCAST_TRACK_TYPE = "podcast_track";

	/**
	 * Receives favorite changes from the local broadcast manager. It reaches the fragment only
	 * through a WeakReference, so this static receiver does not keep a finished fragment
	 * reachable.
	 */
	private static final class FavoriteStateReceiver extends BroadcastReceiver
	{

		private final WeakReference<PlayerBarFragment> fragmentRef;

		FavoriteStateReceiver(PlayerBarFragment fragment)
		{
			fragmentRef = new WeakReference<PlayerBarFragment>(fragment);
		}

		/**
		 * Updates the favorite flag inside the cached details response of the item.
		 */
		private void updateCachedFavorite(Context context, MediaItem mediaItem, boolean isFavorite)
		{
			// Rewrites the favorite flag in the cached details response for the item's id. If the
			// JSON has "catalog", the flag lives under catalog.content; otherwise it lives under
			// response. user_fav is changed only when it is already present, stored as 1 or 0, and
			// the whole document is saved back. Any parse error or missing key is printed and the
			// cache stays as it was.
			try
			{
				String cache = AudioCacheManager.getCachedResponse(context, "" + mediaItem.getId());
				if (!TextUtils.isEmpty(cache))
				{
					JSONObject cacheObject = new JSONObject(cache);
					JSONObject content = null;
					if(cacheObject.has("catalog"))
						content = cacheObject.getJSONObject("catalog").getJSONObject("content");
					else
						content = cacheObject.getJSONObject("response");
					if(content.has("user_fav"))
						content.put("user_fav", isFavorite ? 1 : 0);
					AudioCacheManager.saveCachedResponse(context, "" + mediaItem.getId(), null, cacheObject.toString(), null);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Only the favorite-state action is handled. The extras carry the item, the new
				// flag and an optional count; getInt returns 0 when the count is missing.
				if ("action_media_item__favorite_state_changed".equalsIgnoreCase(intent.getAction()))
				{
					Bundle extras = intent.getExtras();
					MediaItem mediaItem = (MediaItem) extras.getSerializable("extra_media_item");
					boolean isMediaItemFavorite = extras.getBoolean("extra_media_item_favorite_is_favorite");
					int favoriteCount = extras.getInt("extra_media_item_favorite_count");
					// The cache is updated before the weak reference is checked, so the stored
					// response changes even when the fragment is already gone.
					updateCachedFavorite(context, mediaItem, isMediaItemFavorite);

					PlayerBarFragment fragment = fragmentRef.get();
					// The fragment may be finished.
					if (fragment == null) return;

					// Artist radio items are matched against the static topArtistId, and other
					// items against the loaded details id (0 when no details are loaded). For
					// example, an ARTIST_OLD item with id 42 matches while topArtistId is 42,
					// provided details are loaded.
					long mediaItemId;
					if (mediaItem.getMediaType() == MediaType.ARTIST_OLD)
					{
						mediaItemId = topArtistId;
					}
					else
					{
						mediaItemId = fragment.mediaTrackDetails != null ? fragment.mediaTrackDetails.getId() : 0;
					}

					if (fragment.mediaTrackDetails != null && mediaItemId == mediaItem.getId())
					{
						fragment.getResources();

						// A count of 0 means the sender supplied none, so the count is derived
						// from the loaded details. For example, 10 favorites becomes 11 on
						// favoriting and 9 on unfavoriting.
						if (favoriteCount == 0)
						{
							if (isMediaItemFavorite)
							{
								favoriteCount = fragment.mediaTrackDetails.getFavoriteCount() + 1;
							}
							else
							{
								favoriteCount = fragment.mediaTrackDetails.getFavoriteCount() - 1;
							}
						}

						fragment.mediaTrackDetails.setFavoriteCount(favoriteCount);

						if (isMediaItemFavorite)
						{
							fragment.mediaTrackDetails.setFavorite(true);

							// Favoriting outside MUSIC mode, unless the item is an era item,
							// records saved play mode 1. Unfavoriting outside MUSIC records 0.
							// setSavedPlayMode writes this value through to the full player and to
							// preferences.
							if (fragment.getPlayMode() != PlayerMode.MUSIC && !mediaItem.isEra())
							{
								PlayerBarFragment.setSavedPlayMode(1);
							}
							try
							{
								// The service's current track and its details are flagged as well.
								// Failures here are printed and skipped, so the queue update below
								// still runs.
								if (MusicService.playerService != null)
								{
									MusicService.playerService.getCurrentTrack().setFavorite(true);
									if (MusicService.playerService.getCurrentTrack().details != null)
									{
										MusicService.playerService.getCurrentTrack().details.setFavorite(true);
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							fragment.mediaTrackDetails.setFavorite(false);

							if (fragment.getPlayMode() != PlayerMode.MUSIC)
							{
								PlayerBarFragment.setSavedPlayMode(0);
							}
							try
							{
								if (MusicService.playerService != null)
								{
									MusicService.playerService.getCurrentTrack().setFavorite(false);
									if (MusicService.playerService.getCurrentTrack().details != null)
									{
										MusicService.playerService.getCurrentTrack().details.setFavorite(false);
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}

					// Reflect the new favorite state on the matching queued track.
					Track track = new Track(mediaItem.getId(), mediaItem.getTitle(), mediaItem.getAlbumName(), mediaItem.getArtistName(), mediaItem.getImageUrl(), mediaItem.getBigImageUrl(), mediaItem.getImages(), mediaItem.getAlbumId(), mediaItem.getSource());
					PlayQueue playQueue = fragment.playerService.getPlaylist();
					if (fragment.getCurrentPlayingList() != null && fragment.getCurrentPlayingList().indexOf(track) != -1)
					{
						Track queuedTrack = playQueue.getTrack(fragment.getCurrentPlayingList().indexOf(track));
						if (isMediaItemFavorite)
						{
							queuedTrack.setFavorite(true);
							MediaTrackDetails details = queuedTrack.details;
							if (details != null)
							{
								details.setFavorite(true);
							}
						}
						else
						{
							queuedTrack.setFavorite(false);
							MediaTrackDetails details = queuedTrack.details;
							if (details != null)
							{
								details.setFavorite(false);
							}
						}
					}
					// notifyChanged runs even when the track was not queued, so queue observers
					// refresh after every favorite change.
					playQueue.notifyChanged();
				}
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Registered on the host activity for ACTION_HEADSET_PLUG in onCreate and unregistered in
	 * onStop.
	 */
	private class HeadsetPlugReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
			{
				// The sticky broadcast delivered at registration reports the current plug state
				// rather than a change. Skipping it keeps every registration from toasting
				// "Headset unplugged".
				if (isInitialStickyBroadcast()) return;
				// The state extra is 0 when unplugged, 1 when plugged and -1 when missing. Only an
				// unplug refreshes the icon and shows a toast.
				int state = intent.getIntExtra("state", -1);
				switch (state)
				{
					case 0:
						AppLogger.logVerbose(TAG, "Headset unplugged");
						try
						{
							updatePlayPauseIcon();
							Toast.makeText(context, "Headset unplugged", Toast.LENGTH_SHORT).show();
						}
						catch (Exception e)
						{
							AppLogger.logException(e);
						}
						break;
					case 1:
						AppLogger.logVerbose(TAG, "Headset plugged");
						break;
					default:
				}
			}
		}

	}

	/**
	 * Registered on the activity's media controller in onStart and removed in onStop. Apart from
	 * calling the superclass, it only logs playback-state changes.
	 */
	private class MediaControllerListener extends MediaControllerCompat.Callback
	{

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata)
		{

		}

		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state)
		{
			try
			{
				AppLogger.logMessage("PlayerBarFragment :: MediaBrowserListener ::: "+state.getState());
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}

		@Override
		public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue)
		{
			super.onQueueChanged(queue);
		}

		@Override
		public void onSessionDestroyed()
		{
			super.onSessionDestroyed();
		}
	}

	/**
	 *  BroadcastReceiver to catch any changes in the queue, and update the UI
	 * accordingly.
	 */
	class QueueUpdateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A broadcast with track_deleted or queue_updated set to true refreshes the full
			// player's queue. clearQueue set to true re-runs the mini player visibility check,
			// which hides the bar when the queue is empty.
			if (intent != null && ((intent.hasExtra("track_deleted") && intent.getBooleanExtra("track_deleted", false)) || (intent.hasExtra("queue_updated") && intent.getBooleanExtra("queue_updated", false))))
			{
				onQueueUpdated();
			}
			else if (intent != null && intent.hasExtra("clearQueue") && intent.getBooleanExtra("clearQueue", false))
			{
				hideShowMiniPlayer();
			}
		}
	}

	/**
	 * Timing trace started in resetVariablesWhenSongChange when a track begins loading outside the
	 * paused-by-user state. onStartPlayingTrack stops it.
	 */
	private Trace performanceTrace;

	public class TrackReloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Reloaded details replace the matching track in the service playlist. They become
				// the bar's details only when their id equals the loaded one, so details for
				// another track are never swapped in.
				MediaTrackDetails mediaTrackDetails = (MediaTrackDetails) intent.getSerializableExtra("response_key_media_details");
				if (mediaTrackDetails != null)
				{

					Track track = new Track(mediaTrackDetails.getId(), mediaTrackDetails.getTitle(), mediaTrackDetails.getAlbumName(), mediaTrackDetails.getArtistName(), mediaTrackDetails.getThumbnailUrl(), mediaTrackDetails.getBigImageUrl(), mediaTrackDetails.getImages(), mediaTrackDetails.getAlbumId(), mediaTrackDetails.source);

					try
					{
						if (MusicService.playerService != null)
						{
							MusicService.playerService.getPlaylist().replaceTrack(track);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (PlayerBarFragment.this.mediaTrackDetails != null && mediaTrackDetails.getId() == PlayerBarFragment.this.mediaTrackDetails.getId())
					{
						PlayerBarFragment.this.mediaTrackDetails = mediaTrackDetails;
					}
				}
			}
			catch (Exception exception)
			{
				AppLogger.logException(exception);
			}
		}
	}

	/**
	 * Translated once, lazily, in onResume.
	 */
	private String advertisementLabel;

	private FullMusicPlayerFragment fullPlayerFragment;

	/**
	 * Content type sent with favourite requests in top artist radio mode, where topArtistId is
	 * used instead of the track id.
	 */
	private String defaultRadioType = "ondemandradio";
	/**
	 * Set while a track is loading and cleared when it starts, finishes, fails or the queue
	 * completes. playNextTrack refuses to skip while it is true.
	 */
	boolean isPlayerLoading = false;

	/**
	 * Runs on BackgroundExecutor with a decoded artwork bitmap. It produces two images: a blurred
	 * centre crop with the screen's proportions for the background, and a blurred full bitmap for
	 * the full player.
	 */
	private class BlurArtworkBitmapTask implements Runnable
	{
		Bitmap blurredBitmap;
		Bitmap sourceBitmap;
		String cacheKey;

		public BlurArtworkBitmapTask(Bitmap bitmap, String cacheKey)
		{
			sourceBitmap = bitmap;
			this.cacheKey = cacheKey;
		}

		protected Drawable buildBlurDrawable(String... params)
		{
			try
			{
				// The crop width divides the bitmap width by the screen's height/width ratio. On a
				// 1080x1920 screen the ratio is about 1.777; a 600 px wide bitmap then gives
				// cropWidth 337 and a left offset of (600-337)/2 = 131, a centred vertical strip.
				int width = this.sourceBitmap.getWidth();
				Display mDisplay = hostActivity.getWindowManager().getDefaultDisplay();
				float ratio = (float) mDisplay.getHeight() / mDisplay.getWidth();
				int cropWidth = (int) (this.sourceBitmap.getWidth() / ratio);

				Bitmap cropedBitmap = Bitmap.createBitmap(this.sourceBitmap, (width - cropWidth) / 2, 0, cropWidth, this.sourceBitmap.getHeight());

				// If blurring the crop fails, the unblurred crop is kept; an OutOfMemoryError also
				// triggers a garbage collection hint.
				try
				{
					cropedBitmap = AppUtils2.blurBitmap(cropedBitmap, 25, hostActivity);
				}
				catch (OutOfMemoryError error)
				{
					System.gc();
				}
				catch (Exception e)
				{
				}
				// For the full-size blur, an exception falls back to the unblurred source, while
				// an OutOfMemoryError leaves blurredBitmap null.
				try
				{
					this.blurredBitmap = AppUtils2.blurBitmap(this.sourceBitmap, 25, hostActivity);
				}
				catch (OutOfMemoryError error)
				{
					System.gc();
				}
				catch (Exception e)
				{
					this.blurredBitmap = this.sourceBitmap;
				}

				BitmapDrawable result = new BitmapDrawable(cropedBitmap);

				// blurImageUrl records which URL the blur was built for, so setBlurImage can skip
				// reloading the same artwork.
				blurImageUrl = cacheKey;
				return result;
			}
			catch (Error error)
			{
				return null;
			}
		}

		@Override
		public void run()
		{
			try
			{
				Drawable drawable = buildBlurDrawable();

				// On failure, currentArtworkUrl and the static blurDrawable are cleared so no
				// stale background is reused. blurBitmap is overwritten with blurredBitmap in both
				// cases, and that value may be null.
				if (drawable != null && hostActivity != null)
				{
					applyBlurBackground(sourceBitmap, drawable, cacheKey);
				}
				else
				{
					currentArtworkUrl = null;
					blurDrawable = null;
				}
				blurBitmap = blurredBitmap;
				if (fullPlayerFragment != null)
				{
					fullPlayerFragment.setArtistBitmap(blurBitmap, cacheKey);
				}
			}
			catch (Error error)
			{
				AppLogger.logErrorTrace(error);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Same flow as BlurArtworkBitmapTask, except that the source bitmap is first decoded from a
	 * local file path. setBlurImage uses it for local tracks, and every exception in run is
	 * swallowed without logging.
	 */
	private class BlurArtworkUrlTask implements Runnable
	{
		Bitmap sourceBitmap;
		Bitmap blurredBitmap;
		String mediaPath;
		String cacheKey;

		public BlurArtworkUrlTask(String mediaPath, String cacheKey)
		{
			this.mediaPath = mediaPath;
			this.cacheKey = cacheKey;
		}

		@Override
		public void run()
		{
			try
			{
				this.sourceBitmap = AppUtils2.decodeBitmapFromPath(hostActivity, this.mediaPath);
				Drawable drawable = buildBlurDrawable();
				if (drawable != null && hostActivity != null)
				{
					applyBlurBackground(sourceBitmap, drawable, cacheKey);
				}
				else
				{
					currentArtworkUrl = null;
					blurDrawable = null;
				}
				blurBitmap = blurredBitmap;
				if (fullPlayerFragment != null)
				{
					fullPlayerFragment.setArtistBitmap(blurBitmap, cacheKey);
				}

			}
			catch (Exception e)
			{

			}
		}

		/**
		 * Same crop-and-blur steps as the bitmap task. A null source from decoding raises
		 * NullPointerException, which is an Exception rather than an Error, so it reaches run's
		 * catch instead of returning null.
		 */
		protected Drawable buildBlurDrawable(String... params)
		{
			try
			{
				int width = this.sourceBitmap.getWidth();
				Display mDisplay = hostActivity.getWindowManager().getDefaultDisplay();
				float ratio = (float) mDisplay.getHeight() / mDisplay.getWidth();
				int cropWidth = (int) (this.sourceBitmap.getWidth() / ratio);

				Bitmap cropedBitmap = Bitmap.createBitmap(this.sourceBitmap, (width - cropWidth) / 2, 0, cropWidth, this.sourceBitmap.getHeight());

				try
				{
					cropedBitmap = AppUtils2.blurBitmap(cropedBitmap, 25, hostActivity);
				}
				catch (OutOfMemoryError error)
				{
					System.gc();
				}
				catch (Exception e)
				{
				}
				try
				{
					this.blurredBitmap = AppUtils2.blurBitmap(this.sourceBitmap, 25, hostActivity);
				}
				catch (OutOfMemoryError error)
				{
					System.gc();
				}
				catch (Exception e)
				{
					this.blurredBitmap = this.sourceBitmap;
				}

				BitmapDrawable result = new BitmapDrawable(cropedBitmap);

				blurImageUrl = cacheKey;
				return result;
			}
			catch (Error error)
			{
				return null;
			}
		}
	}

	/**
	 * Registered on the host activity in onResume and unregistered in onStop. A play-state change
	 * refreshes the icon only in the PLAYING, PAUSED and STOPPED states; a video start or end
	 * re-runs the mini player check and refreshes the cast state.
	 */
	class PlayStateReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.play_state_changed"))
			{
				if (getPlayerState() == PlayerState.PLAYING)
				{
					updatePlayPauseIcon();
				}
				else if (getPlayerState() == PlayerState.PAUSED || getPlayerState() == PlayerState.STOPPED)
				{
					updatePlayPauseIcon();
				}
			}
			else if (intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_start") || intent.getAction().equals("com.ixtania.myplay.activity.intent.action.video_player_end"))
			{
				refreshMiniPlayer();
				if (HomeActivity.instance != null)
				{
					HomeActivity.instance.updateCastState();
				}
			}
		}
	}

	/**
	 * Interface definition for a callback to be invoked when the queued track changes.
	 */
	public interface PlayerQueueListener
	{
		/**
		 * Called from updateUiWhenTrackStarts with the service's current track, only in non-MUSIC
		 * modes other than DISCOVERY_MUSIC.
		 */
		public void onQueueTrackChanged(Track newTrack);
	}

	/**
	 * Interface definition for callbacks on live station updates.
	 */
	public interface LiveStationObserver
	{
		/**
		 * Fed by onLiveStationDetails with the station's current details when playing in
		 * LIVE_STATION_RADIO mode.
		 */
		void onLiveStationUpdated(LiveStationDetails details);

		void onLiveStationCleared();
	}

	private QueueUpdateReceiver queueUpdateReceiver;

	/**
	 * Reset to false in onResume.
	 */
	public static boolean adPlaying;

	/**
	 * Incremented in onCreate and decremented in onDestroyView.
	 */
	static int activeFragmentCount;

	private String songAddedMessage;
	private String songsAddedMessage;
	private String songAlreadyInQueueMessage;
	public MediaItem mediaItem;
	/**
	 * Artist id used in place of the track id for favourites in top artist radio mode. It is
	 * shared statically and read by FavoriteStateReceiver.
	 */
	private static long topArtistId;
	private HeadsetPlugReceiver headsetReceiver;
	private DonutProgressNew seekProgressBar;
	/**
	 * addQueueListener refuses duplicates, so each listener is notified once per track change.
	 */
	private List<PlayerQueueListener> queueListeners = new ArrayList<>();
	private Drawable dragViewBackground;
	/**
	 * blurDrawable and currentArtworkUrl are set together on the UI thread in applyBlurBackground,
	 * and cleared together when blurring fails. artworkUrl is the URL last passed to loadArtwork.
	 */
	static Drawable blurDrawable;
	static String currentArtworkUrl = "";
	static String artworkUrl;
	private BlurArtworkBitmapTask blurBitmapTask;
	private Bitmap blurBitmap;
	private String blurImageUrl;
	/**
	 * Two thirds of the screen width, set in initializeViews and requested as both width and
	 * height of the artwork. A 1080 px wide screen gives 1080 - 360 = 720.
	 */
	private int artworkSize;
	private boolean isPaused;
	boolean isViewCreated;

	/**
	 * Mirrored to FullMusicPlayerFragment and to preferences by setSavedPlayMode.
	 */
	private static int savedPlayMode;

	private DataManager mediaManager;

	private AppPreferences userPrefs;

	private List<LiveStationObserver> liveStationListeners = new ArrayList<>();

	private AdManager adManager;

	public static long getTopArtistId()
	{
		return topArtistId;
	}

	public static int getSavedPlayMode()
	{
		return savedPlayMode;
	}

	/**
	 * Also hands the id to FullMusicPlayerFragment.setLastUpdateTime.
	 */
	public static void setTopArtistId(long topArtistId)
	{
		PlayerBarFragment.topArtistId = topArtistId;
		FullMusicPlayerFragment.setLastUpdateTime(topArtistId);
	}

	/**
	 * Writes the mode to the static field, to the full player and to the stored preferences, in
	 * that order. It uses the application context, so no fragment instance is needed.
	 */
	public static void setSavedPlayMode(int playMode)
	{
		savedPlayMode = playMode;
		FullMusicPlayerFragment.setPreferredMode(playMode);
		AppPreferences.getInstance(IxtaniaApplication.getAppContext()).saveLastPlayMode(savedPlayMode);
	}

	private static final String TAG = "PlayerBarFragment";

	/** The activity currently hosting the fragment */
	private FragmentActivity hostActivity;

	private FragmentManager fragmentManager;

	private View rootView;

	private LocalBroadcastManager localBroadcastManager;

	private RelativeLayout playerBarHandle;

	private ImageView playPauseButton;

	private FavoriteStateReceiver favoriteReceiver;

	private TrackReloadReceiver trackReloadReceiver;

	private PlayStateReceiver playStateReceiver;

	/**
	 * Response code that counts as success for the favourite add and remove requests.
	 */
	private int successCode = 1;

	/**
	 * Filled by the 200053 response (requested in startTriviaCountdown) and passed to the trivia
	 * dialog.
	 */
	private TrackTrivia trackTrivia = null;

	TrackTriviaDialog playerDialog;

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment. The countdown, trivia check, interstitial and delayed detail
	 * requests all run there.
	 */
	private Handler handler = new Handler();

	/**
	 * Taken from MusicService.playerService in onServiceConnected and set to null on disconnect.
	 * Most methods check it for null before use.
	 */
	public PlayerService playerService = null;

	/**
	 * Details of the current track. They are cleared when a track starts loading or finishes,
	 * filled by the 200015 response, and restored from preferences in top artist radio mode.
	 */
	private MediaTrackDetails mediaTrackDetails = null;

	private DiscoveryTrendDialog discoverDialog;

	LiveStationDetails liveStationDetails;

	private String songAddedAction;

	/**
	 * Start index for the next playNow, consumed and reset to 0 by playNowNew or helperPlayNow.
	 */
	int pendingStartIndex = 0;

	/**
	 * Load-time measurement. resetVariablesWhenSongChange stores the id and start time;
	 * onStartPlayingTrack computes the duration when the started id matches, then resets both to
	 * 0.
	 */
	private static long lastLoadedTrackId;
	private static long loadStartTime;
	private static long loadDurationMillis;

	/**
	 * This class only ever sets it to true, so the server error dialog appears at most once while
	 * it stays set.
	 */
	public static boolean serverErrorReported;

	/**
	 * Created in onResume with 200 and this fragment as listener; onPause detaches it, stops it
	 * and drops it. onPause dereferences it, so it relies on onResume having run first.
	 */
	private ActivityHelper refreshTimer;

	private Discover discover;

	/**
	 * Remembered by playNowNew when exactly one track is played, so that the next addToQueue(list,
	 * name, section) can drop that same track from its list.
	 */
	public Track singleTrack = null;
	/**
	 * Snapshot of the service's current track, taken before the queue is rebuilt so that track can
	 * be played again afterwards.
	 */
	Track currentTrack = null;

	/**
	 * Pending action data read by onActivityResult for request 1145. Types 1 to 5 map to playNow,
	 * addToQueue, playNext, playRadio and replaceQueue.
	 */
	private int pendingActionType = 0;
	private List<Track> pendingTracks = null;
	private String pendingSourceName = null;
	private String pendingSourceSection = null;
	private PlayerMode pendingPlayerType = null;

	private ObjectAnimator artworkRotationAnimator;

	private MediaControllerListener mediaCallback = null;

	private InterstitialHolder interstitialAd = null;

	/**
	 * Set when an interstitial is shown from showInterstitial. onClosed resumes playback only in
	 * that case, and onServiceConnected skips starting AdvertisingActivity while it is set.
	 */
	private boolean adShownPending = false;

	/**
	 * Trivia countdown state. elapsedSeconds counts up in one-second steps toward
	 * adCountdownSeconds.
	 */
	private boolean isCountdownRunning = false;
	private int elapsedSeconds = 0;
	private int adCountdownSeconds = 15;

	/**
	 * Counts the seconds the track has been playing and shows the trivia dialog
	 * once the countdown is reached.
	 */
	private Runnable countdownRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// While elapsedSeconds is below 15 it is incremented and the runnable is reposted
			// after 1 s. Starting from 0, the run at about 15 s sees exactly 15 and takes the
			// dialog branch. If the full player is visible, that branch retries every 2 s without
			// counting. Otherwise it tries to show the dialog once and does not repost, so the
			// counter stays at 15 until stopTriviaCountdown resets it.
			if (mediaTrackDetails != null)
			{
				try
				{
					boolean isCurrentTrackAllowed = mediaTrackDetails.hasTrivia();
					if (isCurrentTrackAllowed)
					{
						if (elapsedSeconds < adCountdownSeconds)
						{
							AppLogger.logInfo("currentTotalSecond", "currentTotalSecond:" + elapsedSeconds);
							elapsedSeconds = elapsedSeconds + 1;
							handler.postDelayed(countdownRunnable, 1000L);
						}
						else if (elapsedSeconds == 15)
						{
							if (FullMusicPlayerFragment.isFullPlayerVisible)
							{
								handler.postDelayed(countdownRunnable, 2000L);
								return;
							}
							// The dialog needs music actually playing in MUSIC mode, no drawer
							// action fragment, the fragment resumed and offline mode off.
							if (playerService != null && playerService.isPlaying() && playerService.getPlayMode() == PlayerMode.MUSIC && !isDrawerActionFragmentShown() && !isPaused && !userPrefs.isOfflineMode())
							{
								// An older trivia dialog is dismissed before a new one is built.
								if (playerDialog != null && playerDialog.isShowing())
									playerDialog.dismiss();
								if (userPrefs.isTriviaEnabled())
								{
									if (OnApplicationStartsActivity.isAppStarted && hostActivity != null && !hostActivity.isFinishing())
									{
										playerDialog = new TrackTriviaDialog(hostActivity, trackTrivia, playerService.getCurrentTrack());

										playerDialog.setCancelable(true);
										playerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
										playerDialog.show();
									}
								}
							}
						}
						else
						{
							stopTriviaCountdown();
						}
					}
				}
				catch (Exception ignored)
				{

				}
			}
		}
	};

	/**
	 * Posted 2 s after details load by restartTriviaTimer; it starts the trivia countdown.
	 */
	Runnable adCheckRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				startTriviaCountdown();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Opens the full player when the cast activity is opened with a non empty queue.
	 */
	private BroadcastReceiver castActOpenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Opens the full player only while a cast session exists but is neither playing nor
			// connecting, the queue is non-empty and the full player is not already showing.
			if (playerService != null && playerService.isCastSessionActive() && !playerService.isCastPlaying() && !playerService.isCastConnecting())
			{
				List<Track> queue = playerService.getQueueTracks2();
				if (!isFullPlayerOpen() && queue != null && !queue.isEmpty())
				{
					openFullMusicPlayer(false);
				}
			}
		}
	};

	ImageLoader.ImageLoadCallback2 artworkCallback = new ImageLoader.ImageLoadCallback2()
	{
		@Override
		public void onLoaded(Bitmap b)
		{
			// The requested URL is recorded as current as soon as its bitmap arrives. The image
			// itself is set on the UI thread, the notification is refreshed, and the blur is built
			// on BackgroundExecutor.
			PlayerBarFragment.currentArtworkUrl = artworkUrl;
			try
			{
				if (rootView != null)
				{
					final CircleImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);
					hostActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							artworkImageView.setImageBitmap(b);
						}
					});
					if (playerService != null)
					{
						AppLogger.logInfo("Notification", "Notification Img Url:::::: PlayerBarFragment");
						playerService.updateNotification();
					}
				}

				blurBitmapTask = new BlurArtworkBitmapTask(b, artworkUrl);
				BackgroundExecutor.execute(blurBitmapTask);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}

		@Override
		public void onFailed(Drawable drawable)
		{
			// Clearing blurImageUrl makes the next setBlurImage load the artwork again. The
			// circular view falls back to the default tile image.
			blurImageUrl = null;
			CircleImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);
			artworkImageView.setImageResource(R.drawable.background_home_tile_album_default);
			AppLogger.logInfo("Bitmap", "Error BlurImgBitmap");
		}
	};

	/**
	 * To indicate that a player is loading, and controls should be disabled.
	 */
	private void stopProgressUpdater()
	{
		// The ring is disabled only when a service exists; without one, nothing changes.
		if (playerService != null)
		{
			playerService.stopProgressUpdater();

			seekProgressBar.setEnabled(false);
		}
	}

	/**
	 * @return the time taken to load the last track before playing
	 */
	public static long getTrackLoadDuration()
	{
		return loadDurationMillis;
	}

	/**
	 * @return the playing position of the player service's track, in milliseconds; 0 without a service
	 */
	public static long getCurrentPosition()
	{
		// Reads the static service, so it works without a fragment instance.
		PlayerService service = MusicService.playerService;
		return service != null ? service.getCurrentPosition() : 0L;
	}

	/**
	 * Returns the artwork URL of the track, preferring the loaded media details image.
	 */
	private String getArtworkUrl(Track track)
	{
		// The details image is used only when the details belong to this track and the track has
		// no images. For example, track 7 with null images and details id 7 gets the details image
		// through ImageUrlBuilder; track 8 keeps its own URL.
		if (mediaTrackDetails != null)
		{
			if (track.getId() == mediaTrackDetails.getId() && track.getImages() == null)
			{
				return ImageUrlBuilder.getImageUrl(mediaTrackDetails.getImageUrl());
			}
			else
			{
				return track.getImageUrl();
			}
		}
		else
		{
			return track.getImageUrl();
		}
	}

	/**
	 * @return Image URL for track's notification
	 */
	private String getNotificationImageUrl(Track track)
	{
		String imageUrl = getArtworkUrl(track);
		return imageUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// hostActivity must already be set by onAttach, because the fragment manager, volume
		// stream and receivers below all use it.
		adManager = AdManager.getInstance(getActivity());
		activeFragmentCount++;

		fragmentManager = hostActivity.getSupportFragmentManager();

		// used to set Volume Rocker to control the Music Volume ONLY
		hostActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Used for the favorite and reload receivers, which onStart registers and onStop
		// unregisters.
		localBroadcastManager = LocalBroadcastManager.getInstance(hostActivity);

		favoriteReceiver = new FavoriteStateReceiver(this);
		trackReloadReceiver = new TrackReloadReceiver();

		Resources resources = getResources();

		this.songAddedMessage = resources.getString(R.string.main_player_bar_message_song_added_to_queue);
		this.songsAddedMessage = resources.getString(R.string.main_player_bar_message_songs_added_to_queue);
		this.songAlreadyInQueueMessage = resources.getString(R.string.main_player_bar_message_song_already_in_queue);
		AppUtils2.translateText(hostActivity, resources.getString(R.string.live_radio_blue_title));
		AppUtils2.translateText(hostActivity, resources.getString(R.string.radio_top_artist_radio));
		headsetReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// Registered once per creation here; onStop unregisters it.
		hostActivity.registerReceiver(headsetReceiver, intentFilter);
		try
		{
			// The null check stops a second registration. Both queue actions reach
			// QueueUpdateReceiver, which onDestroyView unregisters. An Error while registering
			// frees memory instead of crashing.
			if (queueUpdateReceiver == null)
			{
				queueUpdateReceiver = new QueueUpdateReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.ixtania.myplay.activity.player.player_queue_updated");
				filter.addAction("TrackRemoved");
				getActivity().registerReceiver(queueUpdateReceiver, filter);
			}
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
			AppUtils2.freeMemory();
		}
		// The action name is built from the package name plus "_castActOpen".
		IntentFilter castIntentFilter = new IntentFilter(hostActivity.getPackageName()+"_castActOpen");
		hostActivity.registerReceiver(castActOpenReceiver, castIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AppUtils2.freeMemory();
		try
		{
			((MainActivity) hostActivity).getSupportActionBar().setShowHideAnimationEnabled(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		userPrefs = AppPreferences.getInstance(getActivity());
		rootView = inflater.inflate(R.layout.playerbar_new_sopported_lang_new, container, false);
		// isViewCreated stays true until onPause and decides whether onServiceConnected loads the
		// artwork.
		isViewCreated = true;
		initializeViews(rootView);
		onViewsInitialized();
		return rootView;
	}

	private void initializeViews(View view)
	{
		playerBarHandle = (RelativeLayout) view.findViewById(R.id.main_player_bar_handle);
		// The activity's own mini player starts hidden, and HomeActivity is told so.
		hostActivity.findViewById(R.id.mini_music_player).setVisibility(View.GONE);
		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.setMiniPlayerVisible(false);
		}
		playerBarHandle.setOnClickListener(this);
		playerBarHandle.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View view)
			{
				if (HomeActivity.instance != null)
				{
					HomeActivity.instance.onPlayerBarLongClick();
				}
				return true;
			}
		});
		seekProgressBar = (DonutProgressNew) view.findViewById(R.id.main_player_bar_progress_bar_seek_bar_handle);
		playPauseButton = (ImageView) view.findViewById(R.id.main_player_bar_button_play_handle);
		playPauseButton.setOnClickListener(this);
		// The progress ring runs from 0 to 99.
		seekProgressBar.setMax(99);
		int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
		AppLogger.logInfo("Spacing", "Spacing:" + -(width / 35));
		artworkSize = width - width / 3;
	}

	private void onViewsInitialized()
	{
	}

	public boolean isMusicPlaying()
	{
		if (this.playerService != null)
		{
			return this.playerService.isPlaying();
		}

		return false;
	}

	/**
	 *  Get the playing queue of the current service.
	 *
	 * @return The current playing queue if a playable service exists, otherwise
	 *         null.
	 */
	public List<Track> getCurrentPlayingList()
	{
		if (playerService != null)
		{
			return this.playerService.getQueueTracks2();
		}

		return null;
	}

	public Bitmap getBlurBitmap()
	{
		return this.blurBitmap;
	}

	public int getQueueSize()
	{
		if (this.playerService != null)
		{
			return this.playerService.getQueueSize();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Get the currently playing item if a playable service exists.
	 *
	 * @return The {@link Track} being currently played if a playable
	 *         service exists, or null.
	 */
	public Track getPlayingTrack()
	{
		if (this.playerService != null)
		{
			return this.playerService.getCurrentTrack();
		}
		else
		{
			return null;
		}
	}

	/**
	 * retrieves a value representing the current index of the service queue.
	 *
	 * @return an integer value if a playable service exists, or -1.
	 */
	public int getCurrentQueuePosition()
	{
		if (playerService != null)
		{
			return playerService.getCurrentPosition2();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Checks if a playable service exists, bound and connected.
	 *
	 * @return a boolean value indicating the state of the service.
	 */
	public boolean isServiceConnected()
	{
		return this.playerService != null;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		hostActivity = (FragmentActivity) activity;
		mediaManager = DataManager.getInstance(hostActivity);
		userPrefs = mediaManager.getAppSettings();
	}

	@Override
	public void onClick(View view)
	{
		if (view == null) return;

		// While the service reports isPausedByUser, only the play button and the expand handles
		// act. Play toggles only from PAUSED, and any other case shows the "playing advertisement"
		// toast.
		if (playerService != null && playerService.isPausedByUser())
		{
			// Clicks are ignored while the service is in INTIALIZED.
			if (playerService.getPlaybackState() == PlayerState.INTIALIZED) return;

			switch (view.getId())
			{
				case R.id.main_player_bar_button_play:
				case R.id.main_player_bar_button_play_handle:
					try
					{
						if (playerService != null && !playerService.isPreparing())
						{
							if (playerService.getPlaybackState() == PlayerState.PAUSED)
							{
								// The button's selected flag is passed on. updatePlayPauseIcon
								// selects the button in every state except PLAYING.
								togglePlayPause(view.isSelected());
								updatePlayPauseIcon();
								// The play-state broadcast lets PlayStateReceiver and other
								// listeners refresh.
								hostActivity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
							}
							else
							{
								AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
							}
						}
					}
					catch (Exception e)
					{
						AppLogger.logException(e);
					}

					break;

				case R.id.rlExpandHandle:
				case R.id.main_player_bar_handle:
					openFullMusicPlayer(false);

					break;

				default:
					AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
					break;
			}

			return;
		}

		switch (view.getId())
		{
			case R.id.rlExpandHandle:
			case R.id.main_player_bar_handle:
				openFullMusicPlayer(false);
				break;

			case R.id.main_player_bar_button_play_handle:
				try
				{
					// Ignored while initializing. COMPLETED_QUEUE restarts the playlist through
					// resetPlaylist instead of toggling.
					if (playerService.getPlaybackState() == PlayerState.INTIALIZED) return;
					if (playerService != null && !playerService.isPreparing())
					{
						if (playerService.isPreparing()) return;

						if (playerService.getPlaybackState() == PlayerState.COMPLETED_QUEUE)
						{
							playerService.resetPlaylist();
						}
						else
						{
							togglePlayPause(view.isSelected());
						}

						updatePlayPauseIcon();

						// If the service is still preparing and neither playing nor paused after
						// the toggle, the user is asked to wait.
						if (MusicService.playerService != null && MusicService.playerService.isPreparing() && !MusicService.playerService.isPlayingOrPaused())
						{
							AppUtils2.makeToast(hostActivity, hostActivity.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
						}
						hostActivity.sendBroadcast(new Intent("com.ixtania.myplay.activity.intent.action.play_state_changed"));
					}
				}
				catch (Exception e)
				{
					AppLogger.logException(e);
				}
				break;

			case R.id.main_player_bar_button_add_to_favorites:

				// Local tracks cannot be favorited, so no request is sent.
				if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().isLocal())
				{
					return;
				}

				// When offline, the no-network dialog is shown and nothing is sent.
				if (showOfflineIfNeeded(1010)) return;
				if (mediaManager.isNetworkAvailable())
				{
					try
					{
						if (playerService != null)
						{
							// The button is made unclickable as the request goes out.
							view.setClickable(false);
							Track currentTrack = playerService.getCurrentTrack();
							// A selected button means the track is a favorite, so the click
							// removes it; otherwise it adds it. Missing details fall back to the
							// service track's details before the local flags change.
							if (view.isSelected())
							{
								if(mediaTrackDetails == null && currentTrack !=null)
								{
									mediaTrackDetails = MusicService.playerService.getCurrentTrack().details;
								}

								if(mediaTrackDetails !=null) {
									playerService.getCurrentTrack().setFavorite(false);
									MusicService.playerService.getCurrentTrack().setFavorite(false);
								}

								// Top artist radio favourites use topArtistId with type
								// ondemandradio. Any other track uses its own id with
								// podcast_track (content type "110") or song.
								if (getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO)
								{
									mediaManager.removeFavourite(String.valueOf(topArtistId), defaultRadioType, this);
								}
								else
								{
									String songtype = currentTrack.getContentTypeId().equals("110") ? PODCAST_TRACK_TYPE : SONG_TYPE;
									mediaManager.removeFavourite(String.valueOf(currentTrack.getId()), songtype, this);
								}
							}
							else
							{
								if(mediaTrackDetails == null && currentTrack !=null)
								{
									mediaTrackDetails = MusicService.playerService.getCurrentTrack().details;
								}
								if(mediaTrackDetails != null) {
									playerService.getCurrentTrack().setFavorite(true);
									MusicService.playerService.getCurrentTrack().setFavorite(true);
								}

								if (getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO && getActivity()!=null)
								{
									mediaManager.toggleFavourite(String.valueOf(topArtistId), defaultRadioType, this);

									AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(),defaultRadioType,String.valueOf(topArtistId));
								}
								else if(currentTrack!=null && getActivity()!=null)
								{
									String songtype=SONG_TYPE;
									if(currentTrack.getContentTypeId().equals("110")){
										songtype=PODCAST_TRACK_TYPE;
									}
									mediaManager.toggleFavourite(String.valueOf(currentTrack.getId()), songtype, this);

									AppsFlyerHelper.trackFavourite(getActivity().getApplicationContext(),songtype,String.valueOf(currentTrack.getId()));
								}

								// Marks favorites as changed in settings right after an add
								// request is sent.
								SettingsHelper helper = new SettingsHelper(hostActivity);
								helper.setFavoritesChanged(true);
							}

							// Analytics records title_id, play mode and, for this button, the mini
							// player as source.
							Map<String, String> trackAnalyticData = new HashMap<String, String>();
							Enum<?> playerMode = playerService.getPlayMode();
							trackAnalyticData.put(AnalyticsKey.TitleContentID.toString(),
									playerService.getCurrentTrack().getTitle() + "_" + playerService.getCurrentTrack().getId());
							trackAnalyticData.put(AnalyticsKey.Type.toString(), playerMode.toString());
							if(view.getId() == R.id.main_player_bar_button_add_to_favorites)
								trackAnalyticData.put(AnalyticsKey.Source.toString(), SourceName.MiniPlayer.toString());
							AnalyticsTracker.logEvent(AnalyticsEvent.FavoriteButton.toString(), trackAnalyticData);

						}
					}
					catch (Exception e)
					{
						AppLogger.logDebug(PlayerBarFragment.class.getName() + ":" + 1345, e.toString());
					}
				}
				else
				{
					((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
					{
					});
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Hides the progress if a favorite or media details request failed.
	 */
	@Override
	public void onFailure(int requestIdentifier, ApiRequest.ErrorCode errorType, String errorMessage)
	{
		// Request ids: 200015 is the media details request, 200201 adds a favourite, 200202
		// removes one, 200014 is another request. All but the details failure hide the loading
		// dialog.
		if (requestIdentifier == 200015)
		{
			AppLogger.logVerbose(TAG, "Failed loading media details: " + errorType.toString() + " " + errorMessage);
		}
		else if (requestIdentifier == 200201)
		{
			AppLogger.logVerbose(TAG, "Failed Adding to Favorites");
			hideLoadingDialog();
		}
		else if (requestIdentifier == 200202)
		{
			AppLogger.logVerbose(TAG, "Failed Removing from favorites");
			hideLoadingDialog();
		}
		else if (requestIdentifier == 200014)
		{
			hideLoadingDialog();
		}
	}

	@Override
	public void onPause()
	{
		isPaused = true;
		isViewCreated = false;
		// refreshTimer comes from onResume and is dropped here; onResume creates a new one.
		refreshTimer.setListener(null);
		refreshTimer.stop();
		refreshTimer = null;
		if (this.playerService != null)
		{
			playerService.removePlayerStateListener(this);
		}

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request 10001 comes from showStoragePermissionDialog. Each granted entry calls
		// playCurrent, so with the single permission asked for it plays at most once.
		if (requestCode == 10001)
		{
			for (int i = 0; i < grantResults.length; i++)
			{
				AppLogger.logMessage(" :::>>>> " + grantResults[i]);
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				{
					if (playerService != null)
					{
						playerService.playCurrent();
					}
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isPaused = false;

		refreshTimer = new ActivityHelper(200);
		refreshTimer.setListener(this);

		if (advertisementLabel == null)
		{
			advertisementLabel = AppUtils2.translateText(hostActivity, "Advertisement");
		}

		try
		{
			// Registered only while null; onStop nulls it, so the next resume registers again.
			if (playStateReceiver == null)
			{
				playStateReceiver = new PlayStateReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("com.ixtania.myplay.activity.intent.action.play_state_changed");
				intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_player_start");
				intentFilter.addAction("com.ixtania.myplay.activity.intent.action.video_player_end");
				hostActivity.registerReceiver(playStateReceiver, intentFilter);
			}
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
			AppUtils2.freeMemory();
		}
		if (this.playerService != null)
		{
			playerService.addPlayerStateListener(this);
		}

		// While the main activity is restarting, the ad flag is kept and the progress updater is
		// not started.
		if (((MainActivity) hostActivity).isRestarting)
		{
			return;
		}

		try
		{
			if (adPlaying)
			{
				adPlaying = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		startProgressUpdater();
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
		AppLogger.logMessage("PlayerBar PlayerService ::::::::::::::::: 01");
		// The binder arguments are ignored, and the static service instance is used. onStart calls
		// this with nulls, so MusicService.playerService must be non-null here.
		playerService = MusicService.playerService;

		// Update the UI to reflect the current state of the player (belonging
		// to the service).
		playerService.addPlayerStateListener(this);
		playerService.addPlayerStateListener(this);
		playerService.addErrorListener(this);
		playerService.setLiveStationListener(this);
		AppLogger.logVerbose(TAG, "Player bar connected to service.");
		// update artwork
		if (isViewCreated)
		{
			setBlurImage();
		}
		refreshPlayerState();

		// The fragment's discover value wins and is pushed to the service; if the fragment has
		// none, it takes the service's.
		if (MusicService.playerService != null && discover != null)
		{
			MusicService.playerService.discover = discover;
		}
		else if (MusicService.playerService != null && discover == null)
		{
			discover = MusicService.playerService.discover;
		}

		restoreTopArtistDetails();
		// If the service is paused by user and no interstitial is pending, AdvertisingActivity is
		// started after 1 s; otherwise any open one is finished.
		if (playerService.isPausedByUser() && !adShownPending)
		{
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startAdvertisingActivity();
				}
			}, 1000L);
		}
		else
		{
			finishAdvertisingActivity();
		}
		// While playing, the media session is refreshed 1 s later.
		if(playerService != null && playerService.getPlaybackState() == PlayerState.PLAYING){
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					updateMediaSession();
				}
			}, 1000L);
		}
	}

	public void onServiceDisconnected(ComponentName name)
	{
		// Also called from onDestroy with null. If the service is already null, the calls below
		// throw and are printed, and the field is still cleared.
		AppLogger.logVerbose(TAG, "Player bar disconnected from service.");
		try
		{
			// Undoes each registration of onServiceConnected, so the service keeps no gone bar.
			playerService.removePlayerStateListener(this);
			playerService.removeErrorListener(this);
			playerService.setLiveStationListener(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AppLogger.logMessage("PlayerBar PlayerService ::::::::::::::::: 0");
		playerService = null;
	}

	@Override
	public void onStart(int requestCode)
	{
	}

	@Override
	public void onStart()
	{
		try
		{
			super.onStart();
			registerMediaCallback();
			AppLogger.logMessage("PlayerBar PlayerService ::::::::::::::::: 00");
			if (MusicService.playerService != null)
			{
				// The service exists as a static instance, so connecting here reuses
				// onServiceConnected without a binder.
				onServiceConnected(null, null);
			}

			// Register to receive any changes in the favorites status of any
			// media item.
			IntentFilter favoriteIntentFilter = new IntentFilter("action_media_item__favorite_state_changed");
			// Favorite and reload receivers live between onStart and onStop on the local broadcast
			// manager.
			localBroadcastManager.registerReceiver(favoriteReceiver, favoriteIntentFilter);

			// Register to receive any changes in current track media details
			IntentFilter trackDetailIntentFilter = new IntentFilter("action_media_detail_reloaded");
			localBroadcastManager.registerReceiver(trackReloadReceiver, trackDetailIntentFilter);
		}
		catch (Exception e)
		{
		}
		catch (Error error)
		{
			AppUtils2.freeMemory();
		}
	}

	public void updateMediaSession()
	{
		if(playerService != null)
		{
			playerService.updateMediaSession();
		}
	}

	@Override
	public void onStop()
	{
		// Undoes onStart's registrations, unregisters the headset and play-state receivers, then
		// ends the analytics session after super.onStop.
		unregisterMediaCallback();
		localBroadcastManager.unregisterReceiver(favoriteReceiver);
		localBroadcastManager.unregisterReceiver(trackReloadReceiver);

		try
		{
			hostActivity.unregisterReceiver(headsetReceiver);
		}
		catch (Exception e)
		{
		}
		try
		{
			if (playStateReceiver != null)
			{
				hostActivity.unregisterReceiver(playStateReceiver);
				playStateReceiver = null;
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		super.onStop();
		AnalyticsTracker.endSession(hostActivity);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Disconnects from the service before view drawables are unbound and references are
		// cleared.
		onServiceDisconnected(null);
		if (rootView != null)
		{
			try
			{
				// Parsing the string form of SDK_INT gives the same integer back.
				int sdkInt = Integer.parseInt("" + Build.VERSION.SDK_INT);
				AppUtils2.unbindDrawables(rootView, sdkInt);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
		dragViewBackground = null;
		playerDialog = null;
		playPauseButton = null;
		hostActivity = null;
		mediaManager = null;
		seekProgressBar = null;
		rootView = null;
		AppLogger.logMessage("PlayerBar PlayerService ::::::::::::::::: 1");
		playerService = null;
		fragmentManager = null;
		playerService = null;
		localBroadcastManager = null;
		playerBarHandle = null;
		currentTrack = null;
		singleTrack = null;
		mediaTrackDetails = null;
		headsetReceiver = null;
		artworkUrl = null;
		blurImageUrl = null;
		liveStationListeners = null;
		discoverDialog = null;
	}

	@Override
	@SuppressLint("NewApi")
	public void onSuccess(int requestIdentifier, Map<String, Object> responseObjects)
	{
		try
		{
			// The activity's progress bar is hidden first, for every request.
			hostActivity.findViewById(R.id.progressbar).setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (requestIdentifier == 200015)
			{
				AppLogger.logVerbose(TAG, "Success loading media details");
				// Details arriving after the queue emptied stop playback and are discarded.
				if (playerService != null && getQueueSize() == 0)
				{
					stopAndClear();
					return;
				}
				try
				{
					mediaTrackDetails = (MediaTrackDetails) responseObjects.get("response_key_media_details");
					// Top artist details are saved, or cleared outside that mode, each time
					// details arrive.
					saveTopArtistDetails();

					// The details are attached to the current track only when it has none and the
					// ids match; a content ping follows.
					if (playerService.getCurrentTrack().details == null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().getId() == mediaTrackDetails.getId())
					{
						playerService.getCurrentTrack().details = mediaTrackDetails;
						playerService.sendContentPing();
					}

					if (mediaTrackDetails != null)
					{
						// A missing album name and album id, and missing images, are filled from
						// the details.
						if (playerService.getCurrentTrack() != null && TextUtils.isEmpty(playerService.getCurrentTrack().getAlbumName()))
						{
							playerService.getCurrentTrack().setAlbumName(mediaTrackDetails.getAlbumName());
							playerService.getCurrentTrack().setAlbumId(mediaTrackDetails.getAlbumId());
						}

						if (TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(playerService.getCurrentTrack().getImages()))
								&& !TextUtils.isEmpty(ImageUrlBuilder.getImageUrl(mediaTrackDetails.getImageUrl())))
						{
							playerService.getCurrentTrack().setImages(mediaTrackDetails.getImages());
						}

						if (fullPlayerFragment != null && playerService.getCurrentTrack() != null)
						{
							fullPlayerFragment.loadTrackDetails(playerService.getCurrentTrack());
						}

						// Once details are set, the ad check runs, the trivia timer restarts and
						// the media session refreshes.
						checkTrackAds();
						restartTriviaTimer();
						if(playerService!=null)
						{
							playerService.updateMediaSession();
						}
					}
				}
				catch (Exception e)
				{
					AppLogger.logDebug("PlayerBarFragment:" + 2955, e.toString());
				}
				catch (Error error)
				{
					AppLogger.logDebug("PlayerBarFragment:" + 2955, error.toString());
				}
			}
			else if (requestIdentifier == 200201)
			{
				try
				{
					BaseIxtaniaResponse addToFavoriteResponse = (BaseIxtaniaResponse) responseObjects.get("result_key_add_to_favorite");
					Track favoriteTrack = this.playerService.getCurrentTrack();

					// Results are applied only while the fragment is attached and the activity is
					// alive.
					if (!isDetached() && !isRemoving() && hostActivity != null && !hostActivity.isFinishing())
					{
						if (addToFavoriteResponse.getCode() == successCode)
						{
							AppUtils2.makeToast(hostActivity, addToFavoriteResponse.getMessage(), Toast.LENGTH_LONG).show();

							if (this.mediaTrackDetails != null)
							{
								// The section name comes from the track source. mood_radio gives
								// radio_mood; radio or a tagged Recently Played item gives
								// radio_era for era items and radio_artist for ARTIST_OLD items.
								String sectionName = null;
								if (favoriteTrack.getSource().equals("mood_radio"))
									sectionName = "radio_mood";
								else if (favoriteTrack.getSource().equals("radio"))
								{
									MediaItem item = (MediaItem) favoriteTrack.getTag();
									if (item != null && item.isEra())
										sectionName = "radio_era";
									else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD)
										sectionName = "radio_artist";
								}
								else if (favoriteTrack.getTag() != null && favoriteTrack.getSource().equals("Recently Played"))
								{
									MediaItem item = (MediaItem) favoriteTrack.getTag();
									if (item != null && item.isEra())
										sectionName = "radio_era";
									else if (item != null && item.getMediaType() == MediaType.ARTIST_OLD)
										sectionName = "radio_artist";
								}

								AppboyEvents.logMediaEvent(getActivity(), AppboyEvents.favourited, MediaType.TRACK, mediaTrackDetails, null, sectionName);
							}
							// Only when the details belong to the favorited track are the count
							// raised by one, the flags set and the service's favorite states
							// updated. The broadcast that follows carries the raised count; this
							// fragment's own receiver gets it too, and because the count is
							// non-zero it stores it unchanged rather than adding one again.
							if (this.mediaTrackDetails != null && this.mediaTrackDetails.getId() == favoriteTrack.getId())
							{
								MediaItem item = new MediaItem(favoriteTrack.getId(), favoriteTrack.getTitle(), favoriteTrack.getAlbumName(), favoriteTrack.getArtistName(),
										getNotificationImageUrl(favoriteTrack), favoriteTrack.getBigImageUrl(), MediaType.TRACK.toString().toLowerCase(), 0, 0, favoriteTrack.getTrackNumber(), favoriteTrack.getAlbumId(),
										favoriteTrack.getSource());
								item.setPosition(favoriteTrack.getPosition());
								try
								{
									mediaTrackDetails.setFavoriteCount(mediaTrackDetails.getFavoriteCount() + 1);
									this.mediaTrackDetails.setFavorite(true);
									this.playerService.getCurrentTrack().setFavorite(true);
									applyFavoriteState(true, this.playerService.getCurrentTrack());
								}
								catch(Exception e)
								{
									AppLogger.logDebug(this.getClass().getName() + ":" + 3029, e.toString());
								}
								Intent mediaItemFavoriteStateChangedIntent = new Intent("action_media_item__favorite_state_changed");
								Bundle extras = new Bundle();
								extras.putSerializable("extra_media_item", item);
								extras.putBoolean("extra_media_item_favorite_is_favorite", true);
								if(this.mediaTrackDetails!=null) {
									extras.putInt("extra_media_item_favorite_count", this.mediaTrackDetails.getFavoriteCount());
								}
								mediaItemFavoriteStateChangedIntent.putExtras(extras);
								localBroadcastManager.sendBroadcast(mediaItemFavoriteStateChangedIntent);
							}

							// The device registration uses the artist id in top artist radio mode
							// and the track id otherwise.
							if (getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO)
							{
								mediaManager.registerDevice("" + topArtistId, defaultRadioType, "favorite", this);
							}
							else
							{
								mediaManager.registerDevice("" + favoriteTrack.getId(), SONG_TYPE, "favorite", this);
							}
						}
						else
						{
							if (favoriteTrack != null && favoriteTrack.getTitle() != null)
							{
								AppUtils2.makeToast(hostActivity, getResources().getString(R.string.favorite_error_saving, favoriteTrack.getTitle()), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			else if (requestIdentifier == 200202)
			{
				BaseIxtaniaResponse response = (BaseIxtaniaResponse) responseObjects.get("result_key_remove_from_favorite");
				Track favoriteTrack = this.playerService.getCurrentTrack();

				// Removal results are applied only while the fragment is not being removed and the
				// activity is alive.
				if (!isRemoving() && hostActivity != null && !hostActivity.isFinishing())
				{
					if (response.getCode() == successCode)
					{
						AppUtils2.makeToast(hostActivity, response.getMessage(), Toast.LENGTH_LONG).show();

						MediaType trackType = MediaType.TRACK;
						MediaItem item = new MediaItem(favoriteTrack.getId(), favoriteTrack.getTitle(), favoriteTrack.getAlbumName(), favoriteTrack.getArtistName(),
								getNotificationImageUrl(favoriteTrack), favoriteTrack.getBigImageUrl(), trackType.toString().toLowerCase(), 0, 0, favoriteTrack.getTrackNumber(), favoriteTrack.getAlbumId(),
								favoriteTrack.sourcesection);
						if (mediaTrackDetails != null)
						{
							// The event's media type is the track's own type, except that ALBUM
							// and PLAYLIST are reported as TRACK.
							AppboyEvents.logUnfavourite(getActivity(), AppboyEvents.favourited, favoriteTrack.getMediaType() != MediaType.ALBUM && favoriteTrack.getMediaType() != MediaType.PLAYLIST ? favoriteTrack.getMediaType() : trackType, mediaTrackDetails, favoriteTrack.getTag());
						}
						if (mediaTrackDetails != null)
						{
							// The count is lowered by one before the broadcast, which carries the
							// new count when details exist.
							mediaTrackDetails.setFavoriteCount(mediaTrackDetails.getFavoriteCount() - 1);
						}
						this.playerService.getCurrentTrack().setFavorite(false);
						applyFavoriteState(false, this.playerService.getCurrentTrack());

						Intent mediaItemFavoriteStateChangedIntent = new Intent("action_media_item__favorite_state_changed");
						Bundle extras = new Bundle();
						extras.putSerializable("extra_media_item", item);
						extras.putBoolean("extra_media_item_favorite_is_favorite", false);
						if (mediaTrackDetails != null){
							extras.putInt("extra_media_item_favorite_count", mediaTrackDetails.getFavoriteCount());
						}
						mediaItemFavoriteStateChangedIntent.putExtras(extras);
						localBroadcastManager.sendBroadcast(mediaItemFavoriteStateChangedIntent);
					}
					else
					{
						if (favoriteTrack != null && favoriteTrack.getTitle() != null)
						{
							AppUtils2.makeToast(hostActivity, getResources().getString(R.string.favorite_error_removing, favoriteTrack.getTitle()), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			else if (requestIdentifier == 200014)
			{
				// Nothing to update for this request.
			}
			else if (requestIdentifier == 200053)
			{
				// Trivia fetched in startTriviaCountdown is kept for the dialog.
				trackTrivia = (TrackTrivia) responseObjects.get("result_key_object_track_trivia");
			}
			else
			{
				try
				{
					// Of the remaining ids, only 200423 is forwarded to the full player, and only
					// while it is open and a track is current.
					if (requestIdentifier != 200052 && requestIdentifier == 200423 && fullPlayerFragment != null && playerService.getCurrentTrack() != null)
					{
						fullPlayerFragment.onSuccess(requestIdentifier, responseObjects);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception in the branches above returns early, so the loading dialog stays up.
			return;
		}
		try
		{
			hideLoadingDialog();
		}
		catch (Exception e)
		{
		}
	}

	private void playModeTracks(final List<Track> tracks, final PlayerMode playerMode)
	{
		// Each track gets the section trail, the queue is set from index 0, and playback starts in
		// onUpdated with the given mode.
		if(this.playerService != null)
		{
			for (Track track : tracks) {
				applySectionTrail(track);
			}
			// Playback is started from the onUpdated callback; onCleared does nothing here. The same
			// pattern is used by every setQueueFromTracks call in this class.
			this.playerService.setQueueFromTracks(tracks, 0, new QueueCallback()
			{
				@Override
				public void onCleared()
				{

				}

				@Override
				public void onUpdated()
				{
					PlayerBarFragment.this.playerService.startPlayback(tracks, 0, playerMode);
				}
			});
		}
	}

	public void playAtPosition(int position)
	{
		// The in-app prompt may show before the service jumps to the index.
		showInAppPromptIfNeeded();
		if (this.playerService != null)
		{
			this.playerService.skipToIndex(position);
		}
	}

	public void playNext(final List<Track> tracks, final String sourceSection)
	{
		// Offline without offline mode shows the offline dialog instead of queueing.
		if (!AppUtils2.isOnline() && !userPrefs.isOfflineMode())
		{
			((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
			{
			});
		}
		else
		{
			playNextNew(tracks, sourceSection);
		}
	}

	public void playPendingTrack()
	{
		if (playerService != null)
		{
			playerService.resumeQueue();
		}
	}

	public void playNextNew(List<Track> tracks, final String source)
	{
		if (this.isActionDeferred(3, tracks, null, this.pendingSourceSection, null))
		{
			return;
		}
		showInAppPromptIfNeeded();
		try
		{
			if (AppUtils2.isNullOrEmpty(tracks)) return;
			// Top artist, discovery and live radio queues are stopped and cleared first rather
			// than extended.
			if (this.playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || this.playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC || this.playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO)
			{
				stopAndClear();
				this.playerService.clearQueue();
			}
			for (Track mediaItem : tracks) {
				applySectionTrail(mediaItem);
			}
			List<Track> currentTracks = getCurrentPlayingList();
			// In MUSIC mode with a queue, the tracks are inserted after the current one, then the
			// state decides what plays. PAUSED or IDLE resumes the current track; COMPLETED_QUEUE
			// or STOPPED plays the first new track at pos + 1 (position 3 gives 4); INTIALIZED
			// uses index 1, since the queue is non-empty here. In PLAYING nothing starts and the
			// tracks follow the current one.
			if (!AppUtils2.isNullOrEmpty(currentTracks) && getPlayMode() == PlayerMode.MUSIC)
			{
				AppLogger.logMessage(" ::::::::::::: playNextNew 1");
				AppLogger.logMessage(" ::::::::::::: playNextNew 2");
				try
				{
					if (tracks.size() > 0)
					{
						userPrefs.addQueueCount(tracks.size(), false);
						AppLogger.logMessage(" ::::::::::::: playNextNew 3");
						AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();
						playerService.insertNext(tracks);
						int pos = playerService.getCurrentPosition2();
						if (playerService.getPlaybackState() == PlayerState.PAUSED || playerService.getPlaybackState() == PlayerState.IDLE)
						{
							playerService.playCurrent();
						}
						else if (playerService.getPlaybackState() == PlayerState.COMPLETED_QUEUE || playerService.getPlaybackState() == PlayerState.STOPPED)
						{
							playerService.playTrackAt(tracks.get(0), pos + 1);
							playerService.playCurrent();
						}
						else if (playerService.getPlaybackState() == PlayerState.INTIALIZED)
						{
							if (currentTracks.size() > 0)
							{
								playerService.playTrackAt(tracks.get(0), 1);
							}
							else
							{
								playerService.playTrackAt(tracks.get(0), 0);
							}
							playerService.playCurrent();
						}

						AppLogger.logMessage(" ::::::::::::: playNextNew 4");
					}
					else
					{
						Toast.makeText(hostActivity, songAlreadyInQueueMessage, Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					AppLogger.logDebug(this.getClass().getName() + ":" + 861, e.toString());
				}
			}
			else
			{
				// Outside MUSIC mode, or with an empty queue, the saved discovery queue is
				// replayed and the tracks are inserted next.
				playDiscoveryQueue(null);
				playerService.insertNext(tracks);
			}
			saveQueueState(true);
		}
		catch (Exception e)
		{

		}
	}

	public void skipToNext()
	{
		closeVideoPlayer();
		playNextTrack();
	}

	public void playNow(final List<Track> tracks, String sourceName, String sourceSection)
	{
		// While the service is paused by user, the selection is stored as pending tracks and
		// titles and is not played now.
		if (this.playerService != null && this.playerService.isPausedByUser())
		{
			// item selected while an ad is playing is queued for later
			this.playerService.setPendingTracks(tracks, PlayerMode.MUSIC);
			this.playerService.setPendingTitles(sourceName, sourceSection);
			return;
		}
		try
		{
			if (!AppUtils2.isOnline() && !userPrefs.isOfflineMode())
			{
				((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
				{
				});
			}
			else
			{
				AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 7");
				playNowNew(tracks, sourceName, sourceSection);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshQueueView()
	{
		refreshFullPlayer();
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment.refreshQueue();
		}
	}

	/**
	 * This should always be called after the media track is full loaded (valid
	 * token etc.) and ready for play callback.
	 */
	@Override
	public void onFinishPlayingTrack(Track track)
	{
		// Finishing a track dismisses the trivia dialog, ends loading, stops the progress updater
		// in MUSIC mode and drops the track's details.
		if (playerDialog != null && playerDialog.isShowing())
		{
			playerDialog.dismiss();
		}
		isPlayerLoading = false;
		AppLogger.logInfo("PlayerbarFragment", "FinishPlaying isPlayerLoading:::" + isPlayerLoading);
		AppLogger.logInfo(TAG, "Finished playing track: " + track.getId());
		if (this.playerService.getPlayMode() == PlayerMode.MUSIC)
		{
			stopProgressUpdater();
		}
		updatePlayPauseIcon();
		liveStationDetails = null;
		mediaTrackDetails = null;
	}

	public void playNow(List<Track> tracks, String sourceName, String sourceSection, int position)
	{
		// The position is read by playNowNew as the track to compare and by helperPlayNow as the
		// start index.
		pendingStartIndex = position;
		playNow(tracks, sourceName, sourceSection);
	}

	public void showMiniPlayer()
	{
		updateMiniPlayerVisibility(false);
	}

	public void playNowNew(final List<Track> tracks, final String sourceName, final String sourceSection)
	{
		if (this.isActionDeferred(1, tracks, sourceName, sourceSection, null)) return;
		showInAppPromptIfNeeded();
		if (playerService == null) return;

		AppLogger.logInfo("MediaTilesAdapter", "State:::::::::::: " + playerService.getPlaybackState().toString());
		if (AppUtils2.isNullOrEmpty(tracks)) return;
		AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 9");
		try
		{
			// A single track is remembered so the following addToQueue can skip it.
			if (tracks.size() == 1)
			{
				singleTrack = tracks.get(0);
			}
			try
			{
				// Leaving a non-music mode stops and clears playback first; in the paused-by-user
				// state the end of playback is announced before that.
				if (this.playerService.getPlayMode() != PlayerMode.MUSIC)
				{
					if(this.playerService.isPausedByUser())
					{
						this.playerService.notifyPlaybackEnded();
					}
					stopAndClear();
				}
			}
			catch (Exception e)
			{

			}
			AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 10");

			if (tracks.size() > 1)
			{
				StringBuilder trackNameBuilder = new StringBuilder();

				currentTrack = this.playerService.getCurrentTrack();

				for (Track track : tracks)
				{
					trackNameBuilder.append(track.getTitle()).append(",");
					applySectionTrail(track);
				}

				if (tracks.size() > 0)
				{
					// pendingStartIndex must lie inside tracks. If the chosen track is already
					// playing, the queue is rebuilt around it without a restart: it is cleared,
					// refilled, replaced by a PlayQueue at 0, and the current track is played
					// again.
					Track firstTrack = tracks.get(pendingStartIndex);

					if (playerService != null && currentTrack != null && firstTrack.getId() == currentTrack.getId())
					{
						pendingStartIndex = 0;
						this.playerService.clearQueue();

						this.playerService.setQueueFromTracks(tracks, -1, new QueueCallback() {
							@Override
							public void onCleared() {

							}

							@Override
							public void onUpdated() {
								if (PlayerBarFragment.this.playerService != null) {
									PlayerBarFragment.this.playerService.setQueue(new PlayQueue(tracks, 0, PlayerBarFragment.this.playerService));
									playerService.playTrack(currentTrack);
									if (playerService.getPlaybackState() != PlayerState.PLAYING) {
										playerService.playCurrent();
										AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();
									} else if (playerService.isPlaying() && playerService.getPlaybackState() == PlayerState.PLAYING) {
										playerService.updateMediaSession();
										String nowPlaying = getString(R.string.queue_bottom_text_now_playing);
										AppUtils2.translateText(getActivity(), nowPlaying);
										AppUtils2.makeToast(getActivity(), nowPlaying, Toast.LENGTH_SHORT).show();
									}

									try {
										hostActivity.findViewById(R.id.progressbar).setVisibility(View.GONE);
									} catch (Exception e) {
										e.printStackTrace();
									}
									refreshMiniPlayerIfActive();
								}
							}
						});
					}
					else
					{
						// Otherwise the queue is reset and helperPlayNow plays the list once
						// onCleared fires. Clearing queueEmptyCallback keeps the service from
						// calling it again.
						if(!this.playerService.isPausedByUser())
						{
							stopAndClear();
						}
						// Otherwise the new list is played once the current playback has stopped;
						// clearing queueEmptyCallback keeps the service from calling it again.
						this.playerService.resetQueue(new QueueCallback()
						{
							@Override
							public void onCleared()
							{
								if(PlayerBarFragment.this.playerService!=null) {
									PlayerBarFragment.this.playerService.queueEmptyCallback=null;
								}
								helperPlayNow(tracks, true);
								AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onUpdated()
							{

							}
						});
					}

					// Analytics for a multi-track play is logged only when both source names are
					// given.
					if (sourceName != null && sourceSection != null)
					{
						Map<String, String> eventParams2 = new HashMap<>();
						eventParams2.put(AnalyticsKey.SourceSection.toString(), sourceSection);
						eventParams2.put(AnalyticsKey.SongsAddedToQueue.toString(), trackNameBuilder.toString());
						AnalyticsTracker.logEvent(sourceName, eventParams2);
					}
				}
				AppLogger.logInfo("MediaTilesAdapter", "Play button click: PlayNow 12");
			}
			else
			{
				// Single-track plays in a non-music mode clear the queue first.
				if (this.playerService.getPlayMode() != PlayerMode.MUSIC)
				{
					this.playerService.clearQueue();
				}

				currentTrack = this.playerService.getCurrentTrack();
				// Playing the track that is already current resumes it when not playing; otherwise
				// it only shows the "now playing" toast.
				if (playerService != null && currentTrack != null && tracks.size() == 1 && tracks.get(0).getId() == currentTrack.getId())
				{
					if (playerService.getPlaybackState() != PlayerState.PLAYING)
					{
						playerService.playCurrent();
					}
					else if (playerService.isPlaying() && playerService.getPlaybackState() == PlayerState.PLAYING)
					{
						String nowPlaying = getString(R.string.queue_bottom_text_now_playing);
						AppUtils2.translateText(getActivity(), nowPlaying);
						AppUtils2.makeToast(getActivity(), nowPlaying, Toast.LENGTH_SHORT).show();
					}

					try
					{
						hostActivity.findViewById(R.id.progressbar).setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return;
				}

				// A single track already in the queue is jumped to rather than queued again.
				if (tracks.size() == 1)
				{
					applySectionTrail(tracks.get(0));
					int playItemIndex = getCurrentPlayingList().indexOf(tracks.get(0));
					if (playItemIndex >= 0)
					{
						this.playerService.skipToIndex(playItemIndex);
						return;
					}
				}

				if (playerService != null && currentTrack != null && tracks.get(0).getId() == currentTrack.getId())
				{
					this.playerService.clearQueue();
					addTracksToQueue(tracks);
					playerService.playTrack(currentTrack);

					if (playerService.getPlaybackState() != PlayerState.PLAYING)
					{
						playerService.playCurrent();
					}
					else if (playerService.isPlaying() && playerService.getPlaybackState() == PlayerState.PLAYING)
					{
						String nowPlaying = getString(R.string.queue_bottom_text_now_playing);
						AppUtils2.translateText(getActivity(), nowPlaying);
						AppUtils2.makeToast(getActivity(), nowPlaying, Toast.LENGTH_SHORT).show();
					}

					try
					{
						hostActivity.findViewById(R.id.progressbar).setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Otherwise the queue is reset and helperPlayNow plays the single track once
					// it is cleared, followed by analytics and a toast.
					if(!this.playerService.isPausedByUser())
					{
						stopAndClear();
					}
					this.playerService.resetQueue(new QueueCallback()
					{
						@Override
						public void onCleared()
						{
							helperPlayNow(tracks, true);
						}

						@Override
						public void onUpdated()
						{

						}
					});
					Map<String, String> eventParams2 = new HashMap<>();
					eventParams2.put(AnalyticsKey.SourceSection.toString(), sourceSection);
					eventParams2.put(AnalyticsKey.SongsAddedToQueue.toString(), tracks.get(0).getTitle());
					AnalyticsTracker.logEvent(sourceName, eventParams2);
					AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();
				}
			}

		}
		catch (Exception object)
		{
			AppLogger.logDebug(PlayerBarFragment.class.getName() + ":" + 252, object.toString());
		}
	}

	public void updateMiniPlayerVisibility(final boolean canByPass)
	{
		try
		{
			if (HomeActivity.instance != null && HomeActivity.instance.contentView != null)
			{
				// Nothing changes while the panel is expanded or the menu is open. Only a hidden
				// mini player is considered: it is shown when the queue is non-empty and no video
				// player is active (or canByPass is set), and hidden otherwise.
				if (HomeActivity.instance.isPanelExpanded() || HomeActivity.instance.isMenuOpen())
				{
					return;
				}
				if (hostActivity != null && hostActivity.findViewById(R.id.mini_music_player).getVisibility() != View.VISIBLE)
				{
					if (getQueueSize() > 0 && (!HomeActivity.instance.isVideoPlayerActive() || canByPass))
					{
						hostActivity.findViewById(R.id.mini_music_player).setVisibility(View.VISIBLE);
						if (HomeActivity.instance != null)
						{
							HomeActivity.instance.setMiniPlayerVisible(true);
						}
					}
					else
					{
						hideMiniPlayer();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void playRadio(final List<Track> tracks, final PlayerMode playerMode)
	{
		// If the service accepts the tracks as pending, nothing plays now.
		if (playerService != null && playerService.setPendingTracks(tracks, playerMode)) return;
		if (!AppUtils2.isOnline() && !userPrefs.isOfflineMode())
		{
			((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
			{
			});
		}
		else
		{
			playRadioNew(tracks, playerMode);
		}
	}

	public Drawable getBlurDrawable()
	{
		return blurDrawable;
	}

	public void addLiveStationObserver(LiveStationObserver listener)
	{
		if (this.liveStationListeners != null)
		{
			this.liveStationListeners.add(listener);
		}
	}

	public FullMusicPlayerFragment getFullPlayerFragment()
	{
		return fullPlayerFragment;
	}

	public void registerMediaCallback()
	{
		// The callback is registered once; without a media controller nothing is registered and a
		// later call tries again.
		if (mediaCallback == null)
		{
			MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
			if (mediaController != null)
			{
				mediaController.registerCallback(mediaCallback = new MediaControllerListener());
			}
		}
	}

	private void unregisterMediaCallback()
	{
		if (mediaCallback != null)
		{
			MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());
			if (mediaController != null)
			{
				mediaController.unregisterCallback(mediaCallback);
			}
			mediaCallback = null;
		}
	}

	/**
	 * Add listener for updations in the queue.
	 *
	 * @param listener
	 */
	public void addQueueListener(PlayerQueueListener listener)
	{
		if (this.queueListeners != null && !this.queueListeners.contains(listener))
		{
			this.queueListeners.add(listener);
		}
	}

	public boolean handleBackPressed()
	{
		// An open queue is closed and false is returned. Otherwise the full player reference is
		// dropped, back is pressed on the activity, the drawer toggle is synced and true is
		// returned.
		if (isQueueViewOpen())
		{
			closeQueueView();
			return false;
		}
		else
		{
			closeFullMusicPlayer();
			this.hostActivity.onBackPressed();
			Intent drawerIntent = new Intent();
			drawerIntent.setAction("playerdraweropen");
			drawerIntent.putExtra("isDrawerOpen", false);

			try
			{
				((MainActivity) hostActivity).drawerToggle.syncState();
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}

			return true;
		}
	}

	public boolean isInterstitialShown()
	{
		return adShownPending;
	}

	/**
	 * For each id, the first matching position is looked up in the live queue, which is fetched
	 * again on every pass because removals shift indexes. A removed current track is stopped
	 * first. Afterwards an empty queue stops playback, while a removed current track skips to the
	 * service's current position. null is returned in every case.
	 */
	public Track removeTracks(ArrayList<Long> arrayList)
	{
		try
		{
			if (this.playerService != null)
			{
				boolean isCurrentPlayingDeleted = false;
				for (long trackId : arrayList)
				{
					int position = -1;

					List<Track> listQueue = getCurrentPlayingList();
					if (listQueue != null)
					{
						for (int i = 0; i < listQueue.size(); i++)
						{
							if (listQueue.get(i).getId() == trackId)
							{
								position = i;
								break;
							}
						}
					}

					if (position > -1)
					{
						if(playerService.getCurrentPosition2() == position) {
							playerService.stopCurrentTrack();
							playerService.removeTrack(position);
							isCurrentPlayingDeleted = true;
						}else {
							playerService.removeTrack(position);
						}
					}
				}

				if (arrayList.size() > 0)
				{
					if(playerService.getQueueSize() == 0)
					{
						stopAndClear();
						refreshMiniPlayerIfActive();
					}else {
						if (isCurrentPlayingDeleted) {
							playerService.skipToIndex(playerService.getCurrentPosition2());
						}
					}
					hostActivity.sendBroadcast(new Intent("com.ixtania.myplay.activity.player.player_queue_updated"));
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}

		return null;
	}

	/**
	 * Plays the saved discovery queue, optionally extended with the given tracks.
	 */
	public boolean playDiscoveryQueue(List<Track> tracks)
	{
		// Plays only when a saved discovery queue exists and its stored tracks are non-empty. The
		// extra tracks are appended and play starts at the saved discovery index. The result tells
		// callers such as addToQueue whether to fall back to a fresh play.
		boolean started = false;
		if (!TextUtils.isEmpty(userPrefs.getDiscoveryQueue()))
		{
			AppUtils2.makeToast(getActivity(), getString(R.string.please_wait), Toast.LENGTH_SHORT);
			List<Track> discoveryTracks = mediaManager.getStoredRecentTracks(userPrefs);
			if (discoveryTracks.size() > 0)
			{
				if (tracks != null)
				{
					discoveryTracks.addAll(tracks);
				}
				playNow(discoveryTracks, null, null, userPrefs.getDiscoveryIndex());
				hostActivity.sendBroadcast(new Intent("action_discovery_closed"));
				started = true;
			}
		}
		return started;
	}

	/**
	 * @return the playerMode
	 */
	public PlayerMode getPlayMode()
	{
		// Without a service, the mode reads as MUSIC.
		if (playerService != null)
		{
			return playerService.getPlayMode();
		}
		else
		{
			return PlayerMode.MUSIC;
		}
	}

	public PlayerState getPlayerState()
	{
		// Without a service, the state reads as IDLE.
		return playerService != null ? playerService.getPlaybackState() : PlayerState.IDLE;
	}

	@Override
	public void onTrackChanged(Track trackToUpdate)
	{
		updatePlayPauseIcon();
	}

	public void stopAndClear()
	{
		// Nothing happens when IDLE. Otherwise casting is stopped, the track is stopped, the end
		// of playback is announced and the ring is reset.
		if ((playerService != null) && (playerService.getPlaybackState() != PlayerState.IDLE))
		{
			PlayerService.stopCastPlayback();
			playerService.stopCurrentTrack();
			playerService.notifyPlaybackEnded();
			clearPlayer();
		}
	}

	private void hideSeekBar()
	{
		// Both branches make the ring invisible, whatever the mode.
		PlayerMode curMode = playerService.getPlayMode();
		if (curMode == PlayerMode.MUSIC)
		{
			if (seekProgressBar.getVisibility() != View.INVISIBLE) seekProgressBar.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (seekProgressBar.getVisibility() != View.INVISIBLE)
				seekProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	public void removeLiveStationObserver(LiveStationObserver listener)
	{
		if (this.liveStationListeners != null) this.liveStationListeners.remove(listener);
	}

	/**
	 * Remove listener for updations in the queue.
	 *
	 * @param listener
	 */
	public void removeQueueListener(PlayerQueueListener listener)
	{
		this.queueListeners.remove(listener);
	}

	public void stopPlayer()
	{
		// Unlike stopAndClear, this runs in any state and leaves casting alone.
		if (this.playerService != null)
		{
			this.playerService.stopCurrentTrack();
			this.playerService.notifyPlaybackEnded();
			clearPlayer();
		}
	}

	/**
	 * Clears the progress of the player bar.
	 */
	private void clearPlayer()
	{
		AppLogger.logInfo(TAG, "CLEAR PLAYER");
		seekProgressBar.setProgress(0.0F);
	}

	/**
	 * Clears the progress of the player bar and enables it again.
	 */
	private void clearPlayerAndEnable()
	{
		AppLogger.logInfo(TAG, "CLEAR PLAYER");
		seekProgressBar.setProgress(0.0F);
		seekProgressBar.setEnabled(true);
	}

	public void openFullPlayerIfClosed(int state)
	{
		// The state argument is not read.
		if (!isFullPlayerOpen())
		{
			openFullMusicPlayer(false);
		}
	}

	/**
	 * Removes local tracks whose files no longer exist from the queue.
	 */
	public void removeDeletedLocalTracks()
	{
		// Missing local files are removed from the service and from the list, and a broadcast
		// carries the removed position; i is decremented so the next track, now at the same index,
		// is checked. For example, with [missing A, B], A goes and index 0 is checked again for B.
		// An empty queue then stops playback; a removed current track skips to the service's
		// current position.
		List<Track> tracks = getCurrentPlayingList();
		if (tracks != null)
		{
			boolean removePlayingSong = false;
			for (int i = 0; i < tracks.size(); i++)
			{
				if (tracks.get(i).isLocal())
				{
					String path = tracks.get(i).getFilePath();
					File file = new File(path);
					if (!file.exists())
					{
						if (i == getCurrentQueuePosition())
							removePlayingSong = true;
						playerService.removeTrack(i);
						tracks.remove(i);
						Intent intent = new Intent("action_local_song_deleted");
						intent.putExtra("position", i);
						getActivity().sendBroadcast(intent);
						i--;
					}
				}
			}

			if (getQueueSize() == 0)
			{
				stopAndClear();
			}
			else
			{
				if (removePlayingSong)
				{
					if (this.playerService != null)
						this.playerService.skipToIndex(MusicService.playerService.getCurrentPosition2());
				}
			}
			getActivity().sendBroadcast(new Intent("com.ixtania.myplay.activity.player.player_queue_updated"));
		}
	}

	@Override
	public void onStartLoadingTrack(Track object)
	{
		AppLogger.logMessage("Test :::::::::::::::::: onStartLoadingTrack ::::::::::::::::::"+playerService.getPlayMode());
		if(object ==  null)
		{
			return;
		}
		try
		{
			AppLogger.logMessage("Test :::::::::::::::::: onStartLoadingTrack :::::::::::::::::: 1");
			// The loading UI is refreshed, and errors are logged so that the cast state below
			// still updates.
			updateUiWhenPlayerLoading(object);
		}
		catch (Exception e)
		{
			AppLogger.logMessage("Test :::::::::::::::::: onStartLoadingTrack :::::::::::::::::: 11");
			AppLogger.logException(e);
		}

		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.updateCastState();
		}
	}

	private void finishAdvertisingActivity()
	{
		try
		{
			if (AdvertisingActivity.instance != null && !AdvertisingActivity.instance.isFinishing())
			{
				AdvertisingActivity.instance.finish();
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	public void openFullMusicPlayer(boolean isFromFullMediaAd)
	{
		// The service is marked visible before any early return, including when the full player is
		// already open.
		playerService.isPlayerVisible = true;
		resumeVideoIfPaused();
		closeVideoPlayer();
		AppLogger.logMessage("FullPlayer :::::::::::::::: openFullMusicPlayer "+(fullPlayerFragment != null));
		if (fullPlayerFragment != null)
		{
			return;
		}

		// Opened from an ad while paused by user, the full player is refused with a toast.
		if (isFromFullMediaAd && this.playerService != null && this.playerService.isPausedByUser()) {
			AppUtils2.makeToast(getActivity(), getString(R.string.txt_playing_advertisement), Toast.LENGTH_SHORT).show();
			return;
		}

		if (HomeActivity.instance != null && HomeActivity.instance.getCurrentFragment() != null && HomeActivity.instance.getCurrentFragment() instanceof PlayerOverlayFragment)
		{
			((PlayerOverlayFragment) HomeActivity.instance.getCurrentFragment()).closeOverlay();
		}
		closeFullMusicPlayer();
		// The container is made visible, and a new FullMusicPlayerFragment slides in on the back
		// stack, so a back press closes it.
		hostActivity.findViewById(R.id.full_music_player).setVisibility(View.VISIBLE);
		FragmentTransaction transaction = hostActivity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.full_player_slide_bottom_enter, R.anim.full_player_slide_bottom_exit, R.anim.full_player_slide_bottom_enter, R.anim.full_player_slide_bottom_exit);

		fullPlayerFragment = new FullMusicPlayerFragment();
		fullPlayerFragment.setOpenedFromAd(isFromFullMediaAd);
		transaction.replace(R.id.full_music_player, fullPlayerFragment);

		transaction.addToBackStack(null);
		transaction.commit();
		AppLogger.logMessage("FullPlayer :::::::::::::::: openFullMusicPlayer      1");
		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.onFullPlayerOpened();
		}
	}

	public void refreshMiniPlayerIfActive()
	{
		if ((this.playerService != null) && (playerService.getPlaybackState() != PlayerState.IDLE))
		{
			hideShowMiniPlayer();
		}
	}

	public void closeQueueIfOpen()
	{
		if (isFullPlayerOpen() && isQueueViewOpen())
		{
			closeQueueView();
		}
	}

	public void openQueue()
	{
		// If the queue view is not open, the reference is dropped so that openFullMusicPlayer
		// builds a new fragment instead of returning early; showQueue then runs on it.
		if (!isQueueViewOpen())
		{
			fullPlayerFragment = null;
			openFullMusicPlayer(false);
		}
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment.showQueue();
		}
	}

	public void saveQueueState(boolean save)
	{
	}

	public void closeFullMusicPlayer()
	{
		AppLogger.logMessage("FullPlayer :::::::::::::::: closeFullMusicPlayer");
		// Only the reference is dropped; the fragment stays on the back stack.
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment = null;
			AppLogger.logMessage("FullPlayer :::::::::::::::: closeFullMusicPlayer   1");
		}
	}

	public void onQueueUpdated()
	{
		saveQueueState(true);
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment.refreshQueue();
		}
	}

	public void closeQueueView()
	{
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment.closeQueue();
		}
	}

	public void resumeVideoIfPaused()
	{
		// A video panel that is not closed resumes its paused song.
		if (HomeActivity.instance != null && HomeActivity.instance.getVideoView()!=null && !HomeActivity.instance.getVideoView().isDraggableClosed())
		{
			HomeActivity.instance.getVideoView().resumeSongIfPaused();
		}
	}

	public void reloadTrackDetails()
	{
		if (playerService != null)
		{
			playerService.loadTrackDetails(playerService.getCurrentTrack());
		}
	}

	@Override
	public void onStartPlayingTrack(Track track)
	{
		AppLogger.logInfo(TAG, "Starts playing track: " + track.getId());
		AppLogger.logMessage("Test :::::::::::::::::: onStartPlayingTrack ::::::::::::::::::"+playerService.getPlayMode());

		// Load time is measured only when the started id is the one that began loading. The source
		// category is picked in order: live radio, local, MP3 path, offline, then HLS. For
		// example, a start at 10000 ms and now 11250 ms gives 1250 ms.
		if (lastLoadedTrackId == track.getId())
		{
			String sourceName;
			if (playerService != null && playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO)
			{
				sourceName = "Live Radio";
			}
			else if (track.isLocal())
				sourceName = "Local";
			else if(!TextUtils.isEmpty(track.getFilePath()) && track.getFilePath().contains("mp3"))
				sourceName = "MP3";
			else if (track.isOffline())
				sourceName = "Offline";
			else
				sourceName = "HLS";
			loadDurationMillis = System.currentTimeMillis() - loadStartTime;
			AnalyticsTracker.logTrackLoadTime(getActivity(), sourceName, loadDurationMillis, track.getTitle());
		}
		AppLogger.logMessage(" ::: Trace Stop ::: "+performanceTrace);
		if (performanceTrace != null) {
			performanceTrace.stop();
		}

		// The measurement resets even when the ids differ, so a later start is not timed against
		// an old load.
		lastLoadedTrackId = 0L;
		loadStartTime = 0L;
		isPlayerLoading = false;
		AppLogger.logInfo("PlayerbarFragment", "StartPlaying isPlayerLoading:::" + isPlayerLoading);

		// While still preparing, the ring is hidden before the UI update.
		if (playerService.isPreparing())
		{
			hideSeekBar();
			saveQueueState(false);
			refreshFullPlayer();
		}

		updateUiWhenTrackStarts(track);
	}

	private void showInterstitial() {
		if (interstitialAd != null) {
			// The interstitial is shown on the handler's thread, and adShownPending is set only if
			// showing did not throw.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (interstitialAd != null) {
							interstitialAd.show();
							// Marks that the interstitial was shown from here, so
							// onClosed resumes playback.
							adShownPending = true;
						}
					} catch (Exception e) {
						AppLogger.logException(e);
					}
				}
			});
		}
	}

	public boolean hasInterstitial() {
		return interstitialAd != null;
	}

	/**
	 * Start Advertising activity.
	 */
	private void startAdvertisingActivity() {
		try {
			// Not started when the activity is gone or finishing, when the app is in the
			// background, or when one is already open.
			if (hostActivity == null || hostActivity.isFinishing()) {
				return;
			}
			if (!IxtaniaApplication.isAppInForeground()) {
				return;
			}
			if (AdvertisingActivity.instance != null) {
				return;
			}

			startActivity(new Intent(hostActivity, AdvertisingActivity.class));

		} catch (Exception e) {
			AppLogger.logException(e);
		}
	}

	public void stopTriviaCountdown()
	{
		// Resets the counter and the running flag and removes any pending tick.
		elapsedSeconds = 0;
		isCountdownRunning = false;
		handler.removeCallbacks(countdownRunnable);
	}

	private void startTriviaCountdown()
	{
		try
		{
			// Without loaded details, hasTrivia throws and the catch logs it, so no countdown
			// starts.
			boolean isTrackAllowed = userPrefs.isTriviaEnabled() && mediaTrackDetails.hasTrivia();
			if (isCountdownRunning || !isTrackAllowed)
				return;
			if (playerService == null || !playerService.isPlaying() || playerService.getPlayMode() != PlayerMode.MUSIC
					|| userPrefs.isOfflineMode())
				return;

			// A pending tick is removed before restarting from 0. Trivia is fetched asynchronously
			// while the first tick runs at once.
			handler.removeCallbacks(countdownRunnable);

			elapsedSeconds = 0;
			isCountdownRunning = true;

			Track currentTrack = playerService.getCurrentTrack();

			if (currentTrack == null)
				return;
			if (isTrackAllowed)
				mediaManager.fetchTrackInfo(currentTrack, this);

			handler.post(countdownRunnable);
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	@Override
	public void onQueueCompleted()
	{
		// At queue end the trivia dialog closes, loading ends, the service leaves the foreground
		// and the ring resets and is enabled.
		if(playerDialog!=null && playerDialog.isShowing()){
			playerDialog.dismiss();
		}
		isPlayerLoading = false;
		AppLogger.logInfo(TAG, "Done with the party, finished playing the queue.");
		if (playerService != null)
		{
			playerService.setForeground(false);
		}
		clearPlayerAndEnable();
	}

	@Override
	public void onError2(PlayerError playerError)
	{
		AppLogger.logInfo(TAG, "An Error occured while playing: " + playerError.toString()+" :: "+serverErrorReported);
		isPlayerLoading = false;
		// The offline dialog appears unless one is already shown. A server error shows a retry
		// dialog only the first time, because serverErrorReported stays set.
		if (playerError == PlayerError.NO_CONNECTIVITY && !HomeActivity.isOfflineDialogShown)
		{
			((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
			{
			});
		}
		if (playerError == PlayerError.SERVER_ERROR && !serverErrorReported)
		{
			serverErrorReported = true;
			AppLogger.logInfo(TAG, "An Error occured while playing: 1");
			// The server refused the song: the user is told, and a retry plays it again.
			((MainActivity) hostActivity).showErrorDialog(new MainActivity.ErrorCallback()
			{
				@Override
				public void performAction()
				{
					playerService.playCurrent();
				}
			});
		}
		updatePlayPauseIcon();
		updateLoadingIndicator();
	}

	@Override
	public void onAdCompleted()
	{
		// After an ad, the progress updater stops, the icon refreshes and AdvertisingActivity is
		// finished.
		AppLogger.logMessage("-------------onAdCompletion--------------");
		stopProgressUpdater();
		updatePlayPauseIcon();
		refreshLocalTrackState();
		finishAdvertisingActivity();
	}

	public void replaceQueue(final List<Track> tracks, final PlayerMode playerMode) {
		// Pending acceptance by the service ends the call. Otherwise the live updater stops,
		// playback stops and the queue is reset; onCleared clears queueEmptyCallback and plays the
		// tracks in the given mode.
		if (this.isActionDeferred(5, tracks, null, null, playerMode)) {
			return;
		}
		if ((this.playerService != null) && (this.playerService.setPendingTracks(tracks, playerMode))) return;

		stopLiveRadioUpdater();

		showInAppPromptIfNeeded();

		try {
			if (!AppUtils2.isNullOrEmpty(tracks)) {
				if (this.playerService.isPausedByUser()) {
					this.playerService.notifyPlaybackEnded();
				}
				stopProgressUpdater();
				stopPlayer();

				this.playerService.resetQueue(new QueueCallback() {
					@Override
					public void onCleared() {
						if (playerService != null) {
							playerService.queueEmptyCallback = null;
							PlayerBarFragment.this.playModeTracks(tracks, playerMode);
						}
					}

					@Override
					public void onUpdated() {

					}
				});
			}
		}
		catch (Exception localException) {
		}
	}

	@Override
	public void onLiveStationDetails(LiveStationDetails liveStationDetails)
	{
		// Non-null details in live mode go to every observer as the current details, and null
		// notifies every observer that the station was cleared. After onDestroy the list is null,
		// so the loop throws and the catch skips notifying. The full player receives the details
		// in every case.
		try
		{
			this.liveStationDetails = liveStationDetails;
			if (liveStationDetails != null)
			{
				if(getPlayMode() == PlayerMode.LIVE_STATION_RADIO && playerService !=null ) {
					for (LiveStationObserver listener : this.liveStationListeners) {
						if (listener != null) {
							listener.onLiveStationUpdated(liveStationDetails.getCurrentDetails());
						}
					}
				}
			}
			else
			{
				for (LiveStationObserver listener : this.liveStationListeners)
				{
					if (listener != null)
					{
						listener.onLiveStationCleared();
					}
				}
			}
		}
		catch (Exception e)
		{
			if (this.liveStationListeners != null)
			{
				for (LiveStationObserver listener : this.liveStationListeners)
				{
					if (listener != null)
					{
						listener.onLiveStationCleared();
					}
				}
			}
			AppLogger.logException(e);
		}
		if(fullPlayerFragment!=null)
		{
			fullPlayerFragment.onLiveStationDetails(liveStationDetails);
		}
	}

	@Override
	public void onTrackProgress(Track track, int position)
	{
	}

	@Override
	public void onAdBreak(AdItem adItem) {
		// An ad break marks ads as playing, stops the trivia countdown and starts
		// AdvertisingActivity, while the progress updater keeps running to show ad progress.
		AppUtils2.setAdPlaying(true);
		if (HomeActivity.instance != null) {
			HomeActivity.instance.refreshPlayerBar();
		}

		stopTriviaCountdown();
		startProgressUpdater();
		updatePlayPauseIcon();
		updateLoadingIndicator();
		if (getPlayMode() == PlayerMode.MUSIC)
			refreshLocalTrackState();
		startAdvertisingActivity();
	}

	@Override
	public void onAdEvent(final int progress, String label) {

		// Ad progress is drawn on the UI thread, and only in MUSIC mode.
		hostActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (seekProgressBar != null && playerService != null && playerService.getPlayMode() == PlayerMode.MUSIC) {
						seekProgressBar.setProgress(progress);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean isDrawerActionFragmentShown()
	{
		// Looks up the drawer action fragment by tag; a shown one blocks the trivia dialog.
		return fragmentManager.findFragmentByTag("drawer_content_action_button_fragment_tag") != null;
	}

	private void updateUiWhenTrackStarts(Track track)
	{
		// MUSIC mode restarts progress, loads details and artwork. Other modes load details
		// (except live radio), notify queue listeners (except discovery), may show the discovery
		// dialog, load radio artwork and start the live updater.
		if (track == null) return;

		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.refreshPlayerBar();
		}
		updatePlayPauseIcon();
		updateLoadingIndicator();

		PlayerMode mode = getPlayMode();
		if (mode == PlayerMode.MUSIC)
		{
			startProgressUpdater();
			loadTrackDetails(track);
			setBlurImage();
			refreshLocalTrackState();
		}
		else
		{
			if(mode != PlayerMode.LIVE_STATION_RADIO){
				loadTrackDetails(track);
			}
			if(mode != PlayerMode.DISCOVERY_MUSIC)
			{
				for(PlayerQueueListener listener : queueListeners)
				{
					if(listener != null)
					{
						listener.onQueueTrackChanged(playerService.getCurrentTrack());
					}
				}
			}

			if(mode == PlayerMode.DISCOVERY_MUSIC)
				showDiscoveryDialog();
			setRadioBlurImage(track);
			updateRadioTrack(track);
		}
	}

	private void updateUiWhenPlayerLoading(Track track)
	{
		// The loading UI resets per-track state first, then stops updaters, resets the ring,
		// refreshes the icon and loader, and shows the mini player if hidden.
		AppLogger.logMessage("Test :::::::::::::::::: updateUIWhenPlayerLoading ::::::::::::::::::" + playerService.getPlayMode());
		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.refreshPlayerBar();
		}
		resetVariablesWhenSongChange(track);
		stopProgressUpdater();
		stopLiveRadioUpdater();
		clearPlayerAndEnable();
		updatePlayPauseIcon();
		updateLoadingIndicator();
		refreshFullPlayer();
		hideSeekBar();
		saveQueueState(false);
		if (!isMiniPlayerVisible())
		{
			hideShowMiniPlayer();
		}
	}

	private void resetVariablesWhenSongChange(Track track)
	{
		// Details from the previous track are dropped, and the load timer starts. A trace is
		// created only outside the paused-by-user state: offline_play for offline tracks and
		// online_play for others.
		mediaTrackDetails = null;
		liveStationDetails = null;
		isPlayerLoading = true;
		AppLogger.logInfo("PlayerbarFragment", "resetVariablesWhenSongChange isPlayerLoading:::" + isPlayerLoading);
		lastLoadedTrackId = track.getId();
		loadDurationMillis = 0L;
		loadStartTime = System.currentTimeMillis();
		if (playerService != null && !playerService.isPausedByUser())
		{
			if (track.isOffline())
			{
				performanceTrace = FirebasePerformance.getInstance().newTrace("offline_play");
			}
			else
			{
				performanceTrace = FirebasePerformance.getInstance().newTrace("online_play");
			}
			AppLogger.logMessage(" ::: Trace Start ::: " + performanceTrace);
			performanceTrace.start();
		}
		else
		{
			performanceTrace = null;
		}
	}

	private void addTracksToQueue(List<Track> tracks)
	{
		// Radio-style queues are replaced rather than extended. The currentTrack snapshot is
		// played again after the tracks are added.
		if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO || playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC
				|| playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO)
		{
			stopAndClear();
			playerService.clearQueue();
		}
		playerService.addToQueue2(tracks);
		saveQueueState(true);
		if (currentTrack != null)
		{
			playerService.playTrack(currentTrack);
		}
	}

	private void restartTriviaTimer()
	{
		// Only in MUSIC mode, any pending check and countdown are cancelled and a new check runs
		// after 2 s.
		if (getPlayMode() == PlayerMode.MUSIC)
		{
			handler.removeCallbacks(adCheckRunnable);
			stopTriviaCountdown();
			handler.postDelayed(adCheckRunnable, 2000L);
		}
	}

	private void helperPlayNow(final List<Track> tracks, boolean keepQueue)
	{
		try
		{
			// While paused by user, radio and discovery modes refuse with a toast; in other modes
			// the tracks become pending and the start index resets.
			if (playerService.isPausedByUser())
			{
				if (playerService.getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO
						|| playerService.getPlayMode() == PlayerMode.LIVE_STATION_RADIO
						|| playerService.getPlayMode() == PlayerMode.DISCOVERY_MUSIC)
				{
					AppUtils2.makeToast(getActivity(), "You are playing On Demand Radio/Discovery Songs.", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (playerService.isPausedByUser())
			{
				playerService.setPendingTracks(tracks, PlayerMode.MUSIC);
				pendingStartIndex = 0;
				return;
			}
			// A non-music mode is stopped; the queue is also cleared unless keepQueue is set.
			if (playerService.getPlayMode() != PlayerMode.MUSIC)
			{
				if (getQueueSize() > 0)
				{
					AppLogger.logInfo("playNowNew()", "helperPlayNow Called :: Display PlayList Dialog ::: Play Mode:" + getPlayMode());
				}
				else
				{
					AppLogger.logInfo("playNowNew()", "helperPlayNow Called :: Do Not Display Dialog ::: Play Mode:" + getPlayMode());
				}
				stopAndClear();
				if (!keepQueue)
				{
					playerService.clearQueue();
				}
			}
			stopProgressUpdater();
			clearPlayer();
			isPlayerLoading = true;
			// The start index is captured before the field resets, so the asynchronous onUpdated
			// still uses it.
			final int startIndex = pendingStartIndex;
			pendingStartIndex = 0;
			AppLogger.logInfo("PlayerbarFragment", "PlayNow Click isPlayerLoading:::" + isPlayerLoading + " :: " + startIndex);
			playerService.setQueueFromTracks(tracks, startIndex, new QueueCallback()
			{
				@Override
				public void onCleared()
				{
				}

				@Override
				public void onUpdated()
				{
					if (PlayerBarFragment.this.playerService != null)
					{
						PlayerBarFragment.this.playerService.startPlayback(tracks, startIndex, PlayerMode.MUSIC);
					}
					refreshMiniPlayerIfActive();
				}
			});
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	@Override
	public void onDestroyView()
	{
		// In-flight requests are cancelled, the listener is removed, and the cast-open and queue
		// receivers are unregistered and nulled so a repeat call skips them.
		cancelRequests();
		activeFragmentCount--;

		if (this.playerService != null)
		{
			playerService.removePlayerStateListener(this);
		}
		try
		{
			if(castActOpenReceiver != null)
			{
				hostActivity.unregisterReceiver(castActOpenReceiver);
				castActOpenReceiver = null;
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}

		try
		{
			if(queueUpdateReceiver != null)
			{
				hostActivity.unregisterReceiver(queueUpdateReceiver);
				queueUpdateReceiver = null;
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		super.onDestroyView();
	}

	private void cancelRequests()
	{
		mediaManager.cancelPlayerRequest();
	}

	private void setBlurImage()
	{
		AppUtils2.freeMemory();
		if (playerService != null && playerService.getQueueSize() > 0)
		{
			try
			{
				Track playerServiceTrack = playerService.getCurrentTrack();
				// Local tracks decode their file in the background, using artworkUrl, the last
				// remote URL, as the key. A remote artwork is reloaded only when its URL differs
				// from blurImageUrl. Any failure, or an empty queue, gives a black background.
				if (playerServiceTrack.isLocal())
				{
					BackgroundExecutor.execute(new BlurArtworkUrlTask(playerServiceTrack.getFilePath(), artworkUrl));
				}
				else
				{
					String url = getArtworkUrl(playerServiceTrack);
					if (blurImageUrl == null || (blurImageUrl != null && !blurImageUrl.equals(url)))
					{
						AppLogger.logInfo("setBlurImage", "setBlurImage");
						loadArtwork(url);
					}
				}
			}
			catch (Exception e)
			{
				clearBlurBackground();
			}
		}
		else
		{
			clearBlurBackground();
		}
	}

	private void clearBlurBackground()
	{
		try
		{
			// The background goes black, the blur bitmap and drag background are dropped, and the
			// full player's artist image is cleared.
			RelativeLayout dragView = (RelativeLayout) rootView.findViewById(R.id.dragView);
			dragView.setBackgroundColor(Color.BLACK);
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		dragViewBackground = null;
		blurBitmap = null;
		if(fullPlayerFragment!=null)
		{
			fullPlayerFragment.clearArtistImage();
		}
		AppUtils2.freeMemory();
	}

	private void loadArtwork(String url)
	{
		artworkUrl = url;
		// An empty URL shows the default tile and makes no load, so the blur state stays as it
		// was.
		if (!TextUtils.isEmpty(url))
		{
			ImageLoader.getInstance(hostActivity).loadBitmap(url, artworkSize, artworkSize, artworkCallback);
		}
		else
		{
			try
			{
				CircleImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);
				artworkImageView.setImageResource(R.drawable.background_home_tile_album_default);
			}
			catch (Exception e)
			{
				AppLogger.logException(e);
			}
		}
	}

	/**
	 * Applies the top slice of the blurred artwork as the background of the drag view.
	 */
	void applyBlurBackground(final Bitmap sourceBitmap, final Drawable drawable, final String urlToBitmap)
	{
		// On the UI thread, the top slice of the blurred crop becomes the drag view background.
		// The slice height is bar height times bitmap height divided by screen height: a 168 px
		// bar, a 1200 px bitmap and a 1920 px screen give 105 px.
		final Bitmap bitmapDrawable = (((BitmapDrawable) drawable).getBitmap());
		Activity activity = this.hostActivity;

		Runnable applyRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Display mDisplay = hostActivity.getWindowManager().getDefaultDisplay();
					int cropHeight = hostActivity.getResources().getDimensionPixelSize(R.dimen.main_player_bar_height) * bitmapDrawable.getHeight() / mDisplay.getHeight();

					Bitmap cropedBitmap = Bitmap.createBitmap(bitmapDrawable, 0, 0, bitmapDrawable.getWidth(), cropHeight);
					dragViewBackground = new BitmapDrawable(cropedBitmap);
					RelativeLayout dragView = (RelativeLayout) hostActivity.findViewById(R.id.dragView);
					// setBackground exists from API 16 on; older devices use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
					{
						dragView.setBackground(dragViewBackground);
					}
					else
					{
						dragView.setBackgroundDrawable(dragViewBackground);
					}
					try
					{
						CircleImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);
						artworkImageView.setImageBitmap(sourceBitmap);
					}
					catch (Exception e)
					{
						AppLogger.logException(e);
					}
					// The static blur state is updated only after the background is set.
					blurDrawable = drawable;
					currentArtworkUrl = urlToBitmap;
				}
				catch (Exception e)
				{
					AppLogger.logException(e);
				}
			}

		};
		activity.runOnUiThread(applyRunnable);
	}

	public void addToQueue(final List<Track> tracks, final String sourceName, final String sourceSection, boolean wasContextSearch, boolean wasContextGoTo)
	{
		showInAppPromptIfNeeded();
		if (AppUtils2.isNullOrEmpty(tracks)) return;
		for (Track track : tracks) {
			applySectionTrail(track);
		}
		List<Track> currentTracks = getCurrentPlayingList();
		StringBuilder trackNameBuilder = new StringBuilder();
		// In MUSIC mode with a queue, titles not yet queued are logged, the tracks are added, and
		// then the state decides. PAUSED or IDLE resumes; COMPLETED_QUEUE plays the first new
		// track at pos + 1; INTIALIZED or STOPPED plays it at the old size, the first appended
		// slot. In PLAYING they simply follow.
		if (!AppUtils2.isNullOrEmpty(currentTracks) && getPlayMode() == PlayerMode.MUSIC)
		{
			currentTrack = playerService.getCurrentTrack();
			int pos = playerService.getCurrentPosition2();

			AppLogger.logMessage(" ::::::::::::: addToQueue 2");

			for (Track track : tracks) {
				if (!currentTracks.contains(track)) {
					trackNameBuilder.append(track.getTitle()).append(",");
				}
			}

			try {
				if (tracks.size() > 0) {
					userPrefs.addQueueCount(tracks.size(), false);
					if (!TextUtils.isEmpty(trackNameBuilder.toString())) {
						Map<String, String> eventParams2 = new HashMap<String, String>();
						eventParams2.put(AnalyticsKey.SourceSection.toString(), sourceSection);
						eventParams2.put(AnalyticsKey.SongsAddedToQueue.toString(), trackNameBuilder.toString());
						AnalyticsTracker.logEvent(sourceName, eventParams2);
					}
					AppLogger.logMessage(" ::::::::::::: addToQueue 3");
					AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();

					// The size is read before adding, so with 5 queued tracks in STOPPED the first
					// new track plays at index 5.
					int size = currentTracks.size();
					addTracksToQueue(tracks);
					if (playerService.getPlaybackState() != PlayerState.PAUSED && playerService.getPlaybackState() != PlayerState.IDLE)
					{
						if (playerService.getPlaybackState() == PlayerState.COMPLETED_QUEUE)
						{
							playerService.playTrackAt(tracks.get(0), pos + 1);
							playerService.playCurrent();
						}
						else if(playerService.getPlaybackState() == PlayerState.INTIALIZED || playerService.getPlaybackState() == PlayerState.STOPPED)
						{
							playerService.playTrackAt(tracks.get(0), size);
							playerService.playCurrent();
						}
					}
					else
					{
						playerService.playCurrent();
					}
					AppLogger.logMessage(" ::::::::::::: addToQueue 4");
				}
			}
			catch (Exception e)
			{
				AppLogger.logDebug(PlayerBarFragment.class.getName() + ":" + 314, e.toString());
			}
		}
		else
		{
			// Otherwise the discovery queue is replayed with the tracks, or a fresh play starts
			// with the queue cleared.
			if (!playDiscoveryQueue(tracks)) {
				helperPlayNow(tracks, false);
			}
			try {
				if (tracks.size() > 1) {
					AppUtils2.makeToast(hostActivity, songsAddedMessage, Toast.LENGTH_SHORT).show();
				}
				else
				{
					AppUtils2.makeToast(hostActivity, songAddedMessage, Toast.LENGTH_SHORT).show();
				}
				for (Track track : tracks) {
					trackNameBuilder.append(track.getTitle()).append(",");
				}
				Map<String, String> eventParams2 = new HashMap<String, String>();
				eventParams2.put(AnalyticsKey.SourceSection.toString(), sourceSection);
				eventParams2.put(AnalyticsKey.SongsAddedToQueue.toString(), trackNameBuilder.toString());
				AnalyticsTracker.logEvent(sourceName, eventParams2);
			} catch (Exception e) {
				AppLogger.logDebug(PlayerBarFragment.class.getName() + ":" + 278, e.toString());
			}
		}

		hideShowMiniPlayer();
	}

	public void addToQueue(List<Track> list, final String sourceName, final String sourceSection)
	{
		if (isActionDeferred(2, list, sourceName, sourceSection, null)) return;
		// While paused by user outside MUSIC mode, the tracks become pending.
		if (playerService != null && playerService.isPausedByUser())
		{
			if (playerService.getPlayMode() != PlayerMode.MUSIC)
			{
				playerService.setPendingTracks(list, PlayerMode.MUSIC);
				playerService.setPendingTitles(sourceName, sourceSection);
				return;
			}
		}
		// The list is copied, so removing the single track already played leaves the caller's list
		// untouched.
		final List<Track> tracks = new ArrayList<>(list);
		if (singleTrack != null)
		{
			// The single track played just before is already in the queue.
			Track matchingTrack = null;
			for (Track track : tracks)
			{
				if (track.getId() == singleTrack.getId())
				{
					matchingTrack = track;
					break;
				}
			}
			if (matchingTrack != null)
			{
				tracks.remove(matchingTrack);
			}
			singleTrack = null;
		}
		if (!AppUtils2.isOnline() && !userPrefs.isOfflineMode())
		{
			((MainActivity) hostActivity).showOfflineDialog(new MainActivity.ErrorCallback()
			{
			});
		}
		else if (playerService != null)
		{
			// The queue is set from the tracks, then the five-argument addToQueue runs in
			// onUpdated.
			playerService.setQueueFromTracks(tracks, 0, new QueueCallback()
			{
				@Override
				public void onCleared()
				{
				}

				@Override
				public void onUpdated()
				{
					addToQueue(tracks, sourceName, sourceSection, false, false);
				}
			});
		}
	}

	private void applyFavoriteState(boolean isFav, final Track track)
	{
		// The service updates the favorite flag of every matching track by id.
		playerService.updateFavoriteStates(isFav, track.getId());
	}

	public void hideShowMiniPlayer()
	{
		try
		{
			// In the comments screen the mini player is always hidden.
			if (getActivity() instanceof CommentsActivity)
			{
				hostActivity.findViewById(R.id.mini_music_player).setVisibility(View.GONE);
				return;
			}

			if (HomeActivity.instance != null && HomeActivity.instance.findViewById(R.id.mini_music_player).getVisibility() == View.VISIBLE)
			{
				if (HomeActivity.instance != null)
				{
					HomeActivity.instance.setMiniPlayerVisible(true);
				}
			}

			if (this.getQueueSize() > 0)
			{
				// HomeActivity.instance is filled from the host when missing.
				if (null == HomeActivity.instance && hostActivity != null && hostActivity instanceof HomeActivity)
				{
					HomeActivity.instance = (HomeActivity) hostActivity;
				}

				// With an open video panel, an open full player is closed (queue first) and the
				// mini player is hidden. Otherwise the mini player shows unless a video player is
				// active.
				if (null != HomeActivity.instance && HomeActivity.instance.getVideoView() != null && HomeActivity.instance.getVideoView().isDraggableOpened() && (HomeActivity.instance.getVideoView().isDraggableOpened() || HomeActivity.instance.isPanelExpanded()))
				{
					if (isFullPlayerOpen())
					{
						if (isQueueViewOpen())
						{
							closeQueueView();
						}
						hostActivity.onBackPressed();
					}
					hideMiniPlayer();
				}
				else
				{
					if (HomeActivity.instance != null)
					{
						if (HomeActivity.instance.isVideoPlayerActive())
						{
							HomeActivity.instance.setMiniPlayerShown(false);
						}
						else
						{
							HomeActivity.instance.setMiniPlayerShown(true);
						}
					}
				}

				AppLogger.logInfo("hidePanel", "hideShowMiniPlayer showPanel");

			}
			else if(getQueueSize()==0){
				// An empty queue closes the full player and hides the mini player.
				if (isFullPlayerOpen())
				{
					if (isQueueViewOpen())
					{
						closeQueueView();
					}
					hostActivity.onBackPressed();
				}
				getPlayMode();
				hideMiniPlayer();
				AppLogger.logInfo("hidePanel", "hideShowMiniPlayer hidePanel");
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	public void refreshMiniPlayer()
	{
		try
		{
			hideShowMiniPlayer();
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	public void hideMiniPlayer()
	{
		try
		{
			// Only a visible mini player is hidden, and HomeActivity is told.
			if (hostActivity != null && hostActivity.findViewById(R.id.mini_music_player).getVisibility() == View.VISIBLE)
			{
				hostActivity.findViewById(R.id.mini_music_player).setVisibility(View.GONE);
				if (HomeActivity.instance != null)
				{
					HomeActivity.instance.setMiniPlayerVisible(false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setDiscover(Discover discover)
	{
		this.discover = discover;
		if(fullPlayerFragment!=null)
		{
			fullPlayerFragment.setDiscover(discover);
		}
	}

	public boolean canShowAd()
	{
		try
		{
			// An exception counts as allowed, so true is returned.
			return hostActivity != null && !hostActivity.isFinishing() && IxtaniaApplication.isAppInForeground() && AdvertisingActivity.instance == null;
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		return true;
	}

	@Override
	public void onClosed()
	{
		// The ad reference is dropped. Playback resumes only if this fragment showed the ad.
		interstitialAd = null;
		AppLogger.logInfo("DFP ::", "Interstitial :::::::: onClosed PlayerBarFragment : " + adShownPending);
		if (adShownPending && MusicService.playerService != null)
		{
			MusicService.playerService.resumeAfterAd();
		}
		adShownPending = false;
	}

	public boolean isFullPlayerOpenSafe()
	{
		try
		{
			return isFullPlayerOpen();
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isQueueViewOpen()
	{
		// Without a full player, the queue view counts as closed.
		if (fullPlayerFragment != null)
		{
			return fullPlayerFragment.isQueueOpen();
		}
		return false;
	}

	private void setRadioBlurImage(Track track)
	{
		// Radio artwork uses the same URL rules as getArtworkUrl; a failure gives the black
		// background.
		AppLogger.logInfo("setRadioBlurImage", "setRadioBlurImage");
		AppUtils2.freeMemory();
		try
		{
			loadArtwork(getArtworkUrl(track));
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
			clearBlurBackground();
		}
	}

	private void checkTrackAds()
	{
		// In MUSIC or discovery mode, the bar's details are replaced by the service track's own
		// details, which is null when the track has none.
		if (getPlayMode() == PlayerMode.MUSIC || getPlayMode() == PlayerMode.DISCOVERY_MUSIC)
		{
			if (MusicService.playerService != null && MusicService.playerService.getCurrentTrack() != null)
			{
				mediaTrackDetails = MusicService.playerService.getCurrentTrack().details;
			}
			boolean hasAds = (mediaTrackDetails != null && mediaTrackDetails.hasAds())
					|| (playerService != null && playerService.getCurrentTrack().hasAds());
			if (!hasAds)
			{
				if (playerService != null && playerService.getCurrentTrack() != null && playerService.getCurrentTrack().details != null)
				{
					playerService.getCurrentTrack().details.hasAds();
				}
			}
		}
	}

	private void refreshFullPlayer()
	{
	}

	private void startProgressUpdater()
	{
		AppLogger.logInfo(TAG, "startProgressUpdater");
		// The service's playback task is registered, and the ring is enabled even without a
		// service.
		if (this.playerService != null) this.playerService.registerPlaybackTask();
		seekProgressBar.setEnabled(true);
	}

	private void togglePlayPause(final boolean isSelected)
	{
		// An unselected button with playback running pauses. Any other case plays: offline mode
		// plays only cached or local tracks and shows the no-network dialog for others when not
		// online.
		if (!isSelected)
		{
			if (playerService != null && playerService.isPlaying())
			{
				playerService.pausePlayback2();
				return;
			}
		}

		if (userPrefs.isOfflineMode())
		{
			Track trackMediaItem = playerService.getCurrentTrack();
			if (trackMediaItem == null) return;
			if (AudioCacheManager.getTrackCacheState(hostActivity, "" + trackMediaItem.getId()) == CacheStateHolder.CacheState.CACHED)
			{
				playerService.playCurrent();
			}
			else if (trackMediaItem.isLocal())
			{
				playerService.playCurrent();
			}
			else
			{
				showOfflineIfNeeded(1018);
			}
		}
		else
		{
			playerService.playCurrent();
		}
	}

	private boolean isMiniPlayerVisible()
	{
		return hostActivity != null && hostActivity.findViewById(R.id.mini_music_player).getVisibility() == View.VISIBLE;
	}

	private void startArtworkRotation()
	{
		// Pausing first lets a paused animator resume at its angle. The animator is built once: 5
		// s per turn, repeating forever, at linear speed.
		if (hostActivity == null || rootView == null) return;
		pauseArtworkRotation();

		CircleImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);

		if (artworkRotationAnimator == null)
		{
			artworkRotationAnimator = ObjectAnimator.ofFloat(artworkImageView, "rotation", 0.0F, 360.0F);
			artworkRotationAnimator.setDuration(5000L);
			artworkRotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			artworkRotationAnimator.setInterpolator(new LinearInterpolator());
		}

		if (artworkRotationAnimator.isPaused())
		{
			artworkRotationAnimator.resume();
		}
		else
		{
			if (!artworkRotationAnimator.isStarted())
			{
				artworkRotationAnimator.start();
			}
		}
	}

	private void pauseArtworkRotation()
	{
		if ((hostActivity != null) && (rootView != null))
		{
			ImageView artworkImageView = (CircleImageView) rootView.findViewById(R.id.ivArtworkNew);
			// Where animator pause is supported and an animator exists, it is paused; otherwise
			// the view's animation is cleared.
			if (AppUtils2.supportsAnimatorPause())
			{
				if (this.artworkRotationAnimator != null)
				{
					if (this.artworkRotationAnimator.isRunning())
					{
						this.artworkRotationAnimator.pause();
					}
					return;
				}
			}
			artworkImageView.clearAnimation();
		}
	}

	private void updatePlayPauseIcon()
	{
		// A selected button means the play icon shows; only PLAYING unselects it and turns on
		// rotation. Online, non-local, non-live streams that are still preparing do not rotate.
		PlayerService playerService = this.playerService;
		if (playerService == null)
		{
			return;
		}
		Track currentTrack = playerService.getCurrentTrack();
		if (currentTrack == null)
		{
			return;
		}
		PlayerMode playerMode = getPlayMode();

		AppLogger.logInfo("PlayerbarFragment", "PlayerbarFragment updatePlayPauseIcon::::" + playerMode.name() + " State::" + playerService.getPlaybackState());

		boolean isAnimate = false;
		if (!userPrefs.isOfflineMode() && !currentTrack.isLocal())
		{
			if (playerService.getPlaybackState() == PlayerState.PLAYING)
			{
				isAnimate = true;
				// While a stream is still starting the artwork should not rotate.
				if (playerMode != PlayerMode.LIVE_STATION_RADIO && MusicService.playerService != null && MusicService.playerService.isPreparing() && !MusicService.playerService.isPlayingOrPaused())
				{
					isAnimate = false;
				}
				this.playPauseButton.setSelected(false);
			}
			else if ((playerService.getPlaybackState() == PlayerState.COMPLETED && !playerService.isQueueActive()) || playerService.getPlaybackState() == PlayerState.COMPLETED_QUEUE)
			{
				this.playPauseButton.setSelected(true);
			}
			else
			{
				this.playPauseButton.setSelected(true);
			}
		}
		else
		{
			if (playerService.getPlaybackState() == PlayerState.PLAYING)
			{
				this.playPauseButton.setSelected(false);
				isAnimate = true;
			}
			else if ((playerService.getPlaybackState() == PlayerState.COMPLETED && !playerService.isQueueActive()) || playerService.getPlaybackState() == PlayerState.COMPLETED_QUEUE)
			{
				this.playPauseButton.setSelected(true);
			}
			else
			{
				this.playPauseButton.setSelected(true);
			}
		}
		if (isAnimate)
		{
			startArtworkRotation();
		}
		else
		{
			pauseArtworkRotation();
		}
	}

	private void updateLoadingIndicator()
	{
		// Below API 21 the indeterminate drawable is tinted. The loader shows only in the
		// INTIALIZED state.
		ProgressBar playProgressBar = (ProgressBar) rootView.findViewById(R.id.pbPlayHorizontal);
		if (Build.VERSION.SDK_INT < 21)
		{
			// use the indeterminate progress bar device supports api
			// version lower than lollipop
			playProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.player_progress_bar_color), PorterDuff.Mode.SRC_IN);
		}
		if (playerService.isPausedByUser())
		{
			playProgressBar.setVisibility(View.INVISIBLE);
			if(MusicService.playerService.getPlaybackState()==PlayerState.INTIALIZED)
				playProgressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			if (playerService != null)
			{
				if(MusicService.playerService.getPlaybackState()==PlayerState.INTIALIZED)
					playProgressBar.setVisibility(View.VISIBLE);
				else playProgressBar.setVisibility(View.INVISIBLE);
			}
			else
			{
				playProgressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void loadTrackDetails(Track track)
	{
		try
		{
			// Local tracks have no details. A pending request is cancelled first. A cached
			// response is parsed at once and fed to onSuccess. Otherwise loaded details (same id)
			// or the track's own details are fed directly, and only then is a network fetch sent
			// after 500 ms.
			if (track.isLocal()) return;
			mediaManager.cancelPlayerRequest();

			boolean isCached = false;
			String path = AudioCacheManager.getCachedResponse(hostActivity, "" + track.getId());

			if (AudioCacheManager.getTrackCacheState(getActivity(), "" + track.getId()) == CacheStateHolder.CacheState.CACHED && !TextUtils.isEmpty(path))
			{
				MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
				mediaItem.setAlbumId(track.getAlbumId());
				MediaRequest mediaRequest = new MediaRequest("", "", "", mediaItem, null, null);
				ApiRequest.RequestParams params = new ApiRequest.RequestParams();
				params.responseBody = path;
				params.statusCode = 200;
				onSuccess(mediaRequest.getOperationId(), mediaRequest.parseResponse(params));
				isCached = true;
			}

			if (!isCached)
			{
				final MediaItem mediaItem = new MediaItem(track.getId(), null, null, null, null, null, MediaType.TRACK.toString(), 0, track.getAlbumId(), track.getSource());
				mediaItem.setAlbumId(track.getAlbumId());
				mediaItem.setArtistImageUrl(track.getArtistImageUrl());
				if (mediaTrackDetails != null && mediaTrackDetails.getId() == track.getId())
				{
					MediaRequest mediaRequest = new MediaRequest("", "", "", mediaItem, null, null);
					Map<String, Object> requestObjects = new HashMap<String, Object>();
					requestObjects.put("response_key_media_details", mediaTrackDetails);
					onSuccess(mediaRequest.getOperationId(), requestObjects);
				}
				else if (track.details != null)
				{
					MediaRequest mediaRequest = new MediaRequest("", "", "", mediaItem, null, null);
					Map<String, Object> requestObjects = new HashMap<String, Object>();
					requestObjects.put("response_key_media_details", track.details);
					onSuccess(mediaRequest.getOperationId(), requestObjects);
				}
				else
				{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								mediaManager.fetchMediaItem(mediaItem, null, PlayerBarFragment.this);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}, 500L);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	private void refreshLocalTrackState()
	{
		if (playerService != null && !playerService.isPausedByUser() && playerService.getCurrentTrack() != null)
		{
			playerService.getCurrentTrack().isLocal();
		}
	}

	private void restoreTopArtistDetails()
	{
		// In top artist radio mode, details saved as JSON are restored; a parse failure leaves
		// them as they were.
		if (getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO)
		{
			String json = AppPreferences.getInstance(getActivity()).getTopArtistDetails();
			if (!TextUtils.isEmpty(json))
			{
				try
				{
					mediaTrackDetails = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(json, MediaTrackDetails.class);
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	private void saveTopArtistDetails()
	{
		// Details are stored as JSON only in top artist radio mode; any other call stores an empty
		// string.
		if (mediaTrackDetails != null && getPlayMode() == PlayerMode.TOP_ARTISTS_RADIO)
		{
			userPrefs.setTopArtistDetails(GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJson(mediaTrackDetails));
		}
		else
		{
			userPrefs.setTopArtistDetails("");
		}
	}

	/**
	 * Brings the bar and the full player up to date with the service's state, as when the bar
	 * connects to the service; nothing without a service. The flag is not read.
	 */
	public void updatePlayerState(boolean animate)
	{
		if (playerService != null)
		{
			refreshPlayerState();
		}
	}

	private void refreshPlayerState()
	{
		// Progress restarts only for music that is playing. The live updater is stopped outside
		// live radio. The ring, icon, loader and mini player then refresh.
		stopProgressUpdater();
		AppLogger.logMessage("----mLiveRadioUpdater.detail==null---8 ");
		if (playerService.getPlayMode() != PlayerMode.LIVE_STATION_RADIO)
		{
			stopLiveRadioUpdater();
		}

		if (playerService != null && playerService.isPlaying() && playerService.getPlayMode() == PlayerMode.MUSIC)
		{
			startProgressUpdater();
		}

		clearPlayerAndEnable();
		updatePlayPauseIcon();
		refreshFullPlayer();
		updateLoadingIndicator();
		hideSeekBar();
		saveQueueState(false);
		hideShowMiniPlayer();
		refreshLocalTrackState();
	}

	/**
	 * Adds the current section trail to the track, extended for recently
	 * downloaded tracks opened from my music.
	 */
	private void applySectionTrail(Track track)
	{
		// Each track gets the screen history as its source list. A recently_downloaded track
		// opened from my_music gets a copy with recently_downloaded appended instead.
		ArrayList sections = new ArrayList<>();
		if (track != null && !TextUtils.isEmpty(track.getTrackingSection()) && !TextUtils.isEmpty(AnalyticsTracker2.getCurrentScreen()))
		{
			if (track.getTrackingSection().equals("recently_downloaded") && AnalyticsTracker2.getCurrentScreen().equals("my_music"))
			{
				sections.addAll(AnalyticsTracker2.getScreenHistory());
				sections.add("recently_downloaded");
				track.setSourceList(sections);
				return;
			}
		}
		track.setSourceList(AnalyticsTracker2.getScreenHistory());
	}

	private void showInAppPromptIfNeeded()
	{
		// The in-app prompt shows when AudioCacheUtils says so for this activity.
		if (AudioCacheUtils.shouldShowPrompt(hostActivity))
		{
			new InAppPrompt(hostActivity).show(true);
		}
	}

	private boolean isActionDeferred(int actionType, List<Track> tracks, String sourceName, String sourceSection, PlayerMode playerMode)
	{
		// Returns false in every case, so callers never stop here.
		return false;
	}

	private void showDiscoveryDialog()
	{
		try
		{
			// The dialog needs discovery trends enabled, the show flag set and a named discover.
			// The flag is cleared before showing, so it appears once until the preference is set
			// again.
			if (!getActivity().isFinishing())
			{
				if (!userPrefs.isDiscoveryTrendEnabled())
				{
					return;
				}
				if (!userPrefs.shouldShowDiscoveryTrend())
				{
					return;
				}
				if (discover != null && !TextUtils.isEmpty(discover.getName()))
				{
					if (discoverDialog != null && discoverDialog.isShowing())
					{
						discoverDialog.dismiss();
					}
					discoverDialog = new DiscoveryTrendDialog(hostActivity, playerService.getCurrentTrack());
					discoverDialog.setCancelable(true);
					Window window = discoverDialog.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					userPrefs.setShouldShowDiscoveryTrend(false);
					discoverDialog.show();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void playNextTrack()
	{
		// Skipping waits while loading. Offline mode scans forward for the first local or cached
		// track. For example, at position 2, with index 3 uncached and index 4 local, it skips to
		// 4; if none is found and music plays, the no-network dialog shows. Online mode calls
		// playCurrent when a next track exists.
		if ((MusicService.playerService != null && MusicService.playerService.getPlaybackState() == PlayerState.INTIALIZED) || isPlayerLoading)
		{
			AppUtils2.makeToast(hostActivity, "Please wait...", Toast.LENGTH_SHORT).show();
			return;
		}
		if (playerService != null && !playerService.isPreparing())
		{
			if (playerService.isQueueActive())
			{
				if (userPrefs.isOfflineMode())
				{
					// In offline mode only cached or local tracks can be played next.
					List<Track> queue = getCurrentPlayingList();
					int nextIndex = getCurrentQueuePosition() + 1;
					while (true)
					{
						if (nextIndex >= queue.size())
						{
							nextIndex = -1;
							break;
						}
						Track track = queue.get(nextIndex);
						if (track != null)
						{
							CacheStateHolder.CacheState cacheState = AudioCacheManager.getTrackCacheState(hostActivity.getApplicationContext(), "" + track.getId());
							if (track.isLocal() || cacheState == CacheStateHolder.CacheState.CACHED)
							{
								break;
							}
						}
						nextIndex++;
					}
					if (nextIndex != -1)
					{
						playerService.skipToIndex(nextIndex);
						isPlayerLoading = true;
					}
					else if (playerService != null && isMusicPlaying())
					{
						AppUtils2.showNoNetworkDialog(getActivity());
					}
				}
				else if (playerService.getNextTrack() != null)
				{
					playerService.playCurrent();
					isPlayerLoading = true;
				}
			}
		}
		AppLogger.logInfo("PlayerbarFragment", "NextClick isPlayerLoading:::" + isPlayerLoading);
		AnalyticsTracker.logEvent(AnalyticsEventName.NextFromMiniPlayer.toString());
		AnalyticsTracker.trackEvent(AnalyticsCategory.Player.toString(), AnalyticsAction.SkipToNext.toString(), "", 0L);
	}

	private void closeVideoPlayer()
	{
		// Search closes and casting stops. The video panel is closed with isAdPlaying set true
		// only around the close.
		if (HomeActivity.instance != null)
		{
			HomeActivity.instance.closeSearch();
			HomeActivity.instance.refreshPlayerBar();
			if(MusicService.playerService!=null && (MusicService.playerService.isCastPlaying() || MusicService.playerService.isCastConnecting()))
			{
				PlayerService.stopCastPlayback();
				HomeActivity.instance.setCastMode(false);
			}
			if(MusicService.playerService!=null && HomeActivity.instance.getVideoView()!=null && !HomeActivity.instance.getVideoView().isDraggableClosed())
			{
				MusicService.playerService.isAdPlaying = true;
				HomeActivity.instance.getVideoView().closeDraggablePanal();
				MusicService.playerService.isAdPlaying = false;
			}
			HomeActivity.instance.currentVideoItem = null;
		}
	}

	public void playFromFullPlayer()
	{
		// Reuses the play button's click handling after closing video.
		closeVideoPlayer();
		onClick(playPauseButton);
	}

	public boolean isFullPlayerOpen()
	{
		// Open means a full player fragment exists and is visible.
		if (fullPlayerFragment != null)
		{
			return fullPlayerFragment.isVisible();
		}
		return false;
	}

	/**
	 * Whether the full player is still sliding in or out; a back press meanwhile is ignored.
	 */
	public boolean isAnimating()
	{
		View view = fullPlayerFragment != null ? fullPlayerFragment.getView() : null;
		return view != null && view.getAnimation() != null && view.getAnimation().hasStarted() && !view.getAnimation().hasEnded();
	}

	/**
	 * Pauses playback if something is playing.
	 */
	public void pausePlayback()
	{
		if (playerService != null && playerService.isPlaying())
		{
			playerService.pausePlayback2();
			updatePlayPauseIcon();
		}
	}

	public boolean showOfflineIfNeeded(int code)
	{
		// The code argument is not read; true means the no-network dialog was shown.
		if (!AppUtils2.isOnline())
		{
			AppUtils2.showNoNetworkDialog(getActivity());
			return true;
		}
		return false;
	}

	public void updateRadioTrack(Track track)
	{
		// The live radio updater is started on the service for this track.
		if (playerService != null)
		{
			playerService.startLiveRadioUpdater(track);
		}
	}

	public boolean isInterstitialLoaded()
	{
		boolean isLoaded = false;
		try
		{
			InterstitialHolder interstitialAd = this.interstitialAd;
			// Loaded means an interstitial is held and ready; errors count as not loaded.
			if (interstitialAd != null && interstitialAd.isReady())
			{
				isLoaded = true;
			}
			return isLoaded;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onConnectionRestored(int state)
	{
		// The current track is played again once the connection returns.
		playerService.playCurrent();
	}

	public void onInterstitialReady()
	{
		try
		{
			// If the ad cannot be shown (activity gone, app in background, ad screen open),
			// playback resumes on the main looper instead.
			if (hostActivity == null || hostActivity.isFinishing() || !IxtaniaApplication.isAppInForeground() || AdvertisingActivity.instance != null)
			{
				if (MusicService.playerService != null)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							if (MusicService.playerService != null)
							{
								MusicService.playerService.resumeAfterAd();
							}
						}
					});
				}
				return;
			}
			showInterstitial();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isLyricsVisible()
	{
		if (fullPlayerFragment != null)
		{
			return fullPlayerFragment.isLyricsPageShown();
		}
		else
		{
			return false;
		}
	}

	public void startRadio(final List<Track> tracks, final PlayerMode playMode)
	{
		// Live tracks marked recently_played get an extra source entry. For other radio, an ARTIST
		// tag in recently_played on the first track adds an era tag to every track. The queue is
		// then set and playback starts.
		if (this.playerService != null)
		{
			if(playMode == PlayerMode.LIVE_STATION_RADIO)
			{
				for(Track track:tracks)
				{
					applySectionTrail(track);
					if(!TextUtils.isEmpty(track.getTrackingSection()) && track.getTrackingSection().equals("recently_played"))
						track.getSourceList().add("Recently_played_radio_live");
				}
			}
			else
			{
				String tag = null;
				Track track = tracks.get(0);
				if(track!=null && track.getTag()!=null && (track.getTag() instanceof MediaItem))
				{
					MediaItem item = (MediaItem) track.getTag();
					if(item.getMediaType() == MediaType.ARTIST && !TextUtils.isEmpty(item.getSection()) && item.getSection().equals("recently_played"))
						tag = "Recently_played_radio_era";
				}
				for (Track mediaItem : tracks)
				{
					applySectionTrail(mediaItem);
					if(!TextUtils.isEmpty(tag))
						mediaItem.getSourceList().add(tag);
				}
			}

			this.playerService.setQueueFromTracks(tracks, 0, new QueueCallback()
			{

				@Override
				public void onCleared()
				{

				}

				@Override
				public void onUpdated()
				{
					if (PlayerBarFragment.this.playerService != null)
					{
						PlayerBarFragment.this.playerService.startPlayback(tracks, 0, playMode);
					}
				}
			});
		}
	}

	public void playRadioNew(final List<Track> tracks, final PlayerMode playMode)
	{
		if (this.isActionDeferred(4, tracks, null, null, playMode)) return;
		showInAppPromptIfNeeded();
		try
		{
			// Empty lists are ignored. Playback is stopped and the queue reset; onCleared clears
			// queueEmptyCallback and starts the radio.
			if (AppUtils2.isNullOrEmpty(tracks)) return;

			if (this.playerService.isPausedByUser())
				this.playerService.notifyPlaybackEnded();
			stopProgressUpdater();
			stopPlayer();
			this.playerService.resetQueue(new QueueCallback()
			{

				@Override
				public void onCleared()
				{
					if(PlayerBarFragment.this.playerService != null)
					{
						playerService.queueEmptyCallback = null;
						PlayerBarFragment.this.startRadio(tracks, playMode);
					}
				}

				@Override
				public void onUpdated()
				{

				}
			});
		}
		catch (Exception e)
		{
		}
	}

	public boolean isShuffleEnabled()
	{
		if (this.playerService != null)
		{
			return this.playerService.isShuffleEnabled();
		}
		else return false;
	}

	public boolean isPreviewMode()
	{
		return false;
	}

	public void showStoragePermissionDialog()
	{
		try
		{
			// Request 10001 is handled in onRequestPermissionsResult; the icon refreshes whether
			// or not the dialog shows.
			if (!getActivity().isFinishing())
			{
				CustomAlertDialog dialog = new CustomAlertDialog(getActivity());
				dialog.setTitle("Permission Required");
				dialog.setMessage(getString(R.string.permission_storage_title) + ": " + getString(R.string.permission_storage_message));
				dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					@TargetApi(23)
					public void onClick(DialogInterface dialogInterface, int which)
					{
						String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
						PlayerBarFragment.this.requestPermissions(permissions, 10001);
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
		updatePlayPauseIcon();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		AppLogger.logMessage("PlayerBarFragment.onActivityResult :: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1145 with RESULT_OK replays the stored pending action.
		if (requestCode == 1145 && resultCode == Activity.RESULT_OK)
		{
			// Repeat the action which was pending before the result.
			switch (pendingActionType)
			{
				case 1:
					playNow(pendingTracks, pendingSourceName, pendingSourceSection);
					break;
				case 2:
					addToQueue(pendingTracks, pendingSourceName, pendingSourceSection);
					break;
				case 3:
					playNext(pendingTracks, pendingSourceSection);
					break;
				case 4:
					playRadio(pendingTracks, pendingPlayerType);
					break;
				case 5:
					replaceQueue(pendingTracks, pendingPlayerType);
					break;
				default:
					break;
			}
		}
	}

	public void loadInterstitial()
	{
		// The listener is set before loading, and a ready interstitial is not loaded again.
		if (AppLogger.canShowAds(getContext()) && AppUtils2.isOnline(getContext()))
		{
			adManager.setInterstitialListener(this);
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (isInterstitialLoaded())
					{
						AppLogger.logInfo("DFP ::", "Interstitial :::::::: Already AdLoaded");
						return;
					}
					try
					{
						adManager.loadInterstitial(getContext(), AdUnit.Splash_Ad_Audio_Player);
					}
					catch (Exception e)
					{
						AppLogger.logException(e);
					}
				}
			});
		}
	}

	@Override
	public void onInterstitialReady(InterstitialHolder interstitialAd)
	{
		try
		{
			AppLogger.logInfo("Placement", "2 Splash DFP:: " + System.currentTimeMillis());
			AppLogger.logMessage(" :::::::::::::::: onAdLoaded :::::::::::::::::1 " + IxtaniaApplication.isAppInForeground());
			// The ad is kept until showInterstitial shows it or onClosed drops it.
			this.interstitialAd = interstitialAd;
		}
		catch (Exception e)
		{
			AppLogger.logException(e);
		}
	}

	public void toggleLyricsView()
	{
		if (fullPlayerFragment != null)
		{
			fullPlayerFragment.onLyricsClicked();
		}
	}

	public void deliverResponse(int requestIdentifier, Map<String, Object> responseObjects)
	{
		try
		{
			// Responses go to the open full player; otherwise this fragment handles them while a
			// track is current.
			if (fullPlayerFragment != null && playerService.getCurrentTrack() != null)
			{
				fullPlayerFragment.onSuccess(requestIdentifier, responseObjects);
			}
			else if (playerService.getCurrentTrack() != null)
			{
				onSuccess(requestIdentifier, responseObjects);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean closeFullPlayer()
	{
		if (isFullPlayerOpen())
		{
			// The full player closes through a back press, and false is returned in every case.
			hostActivity.onBackPressed();
		}
		return false;
	}

	public void stopLiveRadioUpdater()
	{
		// A local copy is read once before the null check.
		PlayerService playerService = this.playerService;
		if (playerService != null)
		{
			playerService.stopLiveRadioUpdater();
		}
	}
}
