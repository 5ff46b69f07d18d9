/*
 * Acts as the app's single gateway between screens and the server. The one lazily built instance
 * turns each call into a request object and hands it to an ApiRequest along with the caller's
 * ResponseListener. Request objects are filled from the stored session (AppInfo: server URLs, auth
 * key) and the settings (AppPreferences: user id, language, feature URLs). A few calls reuse an
 * ApiRequest kept in a field so that a cancel method can stop it; most build a fresh one. Play
 * events take a separate path: addEvent saves each one, reports it to the analytics helpers and
 * pings it to the server on a background thread, and each good ping answer pulls the next saved
 * event. The class also rebuilds the stored play queue from JSON, applies subscription answers to
 * the settings and builds payment page addresses.
 */
package com.ixtania.myplay.activity.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activimd.R;
import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.BackgroundExecutor;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheManager;
import com.ixtania.myplay.activity.data.audiocaching.AudioCacheUtils;
import com.ixtania.myplay.activity.data.dao.ixtania.BadgesAndCoins;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.ContinueListeningItem;
import com.ixtania.myplay.activity.data.dao.ixtania.Discover;
import com.ixtania.myplay.activity.data.dao.ixtania.DiscoverSearchResultIndexer;
import com.ixtania.myplay.activity.data.dao.ixtania.DownloadOperationType;
import com.ixtania.myplay.activity.data.dao.ixtania.IxtaniaLoginType;
import com.ixtania.myplay.activity.data.dao.ixtania.MIActivityType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaContentType;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.PlayerOption;
import com.ixtania.myplay.activity.data.dao.ixtania.RedeemCouponType;
import com.ixtania.myplay.activity.data.dao.ixtania.SocialNetwork;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionAutoRenewal;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionType;
import com.ixtania.myplay.activity.data.dao.ixtania.Tempo;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.data.dao.ixtania.social.ProfileLeaderboard;
import com.ixtania.myplay.activity.manager.settings.AppInfo;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.operations.playlist.RequestMethod;
import com.ixtania.myplay.activity.network.request.AccountPreferencesRequest;
import com.ixtania.myplay.activity.network.request.AutoRenewalRequest;
import com.ixtania.myplay.activity.network.request.BadgeAlertRequest;
import com.ixtania.myplay.activity.network.request.MyStreamSettingsRequest;
import com.ixtania.myplay.activity.network.request.ActivityDeleteRequest;
import com.ixtania.myplay.activity.network.request.AddFavoriteRequest;
import com.ixtania.myplay.activity.network.request.AffiliateRequest;
import com.ixtania.myplay.activity.network.request.AlbumListRequest;
import com.ixtania.myplay.activity.network.request.AlbumMediaRequest;
import com.ixtania.myplay.activity.network.request.AlbumsRequest;
import com.ixtania.myplay.activity.network.request.AnalyticsEvent;
import com.ixtania.myplay.activity.network.request.AppSettingsRequest;
import com.ixtania.myplay.activity.network.request.AppVersionRequest;
import com.ixtania.myplay.activity.network.request.ArtistDetailsRequest;
import com.ixtania.myplay.activity.network.request.ArtistInfoRequest;
import com.ixtania.myplay.activity.network.request.ArtistTracksRequest;
import com.ixtania.myplay.activity.network.request.ArtworkFetchRequest;
import com.ixtania.myplay.activity.network.request.CampaignRequest;
import com.ixtania.myplay.activity.network.request.CoinsBalanceRequest;
import com.ixtania.myplay.activity.network.request.ContentByKeyRequest;
import com.ixtania.myplay.activity.network.request.ContentDetailsRequest;
import com.ixtania.myplay.activity.network.request.ContinueListeningRequest;
import com.ixtania.myplay.activity.network.request.CouponRequest;
import com.ixtania.myplay.activity.network.request.DiscoverSearchRequest;
import com.ixtania.myplay.activity.network.request.DownloadStatusRequest;
import com.ixtania.myplay.activity.network.request.EpisodeListRequest;
import com.ixtania.myplay.activity.network.request.EventDetailsRequest;
import com.ixtania.myplay.activity.network.request.FavouriteRemoveRequest;
import com.ixtania.myplay.activity.network.request.FeaturedRequest;
import com.ixtania.myplay.activity.network.request.GenreBucketRequest;
import com.ixtania.myplay.activity.network.request.GenreCategoriesRequest;
import com.ixtania.myplay.activity.network.request.HeaderBannerRequest;
import com.ixtania.myplay.activity.network.request.HomeBannerRequest;
import com.ixtania.myplay.activity.network.request.HomeBucketRequest;
import com.ixtania.myplay.activity.network.request.HomeFeedBucketRequest;
import com.ixtania.myplay.activity.network.request.HomeFeedRequest;
import com.ixtania.myplay.activity.network.request.HomeListingRequest;
import com.ixtania.myplay.activity.network.request.LanguageListRequest;
import com.ixtania.myplay.activity.network.request.LeaderboardRequest;
import com.ixtania.myplay.activity.network.request.LiveRadioRequest;
import com.ixtania.myplay.activity.network.request.LoginRequest;
import com.ixtania.myplay.activity.network.request.LyricsRequest;
import com.ixtania.myplay.activity.network.request.MediaByTypeRequest;
import com.ixtania.myplay.activity.network.request.MediaContentRequest;
import com.ixtania.myplay.activity.network.request.MediaDetailsRequest;
import com.ixtania.myplay.activity.network.request.MediaExtraInfoRequest;
import com.ixtania.myplay.activity.network.request.MediaInfoRequest;
import com.ixtania.myplay.activity.network.request.MediaMetadataRequest;
import com.ixtania.myplay.activity.network.request.MediaRequest;
import com.ixtania.myplay.activity.network.request.MediaTypeListRequest;
import com.ixtania.myplay.activity.network.request.MusicCategoriesRequest;
import com.ixtania.myplay.activity.network.request.NewReleasesRequest;
import com.ixtania.myplay.activity.network.request.PasswordResetRequest;
import com.ixtania.myplay.activity.network.request.PaymentSubmitRequest;
import com.ixtania.myplay.activity.network.request.ArtistFollowRequest;
import com.ixtania.myplay.activity.network.request.PlaylistMediaRequest;
import com.ixtania.myplay.activity.network.request.PlaylistSyncRequest;
import com.ixtania.myplay.activity.network.request.PlaylistTrackRequest;
import com.ixtania.myplay.activity.network.request.PlaylistTracksRequest;
import com.ixtania.myplay.activity.network.request.PodcastListRequest;
import com.ixtania.myplay.activity.network.request.ProviderLoginRequest;
import com.ixtania.myplay.activity.network.request.RadioListRequest;
import com.ixtania.myplay.activity.network.request.RadioStationsRequest;
import com.ixtania.myplay.activity.network.request.RecommendationsRequest;
import com.ixtania.myplay.activity.network.request.RecommendedContentRequest;
import com.ixtania.myplay.activity.network.request.RecommendedItemsRequest;
import com.ixtania.myplay.activity.network.request.RecommendedMediaRequest;
import com.ixtania.myplay.activity.network.request.RegisterDeviceRequest;
import com.ixtania.myplay.activity.network.request.DeviceRegistrationRequest;
import com.ixtania.myplay.activity.network.request.PartnerTokenRequest;
import com.ixtania.myplay.activity.network.request.RelatedContentRequest;
import com.ixtania.myplay.activity.communication.RequestWrapper;
import com.ixtania.myplay.activity.network.request.SearchRequest;
import com.ixtania.myplay.activity.network.request.SearchSuggestionsRequest;
import com.ixtania.myplay.activity.network.request.SimilarContentRequest;
import com.ixtania.myplay.activity.network.request.SocialShareRequest;
import com.ixtania.myplay.activity.network.request.ShareLyricsBgRequest;
import com.ixtania.myplay.activity.network.request.StreamUrlRequest;
import com.ixtania.myplay.activity.network.request.StationDetailsRequest;
import com.ixtania.myplay.activity.network.request.SubscribeRequest;
import com.ixtania.myplay.activity.network.request.SubscriptionStatusRequest;
import com.ixtania.myplay.activity.network.request.TelcoApiRequest;
import com.ixtania.myplay.activity.network.request.TelcoRequest;
import com.ixtania.myplay.activity.network.request.TelcoVerifyRequest;
import com.ixtania.myplay.activity.network.request.TopChartsRequest;
import com.ixtania.myplay.activity.network.request.TrackInfoRequest;
import com.ixtania.myplay.activity.network.request.TrackListRequest;
import com.ixtania.myplay.activity.network.request.TrackPlaybackRequest;
import com.ixtania.myplay.activity.network.request.TrackRequest;
import com.ixtania.myplay.activity.network.request.TrackStreamRequest;
import com.ixtania.myplay.activity.network.request.TrendingSearchRequest;
import com.ixtania.myplay.activity.network.request.UserBucketRequest;
import com.ixtania.myplay.activity.network.request.UserCoinsRequest;
import com.ixtania.myplay.activity.network.request.UserCustomerRequest;
import com.ixtania.myplay.activity.network.request.UserDetailsRequest;
import com.ixtania.myplay.activity.network.request.UserPlaylistRequest;
import com.ixtania.myplay.activity.network.request.UserPreferencesRequest;
import com.ixtania.myplay.activity.network.request.UserRecentlyPlayedRequest;
import com.ixtania.myplay.activity.network.request.UserSettingsRequest;
import com.ixtania.myplay.activity.player.MusicService;
import com.ixtania.myplay.activity.player.PlayQueue;
import com.ixtania.myplay.activity.player.PlayerMode;
import com.ixtania.myplay.activity.player.PlayerService;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.playlist.PlaylistCM;
import com.ixtania.myplay.activity.services.FavoriteArtistService;
import com.ixtania.myplay.activity.services.ImagePrefetchingService;
import com.ixtania.myplay.activity.services.Stream_History_Service;
import com.ixtania.myplay.activity.ui.BadgesAndCoinsActivity;
import com.ixtania.myplay.activity.ui.HomeActivity;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixtania.myplay.activity.util.AnalyticsContentType;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppUtils2;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.GsonProvider;
import com.ixtania.myplay.activity.util.LanguageConfig;
import com.ixtania.myplay.activity.util.ScreenSource;
import com.ixtania.myplay.activity.util.StorageHelper;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;
import com.ixtania.myplay.activity.util.analytics.MoEngageTracker;
import com.ixtania.myplay.activity.util.analytics.TrackingEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    /**
     * Set by fetchMediaItem and fetchTrackList to the listener of their latest call. Because it is
     * static, it outlives an instance dropped by clearInstance.
     */
    public static ResponseListener lastCallback;
    /**
     * Read and written only under the class lock in getInstance; clearInstance sets it back to
     * null so that the next getInstance builds a fresh manager.
     */
    private static DataManager instance;
    /*
     * Home Page cached density category name
     */
    private static String densityBucket;

    //download related
    private File downloadDir;

    /**
     * Main-looper handler, created on first use by retryPendingPing or sendLastLiveRadioEvent and
     * then shared by both.
     */
    private Handler handler;

    /**
     * Request channels kept in fields so that later calls can reuse or stop them. mediaRequests,
     * playlistRequests, generalRequests, autoSuggestRequests, couponRequests and socialRequests
     * are created once on first use and reused afterwards. The remaining fields get a fresh
     * ApiRequest each time a call sets them. Only leaderboardRequests, stationRequests,
     * trackRequests, playerRequests, autoSuggestRequests and releaseRequests are reached by a
     * cancel method here.
     */
    private ApiRequest mediaRequests = null;
    private ApiRequest playlistRequests = null;
    private ApiRequest generalRequests = null;
    private ApiRequest stationRequests = null;
    private ApiRequest trackRequests = null;
    private ApiRequest playerRequests = null;
    private ApiRequest autoSuggestRequests = null;
    private ApiRequest payRequests = null;
    private ApiRequest similarRequests = null;
    private ApiRequest subscriptionRequests = null;
    private ApiRequest couponRequests = null;
    ApiRequest socialRequests = null;
    private ApiRequest leaderboardRequests = null;
    private ApiRequest releaseRequests = null;

    /**
     * Written on the background ping thread and read on the calling thread, hence volatile. It is
     * set when a ping starts running and cleared after a good answer or at the end of the attempt.
     * While it is set, sendPingEvent drops new pings; the event itself was already saved by
     * addEvent, so retryPendingPing can still pick it up later.
     */
    volatile boolean pingInProgress = false;

    /**
     * addEvent replaces this field with the context it is given, so every request issued
     * afterwards uses the most recent context.
     */
    private Context context;

    /**
     * System download service used by enqueueDownload to queue file downloads.
     */
    private DownloadManager downloadManager;

    /**
     * Source of the API, content, pay, affiliate, coupon and download base URLs and of the auth
     * key attached to most requests.
     */
    private AppInfo userSession;

    /**
     * Holds the user id, language, the per-feature URL templates and many flags and counters. It
     * is package-visible, and getAppSettings also returns it.
     */
    AppPreferences appSettings;

    private DeviceInfo deviceInfo;

    /**
     * Local cache behind the session check, the saved subscription answer, the stored play events,
     * the moods and the music categories.
     */
    private HomeCacheStore storage;

    /**
     * Supplies the per-content-type download directory used by enqueueDownload.
     */
    private StorageHelper fileHelper;

    /**
     * Private, so getInstance is the only way in. All collaborators are built from the same
     * context, and the static density bucket is recomputed every time a new instance is made.
     */
    private DataManager(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        this.userSession = AppInfo.getInstance(this.context);
        this.appSettings = AppPreferences.getInstance(this.context);
        this.deviceInfo = DeviceInfo.getInstance(this.context);
        storage = new HomeCacheStore(this.context);
        fileHelper = new StorageHelper(getContext());
        densityBucket = getDensityBucket();
    }

    /**
     * Buckets the screen by its current pixel width. For example, 240 gives "ldpi", 320 gives
     * "mdpi", 360 gives "hdpi" (it is at most 480) and 1080 gives "xdpi". widthPixels follows the
     * current orientation, so a rotated phone can land in a higher bucket.
     */
    public static String resolveDensityBucket(Context context) {
        String i = null;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            try {
                if (displayMetrics.widthPixels <= 240)
                    i = "ldpi";
                else if (displayMetrics.widthPixels <= 320)
                    i = "mdpi";
                else if (displayMetrics.widthPixels <= 480)
                    i = "hdpi";
                else i = "xdpi";
            } catch (Exception e) {
                // na
            }
        }

        //if static display matrix is not preferred...
        if (TextUtils.isEmpty(i)) {
            // Falls back to the density class when the width ladder left no name: low maps to
            // ldpi, medium to mdpi, xhigh and xxhigh to xdpi, and every other density to hdpi.
            int density = context.getResources().getDisplayMetrics().densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                    i = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    i = "mdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH:
                    i = "xdpi";
                    break;
                default:
                    i = "hdpi";
                    break;
            }
        }
        return i;
    }

    /**
     * Returns null until the first DataManager has been constructed, because only the constructor
     * fills the static field.
     */
    public static String getCachedDensityBucket(){
        return densityBucket;
    }

    /**
     * Only the first caller's context is kept; contexts passed to later calls are ignored until
     * clearInstance drops the instance.
     */
    public static final DataManager getInstance(Context context) {
        synchronized (DataManager.class) {
            if (instance == null) {
                instance = new DataManager(context);
            }
            return instance;
        }
    }

    /**
     * Creates a fresh ApiRequest for each registration. The request carries the API URL, the auth
     * key, the current user id and the three account fields exactly as given.
     */
    public void registerDevice(String email, String pass, String mobileNumber, ResponseListener listener) {
        ApiRequest registerDeviceRequest = new ApiRequest();
        registerDeviceRequest.execute(new RequestWrapper(listener, context, new RegisterDeviceRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), email, pass, mobileNumber)), listener, context);
    }

    /**
     * Registers this device with the API; a good answer marks it registered in the settings.
     */
    public void registerThisDevice(ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new DeviceRegistrationRequest(context,
                userSession.getApiUrl(), appSettings.getUserId())), listener, context);
    }

    /**
     * Gets a new partner token with the partner's app id and key; a good answer stamps today's
     * date as the token's date.
     */
    public void refreshPartnerToken(String appId, String appKey, ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new PartnerTokenRequest(context,
                userSession.getApiUrl(), appSettings.getUserId(), appId, appKey, null)), listener, context);
    }

    /**
     * Gets the partner token for the partner's service id.
     */
    public void fetchPartnerToken(String serviceId, ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new PartnerTokenRequest(context,
                userSession.getApiUrl(), appSettings.getUserId(), null, null, serviceId)), listener, context);
    }

    /**
     * Fetches app settings for the current language on the shared generalRequests channel.
     */
    public void fetchUserProfile(ResponseListener listener) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new AppSettingsRequest(userSession.getApiUrl(), appSettings.getLanguage())), listener, context);
    }

    /**
     * Sends nothing when the item is null. Otherwise the request carries only the item's id, as
     * text, in an AnalyticsEvent flagged false; getVideoPlaylistDetails sends the same request
     * class flagged true.
     */
    public void fetchItemStatus(MediaItem item, int start, String language, String langauges, ResponseListener listener, String tag) {
        if (item == null)
            return;
        ApiRequest itemStatusRequest = new ApiRequest();
        String title = String.valueOf(item.getId());
        itemStatusRequest.execute(new RequestWrapper(listener, context, new AnalyticsEvent(title, false)), listener, context);
    }

    /**
     * Fetches a video playlist's details and videos; the answer carries the action, which tells
     * the screen what to do with the videos (3 shows them).
     */
    public void getVideoPlaylistDetails(ResponseListener listener, String contentId, String source, int action) {
        AnalyticsEvent request = new AnalyticsEvent(contentId, true);
        request.setAction(action);
        new ApiRequest().execute(new RequestWrapper(listener, context, request), listener, context);
    }

    /**
     * Drops only the static reference. Objects that still hold this manager keep using it, and the
     * next getInstance builds a new one.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Picks a resolution label from the shorter screen side, so orientation does not matter. For
     * example, a 1080x2340 screen gives 1080 and "1080x1920", 1440 gives "1440x2560", 800 gives
     * "720x1280" and 600 gives "480x853".
     */
    public String getScreenResolution() {
        String res;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            try {
                int usedDim = displayMetrics.widthPixels;
                if (displayMetrics.widthPixels > displayMetrics.heightPixels)
                    usedDim = displayMetrics.heightPixels;
                if (usedDim >= 1440)
                    res = "1440x2560";
                else if (usedDim >= 1080)
                    res = "1080x1920";
                else if (usedDim >= 720)
                    res = "720x1280";
                else res = "480x853";
            } catch (Exception e) {
                res = "480x853";
            }
        } else {
            res = "480x853";
        }
        if (TextUtils.isEmpty(res)) {
            int density = context.getResources().getDisplayMetrics().densityDpi;
            switch (density) {
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_XHIGH:
                    res = "720x1280";
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    res = "1080x1920";
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    res = "1440x2560";
                    break;
                default:
                    res = "480x853";
                    break;
            }
        }
        return res;
    }

    /**
     * Requests video image sizes (size index 1) when requestType equals "video" ignoring case, and
     * index 0 otherwise. requestType must not be null, since equalsIgnoreCase is called on it.
     */
    public void fetchTrendingMedia(ResponseListener listener, String requestType) {
        String imagereso;

        if (requestType.equalsIgnoreCase("video")) {
            imagereso = ImageUrlBuilder.getImageSize(1, getDensityBucket());
        } else {
            imagereso = ImageUrlBuilder.getImageSize(0, getDensityBucket());
        }

        new ApiRequest()
                .execute(new RequestWrapper(listener, context,
                        new EpisodeListRequest(userSession.getContentUrl(), userSession.getAuthKey(), appSettings.getUserId(), imagereso, requestType)), listener, context);
    }

    /**
     * Pages one home section: start is the offset. Image size index 1 is resolved for the current
     * density bucket before the request is built.
     */
    public void fetchHomeSection(ResponseListener listener, String section, String type, int start) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        String imageRes = ImageUrlBuilder.getImageSize(1, getDensityBucket());

        HomeFeedBucketRequest request = new HomeFeedBucketRequest(appSettings.getHomeBucketUrl(), section, imageRes, type, start);

        generalRequests.execute(new RequestWrapper(listener, context, request), listener, context);
    }

    /**
     * Asks the activity endpoint to delete the current user's activity by sending the DEL activity
     * type.
     */
    public void deleteActivity(ResponseListener listener) {
        ApiRequest req = new ApiRequest();
        ActivityDeleteRequest activityDeleteRequest = new ActivityDeleteRequest(userSession.getActivityUrl(), appSettings.getUserId(), MIActivityType.DEL);
        req.execute(new RequestWrapper(listener, context, activityDeleteRequest), listener, context);
    }

    /**
     * Builds a UserCoinsRequest with the notification flag, the video value and the auto-renew
     * value; autoRenew may be null because it is boxed.
     */
    public void updateProfile(ResponseListener listener, boolean need_notification, String video, Integer autoRenew) {
        ApiRequest req = new ApiRequest();
        UserCoinsRequest userCoins = new UserCoinsRequest(userSession.getApiUrl(), appSettings.getUserId(), need_notification, video, autoRenew);
        req.execute(new RequestWrapper(listener, context, userCoins), listener, context);
    }

    /**
     * True exactly when the home cache store reports a saved session.
     */
    public boolean hasStoredSession() {
        if (storage.hasSession()) {
            return true;
        }
        // when session will not be available, return false
        return false;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cmManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cmManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lists items of one media type. Image sizes are picked by type, as is the profile URL; types
     * without a profile URL send an empty string. start and offset are sent as text.
     */
    public void fetchMediaDetails(Context Mcontext, MediaType mediaItemByName, String orientation, int start, int offset, ResponseListener listener) {
        ApiRequest mediaTypeListRequest = new ApiRequest();
        String imageReso = ImageUrlBuilder.getImageSize(0, getDensityBucket());
        // Video and video playlist lists use size index 1; every other type keeps index 0.
        if (mediaItemByName == MediaType.VIDEO || mediaItemByName == MediaType.VIDEO_PLAYLIST) {
            imageReso = ImageUrlBuilder.getImageSize(1, getDensityBucket());
        }

        String imageProfile = "";
        if (mediaItemByName == MediaType.ALBUM) {
            imageProfile = appSettings.getAlbumProfileUrl();
        } else if (mediaItemByName == MediaType.TRACK) {
            imageProfile = appSettings.getTrackProfileUrl();
        } else if (mediaItemByName == MediaType.PLAYLIST) {
            imageProfile = appSettings.getPlaylistProfileUrl();
        } else if (mediaItemByName == MediaType.VIDEO) {
            imageProfile = appSettings.getVideoProfileUrl();
        } else if (mediaItemByName == MediaType.ARTIST) {
            imageProfile = appSettings.getArtistProfileUrl();
        }

        MediaTypeListRequest mediaTypeListRequest1 = new MediaTypeListRequest(Mcontext, userSession.getContentUrl(), userSession.getAuthKey(), orientation, mediaItemByName, imageProfile, imageReso, String.valueOf(start), String.valueOf(offset));

        mediaTypeListRequest.execute(new RequestWrapper(listener, context,
                mediaTypeListRequest1), listener, context);
    }

    /**
     * Converts every cached playlist into a UserPlaylist and syncs the result. When the cache
     * returns null, an empty list is still sent to the server.
     */
    public void syncCachedPlaylists(ResponseListener listener) {
        ArrayList<PlaylistCM> playlists = AudioCacheManager.getPlaylists(context, null);
        ArrayList<UserPlaylist> contentLoader = new ArrayList<>();
        if (playlists != null) {
            for (PlaylistCM playlist : playlists) {
                contentLoader.add(new UserPlaylist(playlist));
            }
        }
        syncPlaylists(contentLoader, listener);
    }

    /**
     * Passes straight to the home cache store, which reports completion through the callback.
     */
    public void saveContentMap(Map<Long, UserPlaylist> contentLoaderMap, HomeCacheStore.StorageCallback callback) {
        storage.saveContentMap(contentLoaderMap, callback);

    }

    /**
     * Sends the playlists to the playlist sync URL on the reused playlistRequests channel.
     */
    public void syncPlaylists(ArrayList<UserPlaylist> playlistCMs, ResponseListener listener) {
        if (playlistRequests == null) {
            playlistRequests = new ApiRequest();
        }

        playlistRequests.execute(new RequestWrapper(listener, context, new PlaylistSyncRequest(playlistCMs, userSession.getApiUrl(), appSettings.getUserId(), appSettings.getPlaylistSyncUrl())), listener, context);
    }

    /**
     * Two contexts are involved here: the parameter goes into the request itself, while the
     * wrapper and execute get this manager's own context.
     */
    public void fetchContentDetails(Context context, ResponseListener listener, String content_type) {
        ApiRequest contentDetailsRequest = new ApiRequest();
        contentDetailsRequest.execute(new RequestWrapper(listener, this.context, new ContentDetailsRequest(context, appSettings.getContentDetailsUrl(), userSession.getAuthKey(), appSettings.getUserId(), content_type)), listener, this.context);
    }

    /**
     * start and end bound the stream window and are passed as longs, together with the radio id.
     */
    public void fetchLiveRadioStreams(ResponseListener listener, String radioId, long start, long end) {
        ApiRequest fetchLiveRadioStreamsRequest = new ApiRequest();
        fetchLiveRadioStreamsRequest.execute(new RequestWrapper(listener, context, new LiveRadioRequest(appSettings.getLiveRadioUrl(), appSettings.getUserId(), start, end, radioId)), listener, this.getContext());
    }

    /**
     * "genreBucketList" (matched exactly, case-sensitive) selects the genre bucket URL; any other
     * type selects the genre list URL. A null type would throw.
     */
    public void fetchGenreBucket(ResponseListener listener, int limit, String type, String lang) {
        String appendUrl = null;
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        if (type.equals("genreBucketList")) {
            appendUrl = appSettings.getGenreBucketUrl();
        } else {
            appendUrl = appSettings.getGenreListUrl();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new GenreBucketRequest(appendUrl, limit, lang)), listener, context);
    }

    /**
     * Passes a fixed URL template with @…@ placeholders to GenreBucketRequest, instead of a URL
     * taken from the settings.
     */
    public void fetchPodcastBucket(ResponseListener listener, int limit, String type, String lang) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new GenreBucketRequest("https://capi.tunely.example/webservice/tunely/content/home_v2/podcast_listing?tag=@TAG@&language=@LANGUAGE_ID@&ps=@USER_PERSONALISATION@&page=@PAGE@&store_id=@STORE_ID@&country=@COUNTRY_ID@&user_id=@USER_ID@", limit, lang)), listener, context);
    }

    /**
     * Sends the limit and the current language to the genre categories URL on the shared channel.
     */
    public void fetchGenreCategories(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new GenreCategoriesRequest(appSettings.getGenreCategoriesUrl(), limit, appSettings.getLanguage())), listener, context);
    }

    /**
     * Sends the limit, the auth key and the current language to the podcast list URL.
     */
    public void fetchPodcastList(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new PodcastListRequest(appSettings.getPodcastListUrl(), limit, userSession.getAuthKey(), appSettings.getLanguage())), listener, context);
    }

    /**
     * Uses the albums URL and the current language.
     */
    public void fetchAlbumsBy(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        String url = appSettings.getAlbumsUrl();
        String language = appSettings.getLanguage();
        generalRequests.execute(new RequestWrapper(listener, context, new AlbumsRequest(url, limit, language)), listener, context);
    }

    /**
     * Uses the same albums URL as fetchAlbumsBy but goes through a FeaturedRequest, so the two
     * calls differ only in the request class.
     */
    public void fetchFeaturedContent(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }

        String url = appSettings.getAlbumsUrl();
        String language = appSettings.getLanguage();
        generalRequests.execute(new RequestWrapper(listener, context, new FeaturedRequest(url, limit, language)), listener, context);
    }

    /**
     * Uses the album list URL and the current language.
     */
    public void fetchAlbumList(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        String url = appSettings.getAlbumListUrl();
        String language = appSettings.getLanguage();
        generalRequests.execute(new RequestWrapper(listener, context, new AlbumListRequest(url, limit, language)), listener, context);
    }

    /**
     * Replaces releaseRequests with a fresh request on every call, so cancelAutoSuggest only
     * reaches the latest one.
     */
    public void fetchNewReleases(String language, ResponseListener listener) {
        releaseRequests = new ApiRequest();
        releaseRequests.execute(new RequestWrapper(listener,
                context, new NewReleasesRequest(context, userSession.getContentUrl(), userSession.getAuthKey(), language, appSettings.getNewReleasesUrl())), listener, context);
    }

    /**
     * Keeps the request in leaderboardRequests so that cancelLeaderboardRequest can stop it while
     * it runs.
     */
    public void fetchLeaderboard(String season, ProfileLeaderboard.TYPE type, ProfileLeaderboard.PERIOD period, ResponseListener listener) {
        LeaderboardRequest leaderboardRequest = new LeaderboardRequest(
                context, userSession.getContentUrl(), userSession.getAuthKey(), season, type, period, appSettings.getLeaderboardUrl());
        leaderboardRequests = new ApiRequest();
        leaderboardRequests.execute(new RequestWrapper(listener, context, leaderboardRequest), listener, context);
    }

    /**
     * Sends the limit and language to the home listing URL.
     */
    public void fetchMediaByTypeList(ResponseListener listener, int limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new HomeListingRequest(appSettings.getHomeListingUrl(), limit, appSettings.getLanguage())), listener, context);
    }

    /**
     * Does nothing while offline, and in that case the listener is never called. The API URL goes
     * first, then start, limit and the user id.
     */
    public void fetchRecentlyPlayed(ResponseListener listener, int start, int limit) {

        if (isNetworkAvailable()) {
            ApiRequest playlistRequest = new ApiRequest();
            String userid = userSession.getApiUrl();
            PlaylistTrackRequest mpdRequest = new PlaylistTrackRequest(
                    userid, start, limit, appSettings.getUserId());
            playlistRequest.execute(new RequestWrapper(listener, context,
                    mpdRequest), listener, context);
        }
    }

    /**
     * Same offline rule as fetchRecentlyPlayed: without a network the listener hears nothing. type
     * is passed through to the request unchanged.
     */
    public void fetchPlaylistContent(ResponseListener listener, PlaylistCM playlist, int start, int limit, int type) {
        if (isNetworkAvailable()) {
            ApiRequest playlistRequest = new ApiRequest();
            PlaylistTrackRequest mpdRequest = new PlaylistTrackRequest(
                    userSession.getApiUrl(), playlist, appSettings.getUserId(), start, limit, type);
            playlistRequest.execute(new RequestWrapper(listener, context,
                    mpdRequest), listener, context);
        }
    }

    /**
     * Requests two image sizes at once, index 5 and index 2 joined by a comma.
     */
    public void fetchRecommendedMedia(String type, String language, String deviceresolution, ResponseListener listener) {
        String imageReso = ImageUrlBuilder.getImageSize(5, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(2, getDensityBucket());
        new ApiRequest().execute(new RequestWrapper(listener, context, new RecommendedMediaRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), type, imageReso, language, deviceresolution)), listener, context);
    }

    /**
     * Runs on the shared socialRequests channel against the user playlist URL.
     */
    public void fetchUserPlaylistBy(ResponseListener listener, String limit, String string2) {
        if (socialRequests == null) {

            socialRequests = new ApiRequest();

        }
        String url = appSettings.getUserPlaylistUrl();
        socialRequests.execute(new RequestWrapper(listener, context, new UserPlaylistRequest(url, limit, string2)), listener, context);
    }

    /**
     * id is set as the request's page index after the request is built with start and the
     * pagination details.
     */
    public void fetchPlaylistTracks(ResponseListener listener, int start, String paginationDetails, String id) {
        if (generalRequests == null) {

            generalRequests = new ApiRequest();

        }
        String url = appSettings.getPlaylistTracksUrl();

        PlaylistTracksRequest playlistTrackRequest = new PlaylistTracksRequest(url, start, paginationDetails);
        playlistTrackRequest.setPageIndex(id);
        generalRequests.execute(new RequestWrapper(listener, context, playlistTrackRequest), listener, context);

    }

    public AppPreferences getAppSettings() {
        return appSettings;
    }

    public boolean isUserLoggedIn() {
        return appSettings.isLoggedIn();
    }

    /**
     * Signs up through the signup_login_field path, which bypasses the parameter filling in
     * performLogin, so a null parameter map is allowed here.
     */
    public void signUp(ResponseListener listener) {

        login(listener, null, IxtaniaLoginType.signup_login_field);

    }

    /**
     * Always runs as a non-sync login.
     */
    public void login(ResponseListener listener, Map<String, Object> params, IxtaniaLoginType loginType) {
        performLogin(listener, params, loginType, false);
    }

    /**
     * For the listed login types, params must not be null. Missing hardware_id and silent_user_id
     * entries are filled in, but keys the caller already set are kept.
     */
    public void performLogin(ResponseListener listener, Map<String, Object> params, IxtaniaLoginType loginType, boolean isSync) {
        if (loginType == IxtaniaLoginType.myplay_login || loginType == IxtaniaLoginType.myplay_signup
                || loginType == IxtaniaLoginType.myplay_signup_validation || loginType == IxtaniaLoginType.gigya_login
                || loginType == IxtaniaLoginType.mobile_login || loginType == IxtaniaLoginType.forgot_password) {
            if (!params.containsKey("hardware_id")) {
                params.put("hardware_id", getDeviceInfo().getHardwareId());
            }
            // A forgot-password call never gets silent_user_id.
            if (loginType != IxtaniaLoginType.forgot_password && !params.containsKey("silent_user_id")) {
                params.put("silent_user_id", appSettings.getUserId());
            }
        }
        // The signup_login_field type only constructs a LoginRequest with the listener; it is not
        // passed to an ApiRequest here. Every other type is executed through a new ApiRequest.
        if (loginType == IxtaniaLoginType.signup_login_field) {
            new LoginRequest(context, params, loginType, isSync, listener);
        } else {
            new ApiRequest().execute(new LoginRequest(context, params, loginType, isSync), listener, context);
        }
    }

    /**
     * The request is handed to ApiRequest directly, without a RequestWrapper.
     */
    public void loginWithProvider(ResponseListener listener, Map<String, Object> map, IxtaniaLoginType loginType) {

        Context Econtext = context;
        ProviderLoginRequest providerLoginRequest = new ProviderLoginRequest(Econtext, map, loginType);
        new ApiRequest().execute(providerLoginRequest, listener, Econtext);
    }

    /**
     * The silent_login type is not in performLogin's list, so only the hardware id and
     * is_mobilelogin=0 set here are sent.
     */
    public void silentLogin(ResponseListener listener) {
        Map<String, Object> decoratedParams = new HashMap<String, Object>();
        decoratedParams.put("hardware_id", getDeviceInfo()
                .getHardwareId());
        decoratedParams.put("is_mobilelogin", 0);
        login(listener, decoratedParams, IxtaniaLoginType.silent_login);

    }

    /**
     * The server URL and key come from string resources rather than the session, and the request
     * is not wrapped.
     */
    public void resetPassword(String email, ResponseListener listener) {
        String serverUrl = context.getResources().getString(R.string.ixtania_forgot_password_server_url);
        String key = context.getResources().getString(R.string.ixtania_forgot_password_key);
        new ApiRequest().execute(new PasswordResetRequest(serverUrl, key, email), listener, context);
    }

    /**
     * Runs on BackgroundExecutor because the advertising id lookup and the blocking HTTP call
     * below are not allowed on the main thread.
     */
    public void sendPingEvent(final Context context, final ContentPingIxtania currentTrackEvent) {

        // While another ping is running, this event is skipped. It stays saved (addEvent saved it
        // first) and can be picked up again by retryPendingPing.
        if (pingInProgress) return;

        AppLogger.logVerbose("PingTunelyEventTrack", "4");
        // The flag is raised only when this runnable starts, not at the check above.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                pingInProgress = true;

                String _deviceUId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // paid is "yes" only for a pro user who is also logged in.
                String _paid = AudioCacheUtils.isProUser(context) && appSettings.isLoggedIn() ? "yes" : "no";

                String _advertiserId;
                // When the advertising id lookup fails, the failure is logged and an empty id is
                // sent instead.
                try {
                    _advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    AppLogger.logException(e);
                    _advertiserId = "";
                }
                // Without a last known location, lat and long are sent empty.
                Location location = AppUtils2.getLastLocation(context);
                String _lat = "";
                String _long = "";
                if (location != null) {
                    _lat = "" + location.getLatitude();
                    _long = "" + location.getLongitude();
                }

                try {
                    // Device details travel as one JSON object, appended as text to the query.
                    JSONObject dobj = new JSONObject();
                    dobj.put("dmodel", AppUtils2.getDeviceModel());
                    dobj.put("build_product", DeviceInfo.getBuildProduct());
                    dobj.put("build_device", DeviceInfo.getBuildDevice());
                    dobj.put("build_model", DeviceInfo.getBuildModel());
                    dobj.put("build_id", "" + Build.ID);
                    dobj.put("build_manu", DeviceInfo.getBuildManufacturer());

                    String appVersionName = getAppVersionName(context);
                    String _aff_id = appSettings.getAffiliateCode();
                    String _uid = appSettings.getUserId();
                    String _c_id = currentTrackEvent.getContentId();
                    String _ctype = currentTrackEvent.getContentType();
                    String _album_id = currentTrackEvent.getAlbumId();
                    String _playlist_id = currentTrackEvent.getPlaylistId();
                    String _stype = currentTrackEvent.getStreamType();
                    // Only source_screen (below) is URL-encoded. Every other value, the device
                    // JSON included, is joined into the query as it is.
                    String pingurl = "https://ping.tunely.example/mediaEventv2.py?property=music" +
                            "&ver=" + appVersionName + "&aff_id=" + _aff_id + "&uid=" + _uid + "&uevent=play" +
                            "&an_id=" + _deviceUId + "&ad_id=" + _advertiserId + "&lat=" + _lat + "&long=" + _long +
                            "&device=" + dobj.toString() + "&cid=" + _c_id + "&ctype=" + _ctype + "&alb_id=" + _album_id +
                            "&playlist_id=" + _playlist_id + "&stype=" + _stype + "&dur=" + currentTrackEvent.getSecondsListened() + "&paid=" + _paid;

                    if (!TextUtils.isEmpty(currentTrackEvent.getSourceScreen())) {
                        pingurl = pingurl + "&source_screen=" + IxtaniaApplication.urlEncode(currentTrackEvent.getSourceScreen());
                    }
                    if (!TextUtils.isEmpty(appSettings.getSource())) {
                        pingurl = pingurl + "&source=" + appSettings.getSource();
                    }
                    if (!TextUtils.isEmpty(appSettings.getDeeplinkLanguage())) {
                        pingurl = pingurl + "&dlang=" + appSettings.getDeeplinkLanguage();
                    }
                    AppLogger.logMessage("Ping Tunely :::: Request :: " + pingurl);
                    OkHttpClient client = ApiRequest.getHttpClient();
                    URL url = new URL(pingurl);
                    Response response = FirebasePerfOkHttpClient.execute(client.newCall(ApiRequest.newRequestBuilder(context, url).build()));
                    // Only a 200 answer counts as delivered. Any other code leaves the event saved
                    // and just clears the flag at the end.
                    if (response.code() == 200) {
                        String answer = response.body().string();
                        AppLogger.logMessage("Ping Tunely :::: Response :: " + answer);
                        showEarnedBadge(answer, currentTrackEvent);
                        // The delivered event is removed from the saved store by its id.
                        AudioCacheManager.deleteEvent(DataManager.this.context, String.valueOf(currentTrackEvent.getId()));
                        AppLogger.logInfoFlag("PING Event posted." + currentTrackEvent.getContentType(), currentTrackEvent.getStreamType().equals("offline_stream"));

                        // The flag must be cleared before retryPendingPing, or the next saved
                        // event would be dropped by the guard.
                        pingInProgress = false;

                        // Chains to the next saved event, so the backlog drains one event per good
                        // answer.
                        retryPendingPing();
                    }
                } catch (MalformedURLException e) {
                    AppLogger.logException(e);
                } catch (Exception e) {
                    AppLogger.logException(e);
                } catch (Error e) {
                    AppLogger.logErrorTrace(e);
                }
                // Also reached after a failure or exception, so a failed ping never leaves pings
                // blocked.
                pingInProgress = false;
            }
        };

        BackgroundExecutor.execute(r);
    }

    /**
     * A play event's answer may carry the badge the play earned ("badge", a BadgesAndCoins): it is
     * kept for the profile and shown over the app, tied to the played content.
     */
    private void showEarnedBadge(String answer, ContentPingIxtania event) {
        // A missing "badge" object means nothing was earned. Malformed JSON is logged and ignored.
        try {
            JSONObject badge = new JSONObject(answer).optJSONObject("badge");
            if (badge == null) {
                return;
            }
            BadgesAndCoins earned = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(badge.toString(), BadgesAndCoins.class);
            appSettings.addUserBadge(earned.getTopMessage());
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that
            // is not an activity.
            final Intent intent = new Intent(context, BadgesAndCoinsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(BadgesAndCoinsActivity.EXTRA_BADGES_AND_COINS, earned)
                    .putExtra("content_id", event.getContentId())
                    .putExtra("type", event.getContentType());
            // Posted to the main looper because this method runs on the background ping thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The pending event is read before the network check, but nothing is posted while offline.
     */
    private void retryPendingPing() {
        final ContentPingIxtania pingEvent = AudioCacheManager.getPendingPingEvent(context);
        if(isNetworkAvailable()){
            if(context != null) {
                if (pingEvent != null) {
                    if(handler == null){
                        handler = new Handler(Looper.getMainLooper());
                    }
                    // The network is checked again when the runnable runs, since it may have
                    // dropped after posting.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if(isNetworkAvailable() && context != null){
                                sendPingEvent(context,pingEvent);
                            }
                        }
                    };
                    // Posting to the main thread means the next sendPingEvent starts only after
                    // the current ping's runnable has returned.
                    handler.post(r);
                }
            }
        }
    }

    /**
     * Reports the saved live-radio play once and then feeds it through addEvent. Any exception is
     * printed and swallowed.
     */
    public void sendLastLiveRadioEvent() {
        try {
            ContentPingIxtania currentTrackEvent = appSettings.getLastStreamEvent();

            if (currentTrackEvent == null || TextUtils.isEmpty(currentTrackEvent.getContentId())) {
                return;
            }

            String stopDuplicate = currentTrackEvent.getContentId();

            // If the music player is still playing or paused on the same content id, this returns
            // without clearing anything. The event then stays saved for a later call.
            PlayerService service = MusicService.playerService;
            if (service != null && service.getPlayMode() == PlayerMode.MUSIC
                    && MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.isPlayingOrPaused()
                    && ("" + MusicService.playerService.getCurrentTrack().getId()).equals(stopDuplicate)) {
                return;
            }

            // The saved event is cleared before reporting, so a failure below does not cause it to
            // be sent twice.
            appSettings.setLastStreamEvent("");

            Map<String, String> map = new HashMap<String, String>();
            map.put(AnalyticsKey.Title.toString(), currentTrackEvent.getContentName());
            map.put(AnalyticsKey.Duration.toString(), String.valueOf(0));
            map.put(AnalyticsKey.Type.toString(), AnalyticsContentType.LiveRadio.toString());
            AnalyticsTracker.logEvent(AnalyticsEventName.SongPlayed.toString(), map);
            AppLogger.logInfoFlag("GA Event posted.", false);

            LanguageConfig.PlaybackMode playbackMode = LanguageConfig.PlaybackMode.STREAM;
            // Prefers the player's current track and falls back to the track stored in the event.
            Track currentTrack = service != null && service.getCurrentTrack() != null ? service.getCurrentTrack() : currentTrackEvent.getTrack();
            if (playbackMode == LanguageConfig.PlaybackMode.CAST) {
                HashMap<String, String> castMap = new HashMap<String, String>();
                castMap.put("channel_index", String.valueOf(currentTrackEvent.getContentId()));
                castMap.put("channel_name", currentTrackEvent.getContentName());
                castMap.put("source", currentTrack.getSource());
                ContentTracker.addCommonParams(getContext(), castMap);
                castMap.put("cast_device", "chromecast");
                ContentTracker.trackContentPlay(Long.parseLong(currentTrackEvent.getContentId()), ContentType.track, String.valueOf(0), castMap, 0L, false);
            }

            Bundle bundle = new Bundle();
            bundle.putString("stream_type", "online");
            bundle.putString("content_type", "song");
            bundle.putString("subscription_type", appSettings.getSubscriptionType());
            bundle.putString("app_version", getAppVersionName(context));
            bundle.putString("content_id", currentTrackEvent.getContentId());
            bundle.putString("source1", "radio_live");
            // A section containing "Recently_played_radio_live" keeps its own source, with null as
            // the fallback; every other section gets "radio_live".
            if (currentTrack.getSourceSection() != null && currentTrack.getSourceSection().contains("Recently_played_radio_live")) {
                AnalyticsHelper2.addSourceParams(bundle, currentTrack.getSourceSection(), null);
            } else {
                AnalyticsHelper2.addSourceParams(bundle, currentTrack.getSourceSection(), "radio_live");
            }
            // Login type precedence: logged in, else "logged_out" when the stored login type
            // matches AppboyEvents.loggedOut ignoring case, else silent.
            if (appSettings.isLoggedIn()) {
                bundle.putString("login_type", "logged_in");
            } else if (appSettings.getLoginStatus().equalsIgnoreCase(AppboyEvents.loggedOut)) {
                bundle.putString("login_type", "logged_out");
            } else {
                bundle.putString("login_type", "silent");
            }
            AnalyticsHelper2.logBundle(context, bundle);
            AnalyticsTracker.logContentPlayed(context, "Radio", currentTrackEvent.getContentId());

            String albumId;
            String hasAlbum;
            // An album id of 0 sends empty album id and flag values; any other value sends the id
            // and "1".
            if (currentTrack.getAlbumId() != 0L) {
                albumId = "" + currentTrack.getAlbumId();
                hasAlbum = "1";
            } else {
                albumId = "";
                hasAlbum = "";
            }
            // The player position is in milliseconds and is sent in whole seconds. For example,
            // 95,400 ms becomes 95.
            AnalyticsReporter.sendMediaStreamStartEvent(String.valueOf(currentTrack.getId()), albumId, "21", hasAlbum, "1",
                    (int) (PlayerBarFragment.getCurrentPosition() / 1000L), "radio_live");
            // The event itself stores the position in milliseconds, unlike the seconds sent above.
            currentTrackEvent.setDuration(PlayerBarFragment.getCurrentPosition());
            addEvent(context, currentTrackEvent);
            ApsalarEvents.logEvent(getContext(), "RPO");
            ApsalarEvents.logEvent(getContext(), "MPO");

            final MediaItem mediaItem = new MediaItem(Long.parseLong(currentTrackEvent.getContentId()), currentTrack.getTitle(), "", "", "", "",
                    MediaType.TRACK.toString(), 0, 0L, currentTrack.getSource());
            // The analytics call below is posted to the main looper through the shared handler.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppboyEvents.logRadioPlayed(getContext(), mediaItem);
                    AppLogger.logVerbose("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Send 2");
                }
            });
            AppLogger.logVerbose("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: Send");
            AppLogger.logInfoFlag("Apsalar Event posted.RPO", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.logVerbose("LiveRadioPlayedStreamEvent", "LiveRadioPlayedStreamEvent::::: 2");
    }

    /**
     * Reports the saved music play once. Demand radio goes through addEvent instead, and "radio"
     * content is left for sendLastLiveRadioEvent.
     */
    public void sendLastStreamEvent() {
        try {

            ContentPingIxtania currentTrackEvent = appSettings.getLastStreamEvent();

            if (currentTrackEvent == null || TextUtils.isEmpty(currentTrackEvent.getContentId())) {
                return;
            }

            String stopDuplicate = currentTrackEvent.getContentId();

            // if current plyaing track of Music is not same as in
            // settings queue
            PlayerService service = MusicService.playerService;
            // Same duplicate guard as the live radio path: a track still playing or paused with
            // the same id keeps the event saved.
            if (service != null && service.getPlayMode() == PlayerMode.MUSIC
                    && MusicService.playerService.getCurrentTrack() != null && MusicService.playerService.isPlayingOrPaused()
                    && ("" + MusicService.playerService.getCurrentTrack().getId()).equals(stopDuplicate)) {
                return;
            }
            PlayerMode playerMode = PlayerMode.MUSIC;

            // "music" and any unknown type report as MUSIC and "demand_radio" as
            // TOP_ARTISTS_RADIO, while "radio" returns before the saved event is cleared.
            String stype = currentTrackEvent.getContentType();
            if (!stype.equals("music")) {
                if (stype.equals("demand_radio")) {
                    playerMode = PlayerMode.TOP_ARTISTS_RADIO;
                } else if (stype.equals("radio")) {
                    return;
                }
            }

            appSettings.setLastStreamEvent("");

            int secondsListened = currentTrackEvent.getSecondsListened();
            Track currentTrack = currentTrackEvent.getTrack();
            int _time = currentTrackEvent.getPlayTime();

            try
            {
                // Gson leaves an Object-typed details field as a LinkedTreeMap, so it is converted
                // back into MediaTrackDetails before reporting. A failed conversion is only
                // logged.
                Object object = currentTrack.getDetails();
                if (object != null && object instanceof LinkedTreeMap) {
                    LinkedTreeMap linkedTreeMap = (LinkedTreeMap) object;
                    JsonObject jsonObject = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).toJsonTree(linkedTreeMap).getAsJsonObject();
                    currentTrack.setDetails((MediaTrackDetails) GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG).fromJson(jsonObject, MediaTrackDetails.class));
                }
            }
            catch (Exception ex)
            {
                AppLogger.logException(ex);
            }

            if (playerMode != PlayerMode.TOP_ARTISTS_RADIO) {
                // Thresholds in seconds listened: at least 1 sends the stream event, more than 10
                // adds the song-played event and the stream counter, and at least 30 also marks
                // the first stream. A play of exactly 10 seconds therefore gets only the stream
                // event.
                if (playerMode != PlayerMode.DISCOVERY_MUSIC && secondsListened >= 1) {
                    AnalyticsTracker.logPlayEvent(context, AnalyticsTracker.STREAM_EVENT, currentTrack, secondsListened, _time, AnalyticsTracker.TYPE_SONG, AnalyticsTracker.MODE_ONLINE, currentTrackEvent.getSourceDetails());
                    AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);
                }
                if (playerMode != PlayerMode.DISCOVERY_MUSIC && secondsListened > 10) {
                    AppboyEvents.logTrackEvent(context, AppboyEvents.playedSongOnline, currentTrack);

                    AppLogger.logInfoFlag("Appboy Event posted." + currentTrackEvent.getContentType(), false);

                    AppsFlyerHelper.logStream(getContext(), "audio", String.valueOf(currentTrack.getId()), "online", secondsListened);

                    // The counter goes up once per qualifying play. The stream_20 event fires only
                    // when the counter equals exactly 20, so it is sent once per install.
                    appSettings.incrementStreamCount();
                    if (currentTrackEvent.getSecondsListened() >= 30) {
                        if (!appSettings.isFirstStreamTracked()) {
                            AppsFlyerHelper.logContentEvent(getContext(), "first_stream", String.valueOf(currentTrack.getId()));
                            appSettings.setFirstStreamTracked(true);
                        }
                    }
                    if (appSettings.getStreamCount() == 20) {
                        AppsFlyerHelper.logEvent(getContext(), "stream_" + 20);
                    }
                }
            } else {
                // Demand radio plays skip the reports above and go through addEvent, which saves,
                // dispatches and pings them.
                addEvent(context, currentTrackEvent);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Reports the saved video play once, unless that same video is still showing.
     */
    public void sendLastVideoPlayedStreamEvent() {
        ContentPingIxtania currentTrackEvent = appSettings.getLastVideoEvent();

        if (currentTrackEvent == null || TextUtils.isEmpty(currentTrackEvent.getContentId())) {
            return;
        }

        try
        {
            // The event counts as the current video when its start timestamp equals the one on
            // HomeActivity's video view. Any error in this check is logged, and the report goes
            // ahead.
            String currentTrackEventStartTime = currentTrackEvent.getEventStartTimestamp();
            if (!TextUtils.isEmpty(currentTrackEventStartTime))
            {
                if (HomeActivity.instance != null)
                {
                    if (HomeActivity.instance.getVideoView() != null)
                    {
                        String currentVideoStartTime = HomeActivity.instance.getVideoView().getEventStartTimestamp();
                        if (!TextUtils.isEmpty(currentVideoStartTime))
                        {
                            if (currentVideoStartTime.equals(currentTrackEventStartTime))
                            {
                                AppLogger.logVerbose("sendLastVideoPlayedStreamEvent", "sendLastVideoPlayedStreamEvent :: Video Already Playing");
                                return;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }

        // The saved event is cleared before reporting, so it is never reported twice.
        appSettings.setLastVideoEvent("");
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put(AnalyticsKey.Title.toString(), currentTrackEvent.getContentName());
            AppLogger.logVerbose("DataManager", "playCurrentPostion Duration: 1 " + currentTrackEvent.getSecondsListened());
            map.put(AnalyticsKey.Duration.toString(), String.valueOf(currentTrackEvent.getSecondsListened()));
            AnalyticsTracker.logEvent(AnalyticsEventName.VideoPlayed.toString(), map);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {

            LanguageConfig.PlaybackMode playbackmode = LanguageConfig.PlaybackMode.STREAM;

            // "offline_stream" marks a cached play; every other stream type counts as streamed.
            if (currentTrackEvent.getStreamType().equals("offline_stream")) {
                playbackmode = LanguageConfig.PlaybackMode.CACHED;
            }

            addEvent(getContext(), currentTrackEvent);

            // Adds the seconds watched to the cache manager's played-duration total, with 1 as the
            // second argument.
            AudioCacheManager.addPlayedDuration(getContext(), currentTrackEvent.getSecondsListened(), 1);

            if (playbackmode == LanguageConfig.PlaybackMode.CACHED) {

                AppLogger.logDebug("DataManager", "Play Apsalar event posted");

                // The VPO and MPO events need more than 10 seconds; the value sent says Offline or
                // Online.
                if (currentTrackEvent.getSecondsListened() > 10) {
                    ApsalarEvents.logEventWithValue(getContext(), "VPO", "Offline");
                    ApsalarEvents.logEvent(getContext(), "MPO");
                }

                // The offline_videoplayed marker is added to the tracked-event set only once.
                Set<String> appboyEventSet = AppUtils2.getTrackedEvents();
                String string = "offline_videoplayed";
                if (!appboyEventSet.contains(string)) {
                    appboyEventSet.add(string);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }

            } else {
                AppLogger.logDebug("DataManager", "Play Apsalar event posted");

                if (currentTrackEvent.getSecondsListened() > 10) {
                    ApsalarEvents.logEventWithValue(getContext(), "VPO", "Online");
                    ApsalarEvents.logEvent(getContext(), "MPO");
                }
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Sends the pending stream event saved as JSON. It is cleared only after every send succeeded,
     * so a missing required key or a send error keeps it for the next call.
     */
    public void sendStreamEvent() {
        try {
            String str = getAppSettings().getPendingStreamEvent();
            if (!TextUtils.isEmpty(str)) {
                JSONObject jsonObject = new JSONObject(str);
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put(AnalyticsTracker.KEY_SOURCE, jsonObject.getString(AnalyticsTracker.KEY_SOURCE));
                map.put(AnalyticsTracker.KEY_SESSION_START, jsonObject.getString(AnalyticsTracker.KEY_SESSION_START));
                map.put(AnalyticsTracker.KEY_CONTENT_TYPE, jsonObject.getString(AnalyticsTracker.KEY_CONTENT_TYPE));
                map.put(AnalyticsTracker.KEY_CONTENT_ID, jsonObject.getLong(AnalyticsTracker.KEY_CONTENT_ID));
                map.put(AnalyticsTracker.KEY_CONTENT_NAME, jsonObject.getString(AnalyticsTracker.KEY_CONTENT_NAME));
                map.put(AnalyticsTracker.KEY_USER_TYPE, jsonObject.getString(AnalyticsTracker.KEY_USER_TYPE));
                map.put(AnalyticsTracker.KEY_SCREEN, jsonObject.getString(AnalyticsTracker.KEY_SCREEN));
                // Sub screen and bucket are optional; every other key read with a get method must
                // exist, or the whole send is aborted.
                if (jsonObject.has(AnalyticsTracker.KEY_SUB_SCREEN)) {
                    map.put(AnalyticsTracker.KEY_SUB_SCREEN, jsonObject.getString(AnalyticsTracker.KEY_SUB_SCREEN));
                }

                map.put(AnalyticsTracker.KEY_SECTION, jsonObject.getString(AnalyticsTracker.KEY_SECTION));
                map.put(AnalyticsTracker.KEY_SECTION_POSITION, jsonObject.getString(AnalyticsTracker.KEY_SECTION_POSITION));
                if (jsonObject.has(AnalyticsTracker.KEY_BUCKET)) {
                    map.put(AnalyticsTracker.KEY_BUCKET, jsonObject.getString(AnalyticsTracker.KEY_BUCKET));
                }
                map.put(AnalyticsTracker.KEY_BUCKET_POSITION, jsonObject.getString(AnalyticsTracker.KEY_BUCKET_POSITION));
                map.put(AnalyticsTracker.KEY_PLAY_MODE, jsonObject.getString(AnalyticsTracker.KEY_PLAY_MODE));
                map.put(AnalyticsTracker.KEY_DURATION, jsonObject.getInt(AnalyticsTracker.KEY_DURATION));

                // The section detail is passed as whatever JSON value is stored, not as a string.
                map.put(AnalyticsTracker.KEY_SECTION_DETAIL, jsonObject.get(AnalyticsTracker.KEY_SECTION_DETAIL));

                AnalyticsTracker.logEvent(getContext(), AnalyticsTracker.STREAM_EVENT, map);
                MoEngageTracker.trackEvent(new TrackingEvent("Stream", map));

                String contentId = String.valueOf(jsonObject.getLong(AnalyticsTracker.KEY_CONTENT_ID));
                // Duration and total duration are read as ints, and the source is reused as the
                // last argument.
                AnalyticsReporter.sendMediaStreamEvent(contentId, "", "108", "", "1", jsonObject.getInt(AnalyticsTracker.KEY_DURATION), jsonObject.getInt(AnalyticsTracker.KEY_TOTAL_DURATION), jsonObject.getString(AnalyticsTracker.KEY_SOURCE));

                getAppSettings().setPendingStreamEvent(null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only drops the singleton; nothing is flushed or cancelled here.
     */
    public void notifyAppExit() {
        AppLogger.logDebug("EventTrack", "DM :notifyApplicationExits ");
        clearInstance();
    }

    /**
     * Sends the package name and version name; the version name can be null (see
     * getAppVersionName).
     */
    public void checkAppVersion(ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new AppVersionRequest(userSession.getApiUrl(), context.getPackageName(), getAppVersionName(context))), listener, context);

    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public static String getAppVersionName(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Holds the same lock as addEvent, so the two never interleave. Events kept in the cache store
     * are moved into the pending event store and then removed from the cache store.
     */
    public void notifyAppStarted() {
        synchronized (this) {
            AppLogger.logVerbose("PingTunelyEventTrack", "DM :notifyPingApplicationStarts ");

            List<ContentPingIxtania> events = getStoredEvents();
            if (events != null && events.size() > 0) {
                AppLogger.logVerbose("PingTunelyEventTrack", "1");
                AppLogger.logVerbose("PingTunelyEventTrack", "2");
                // Each moved event gets the current time as its timestamp.
                for (int i = 0; i < events.size(); i++) {
                    events.get(i).setTimestamp(System.currentTimeMillis());
                    AudioCacheManager.saveEvent(context, events.get(i));
                }
                // Only the first moved event is sent now. The others wait in the pending store,
                // and retryPendingPing picks the next one after each good answer.
                if (isNetworkAvailable()) {
                    sendPingEvent(context, events.get(0));
                }
                // Empties the cache store by saving an empty list. That is why the size logged
                // below is 0 after a move.
                events.clear();
                storeEvents(events, true);
            } else {
                // With no cached events, this resumes sending whatever the pending store holds.
                if (isNetworkAvailable()) {
                    if (context != null) {
                        ContentPingIxtania pingEvent = AudioCacheManager.getPendingPingEvent(context);
                        if (pingEvent != null) {
                            sendPingEvent(context, pingEvent);
                        }
                    }
                }
            }
            AppLogger.logVerbose("PingTunelyEventTrack", "Event Size :::" + (events != null ? events.size() : 0));
        }
    }

    /**
     * Entry point for finished plays. It saves the event, reports it to the analytics helpers and,
     * when pinging is enabled, pings the server.
     */
    public void addEvent(Context Mcontext, ContentPingIxtania contentEvent) {
        synchronized (this) {
            AppLogger.logDebug("PingTunelyEventTrack", "DM :addEvent ");
            // Replaces the shared context, which every later request uses.
            context = Mcontext;
            AppLogger.logVerbose("set Name ::::::::", getClass().getSimpleName());

            if (contentEvent != null) {
                // The event is stamped with the current time before it is saved.
                contentEvent.setTimestamp(System.currentTimeMillis());
                AudioCacheManager.saveEvent(context, contentEvent);
                dispatchPlayEvent(context, contentEvent);
                // When pinging is disabled, the event stays saved and is only reported to
                // analytics.
                if (AppUtils2.isPingEnabled()) {
                    sendPingEvent(context, contentEvent);
                }
            }
        }
    }

    /**
     * Requests media playback details with image size index 2 on the reused mediaRequests channel;
     * isHD is passed through to the request.
     */
    public void loadMediaPlayback(MediaTrackDetails mediaTrackDetails, PlayerOption playerOption, ResponseListener listener, boolean isHD) {
        String imageRes = ImageUrlBuilder.getImageSize(2, getDensityBucket());
        if (mediaRequests == null) {
            mediaRequests = new ApiRequest();
        }

        mediaRequests.execute(new RequestWrapper(listener, context, new MediaRequest(userSession
                .getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), mediaTrackDetails, playerOption, isHD, imageRes)), listener,
                context);
    }

    /**
     * Unlike most calls, this one uses the caller's context for the wrapper and execute, not the
     * manager's.
     */
    public void fetchUserDetails(Context Mcontext, ResponseListener listener) {
        if (mediaRequests == null) {
            mediaRequests = new ApiRequest();
        }

        mediaRequests.execute(new RequestWrapper(listener, Mcontext, new UserDetailsRequest(Mcontext, userSession.getApiUrl())), listener, Mcontext);

    }

    /**
     * Despite its name, this method fetches the language list from the language list URL, using
     * the caller's context.
     */
    public void fetchAppConfig(Context Mcontext, ResponseListener listener) {
        if (mediaRequests == null) {
            mediaRequests = new ApiRequest();
        }

        mediaRequests.execute(new RequestWrapper(listener, Mcontext, new LanguageListRequest(Mcontext, appSettings.getLanguageListUrl())), listener, Mcontext);
    }

    /**
     * Applies a subscription answer to the settings and user attributes. The answer is saved in
     * the cache only when it is active.
     */
    public void applySubscriptionStatus(SubscriptionStatusResponse response) {
        // A null answer, a missing subscription or any status other than 1 resets the settings to
        // free: not subscribed, not premium, 0 days left, ads on.
        if (response == null
                || response.getSubscription() == null
                || (response.getSubscription().getStatus() != 1)) {
            this.appSettings.setSubscribed(false);
            this.appSettings.setPremium(false);
            this.appSettings.setDaysRemaining(0);
            this.appSettings.setAdsEnabled(true);
        } else {
            this.storage.saveSubscriptionStatus(response);
            this.appSettings.setSubscribed(true);
            this.appSettings.setPremium(response.getSubscription().isPremium());
            this.appSettings.setAdsEnabled(response.getSubscription().isAdsEnabled());
            this.appSettings.setDaysRemaining(response.getSubscription().getRemainingDays());
            this.appSettings.setSubscriptionEndDate(response.getSubscription().getEndDate());
            this.appSettings.setSubscriptionStartDate(response.getSubscription().getStartDate());
            this.appSettings.setPlanId(response.getSubscription().getPlanId());
            this.appSettings.setPlanName(response.getSubscription().getPlanName());
            // A payment source detail of "Redeem with coins" or "promo" (any case) is stored as
            // "pro_with_coins"; any other value is stored as it is.
            this.appSettings.setPaymentSource(response.getSubscription().getPaymentSourceDetail().equalsIgnoreCase("Redeem with coins") ? "pro_" + "with_coins" : response.getSubscription().getPaymentSourceDetail().equalsIgnoreCase("promo") ? "pro_" + "with_coins" : response.getSubscription().getPaymentSourceDetail());
            this.appSettings.setRetryCount(0);
        }

        // A renewal status of 1 turns auto renewal on. Any other status turns it off. A missing
        // renewal block turns it off and stores an empty message.
        SubscriptionAutoRenewal autoRenewalDetails = response != null ? response.getAutoRenewal() : null;
        if (autoRenewalDetails != null) {
            if (autoRenewalDetails.getStatus() == 1) {
                this.appSettings.setAutoRenewal(true);
            } else {
                this.appSettings.setAutoRenewal(false);
            }
            this.appSettings.setAutoRenewalMessage(autoRenewalDetails.getMessage());
        } else {
            this.appSettings.setAutoRenewal(false);
            this.appSettings.setAutoRenewalMessage("");
        }

        // If the answer or its subscription is null, the first access here throws and the catch
        // logs it. The trial and free-trial-taken updates below are then skipped.
        try {
            Set<String> appboyEventSet = AppUtils2.getTrackedEvents();
            String sFreeTrialActive = "Free_Trial_Active";
            this.appSettings.setTrialType(response.getSubscription().getTrialType());
            this.appSettings.setOfferCode(response.getSubscription().getOfferCode());
            // A trial type of "free" adds the Free_Trial_Active marker and logs Free_Trial once
            // per install. Any other type, or none, removes the marker.
            if (response.getSubscription().getTrialType() != null) {
                if (response.getSubscription().getTrialType().equals("free")) {
                    if (!appboyEventSet.contains(sFreeTrialActive)) {
                        appboyEventSet.add(sFreeTrialActive);
                        AppUtils2.saveTrackedEvents(appboyEventSet);
                        if (!appSettings.isFreeTrialTracked()) {
                            ApsalarEvents.logEvent(IxtaniaApplication.getAppContext(), "Free_Trial");
                            appSettings.setFreeTrialTracked(true);
                        }

                    }
                } else {
                    if (appboyEventSet.contains(sFreeTrialActive)) {
                        appboyEventSet.remove(sFreeTrialActive);
                        AppUtils2.saveTrackedEvents(appboyEventSet);
                    }
                }
            } else {
                if (appboyEventSet.contains(sFreeTrialActive)) {
                    appboyEventSet.remove(sFreeTrialActive);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }
            }

            // A free-trial-taken value of 1 sets the attribute to TRUE and 0 sets it to FALSE; any
            // other value changes nothing.
            int sFreeTrialTakenInt = response.getSubscription().getFreeTrialTaken();
            final String sFreeTrialTakenString = "Free Trial Taken";
            if (sFreeTrialTakenInt == 1) {
                AppboyEvents.setAttribute(context, AppboyEvents.freeTrialTaken, "TRUE");
                AnalyticsTracker.setUserFlag(context, sFreeTrialTakenString, true);

            } else if (response.getSubscription().getFreeTrialTaken() == 0) {
                AppboyEvents.setAttribute(context, AppboyEvents.freeTrialTaken, "FALSE");
                AnalyticsTracker.setUserFlag(context, sFreeTrialTakenString, false);
            }

            if (response.getSubscription().getFreeTrialTaken() == 1) {
                String sFreeTrialTakenEvent = "Free_Trial_Taken";
                if (!appboyEventSet.contains(sFreeTrialTakenEvent)) {
                    appboyEventSet.add(sFreeTrialTakenEvent);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }
            } else if (response.getSubscription().getFreeTrialTaken() == 0) {
                String sFreeTrialTakenEvent = "Free_Trial_Taken";
                if (appboyEventSet.contains(sFreeTrialTakenEvent)) {
                    appboyEventSet.remove(sFreeTrialTakenEvent);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }
            }


        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        try {
            if (response != null && response.getSubscription() != null) {
                // The status label is chosen in this order: "Free Trial" if the settings say a
                // trial is active, then "Subscribed" (set earlier in this method), otherwise
                // "Free".
                String sSubscriptionStatus;

                if (appSettings != null & appSettings.isFreeTrialActive()) {
                    sSubscriptionStatus = "Free Trial";
                } else if (appSettings != null && appSettings.isSubscribed()) {
                    sSubscriptionStatus = "Subscribed";
                } else {
                    sSubscriptionStatus = "Free";
                }


                if (appSettings != null) {
                    appSettings.setSubscriptionStatus(sSubscriptionStatus);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("subscription_status", appSettings.getSubscriptionStatus());
                    MoEngageTracker.setUserAttributes(map);
                }
                AppboyEvents.setAttribute(context, AppboyEvents.subscriptionStatus, sSubscriptionStatus);
                AnalyticsTracker.setUserAttribute(context, "Subscription Status", sSubscriptionStatus);

                // Plan, payment and date attributes are sent only when the status is not Free, and
                // each one only when it is non-empty.
                if (!sSubscriptionStatus.equals("Free")) {
                    String sSubscriptionPlanType = response.getSubscription().getPlanType();
                    String sSubscriptionPaymentSource = response.getSubscription().getPaymentSource();
                    String sSubscriptionPaymentSourceDetail = response.getSubscription().getPaymentSourceDetail();
                    String sSubscriptionEndDate = response.getSubscription().getEndDate();
                    String sSubscriptionStartDate = response.getSubscription().getStartDate();

                    if (!TextUtils.isEmpty(sSubscriptionPlanType)) {
                        AppboyEvents.setAttribute(context, AppboyEvents.subscriptionPlanType, sSubscriptionPlanType);
                        AnalyticsTracker.setUserAttribute(context, "Subscription Plan Type", sSubscriptionPlanType);
                        // The plan type is lower-cased after "pro_", so "Monthly" becomes
                        // "pro_monthly".
                        appSettings.setSubscriptionType("pro_" + sSubscriptionPlanType.toLowerCase());
                        AnalyticsHelper2.setUserProperty(context, "subscription_type", "pro_" + sSubscriptionPlanType.toLowerCase());

                    }
                    if (!TextUtils.isEmpty(sSubscriptionPaymentSource)) {
                        AppboyEvents.setAttribute(context, AppboyEvents.subscriptionPaymentSource, sSubscriptionPaymentSource);
                        AnalyticsTracker.setUserAttribute(context, "Subscription Payment Source", sSubscriptionPaymentSource);
                    }
                    if (!TextUtils.isEmpty(sSubscriptionPaymentSourceDetail)) {
                        AppboyEvents.setAttribute(context, AppboyEvents.subscriptionPaymentSourceDetail, sSubscriptionPaymentSourceDetail);
                        AnalyticsTracker.setUserAttribute(context, "Subscription Payment Source Detail", sSubscriptionPaymentSourceDetail);
                    }
                    if (!TextUtils.isEmpty(sSubscriptionEndDate)) {
                        AppboyEvents.setAttribute(context, AppboyEvents.subscriptionEndDate, AppUtils2.formatSubscriptionDate(sSubscriptionEndDate));
                        AnalyticsTracker.setUserAttribute(context, "Subscription End Date", AppUtils2.formatSubscriptionDate(sSubscriptionEndDate));
                    }
                    if (!TextUtils.isEmpty(sSubscriptionStartDate)) {
                        AppboyEvents.setAttribute(context, AppboyEvents.subscriptionStartDate, AppUtils2.formatSubscriptionDate(sSubscriptionStartDate));
                        AnalyticsTracker.setUserAttribute(context, "Subscription Start Date", AppUtils2.formatSubscriptionDate(sSubscriptionStartDate));
                    }
                } else {
                    // A Free status always stores the subscription type "free".
                    appSettings.setSubscriptionType("free");
                    AnalyticsHelper2.setUserProperty(context, "subscription_type", "free");
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    /**
     * Returns the last active answer saved by applySubscriptionStatus.
     */
    public SubscriptionStatusResponse getSubscriptionStatus() {
        return storage.getSubscriptionStatus();
    }

    /**
     * Runs on the shared generalRequests channel, sending the header banner URL and the current
     * language.
     */
    public void fetchHeaderBanner(ResponseListener responseListener) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        ApiRequest headerBannerRequest = generalRequests;
        String url = appSettings.getHeaderBannerUrl();
        String language = appSettings.getLanguage();
        headerBannerRequest.execute(new RequestWrapper(responseListener, context, new HeaderBannerRequest(url, language))
                , responseListener, context);
    }

    /**
     * Uses a fresh request with the API URL and user id.
     */
    public void fetchHomeBanner(ResponseListener responseListener) {
        new ApiRequest().execute(new RequestWrapper(responseListener, context, new HomeBannerRequest(userSession.getApiUrl(), appSettings.getUserId())), responseListener, context);
    }

    public void fetchSubscriptionStatus(ResponseListener listener, String token, String subscriptionId) {
        String userId = appSettings.getUserId();
        String url = appSettings.getSubscriptionStatusUrl();
        // replaceAll reads the placeholder as a regex and the value as a replacement string, in
        // which $ and \ have special meaning.
        url = url.replaceAll("@TOKEN@", token);
        url = url.replaceAll("@SUB_ID@", subscriptionId);
        url = url.replaceAll("@USER_ID@", userId);

        SubscriptionStatusRequest subscriptionStatusRequest = new SubscriptionStatusRequest(url);
        new ApiRequest().execute(new RequestWrapper(listener,
                context, subscriptionStatusRequest), listener, context);
    }

    /**
     * Starts the prefetch service unless prefetching is enabled, already done and stamped with
     * today's date.
     */
    public void startImagePrefetch() {
        boolean result = this.appSettings.isImagePrefetchEnabled();
        if (result && appSettings.isImagePrefetchDone() == false) {
            result = false;
        }

        AppLogger.logMessage("set date:" + this.appSettings.getImagePrefetchDate());
        AppLogger.logMessage("current date:" + AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy"));

        // Dates are compared as "dd-MM-yy" text, so any other stored date, or an empty one, starts
        // the service.
        if (!appSettings.getImagePrefetchDate().equals(AppUtils2.formatDate(System.currentTimeMillis(), "dd-MM-yy")))
            result = false;

        // A failed service start is printed and ignored.
        if (result == false) {
            Intent imgPrefetchIntent = new Intent(getContext(), ImagePrefetchingService.class);
            try {
                context.startService(imgPrefetchIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the version code, version name and OS version as ha_vc, ha_vn and ha_osv. If this
     * package cannot be found, the URL comes back unchanged.
     */
    private String appendAppVersion(String url) {
        String versionName;
        int versionCode;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return url;
        }
        String versionAppend = url + "&ha_vc=" + versionCode + "&ha_vn=" + versionName + "&ha_osv=" + getDeviceInfo().getOsVersion();
        return versionAppend;
    }

    /**
     * Builds the subscription page address from the pay URL with auth, identity, product,
     * platform, device parameters, billing and affiliate code. Source, deep link language and deep
     * link are appended only when set, and the version parameters come last.
     */
    public String buildSubscriptionUrl() {
        String affiliateId = appSettings.getAffiliateCode();
        // auth is the hash of a fixed prefix joined with the user id, so it changes whenever the
        // user id changes.
        String auth = AppUtils2.hashAuth("AUTH_SALT_PLACEHOLDER" + appSettings.getUserId());

        String url = userSession.getPayUrl();
        url += "?auth=" + auth + "&identity=" + appSettings.getUserId()
                + "&product=tunelymusic&platform=android"
                + DeviceInfo.getDeviceParams(context) + "&billing=subscription" + "&aff_code=" + affiliateId;

        // Optional values are appended as they are, without URL-encoding.
        if (!TextUtils.isEmpty(appSettings.getSource())) {
            url = url + "&source=" + appSettings.getSource();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplinkLanguage())) {
            url = url + "&dlang=" + appSettings.getDeeplinkLanguage();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplink())) {
            url = url + "&deeplink=" + appSettings.getDeeplink();
        }
        url = appendAppVersion(url);
        return url;
    }

    /**
     * Same shape as buildSubscriptionUrl but with billing=download plus the content and album ids,
     * and without the version parameters.
     */
    public String buildDownloadUrl(long contentId, long albumId) {
        String auth = AppUtils2.hashAuth("AUTH_SALT_PLACEHOLDER" + appSettings.getUserId());

        String url = userSession.getPayUrl();

        url += "?auth=" + auth + "&identity=" + appSettings.getUserId()
                + "&product=tunelymusic&platform=android"
                + DeviceInfo.getDeviceParams(context) + "&billing=download" + "&aff_code=" + appSettings.getAffiliateCode()
                + "&content_id=" + contentId + "&album_id=" + albumId;
        if (!TextUtils.isEmpty(appSettings.getSource())) {
            url = url + "&source=" + appSettings.getSource();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplinkLanguage())) {
            url = url + "&dlang=" + appSettings.getDeeplinkLanguage();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplink())) {
            url = url + "&deeplink=" + appSettings.getDeeplink();
        }


        return url;
    }

    /**
     * Uses the pay URL's /recharge path with no billing or affiliate parameter and no version
     * parameters.
     */
    public String buildRechargeUrl() {
        String auth = AppUtils2.hashAuth("AUTH_SALT_PLACEHOLDER" + appSettings.getUserId());
        String url = userSession.getPayUrl();

        url += "/recharge?auth=" + auth + "&identity=" + appSettings.getUserId()
                + "&product=tunelymusic&platform=android"
                + DeviceInfo.getDeviceParams(context);
        if (!TextUtils.isEmpty(appSettings.getSource())) {
            url = url + "&source=" + appSettings.getSource();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplinkLanguage())) {
            url = url + "&dlang=" + appSettings.getDeeplinkLanguage();
        }
        if (!TextUtils.isEmpty(appSettings.getDeeplink())) {
            url = url + "&deeplink=" + appSettings.getDeeplink();
        }

        return url;
    }

    /**
     * TRACK is sent as "song" and PODCAST as "podcast"; every other type name is sent as given.
     */
    public void fetchRelatedContent(String mediaName, String mediaType, ResponseListener listener) {
        ApiRequest similarContentRequest = new ApiRequest();
        if (MediaType.getMediaItemByName(mediaType) == MediaType.TRACK) {
            mediaType = "song";
        } else if (MediaType.getMediaItemByName(mediaType) == MediaType.PODCAST) {
            mediaType = "podcast";
        }
        similarContentRequest.execute(new RequestWrapper(listener, context, new RelatedContentRequest(userSession.getContentUrl(), userSession.getAuthKey(), appSettings.getUserId(), mediaName, mediaType)), listener, context);
    }

    /**
     * bucketId and limit are sent as text. Failures while building or starting the request are
     * logged rather than thrown.
     */
    public void fetchRecommendations(ResponseListener listener, int bucketId, int limit, String language) {
        String imageProfile = "";
        // Endpoint precedence: Alibaba recommendations, then Netcore, then the default URL.
        // fetchRecommendedContent, fetchMediaForPlayer, fetchMediaByType and fetchMediaInfoByType
        // choose the same way.
        if (appSettings.useRecommendationByAlibaba()) {
            imageProfile = appSettings.getRecommendationsAlibabaUrl();
        } else if (appSettings.useRecommendationByNetcore()) {
            imageProfile = appSettings.getRecommendationsNetcoreUrl();
        } else {
            imageProfile = appSettings.getRecommendationsUrl();
        }
        try {
            ApiRequest recommendationReq = new ApiRequest();
            recommendationReq.execute(new RequestWrapper(listener, context, new RecommendationsRequest(context,
                            appSettings.getUserId(), imageProfile, String.valueOf(bucketId), String.valueOf(limit), language))
                    , listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Sends both the stored language and the given language; the URL follows the same order of
     * choice as fetchRecommendations.
     */
    public void fetchRecommendedContent(ResponseListener listener, int limit, String language, String bucketId) {

        String imageprofile = "";

        if (appSettings.useRecommendationByAlibaba()) {

            imageprofile = appSettings.getRecommendedContentAlibabaUrl();
        } else if (appSettings.useRecommendationByNetcore()) {

            imageprofile = appSettings.getRecommendedContentNetcoreUrl();
        } else

            imageprofile = appSettings.getRecommendedContentUrl();

        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }

        String url = imageprofile;
        generalRequests.execute(new RequestWrapper(listener, context, new RecommendedContentRequest(url, limit, appSettings.getLanguage(), language)), listener, context);
        AppLogger.logInfo("api check : ", "recommended called");
    }

    /**
     * Offline calls do nothing, and the listener is not called. Spaces in bucket become commas, so
     * "pop rock" is sent as "pop,rock".
     */
    public void fetchTrackDetails(ResponseListener listener, long trackId, String language, String bucket, RequestMethod requestMethod) {
        if (isNetworkAvailable()) {
            if (!TextUtils.isEmpty(bucket)) {
                if (bucket.contains(" ")) {
                    bucket = bucket.replace(" ", ",");
                }
            }
            PlaylistTrackRequest mpdRequest = new PlaylistTrackRequest(
                    userSession.getApiUrl(), trackId, language, bucket, requestMethod, appSettings.getUserId());
            new ApiRequest().execute(new RequestWrapper(listener, context, mpdRequest), listener, context);
        }
    }

    /**
     * Returns null when no queue was saved or the JSON array cannot be read. Each element is
     * parsed on its own, so a bad track is skipped and the rest are kept.
     */
    public List<Track> getStoredPlayingTracks(AppPreferences appSettings) {

        AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: Start");
        try {
            String tracksjson = appSettings.getPlayingQueueJson();
            if (tracksjson == null) {
                return null;
            }

            AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: 1");
            JSONArray arr = new JSONArray(tracksjson);
            List<Track> playingQueue = new ArrayList<>();
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            for (int i = 0; i < arr.length(); i++) {
                AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: i : " + i);
                try {
                    Track track = gson.fromJson(arr.getString(i),
                            Track.class);
                    // Gson restores details as a LinkedTreeMap, so it is converted again into
                    // MediaTrackDetails; if that fails, the track is kept with its raw details.
                    try {
                        track.setDetails((MediaTrackDetails) gson.fromJson(gson.toJsonTree(track.getDetails()), MediaTrackDetails.class));
                    } catch (Exception ex) {

                    }
                    playingQueue.add(track);
                } catch (Exception e) {

                } catch (Error e) {

                }
            }
            AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: End");
            return playingQueue;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(e);
        }

        return null;
    }

    /**
     * Always returns a queue at position 0 bound to the current player service, which may be null.
     * With no saved JSON or on an error, the queue holds null tracks.
     */
    public PlayQueue getStoredPlayingQueue(AppPreferences appSettings) {
        AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: Start");
        try {

            if (appSettings.getPlayingQueueJson() == null) {
                return new PlayQueue(null, 0, MusicService.playerService);
            }

            List<Track> mTracks = getStoredPlayingTracks(appSettings);
            AppLogger.logVerbose("DataManager", "DataManager getStoredPlayingQueueMusic:: End");
            return new PlayQueue(mTracks, 0, MusicService.playerService);

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(e);
        }

        return new PlayQueue(null, 0, MusicService.playerService);
    }

    /**
     * Never returns null: no saved JSON or a parse error gives an empty list, and bad elements are
     * skipped, as in getStoredPlayingTracks.
     */
    public List<Track> getStoredRecentTracks(AppPreferences appSettings) {

        List<Track> mTracks = new ArrayList<Track>();
        try {
            String tracksjson = appSettings.getRecentQueueJson();
            if (tracksjson == null) {
                return mTracks;
            }

            JSONArray arr = new JSONArray(tracksjson);
            Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
            for (int i = 0; i < arr.length(); i++) {
                try {
                    Track track = gson.fromJson(arr.getString(i),
                            Track.class);
                    try {
                        track.setDetails((MediaTrackDetails) gson.fromJson(gson.toJsonTree(track.getDetails()), MediaTrackDetails.class));
                    } catch (Exception ex) {

                    }
                    mTracks.add(track);
                } catch (Exception e) {
                } catch (Error er) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException(e);
        }

        return mTracks;
    }

    /**
     * TRACK is sent as "song", and the bucket id is sent as text.
     */
    public void fetchArtistDetails(int bucketId, String mediaType, String language, String timestamp, ResponseListener listener) {
        ApiRequest artistDetailsRequest = new ApiRequest();
        String type = MediaType.getMediaItemByName(mediaType) == MediaType.TRACK ? "song" : mediaType;

        ArtistDetailsRequest artistDetailsRequest1 = new ArtistDetailsRequest(userSession.getContentUrl(), userSession.getAuthKey(), String.valueOf(bucketId), type, appSettings.getUserId(), language, timestamp);
        artistDetailsRequest.execute(new RequestWrapper(listener,
                context, artistDetailsRequest1), listener, context);
    }

    /**
     * Replaces similarRequests with a fresh request and asks for image size index 1; the album id
     * comes from the item.
     */
    public void fetchMediaMetadata(MediaTrackDetails mediaTrackDetails, MediaItem mediaItem, ResponseListener listener) {
        String imageRes = ImageUrlBuilder.getImageSize(1, getDensityBucket());
        similarRequests = new ApiRequest();
        MediaMetadataRequest request = new MediaMetadataRequest(userSession
                .getApiUrl(), String.valueOf(mediaItem.getId()), mediaItem.getMediaContentType(), mediaItem
                .getMediaType(), userSession.getAuthKey(), imageRes, appSettings.getUserId(), mediaItem.getAlbumId());

        similarRequests.execute(new RequestWrapper(listener, context, request), listener, context);
    }

    /**
     * Shares similarRequests with fetchMediaMetadata, replacing it on each call; start and limit
     * page the results.
     */
    public void fetchSimilarContent(MediaTrackDetails mediaTrackDetails, MediaItem mediaItem, ResponseListener listener, int start, String limit) {
        AppLogger.logVerbose("Similar API", "Similar API Call start");
        String imageRes = ImageUrlBuilder.getImageSize(1, getDensityBucket());
        similarRequests = new ApiRequest();
        SimilarContentRequest request = new SimilarContentRequest(userSession.getApiUrl(), String.valueOf(mediaItem.getId()),
                mediaItem.getMediaContentType(), mediaItem.getMediaType(), userSession.getAuthKey(), imageRes, appSettings.getUserId(), start, limit);

        similarRequests.execute(new RequestWrapper(listener, context, request), listener, context);
    }

    /**
     * Joins the saved language codes with commas, for example "hin,eng". Order follows HashMap
     * iteration, and an empty result or a parse error falls back to "hin,eng".
     */
    public String getLanguageCodes() {
        String values = "";
        try {
            for (String languageCode : getLanguagePreferences().keySet()) {
                if (TextUtils.isEmpty(values)) {
                    values = languageCode;
                } else {
                    values = values + "," + languageCode;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        if(TextUtils.isEmpty(values)){
            values = "hin,eng";
        }
        return values;
    }

    /**
     * Reads the code-to-name map written by saveLanguagePreferences. When nothing is saved, it
     * returns Hindi and English; invalid JSON throws to the caller.
     */
    public HashMap<String, String> getLanguagePreferences() {
        String langCodeValues = appSettings.getLanguageSelectedJson();
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        HashMap<String, String> hashMap;
        if (!TextUtils.isEmpty(langCodeValues)) {
            // A TypeToken is needed so that Gson knows the generic HashMap<String, String> type at
            // runtime.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            hashMap = gson.fromJson(langCodeValues, type);
        } else {
            hashMap = new HashMap<String, String>();
            hashMap.put("hin", "Hindi");
            hashMap.put("eng", "English");
        }

        return hashMap;
    }

    /**
     * Picks the player media URL in the same order as fetchRecommendations. Errors while building
     * the request are only logged.
     */
    public void fetchMediaForPlayer(ResponseListener listener, MediaType type, String value) {
        String imageProfile = null;
        if (appSettings.useRecommendationByAlibaba()) {

            imageProfile = appSettings.getPlayerMediaAlibabaUrl();
        } else if (appSettings.useRecommendationByNetcore()) {

            imageProfile = appSettings.getPlayerMediaNetcoreUrl();
        } else

            imageProfile = appSettings.getPlayerMediaUrl();

        try {

            ApiRequest mediaByTypeRequestReq = new ApiRequest();
            MediaByTypeRequest mediaByTypeRequest = new MediaByTypeRequest(
                    context, appSettings.getUserId(), imageProfile, type, value);
            mediaByTypeRequestReq.execute(new RequestWrapper(listener, context,
                    mediaByTypeRequest), listener, context);
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    /**
     * Replaces playerRequests so that cancelPlayerRequest reaches this latest call.
     */
    public void fetchTrackInfo(Track track, ResponseListener listener) {
        playerRequests = new ApiRequest();
        playerRequests.execute(new RequestWrapper(listener, context, new TrackInfoRequest(userSession.getApiUrl(), userSession.getAuthKey(), track, appSettings.getUserId())), listener, context);
    }

    /**
     * Replaces trackRequests so that cancelTrackRequest reaches this latest call.
     */
    public void fetchTrackStream(Track track, ResponseListener listener) {
        trackRequests = new ApiRequest();
        trackRequests.execute(new RequestWrapper(listener, context, new TrackStreamRequest(userSession.getApiUrl(), userSession.getAuthKey(), track, appSettings.getUserId())), listener, context);
    }

    /**
     * Pages the user bucket by start and limit on the shared channel.
     */
    public void fetchUserBucket(ResponseListener listener, int start, String limit) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new UserBucketRequest(appSettings.getUserBucketUrl(), start, limit, userSession.getAuthKey())), listener, context);
    }

    /**
     * Same request as fetchUserBucket, plus a page index.
     */
    public void fetchUserBucketPage(ResponseListener listener, int start, String limit, String pageIndex) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        UserBucketRequest request = new UserBucketRequest(appSettings.getUserBucketUrl(), start, limit, userSession.getAuthKey());
        request.setPageIndex(pageIndex);
        generalRequests.execute(new RequestWrapper(listener, context,
                request), listener, context);
    }

    /**
     * bucketId and start are sent as text; failures are logged.
     */
    public void fetchArtistTracks(ResponseListener listener, int bucketId, int start) {
        try {
            ApiRequest artistTracksReq = new ApiRequest();
            artistTracksReq.execute(new RequestWrapper(listener, context, new ArtistTracksRequest(context, appSettings.getUserId(), appSettings.getArtistTracksUrl(), String.valueOf(bucketId),
                    String.valueOf(start))), listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Video media types (any case) get size index 0 plus the first default size, for example
     * "<index0>,<default0>"; other types get index 0 only. The request replaces payRequests.
     */
    public void fetchPlayableStream(String Id, String mediaType, String page_sc_map,
                                    String source, ResponseListener listener, String Scr, boolean isvideo) {
        String imageReso = ImageUrlBuilder.getImageSize(0, getDensityBucket());
        String responseType = null;
        if (!TextUtils.isEmpty(mediaType) && mediaType.toLowerCase().contains("video")) {
            responseType = imageReso + "," + ImageUrlBuilder.DEFAULT_SIZES[0];
        } else {
            responseType = imageReso;
        }
        EventDetailsRequest request = new EventDetailsRequest(userSession.getApiUrl(),
                Id, mediaType, page_sc_map, source, userSession.getAuthKey(), appSettings.getUserId(), responseType, Scr);
        request.setVideo(isvideo);
        payRequests = new ApiRequest();
        payRequests.execute(new RequestWrapper(listener, context, request), listener, context);

    }

    /**
     * Sends the user id to the affiliate URL.
     */
    public void fetchUserAffiliate(ResponseListener listener) {
        new ApiRequest()
                .execute(new RequestWrapper(listener, context, new AffiliateRequest(userSession.getAffiliateUrl(), appSettings
                        .getUserId())), listener, context);
    }

    /**
     * This function is used to validate user's coupon against server
     *
     * @param responseListener
     */
    public void validateCoupon(ResponseListener responseListener, String couponCode) {
        if (couponRequests == null) {
            couponRequests = new ApiRequest();
        }
        // Validation sends empty strings for the two extra coupon values.
        couponRequests.execute(new RequestWrapper(responseListener, context, new CouponRequest(context, userSession.getCouponUrl(), appSettings.getUserId(), RedeemCouponType.VALIDATE_COUPON, couponCode, "", "")), responseListener, context);
    }

    /**
     * Replaces payRequests, so it is shared with fetchPlayableStream.
     */
    public void submitPayment(String skuCode, String transactionId, String autoRenew, ResponseListener listener, String source, String couponCode) {
        payRequests = new ApiRequest();
        payRequests.execute(new RequestWrapper(listener, context,
                new PaymentSubmitRequest(appSettings.getPaymentSubmitUrl(), skuCode, transactionId, autoRenew, appSettings.getUserId(), couponCode, source)), listener, context);
    }

    /**
     * Sends the bucket id and user id to the artist info URL.
     */
    public void fetchArtistInfo(long bucketId, ResponseListener listener) {
        ApiRequest similarContentRequest = new ApiRequest();
        similarContentRequest.execute(new RequestWrapper(listener, context, new ArtistInfoRequest(context, bucketId, appSettings.getArtistInfoUrl(), appSettings.getUserId())), listener, context);
    }

    /**
     * Always asks for the two fixed sizes 50x50 and 105x60. It shares autoSuggestRequests with
     * searchSuggestions, so one cancel stops either.
     */
    public void fetchArtwork(String type, String imagesAspectRatios, ResponseListener listener, boolean imageKey, boolean isColored) {
        if (autoSuggestRequests == null) {
            autoSuggestRequests = new ApiRequest();
        }

        ArtworkFetchRequest artworkRequest = new ArtworkFetchRequest(userSession.getApiUrl(), type, imagesAspectRatios, userSession.getAuthKey(), appSettings.getUserId());
        artworkRequest.setColored(isColored);
        String imageResoString = "50x50" + "," + "105x60";
        artworkRequest.setImageSizes(imageResoString);
        artworkRequest.setImageKey(imageKey);
        autoSuggestRequests.execute(new RequestWrapper(listener, context, artworkRequest), listener, context);
    }

    /**
     * The items suggested for a query, from the auto-suggest template (its search-engine form
     * when poweredByEs); cancelSearchAutoSuggest cancels it.
     */
    public void searchSuggestions(String query, String queryLength, ResponseListener listener, boolean fromInstantSearch, boolean poweredByEs) {
        if (autoSuggestRequests == null) {
            autoSuggestRequests = new ApiRequest();
        }
        String template = poweredByEs ? appSettings.getSearchAutoSuggestEs() : appSettings.getSearchAutoSuggest();
        autoSuggestRequests.execute(new RequestWrapper(listener, context,
                new SearchSuggestionsRequest(template, query, queryLength, fromInstantSearch)), listener, context);
    }

    public void clearAll() {

    }

    /**
     * Sends the user id to the top charts URL.
     */
    public void fetchTopCharts(ResponseListener listener) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new TopChartsRequest(appSettings.getTopChartsUrl(), appSettings.getUserId())), listener, context);
    }

    /**
     * Recomputes the bucket on every call, so it reflects the current orientation;
     * getCachedDensityBucket does not.
     */
    public String getDensityBucket() {

        return DataManager.resolveDensityBucket(context);

    }

    public HomeCacheStore getHomeCacheStore() {
        return storage;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Moods come from the home cache store; fetchMusicCategories refreshes them.
     */
    public List<Mood> getMoods() {
        return storage.getMoods();
    }

    public boolean saveMoodSelection(List<Mood> moods) {
        return storage.saveMoods(moods);
    }

    /**
     * Runs the telco lookup with a country code of 0, which reaches the server as "0".
     */
    public void fetchLatestUpdates(ResponseListener listener, String subscriberId) {
        fetchSocialUser(listener, subscriberId, 0L);
    }

    /**
     * Routes to the two-step telco lookup against the pay URL.
     */
    public void fetchSocialUser(ResponseListener listener,
                                String subscriberId, long countryCode) {
        fetchTelcoMsisdn(userSession.getPayUrl(), listener, subscriberId, countryCode);
    }

    /**
     * Sends the limit, the item id as text, the user id, the lyrics URL, the item and start;
     * failures are logged.
     */
    public void fetchLyrics(MediaItem media, int start, String limit, ResponseListener listener) {
        try {
            ApiRequest lyricsRequest = new ApiRequest();
            lyricsRequest.execute(new RequestWrapper(listener, context, new LyricsRequest(context, limit, String.valueOf(media
                    .getId()), appSettings.getUserId(), appSettings.getLyricsUrl(), media, start))
                    , listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Same shape as fetchLyrics but against the recommended items URL.
     */
    public void fetchRecommendedItems(MediaItem media, int start, String limit, ResponseListener listener) {
        try {
            ApiRequest itemsRequest = new ApiRequest();
            itemsRequest.execute(new RequestWrapper(listener, context, new RecommendedItemsRequest(context, limit, String.valueOf(media
                    .getId()), appSettings.getUserId(), appSettings.getRecommendedItemsUrl(), media, start))
                    , listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Uses the recommended items URL with the media type and limit, and no item.
     */
    public void fetchChartItems(String limit, String mediaType, ResponseListener listener) {
        try {
            ApiRequest chartsItemsRequest = new ApiRequest();
            chartsItemsRequest.execute(new RequestWrapper(listener, context, new RecommendedItemsRequest(context,
                            mediaType, limit, appSettings.getUserId(), appSettings.getRecommendedItemsUrl()))
                    , listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stops the request started by fetchNewReleases only while it is running; the field itself is
     * kept.
     */
    public void cancelAutoSuggest() {
        if (releaseRequests != null) {
            if (releaseRequests.isRunning()) {
                releaseRequests.cancel();
            }
        }
    }

    /**
     * Cancels only a running request and then clears the field; a finished request stays in the
     * field.
     */
    public void cancelLeaderboardRequest() {
        if (leaderboardRequests != null) {
            if (leaderboardRequests.isRunning()) {
                leaderboardRequests.cancel();
                leaderboardRequests = null;
            }
        }
    }

    /**
     * Cancels a running station or playback request kept in stationRequests, then clears the
     * field.
     */
    public void cancelPingRequest() {
        if (stationRequests != null) {
            if (stationRequests.isRunning()) {
                stationRequests.cancel();
                stationRequests = null;
            }
        }
    }

    /**
     * Cancels a running fetchTrackStream request.
     */
    public void cancelTrackRequest() {
        if (trackRequests != null) {
            if (trackRequests.isRunning()) {
                trackRequests.cancel();
                trackRequests = null;
            }
        }
    }

    /**
     * Cancels a running fetchTrackInfo request.
     */
    public void cancelPlayerRequest() {
        if (playerRequests != null) {
            if (playerRequests.isRunning()) {
                playerRequests.cancel();
                playerRequests = null;
            }
        }
    }

    /**
     * An empty or null userId falls back to the current user's id.
     */
    public void fetchUserInfo(Context context, String userId, ResponseListener listener) {
        if (TextUtils.isEmpty(userId)) {
            userId = appSettings.getUserId();
        }
        UserCustomerRequest request = new UserCustomerRequest(context, userSession.getContentUrl(), userSession.getAuthKey(), userId, appSettings.getUserInfoUrl());
        new ApiRequest().execute(new RequestWrapper(listener, this.context,
                request), listener, this.context);
    }

    /**
     * Sends size index 2 twice, joined by a comma, and keeps the request in stationRequests.
     */
    public void fetchStationDetails(String stationId, ResponseListener listener) {
        String imageProfileChannel = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(2, getDensityBucket());
        stationRequests = new ApiRequest();
        StationDetailsRequest stationDetailsRequest = new StationDetailsRequest(userSession.getApiUrl(), userSession
                .getAuthKey(), appSettings.getUserId(), stationId, getDensityBucket(),
                imageProfileChannel);
        stationRequests.execute(new RequestWrapper(listener, this.context, stationDetailsRequest), listener, context);
    }

    /**
     * Sends the media type to the affiliate URL.
     */
    public void fetchRadioList(ResponseListener listener, String mediatype) {
        new ApiRequest()
                .execute(new RequestWrapper(listener, this.context, new RadioStationsRequest(userSession.getAffiliateUrl(), appSettings
                        .getUserId(), mediatype)), listener, context);
    }

    /**
     * Also stored in stationRequests, so a newer station or playback call replaces this one as the
     * cancel target.
     */
    public void fetchTrackPlayback(Track currenttrack, String screenize,
                                   String EncryptionKey, String quality, ResponseListener listener) {
        String imageProfileChannel = ImageUrlBuilder.getImageSize(2, getDensityBucket());

        stationRequests = new ApiRequest();
        TrackPlaybackRequest trackPlaybackRequest = new TrackPlaybackRequest(userSession
                .getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), currenttrack, screenize,
                EncryptionKey, imageProfileChannel, quality);
        stationRequests.execute(new RequestWrapper(listener, this.context, trackPlaybackRequest), listener, context);
    }

    /**
     * Picks the media-by-type URL in the same order as fetchRecommendations; errors are logged.
     */
    public void fetchMediaByType(ResponseListener listener, MediaType type, String value) {
        String imageProfile = null;
        if (appSettings.useRecommendationByAlibaba()) {

            imageProfile = appSettings.getMediaByTypeAlibabaUrl();
        } else if (appSettings.useRecommendationByNetcore()) {

            imageProfile = appSettings.getMediaByTypeNetcoreUrl();
        } else

            imageProfile = appSettings.getMediaByTypeUrl();

        try {

            ApiRequest mediaByTypeRequestReq = new ApiRequest();
            MediaByTypeRequest mediaByTypeRequest = new MediaByTypeRequest(
                    context, appSettings.getUserId(), imageProfile, type, value);
            mediaByTypeRequestReq.execute(new RequestWrapper(listener, context,
                    mediaByTypeRequest), listener, context);
        } catch (Exception e) {

            AppLogger.logException(e);
        }
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;

    }

    public AppInfo getUserSession() {
        return userSession;

    }

    /**
     * Sends the user id to the home feed on the shared channel.
     */
    public void fetchHomeFeed(ResponseListener listener) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }
        generalRequests.execute(new RequestWrapper(listener, context, new HomeFeedRequest(userSession.getApiUrl(), appSettings.getUserId())), listener, context);
    }

    /**
     * Sends the item, user id and auth key to the playlist media URL.
     */
    public void fetchPlaylistMedia(MediaItem mediaItem, ResponseListener listener) {
        ApiRequest mpdRequest = new ApiRequest();
        PlaylistMediaRequest playlistMediaRequest = new PlaylistMediaRequest(context, mediaItem, appSettings
                .getUserId(), appSettings.getPlaylistMediaUrl(), userSession.getAuthKey());
        mpdRequest.execute(new RequestWrapper(listener, context, playlistMediaRequest), listener, context);
    }

    /**
     * Sends the item, user id and auth key to the album media URL.
     */
    public void fetchAlbumMedia(MediaItem mediaItem, ResponseListener listener) {
        ApiRequest mpdRequest = new ApiRequest();
        AlbumMediaRequest albumMediaRequest = new AlbumMediaRequest(context, mediaItem, appSettings
                .getUserId(), appSettings.getAlbumMediaUrl(), userSession.getAuthKey());
        mpdRequest.execute(new RequestWrapper(listener, context, albumMediaRequest), listener, context);
    }

    /**
     * Fetches a podcast's details and episodes for the item.
     */
    public void fetchStreamUrl(MediaItem mediaItem, ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new StreamUrlRequest(context, mediaItem,
                appSettings.getUserId(), appSettings.getSessionId(), deviceInfo.getHardwareId())), listener, context);
    }

    public void fetchRecentlyPlayedList(Context context, ResponseListener listener) {
        ApiRequest playlistRequest = new ApiRequest();
        UserRecentlyPlayedRequest userRecentlyPlayedRequest = new UserRecentlyPlayedRequest(context, userSession.getApiUrl(), appSettings.getUserId(), appSettings.getRecentlyPlayedUrl());
        playlistRequest.execute(new RequestWrapper(listener, this.context,
                userRecentlyPlayedRequest), listener, this.context);
    }

    /**
     * The given context goes into the request; the manager's context is used for execute.
     */
    public void fetchUserCoins(Context context, ResponseListener listener, String type) {
        new ApiRequest().execute(new RequestWrapper(listener, this.context, new CoinsBalanceRequest(context, userSession
                .getApiUrl(), appSettings.getUserId(), appSettings.getUserCoinsUrl())), listener, this.context);
    }

    /** The address of the coins page of the user with this email (UserCoinsRequest, 200461). */
    public void fetchUserCoin(ResponseListener listener, String email) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new UserCoinsRequest(appSettings.getLanguage(),
                appSettings.getUserId(), email)), listener, context);
    }

    /**
     * Image sizes depend on the media type. Album uses indices 2 and 1, playlist uses "100x100"
     * plus index 2, a video track uses index 1, and a video item uses index 1. Other non-track,
     * non-podcast types, as well as tracks and podcasts, use indices 2, 3 and 1.
     */
    public void fetchMediaItem(MediaItem mediaItem, PlayerOption playerOption, ResponseListener listener) {
        String mediaImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(3, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(1, getDensityBucket());
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            mediaImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(1, getDensityBucket());
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            mediaImage = "100x100," + ImageUrlBuilder.getImageSize(2, getDensityBucket());
        } else if (mediaItem.getMediaContentType() == MediaContentType.VIDEO && mediaItem.getMediaType() == MediaType.TRACK) {
            mediaImage = ImageUrlBuilder.getImageSize(1, getDensityBucket());
        } else if (mediaItem.getMediaType() != MediaType.TRACK && mediaItem.getMediaType() != MediaType.PODCAST) {
            if (mediaItem.getMediaContentType() == MediaContentType.VIDEO && mediaItem.getMediaType() == MediaType.VIDEO) {
                mediaImage = ImageUrlBuilder.getImageSize(1, getDensityBucket());
            }
        } else {
            mediaImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(3, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(1, getDensityBucket());
        }
        // Records this listener as the latest media callback before the request starts.
        lastCallback = listener;

        if (mediaRequests == null) {
            mediaRequests = new ApiRequest();
        }
        String serverUrl = userSession.getApiUrl();
        // Video content goes to the video server URL instead of the API URL.
        if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
            serverUrl = appSettings.getVideoServerUrl();
        }
        mediaRequests.execute(new RequestWrapper(listener, context,
                new MediaRequest(serverUrl, userSession.getAuthKey(), appSettings.getUserId(), mediaItem, playerOption, mediaImage)), listener, context);
    }

    /**
     * Album and playlist image sizes match fetchMediaItem, and every other type uses indices 2, 3
     * and 1.
     */
    public void fetchTrackList(MediaItem mediaItem, ResponseListener listener) {
        String mediaImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(3, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(1, getDensityBucket());
        if (mediaItem.getMediaType() == MediaType.ALBUM) {
            mediaImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(1, getDensityBucket());
        } else if (mediaItem.getMediaType() == MediaType.PLAYLIST) {
            mediaImage = "100x100" + "," + ImageUrlBuilder.getImageSize(2, getDensityBucket());
        }
        lastCallback = listener;

        if (mediaRequests == null) {
            mediaRequests = new ApiRequest();
        }
        mediaRequests.execute(new RequestWrapper(listener, context,
                new TrackListRequest(userSession.getApiUrl(), appSettings.getUserId(), mediaItem, mediaImage)), listener, context);
    }

    /**
     * Sends the item and user id to the media info URL.
     */
    public void fetchMediaInfo(MediaItem mediaItem, ResponseListener listener) {
        ApiRequest trackandAlbumsInfoRequest = new ApiRequest();
        RequestWrapper wrapper = new RequestWrapper(listener, context, new MediaInfoRequest(context, mediaItem, appSettings.getUserId(), appSettings.getMediaInfoUrl()));
        trackandAlbumsInfoRequest.execute(wrapper, listener, context);
    }

    /**
     * Sends the item and user id to the extra info URL.
     */
    public void fetchMediaExtraInfo(MediaItem mediaItem, ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new MediaExtraInfoRequest(context, mediaItem, appSettings.getUserId(), appSettings.getMediaExtraInfoUrl())), listener, context);
    }

    /**
     * ARTIST_OLD adds a 300x300 size to indices 2 and 3.
     */
    public void fetchMediaContent(MediaItem mediaItem, ResponseListener listener) {
        String imageSizes = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(3, getDensityBucket());
        if (mediaItem.getMediaType() == MediaType.ARTIST_OLD) {
            imageSizes = imageSizes + ",300x300";
        }
        new ApiRequest().execute(new RequestWrapper(listener, context, new MediaContentRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), mediaItem, imageSizes)), listener, context);
    }

    /**
     * Sends the key with the session and user id.
     */
    public void fetchContentByKey(String key, ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new ContentByKeyRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), key)), listener, context);
    }

    /**
     * Builds a home bucket request from start and the album id as text, with null as the third
     * value.
     */
    public void fetchMediaPage(long albumId, MediaType type, int start, int loadMore, ResponseListener listener) {
        ApiRequest mediaRequest = new ApiRequest();
        String typeString = type.toString().toLowerCase();
        if (type == MediaType.TRACK) {
            typeString = "song";
        }
        mediaRequest.execute(new RequestWrapper(listener, context, new HomeBucketRequest(appSettings.getHomeBucketUrl(), start, null, String.valueOf(albumId))), listener, context);
    }

    /**
     * Replaces subscriptionRequests with the campaign request against the pay URL.
     */
    public void fetchCampaign(ResponseListener listener, String startDate, String endDate) {
        subscriptionRequests = new ApiRequest();
        subscriptionRequests.execute(new RequestWrapper(listener, context, new CampaignRequest(context, userSession.getPayUrl(), startDate, endDate)), listener, context);
    }

    /**
     * The token is lower-cased before sending, so it must not be null.
     */
    public void subscribe(String callbackUrl, String token, SubscriptionType status,
                          ResponseListener responseLogListener, String bookingId, String recurringTag, String bundleId, boolean elapsedTime, String elaspedTimeCycle, String carrierPaymentCycle, String promoSKu, String promoShortDescription) {
        ApiRequest subscribeRequests = new ApiRequest();
        subscriptionRequests = subscribeRequests;
        subscribeRequests.execute(new RequestWrapper(responseLogListener, context,
                new SubscribeRequest(context, userSession.getPayUrl(), callbackUrl, token.toLowerCase(), appSettings.getUserId(), status, userSession.getAuthKey(), bookingId, recurringTag, bundleId, elapsedTime, elaspedTimeCycle, carrierPaymentCycle, promoSKu, promoShortDescription)), responseLogListener, context);
    }

    public void toggleFavourite(String id, String type, ResponseListener listener) {
        try {
            // The favourited_video or favourited_song marker is added to the tracked set only
            // once.
            Set<String> appboyEventSet = AppUtils2.getTrackedEvents();
            if (type.equals(MediaType.VIDEO.toString())) {
                String string = "favourited_video";
                if (!appboyEventSet.contains(string)) {
                    appboyEventSet.add(string);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }
            } else {
                String string = "favourited_song";
                if (!appboyEventSet.contains(string)) {
                    appboyEventSet.add(string);
                    AppUtils2.saveTrackedEvents(appboyEventSet);
                }

            }
            ApiRequest favouriteAddRequest = new ApiRequest();
            AddFavoriteRequest addFavoriteRequest = new AddFavoriteRequest(userSession.getApiUrl(), userSession.getAuthKey(),
                    appSettings.getUserId(), type, id);
            favouriteAddRequest.execute(new RequestWrapper(listener,
                    context, addFavoriteRequest), listener, context);

            // The media type name maps to a content type for tracking, with track as the default:
            // ARTIST and ARTIST_OLD both become artist.
            ContentType contentType = ContentType.track;
            MediaType type2 = MediaType.getMediaItemByName(type);
            if (type2 == MediaType.ALBUM) {
                contentType = ContentType.album;
            } else if (type2 == MediaType.PLAYLIST) {
                contentType = ContentType.playlist;
            } else if (type2 == MediaType.ARTIST || type2 == MediaType.ARTIST_OLD) {
                contentType = ContentType.artist;
            } else if (type2 == MediaType.VIDEO) {
                contentType = ContentType.video;
            } else if (type2 == MediaType.PODCAST) {
                contentType = ContentType.podcast;
            }
            ContentTracker.trackFavourite(id, contentType);
            if (type2 == MediaType.TRACK) {
                int countapsalars = appSettings.getFavouriteSongsCount();

                if (countapsalars > 0) {
                    countapsalars = countapsalars + 1;
                    appSettings.setFavouriteSongsCount(countapsalars);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("no_of_favourited_songs", String.valueOf(appSettings.getFavouriteSongsCount()));
                    MoEngageTracker.setUserAttributes(map);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * TRACK is sent as "song" and VIDEO_PLAYLIST as "vplaylist".
     */
    public void removeFavourite(String id, String type, ResponseListener listener) {
        boolean isTrack = type.equals(MediaType.TRACK.toString());
        if (isTrack) {
            type = "song";
        }
        if (type.equals(MediaType.VIDEO_PLAYLIST.toString())) {
            type = "vplaylist";
        }
        new ApiRequest().execute(new RequestWrapper(listener, context, new FavouriteRemoveRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), type, id)), listener, context);
        // The favourite songs count drops only while it is above 0, so it never goes negative.
        if (isTrack && appSettings.getFavouriteSongsCount() > 0) {
            appSettings.setFavouriteSongsCount(appSettings.getFavouriteSongsCount() - 1);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("no_of_favourited_songs", String.valueOf(appSettings.getFavouriteSongsCount()));
            MoEngageTracker.setUserAttributes(map);
        }
    }

    /**
     * Offline calls do nothing. Type and filter are URL-encoded with the platform default charset,
     * while the query is passed as it is.
     */
    public void search(String query, ResponseListener listener, String searchType, String searchFilter) {
        if (isNetworkAvailable()) {
            ApiRequest searchRequest = new ApiRequest();
            SearchRequest request = new SearchRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), query,
                    MediaContentType.MUSIC, URLEncoder.encode(searchType), URLEncoder.encode(searchFilter));
            searchRequest.execute(new RequestWrapper(listener, context, request), listener, context);
        }
    }

    /**
     * Searches the content of one artist in one media type ("Song", "Album", ...), one page: start
     * is the position of its first item (from 1), limit how many it holds.
     */
    public void requestArtistSearch(String type, String start, String limit, ResponseListener listener, String typeId, String artistId) {
        SearchRequest request = new SearchRequest(userSession.getApiUrl(), userSession.getAuthKey(), appSettings.getUserId(), "",
                MediaContentType.MUSIC, type, typeId);
        request.setPage(start, limit);
        request.setArtistId(artistId);
        new ApiRequest().execute(new RequestWrapper(listener, context, request), listener, context);
    }

    /**
     * Uses the trending search URL on the shared channel.
     */
    public void fetchTrendingSearches(ResponseListener listener) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }

        TrendingSearchRequest trendingSearchRequest = new TrendingSearchRequest(appSettings.getTrendingSearchUrl());

        generalRequests.execute(new RequestWrapper(listener,
                context, trendingSearchRequest), listener, context);

    }

    /**
     * Used to add the given content to continue listening, or to send the given items.
     *
     * @param contentId
     * @param contentName Name of the content
     * @param contentType Type of the content
     * @param listener
     */
    public void updateContinueListening(long contentId, String contentName, String contentType, Map<String, List<String>> linkedMap, ArrayList<ContinueListeningItem> mItems,
                                        ResponseListener listener, String songId) {
        ArrayList<ContinueListeningItem> items;
        // A non-empty list is sent as it is. Otherwise one item is built from the content id,
        // type, name and map.
        if (mItems != null && mItems.size() > 0) {
            items = mItems;
        } else {
            // A song id is put into the caller's map as "playlist_artwork", so linkedMap must not
            // be null in that case.
            if (!TextUtils.isEmpty(songId)) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(songId);
                linkedMap.put("playlist_artwork", list);
            }
            items = new ArrayList<ContinueListeningItem>();
            items.add(new ContinueListeningItem(contentId, contentType, contentName, linkedMap));
        }
        if (playlistRequests == null) {
            playlistRequests = new ApiRequest();
        }
        playlistRequests.execute(new RequestWrapper(listener,
                context, new ContinueListeningRequest(userSession.getApiUrl(),
                appSettings.getUserId(), contentId, contentName, contentType,
                linkedMap, items)), listener, context);
    }

    /**
     * Sends type and language to the profile data URL on socialRequests.
     */
    public void fetchProfileData(ResponseListener listener, String type, String language) {
        if (socialRequests == null) {

            socialRequests = new ApiRequest();

        }

        RadioListRequest radioListRequest = new RadioListRequest(appSettings.getProfileDataUrl(), type, language);

        socialRequests.execute(new RequestWrapper(listener,
                context, radioListRequest), listener, context);
    }

    /**
     * Sends the content id and the settings flag on the shared channel.
     */
    public void fetchAccountPreferences(ResponseListener listener, String contentId, boolean isSettings) {
        if (generalRequests == null) {
            generalRequests = new ApiRequest();
        }

        AccountPreferencesRequest accountPreferencesRequest = new AccountPreferencesRequest(userSession
                .getApiUrl(), appSettings.getUserId(), contentId, isSettings);

        generalRequests.execute(new RequestWrapper(listener,
                context, accountPreferencesRequest), listener, context);

    }

    /**
     * Runs in two steps: the telco lookup first, and on success a verification that sends the
     * returned msisdn and imsi together with the subscriber id and country code.
     */
    public void fetchTelcoMsisdn(final String payUrl, final ResponseListener listener, final String subscriberId, final long countryCode) {
        // Wraps the caller's listener: a failure in the first step is reported to it with id
        // 200073, and its start event is not passed on.
        final ResponseListener telcoListener = new ResponseListener() {

            @Override
            public void onFailure(int listenerId, ApiRequest.ErrorCode errorCode, String errorJson) {
                listener.onFailure(200073, errorCode, errorJson);
            }

            @Override
            public void onStart(int listenerId) {
            }

            @Override
            public void onSuccess(int listenerId,
                                  Map<String, Object> response) {
                // Intercept the success event from server and initiate a hook
                // for msisdn verification.
                String msisdn = null, imsi = null;
                // Missing keys leave msisdn or imsi null, and the verification is sent anyway.
                if (response != null) {
                    if (response.containsKey("response_key_msisdn")) {
                        msisdn = (String) response.get("response_key_msisdn");
                    }
                    if (response.containsKey("response_key_imsi")) {
                        imsi = (String) response.get("response_key_imsi");
                    }
                }

                // The verification reports straight to the caller's listener.
                subscriptionRequests = new ApiRequest();
                subscriptionRequests.execute(new RequestWrapper(listener, context, new TelcoVerifyRequest(context, payUrl,
                        appSettings.getUserId(), userSession.getAuthKey(), subscriberId, "" + countryCode,
                        msisdn, imsi)), listener, context);

            }
        };
        // The telco URL comes from a string resource. The first step's listener is wrapped again
        // in a CallbackForwarder.
        subscriptionRequests = new ApiRequest();
        subscriptionRequests.execute(new RequestWrapper(telcoListener, context, new TelcoApiRequest(context, context.getResources()
                .getString(R.string.ixtania_pay_url_telco_api))), new CallbackForwarder(telcoListener), context);
    }

    /**
     * Not wrapped in RequestWrapper.
     */
    public void shareToSocialNetwork(ResponseListener listener, String message, SocialNetwork socialNetwork) {
        new ApiRequest().execute(new SocialShareRequest(context, message, socialNetwork), listener, context);
    }

    /**
     * The settings lyrics URL is passed to the request together with the given url and content id.
     */
    public void fetchPlaybackUrl(String contentId, String url, ResponseListener listener) {
        try {
            ApiRequest lyricsRequest = new ApiRequest();
            String userId = appSettings.getUserId();
            String hardWareId = appSettings.getLyricsUrl();
            lyricsRequest.execute(new RequestWrapper(listener,
                    context, new LyricsRequest(context, url, contentId, userId, hardWareId)), listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Sends start and limit as text to the play history URL; failures are logged.
     */
    public void fetchPlayHistory(ResponseListener listener, int start, int limit) {
        try {
            ApiRequest playHistoryRequest = new ApiRequest();
            playHistoryRequest.execute(new RequestWrapper(listener, context, new ArtistFollowRequest(context, appSettings.getUserId(),
                    appSettings.getPlayHistoryUrl(), String.valueOf(start), String.valueOf(limit))), listener, context);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * TRACK is sent as "song"; other types are sent as their lower-cased name.
     */
    public void fetchMediaDetailsByType(long trackId, MediaType type, String bucketReso, String screenSize, ResponseListener listener) {
        ApiRequest mediaDetailsRequest = new ApiRequest();
        String typeString = type.toString().toLowerCase();
        if (type == MediaType.TRACK) {
            typeString = "song";
        }
        mediaDetailsRequest.execute(new RequestWrapper(listener,
                context, new MediaDetailsRequest(context, userSession.getContentUrl(), userSession.getAuthKey(), String.valueOf(trackId),
                typeString, appSettings.getUserId(), bucketReso, screenSize)), listener, context);
    }

    /**
     * Sends the preference map as it is to the user preferences endpoint.
     */
    public void updateUserPreferences(Map<String, String> preferences, ResponseListener listener) {
        new ApiRequest()
                .execute(new RequestWrapper(listener, context, new UserPreferencesRequest(userSession
                        .getApiUrl(), appSettings.getUserId(), preferences)), listener, context);
    }

    /**
     * Sends the notification, video and auto-renew settings; autoRenew may be null.
     */
    public void updateUserSettings(ResponseListener listener, boolean need_notification, String video, Integer autoRenew) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new UserSettingsRequest(userSession.getApiUrl(), userSession.getAuthKey(),
                appSettings.getUserId(), need_notification, video, autoRenew)), listener, context);
    }

    /**
     * Sends the user's languages (their ids, comma separated) as the "language" preference;
     * isNew tells that none of them was chosen before.
     */
    public void updateUserLanguages(ResponseListener listener, String languageIds, boolean isNew) {
        Map<String, String> preferences = new HashMap<String, String>();
        preferences.put("language", languageIds);
        preferences.put("is_new", isNew ? "1" : "0");
        updateUserPreferences(preferences, listener);
    }

    /**
     * Keeps the chosen languages, code to name, where getLanguagePreferences reads them.
     */
    public void saveLanguagePreferences(HashMap<String, String> languages) {
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        appSettings.setLanguageSelectedJson(gson.toJson(languages));
    }

    /**
     * Fetches the backgrounds a lyrics card can be shared on; the answer comes as request 200454
     * with the list's JSON text under "response".
     */
    public void requestShareLyricsBackgrounds(ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new ShareLyricsBgRequest()), listener, context);
    }

    /**
     * The removed flag only goes into the log line; the list replaces what the cache store holds.
     */
    public boolean storeEvents(List<ContentPingIxtania> events, boolean removed) {
        if (events != null) {
            AppLogger.logDebug("EventTrack " + "DM.storeEvents fromPost" + removed, "" + events.size());
        }
        return storage.storeEvents(events);
    }

    /**
     * May return null, and callers check for it.
     */
    public List<ContentPingIxtania> getStoredEvents() {
        List<ContentPingIxtania> events = storage.getStoredEvents();
        if(events != null) {
            AppLogger.logDebug("EventTrack " + "DM.getStoredEvents", "" + events.size());
        }

        return events;
    }

    /**
     * Sends the category, the indexer and the found card to the discover search URL.
     */
    public void fetchDiscoverSearch(String category, DiscoverSearchResultIndexer trackType, ResponseListener listener, Discover foundDiscoverCard) {
        new ApiRequest().execute(new RequestWrapper(listener, context, new DiscoverSearchRequest(appSettings.getDiscoverSearchUrl(),
                category, trackType, foundDiscoverCard)), listener, context);

    }

    public void fetchDiscoverContent(Discover discoverCard, DiscoverSearchResultIndexer indexer,
                                     ResponseListener listener) {
        // User attributes record the card's era, genre, tempo and mood. Any error, such as a
        // missing era or mood, is logged, and the request still goes out.
        if (discoverCard != null) {
            try {
                String eraStart = discoverCard.getEra().getFrom() + "";
                if (!TextUtils.isEmpty(eraStart)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverPreference, eraStart);
                }

                String genre = discoverCard.getGenre();
                if (!TextUtils.isEmpty(genre)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverEnglishGenre, genre);
                }

                String eraStartEraLimit = discoverCard.getEra().getFrom() + "";
                if (!TextUtils.isEmpty(eraStartEraLimit)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverEraStart, eraStartEraLimit);
                }

                String eraEndEraLimit = discoverCard.getEra().getTo() + "";
                if (!TextUtils.isEmpty(eraEndEraLimit)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverEraEnd, eraEndEraLimit);
                }

                String tempo = tempoListToString(discoverCard.getTempos());
                if (!TextUtils.isEmpty(tempo)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverTempo, tempo);
                }

                String mood = discoverCard.getMood().getName();
                if (!TextUtils.isEmpty(mood)) {
                    AnalyticsTracker.setUserAttribute(context, AppboyEvents.lastDiscoverMood, mood);
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        // Always requests image sizes with indices 2 and 3.
        String bucketImage = ImageUrlBuilder.getImageSize(2, getDensityBucket()) + "," + ImageUrlBuilder.getImageSize(3, getDensityBucket());
        new ApiRequest().execute(new RequestWrapper(listener, context,
                new TrackRequest(userSession.getApiUrl(), userSession
                        .getAuthKey(), appSettings.getUserId(), discoverCard, indexer, bucketImage)),
                listener, context);
    }

    /**
     * Joins the tempo list into a lower case, comma separated string.
     *
     * @param tempoList
     * @return String
     */
    private String tempoListToString(List<Tempo> tempoList) {
        // An empty or null list gives Tempo.AUTO's text as it is, not lower-cased; [SLOW, FAST]
        // gives "slow,fast".
        String tempo = Tempo.AUTO.toString();
        if (!(AppUtils2.isNullOrEmpty(tempoList))) {
            StringBuilder tempoBuilder = new StringBuilder();
            int size = tempoList.size() - 1;
            for (int i = 0; i <= size; i++) {
                tempoBuilder.append(tempoList.get(i).toString().toLowerCase());
                if (i < size) {
                    tempoBuilder.append(",");
                }
            }
            tempo = tempoBuilder.toString();
        }
        return tempo;
    }

    /**
     * Sends nothing when the event has no track. Branches on stream type and content type, each
     * with its own thresholds in seconds listened.
     */
    private void dispatchPlayEvent(Context context, ContentPingIxtania currentTrackEvent) {
        Track currentTrack = currentTrackEvent.getTrack();

        if (currentTrack != null) {

            // Offline video is always reported. Offline audio needs at least 1 second for the
            // stream event and more than 10 seconds for the song and stream logs.
            if (currentTrackEvent.getStreamType().equals("offline_stream")) {
                if (currentTrackEvent.getContentType().equals("video")) {
                    AppboyEvents.logTrackEvent(context, AppboyEvents.playedVideoOffline, currentTrack);
                    AppLogger.logInfoFlag("Appboy Event posted. Offline" + currentTrackEvent.getContentType(), true);

                    AppsFlyerHelper.logStream(getContext(), "video", currentTrackEvent.getContentId(), "offline", currentTrackEvent
                            .getSecondsListened());

                    AnalyticsTracker.logPlayEvent(this.context,
                            AnalyticsTracker.STREAM_EVENT, currentTrack, currentTrackEvent.getSecondsListened(), currentTrackEvent.getPlayTime(),
                            AnalyticsTracker.TYPE_VIDEO, AnalyticsTracker.MODE_OFFLINE, currentTrackEvent.getSourceDetails());
                    AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);
                } else {
                    if (currentTrackEvent.getSecondsListened() >= 1) {
                        AnalyticsTracker.logPlayEvent(this.context,
                                AnalyticsTracker.STREAM_EVENT, currentTrack, currentTrackEvent.getSecondsListened(), currentTrackEvent.getPlayTime(),
                                AnalyticsTracker.TYPE_SONG, AnalyticsTracker.MODE_OFFLINE, currentTrackEvent.getSourceDetails());
                        AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);
                    }
                    if (currentTrackEvent.getSecondsListened() > 10) {
                        AppLogger.logInfoFlag("Appboy Event posted. Offline" + currentTrackEvent.getContentType(), true);
                        AppboyEvents.logTrackEvent(context, AppboyEvents.playedSongOffline, currentTrack);

                        AppsFlyerHelper.logStream(getContext(), "audio", String.valueOf(currentTrack.getId()), "offline", currentTrackEvent
                                .getSecondsListened());
                    }
                }
            } else if (currentTrackEvent.getStreamType().equals("stream")) {

                // Streamed video always sends the play and stream events. More than 10 seconds
                // also updates the stream counter.
                if (currentTrackEvent.getContentType().equals("video")) {

                    AppboyEvents.logTrackEvent(context, AppboyEvents.playedVideoOnline, currentTrack);
                    AnalyticsTracker.logPlayEvent(this.context,
                            AnalyticsTracker.STREAM_EVENT, currentTrack, currentTrackEvent.getSecondsListened(), currentTrackEvent.getPlayTime(),
                            AnalyticsTracker.TYPE_VIDEO, AnalyticsTracker.MODE_ONLINE, currentTrackEvent.getSourceDetails());
                    AppLogger.logInfoFlag("Appboy Event posted." + currentTrackEvent.getContentType(), false);
                    AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);

                    if (currentTrackEvent.getSecondsListened() > 10) {
                        AppsFlyerHelper.logStream(getContext(), "video", currentTrackEvent.getContentId(), "online"
                                , currentTrackEvent.getSecondsListened());

                        AppPreferences appSettings = this.appSettings;
                        // The counter and first-stream rules match sendLastStreamEvent: at least
                        // 30 seconds for the first stream, and exactly 20 streams for the
                        // stream_20 event.
                        appSettings.incrementStreamCount();
                        if (currentTrackEvent.getSecondsListened() >= 30) {
                            if (!appSettings.isFirstStreamTracked()) {
                                AppsFlyerHelper.logContentEvent(getContext(), "first_stream", currentTrackEvent.getContentId());
                                appSettings.setFirstStreamTracked(true);
                            }

                        }
                        if (appSettings.getStreamCount() == 20) {
                            AppsFlyerHelper.logEvent(getContext(), "stream_" + 20);
                        }
                    }

                } else {

                    // Streamed audio is reported only when a source screen is set; other stream
                    // types send nothing.
                    if (!TextUtils.isEmpty(currentTrackEvent.getSourceScreen())) {
                        if (!currentTrackEvent.getSourceScreen().equals("discovery") && !currentTrackEvent.getSourceScreen().equals(ScreenSource.mood_radio.toString())) {
                            // Outside discovery and mood radio, only artist media types are
                            // reported here, as radio plays.
                            if (currentTrack.getMediaType() == MediaType.ARTIST || currentTrack.getMediaType() == MediaType.ARTIST_OLD) {
                                // A MediaItem in details supplies the parent title before
                                // reporting.
                                if (currentTrack.getDetails() != null && currentTrack.getDetails() instanceof MediaItem) {
                                    currentTrack.setParentTitle(((MediaItem) currentTrack.getDetails()).getTitle());
                                }
                                if (currentTrackEvent.getSecondsListened() >= 1) {
                                    AnalyticsTracker.logPlayEvent(this.context,
                                            AnalyticsTracker.STREAM_EVENT, currentTrack, currentTrackEvent.getSecondsListened(), currentTrackEvent.getPlayTime(),
                                            AnalyticsTracker.TYPE_RADIO, AnalyticsTracker.MODE_ONLINE, currentTrackEvent.getSourceDetails());
                                    AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);
                                }

                                if (currentTrackEvent.getSecondsListened() > 10) {
                                    AppLogger.logInfoFlag("Appboy Event posted. Recent on_demand_radio", false);

                                    // A custom radio logs era radio, ARTIST_OLD logs on-demand
                                    // radio, and every other artist radio logs artist radio.
                                    if (currentTrack.isCustomRadio()) {
                                        AppboyEvents.logTrackEvent(context, AppboyEvents.playedEraRadio, currentTrack);

                                    } else if (currentTrack.getMediaType() == MediaType.ARTIST_OLD) {
                                        AppboyEvents.logTrackEvent(context, AppboyEvents.playedOnDemandRadio, currentTrack);
                                    } else {
                                        AppboyEvents.logTrackEvent(context, AppboyEvents.playedArtistRadio, currentTrack);

                                    }

                                    AppsFlyerHelper.logStream(getContext(), "radio", String.valueOf(currentTrack.getId()), "online"
                                            , currentTrackEvent.getSecondsListened());
                                }
                            }
                        } else {
                            // Discovery and mood radio plays report as discover radio with the
                            // same 1 and 10 second thresholds.
                            if (currentTrackEvent.getSecondsListened() >= 1) {
                                AnalyticsTracker.logPlayEvent(this.context,
                                        AnalyticsTracker.STREAM_EVENT, currentTrack, currentTrackEvent.getSecondsListened(), currentTrackEvent.getPlayTime(),
                                        AnalyticsTracker.TYPE_RADIO, AnalyticsTracker.MODE_ONLINE, currentTrackEvent.getSourceDetails());
                                AnalyticsReporter.sendMediaStreamEventFromContentPing(currentTrackEvent);
                            }

                            if (currentTrackEvent.getSecondsListened() > 10) {
                                AppLogger.logInfoFlag("Appboy Event posted. discovery", false);
                                AppboyEvents.logTrackEvent(context, AppboyEvents.playedDiscover, currentTrack);

                                AppsFlyerHelper.logStream(getContext(), "radio", String.valueOf(currentTrack.getId()), "online", currentTrackEvent
                                        .getSecondsListened());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starting the service can fail; the error is logged.
     */
    public void startFavoriteArtistService(Context context) {
        try {
            Intent favoriteService = new Intent(context, FavoriteArtistService.class);
            context.startService(favoriteService);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same as startFavoriteArtistService, for the stream history service.
     */
    public void startStreamHistoryService(Context context) {
        try {
            Intent streamHistoryIntent = new Intent(context, Stream_History_Service.class);
            context.startService(streamHistoryIntent);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Joins the map's values with commas in HashMap order for the content tracker, and skips the
     * tracker when the result is empty.
     */
    public void saveCustomerData(HashMap<String, String> customerDetails) {
        String customerData = "";

        for (String key : customerDetails.keySet()) {
            if (TextUtils.isEmpty(customerData)) {
                customerData = customerDetails.get(key);
            } else {
                customerData = customerData + "," + customerDetails.get(key);
            }
        }

        if (!TextUtils.isEmpty(customerData))
            ContentTracker.setCustomerInfo(customerData);

        // The whole map is also saved as JSON in the settings.
        Gson gson = GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        String json = gson.toJson(customerDetails);
        appSettings.setCustomerData(json);


    }

    public void reportTelcoEvent(String pml, String operator, String pmc) {
        // All three values must be non-empty, otherwise nothing is sent. execute runs with a
        // null listener, so no result reaches anyone and failures are only printed.
        if (!TextUtils.isEmpty(pml) && !TextUtils.isEmpty(operator)) {
            if (!TextUtils.isEmpty(pmc)) {
                try {
                    ApiRequest request = new ApiRequest();
                    request.execute(new RequestWrapper(null, getContext(), new TelcoRequest(userSession.getApiUrl(), pml, operator, pmc)), getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels only a running request and then clears the field, so the next search or artwork call
     * creates a new one.
     */
    public void cancelSearchAutoSuggest() {

        AppLogger.logMessage("cancelGetSearchAutoSuggest :::::::::::: ");
        if (autoSuggestRequests != null && autoSuggestRequests.isRunning()) {
            AppLogger.logMessage("cancelGetSearchAutoSuggest :::::::::::: 1");
            autoSuggestRequests.cancel();
            autoSuggestRequests = null;
        }
    }

    /**
     * Offline calls return without calling the listener.
     */
    public void fetchMusicCategories(final ResponseListener listener) {
        if (!(isNetworkAvailable()))
            return;

        ApiRequest mediaRequest = new ApiRequest();
        String user = userSession.getApiUrl();
        String hardwareId = userSession.getAuthKey();
        MediaContentType value = MediaContentType.MUSIC;
        String userId = appSettings.getUserId();
        String language = appSettings.getLanguage();

        MusicCategoriesRequest musicCategoriesRequest = new MusicCategoriesRequest(context, user, hardwareId, value, userId, language);
        RequestWrapper requestWrapper = new RequestWrapper(listener, context, musicCategoriesRequest);

        // Renumbers every callback to 200017 before passing it to the caller.
        ResponseListener forwarder = new ResponseListener() {
            @Override
            public void onFailure(int listenerId, ApiRequest.ErrorCode errorCode,
                                  String errorJson) {
                listener.onFailure(200017, errorCode, errorJson);
            }

            @Override
            public void onStart(int listenerId) {
                listener.onStart(200017);
            }

            @Override
            public void onSuccess(int listenerId,
                                  Map<String, Object> response) {

                // Categories are saved, and their moods stored, before the caller hears of
                // success.
                if (response.containsKey("result_key_object_categories")) {
                    MusicCategoriesResponse categories = (MusicCategoriesResponse) response.get("result_key_object_categories");
                    storage.saveMusicCategories(categories, null);
                    // The mood radio's options page lists these moods.
                    if (categories != null && categories.getMoods() != null) {
                        saveMoodSelection(categories.getMoods());
                    }
                }

                listener.onSuccess(200017, response);
            }

        };

        mediaRequest.execute(requestWrapper, forwarder, context);
    }

    /**
     * Pages media of one type by start and offset with a cache id; the URL follows the same order
     * of choice as fetchRecommendations.
     */
    public void fetchMediaInfoByType(ResponseListener listener, String type, int start, int offset, String cacheId) {
        String imageProfile = null;
        if (appSettings.useRecommendationByAlibaba()) {

            imageProfile = appSettings.getMediaByTypeAlibabaUrl();
        } else if (appSettings.useRecommendationByNetcore()) {

            imageProfile = appSettings.getMediaByTypeNetcoreUrl();
        } else

            imageProfile = appSettings.getMediaByTypeUrl();

        try {

            ApiRequest request = new ApiRequest();
            request.execute(new RequestWrapper(listener, context, new MediaByTypeRequest(context, appSettings.getUserId(),
                            imageProfile, type, start, offset, cacheId))
                    , listener, context);


        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Mcontext must be a PlayerService, or the cast throws.
     */
    public void fetchCachedItemsAsync(final ResponseListener listener, String mCity, String mSong, Context Mcontext) {
        if (socialRequests == null) {
            socialRequests = new ApiRequest();
        }
        // A weak reference keeps the thread from holding the service alive.
        WeakReference<PlayerService> serviceReference = new WeakReference<>((PlayerService) Mcontext);
        Thread cacheThread = new CacheLoaderThread(mCity, mSong, serviceReference, listener);
        cacheThread.start();
    }

    /**
     * Same as fetchTrackDetails, but also sends a tracker list.
     */
    public void fetchTrackDetailsWithId(ResponseListener listener, long trackId, String language, String bucket, RequestMethod requestMethod, String trackerList) {
        if (isNetworkAvailable()) {
            if (!TextUtils.isEmpty(bucket)) {
                if (bucket.contains(" ")) {
                    bucket = bucket.replace(" ", ",");
                }
            }
            ApiRequest request = new ApiRequest();

            PlaylistTrackRequest mpdRequest = new PlaylistTrackRequest(
                    userSession.getApiUrl(), trackId, language, bucket, requestMethod, appSettings.getUserId(), trackerList);

            request.execute(new RequestWrapper(listener, context, mpdRequest), listener, context);
        }
    }

    public void fetchDownloadStatus(int seats, long trackId, String trackIds, String userdId, DownloadOperationType operationType, ResponseListener listener, String transactionId, String authCode, String DeliveryKey, String cc) {
        ApiRequest request = new ApiRequest();

        String downloadBaseUrl = userSession.getDownloadUrl();
        // Content delivery goes to the pay URL; every other operation goes to the download URL.
        if (operationType == DownloadOperationType.CONTENT_DELIVERY) {
            downloadBaseUrl = userSession.getPayUrl();
        }
        DownloadStatusRequest statusRequest = new DownloadStatusRequest(downloadBaseUrl, appSettings
                .getUserId(), String.valueOf(trackId), operationType, DeliveryKey, cc);
        request.execute(new RequestWrapper(listener, context, statusRequest), listener, context);
    }

    /**
     * Does nothing for a null item. Otherwise it queues the file with the system download manager,
     * out of sight of the downloads screen.
     */
    public void enqueueDownload(String url, MediaItem mediaItem) {
        if (mediaItem != null) {
            String title = mediaItem.getTitle();
            long id = mediaItem.getId();
            downloadDir = fileHelper.getDownloadDirectory(mediaItem.getMediaContentType());
            String fileName;
            // The file name is the title, then "_", then the id, ending in .mp4 for video and .mp3
            // otherwise; title "Song" with id 42 gives "Song_42.mp3".
            if (mediaItem.getMediaContentType() == MediaContentType.VIDEO) {
                fileName = title + "_" + id + ".mp4";
            } else {
                fileName = title + "_" + id + ".mp3";
            }
            // The encoded name is used as the file name on disk.
            String encodedName = IxtaniaApplication.urlEncode(fileName, "UTF-8");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            AppLogger.logMessage("FileName :::::::::::: " + encodedName);
            request.setDescription(downloadDir.getName());
            request.setTitle("Downloading " + fileName);
            try {
                request.setDestinationUri(Uri.fromFile(new File(downloadDir, encodedName)));
            } catch (Exception e) {
                AppLogger.logException(e);
                // If setting the app directory fails, the public Music directory is used instead.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, encodedName);
            }
            request.setVisibleInDownloadsUi(false);
            downloadManager.enqueue(request);
        }
    }

    /**
     * Forwards every callback to the wrapped listener with its own listener id unchanged.
     */
    private class CallbackForwarder implements ResponseListener {
        private final ResponseListener delegate;

        public CallbackForwarder(ResponseListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFailure(int listenerId, ApiRequest.ErrorCode errorCode, String errorJson) {
            delegate.onFailure(listenerId, errorCode, errorJson);
        }

        @Override
        public void onStart(int listenerId) {
            delegate.onStart(listenerId);
        }

        @Override
        public void onSuccess(int listenerId, Map<String, Object> response) {
            delegate.onSuccess(listenerId, response);
        }
    }

    /**
     * Reads the user's stream settings; the answer comes as request 200206.
     */
    public void fetchStreamSettings(ResponseListener listener) {
        new ApiRequest().execute(new RequestWrapper(listener, context,
                new MyStreamSettingsRequest(userSession.getApiUrl(), appSettings.getUserId(), false, null, null)), listener, context);
    }

    /**
     * Saves one stream setting, name=value; the answer comes as request 200207.
     */
    public void saveStreamSetting(ResponseListener listener, String name, int value) {
        new ApiRequest().execute(new RequestWrapper(listener, context,
                new MyStreamSettingsRequest(userSession.getApiUrl(), appSettings.getUserId(), true, name, value)), listener, context);
    }

    /**
     * Turns the auto renewal of the user's subscription order on or off; the answer comes as
     * request 200066 with auto_renew and order_id.
     */
    public void updateAutoRenewal(ResponseListener listener, boolean autoRenew) {
        new ApiRequest().execute(new RequestWrapper(listener, context,
                new AutoRenewalRequest(context, userSession.getPayUrl(), appSettings.getSubscriptionOrderId(), autoRenew ? "1" : "0")), listener, context);
    }

    /**
     * Tells the server what the user did with a badge or coins alert (request 200303).
     */
    public void sendBadgeAlert(ResponseListener listener, String contentId, String type, String action) {
        new ApiRequest().execute(new RequestWrapper(listener, context,
                new BadgeAlertRequest(userSession.getApiUrl(), null, appSettings.getUserId(), contentId, type, action)), listener, context);
    }

    /**
     * Holds the city and song strings, a weak reference to the player service and the listener,
     * each passed in when fetchCachedItemsAsync creates it.
     */
    private class CacheLoaderThread extends Thread {

        private final String mCity;
        private final String mSong;
        private final WeakReference<PlayerService> serviceReference;
        private final ResponseListener listener;

        CacheLoaderThread(String mCity, String mSong, WeakReference<PlayerService> serviceReference, ResponseListener listener) {
            this.mCity = mCity;
            this.mSong = mSong;
            this.serviceReference = serviceReference;
            this.listener = listener;
        }
    }
}
