/*
 * Fetches the app's remote configuration and stores it in AppPreferences and HomeCacheStore.
 * getServiceUrl builds a GET on the settings host carrying the platform, the installed version
 * code and the podcast flag, and records the Context that parseResponse later uses to reach those
 * stores. parseResponse reads the body as one flat org.json object and passes each known key that
 * is present to one setter, so absent keys leave earlier stored values as they were. The returned
 * map is always empty, so callers see the results only through the stores. The constructor's tag
 * serves as the cache key.
 */
package com.ixtania.myplay.activity.network.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.ixtania.myplay.activity.communication.HttpMethod;
import com.ixtania.myplay.activity.communication.ApiRequest.RequestParams;
import com.ixtania.myplay.activity.communication.exceptions.InterruptedRequestException;
import com.ixtania.myplay.activity.communication.exceptions.ConnectionException;
import com.ixtania.myplay.activity.communication.exceptions.ParseFailedException;
import com.ixtania.myplay.activity.stubs.PlaceholderAd;
import com.ixtania.myplay.activity.manager.HomeCacheStore;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppSettingsRequest extends BaseRequest {

    private final String baseUrl;
    /**
     * Its only use is as the value returned by getCacheKey.
     */
    private final String tag;
    /**
     * Null until getServiceUrl has run on this instance.
     */
    private Context context;

    public AppSettingsRequest(
            String baseUrl,
            String tag) {
        this.baseUrl = baseUrl;
        this.tag = tag;
    }


    @Override
    public int getOperationId() {
        return 200401;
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
        // This is the only place the field is set. parseResponse reads it for AppPreferences, so
        // getServiceUrl must run on this instance before parseResponse.
        this.context = context;

        String url = this.baseUrl;

        // Swaps the API host for the settings host wherever it appears in the base URL; a base URL
        // that does not contain that host passes through replace unchanged.
        url = url.replace("api.musicservice.example", "capi.musicservice.example");

        // Apart from the base URL, the only varying part of the query is the version code: for
        // version code 123 the URL ends in
        // "music_home.php?pt=android&device_os=android&app_version=123&podcast=1".
        url += "music_home.php?pt=android&device_os=android&app_version=";
        try {
            // versionCode is the integer build number that the package manager reports for this
            // app's own package.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            url += versionCode;
        } catch (Exception e) {
            // If the package lookup fails, the request still goes out, with app_version=0.
            e.printStackTrace();
            url += "0";
        }

        // podcast=1 is appended on every call, with no way to leave it out.
        url += "&podcast=1";
        return url;
    }

    @Override
    public String getCacheKey() {
        // Unlike the requests that return null here, this one offers a cache key, the
        // constructor's tag.
        return this.tag;
    }

    @Override
    public Map<String, Object> parseResponse(RequestParams params) throws ParseFailedException, PlaceholderAd, ConnectionException, InterruptedRequestException {
        GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
        // Nothing is ever put into this map, so every successful return hands back an empty map.
        Map<String, Object> data = new HashMap<>();

        // Check if thread is interrupted.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedRequestException();
        }

        try {

            // TextUtils.isEmpty is true for both a null and an empty body; either way nothing is
            // stored and the empty map is returned.
            if (!TextUtils.isEmpty(params.responseBody)) {

                // A body that is not a JSON object makes this constructor throw JSONException,
                // which the last catch turns into ParseFailedException before any preference is
                // written.
                JSONObject jsonObject = new JSONObject(params.responseBody);
                // AppPreferences is obtained with the Context saved by getServiceUrl; every setter
                // below writes through this one instance.
                AppPreferences appPreferences = AppPreferences.getInstance(context);

                // Keys are applied one after another in this order. If a later key fails, for
                // example FREE_CACHE_LIMIT holding "abc", getInt throws and the method ends in
                // ParseFailedException. Every value set before that key stays stored.
                if (jsonObject.has("STORE_API")) {
                    appPreferences.setStoreApi(jsonObject.getString("STORE_API"));
                }
                if (jsonObject.has("CATEGORY_HOME")) {
                    appPreferences.setHomeListingUrl(jsonObject.getString("CATEGORY_HOME"));
                }
                if (jsonObject.has("CATEGORY_RADIO")) {
                    // The JSON key and the setter name do not always match, as here and with
                    // USER_REC_SONGS, USER_RECOMMENDED and RECOMMENDED_BROWSE_PLAYLIST, so trace a
                    // stored value by its key rather than by the setter's name.
                    appPreferences.setProfileDataUrl(jsonObject.getString("CATEGORY_RADIO"));
                }
                if (jsonObject.has("CATEGORY_VIDEO")) {
                    appPreferences.setCategoryVideo(jsonObject.getString("CATEGORY_VIDEO"));
                }
                if (jsonObject.has("LANGUAGE")) {
                    appPreferences.setLanguageListUrl(jsonObject.getString("LANGUAGE"));
                }
                if (jsonObject.has("BUCKET_VIEW")) {
                    appPreferences.setHomeBucketUrl(jsonObject.getString("BUCKET_VIEW"));
                }
                if (jsonObject.has("USER_LANG_PREF")) {
                    appPreferences.setUserLangPref(jsonObject.getString("USER_LANG_PREF"));
                }
                if (jsonObject.has("LIVERADIO_LIST")) {
                    appPreferences.setLiveRadioUrl(jsonObject.getString("LIVERADIO_LIST"));
                }
                if (jsonObject.has("VIDEO_LIST")) {
                    appPreferences.setVideoList(jsonObject.getString("VIDEO_LIST"));
                }
                if (jsonObject.has("VIDEO_DETAIL")) {
                    appPreferences.setVideoServerUrl(jsonObject.getString("VIDEO_DETAIL"));
                }
                if (jsonObject.has("HASH_LIST")) {
                    appPreferences.setHashList(jsonObject.getString("HASH_LIST"));
                }
                if (jsonObject.has("POPULAR_KEYWORD")) {
                    appPreferences.setTrendingSearchUrl(jsonObject.getString("POPULAR_KEYWORD"));
                }
                if (jsonObject.has("EPOCH")) {
                    // Android's org.json getString coerces non-string values, so a numeric EPOCH
                    // is stored as its text.
                    appPreferences.setEpoch(jsonObject.getString("EPOCH"));
                }
                if (jsonObject.has("CATEGORY_PLAYLIST")) {
                    appPreferences.setGenreCategoriesUrl(jsonObject.getString("CATEGORY_PLAYLIST"));
                }
                if (jsonObject.has("PLAYLIST_LISTING_GENRE")) {
                    appPreferences.setGenreListUrl(jsonObject.getString("PLAYLIST_LISTING_GENRE"));
                }
                if (jsonObject.has("PLAYLIST_LISTING_TAG")) {
                    appPreferences.setGenreBucketUrl(jsonObject.getString("PLAYLIST_LISTING_TAG"));
                }
                if (jsonObject.has("VIDEO_PLAYLIST_DETAIL")) {
                    appPreferences.setVideoPlaylistDetail(jsonObject.getString("VIDEO_PLAYLIST_DETAIL"));
                }
                if (jsonObject.has("MOOD_RADIO_SONG_LIST")) {
                    appPreferences.setMoodRadioSongList(jsonObject.getString("MOOD_RADIO_SONG_LIST"));
                }
                if (jsonObject.has("ARTIST_DETAIL")) {
                    appPreferences.setArtistInfoUrl(jsonObject.getString("ARTIST_DETAIL"));
                }
                if (jsonObject.has("ARTIST_BUCKET")) {
                    appPreferences.setArtistTracksUrl(jsonObject.getString("ARTIST_BUCKET"));
                }
                if (jsonObject.has("FOLLOW_ARTIST")) {
                    appPreferences.setFollowArtist(jsonObject.getString("FOLLOW_ARTIST"));
                }
                if (jsonObject.has("UNFOLLOW_ARTIST")) {
                    appPreferences.setUnfollowArtist(jsonObject.getString("UNFOLLOW_ARTIST"));
                }
                if (jsonObject.has("USER_FOLLOWED_ARTIST")) {
                    appPreferences.setUserFollowedArtist(jsonObject.getString("USER_FOLLOWED_ARTIST"));
                }
                if (jsonObject.has("ARTIST_MORE_BUCKET")) {
                    appPreferences.setArtistMoreBucket(jsonObject.getString("ARTIST_MORE_BUCKET"));
                }
                if (jsonObject.has("CONTENT_FAVOURITE")) {
                    appPreferences.setContentFavourite(jsonObject.getString("CONTENT_FAVOURITE"));
                }
                if (jsonObject.has("LINEARBUCKET_V1")) {
                    appPreferences.setLinearBucketV1(jsonObject.getString("LINEARBUCKET_V1"));
                }
                if (jsonObject.has("USER_REC_ARTIST")) {
                    appPreferences.setUserRecArtist(jsonObject.getString("USER_REC_ARTIST"));
                }
                if (jsonObject.has("USER_REC_SONGS")) {
                    appPreferences.setRecommendationsUrl(jsonObject.getString("USER_REC_SONGS"));
                }
                if (jsonObject.has("USER_RECOMMENDED")) {
                    appPreferences.setMediaByTypeUrl(jsonObject.getString("USER_RECOMMENDED"));
                }
                if (jsonObject.has("RECOMMENDED_BROWSE_PLAYLIST")) {
                    appPreferences.setPlayerMediaUrl(jsonObject.getString("RECOMMENDED_BROWSE_PLAYLIST"));
                }
                if (jsonObject.has("CONTENT_PLAY_COUNT")) {
                    appPreferences.setContentPlayCount(jsonObject.getString("CONTENT_PLAY_COUNT"));
                }
                if (jsonObject.has("RECOMMENDED_FOR_YOU")) {
                    appPreferences.setRecommendedContentUrl(jsonObject.getString("RECOMMENDED_FOR_YOU"));
                }
                // Each search endpoint comes as a plain key and an _ES key, and the two are stored
                // through separate setters.
                if (jsonObject.has("SEARCH_AUTO_SUGGEST")) {
                    appPreferences.setSearchAutoSuggest(jsonObject.getString("SEARCH_AUTO_SUGGEST"));
                }
                if (jsonObject.has("SEARCH_AUTO_SUGGEST_ES")) {
                    appPreferences.setSearchAutoSuggestEs(jsonObject.getString("SEARCH_AUTO_SUGGEST_ES"));
                }
                if (jsonObject.has("SEARCH_ALBUM")) {
                    appPreferences.setSearchAlbum(jsonObject.getString("SEARCH_ALBUM"));
                }
                if (jsonObject.has("SEARCH_ALBUM_ES")) {
                    appPreferences.setSearchAlbumEs(jsonObject.getString("SEARCH_ALBUM_ES"));
                }
                if (jsonObject.has("SEARCH_VIDEO")) {
                    appPreferences.setSearchVideo(jsonObject.getString("SEARCH_VIDEO"));
                }
                if (jsonObject.has("SEARCH_VIDEO_ES")) {
                    appPreferences.setSearchVideoEs(jsonObject.getString("SEARCH_VIDEO_ES"));
                }
                if (jsonObject.has("SEARCH_PLAYLIST")) {
                    appPreferences.setSearchPlaylist(jsonObject.getString("SEARCH_PLAYLIST"));
                }
                if (jsonObject.has("SEARCH_PLAYLIST_ES")) {
                    appPreferences.setSearchPlaylistEs(jsonObject.getString("SEARCH_PLAYLIST_ES"));
                }
                if (jsonObject.has("SEARCH_SONG")) {
                    appPreferences.setSearchSong(jsonObject.getString("SEARCH_SONG"));
                }
                if (jsonObject.has("SEARCH_SONG_ES")) {
                    appPreferences.setSearchSongEs(jsonObject.getString("SEARCH_SONG_ES"));
                }
                if (jsonObject.has("SEARCH_ARTIST")) {
                    appPreferences.setSearchArtist(jsonObject.getString("SEARCH_ARTIST"));
                }
                if (jsonObject.has("SEARCH_ARTIST_ES")) {
                    appPreferences.setSearchArtistEs(jsonObject.getString("SEARCH_ARTIST_ES"));
                }
                // Each of the four recommendation URLs has a plain key plus _ALIBABA and _NETCORE
                // variants, each with its own setter, so all three can be stored side by side.
                if (jsonObject.has("RECOMMENDED_FOR_YOU_ALIBABA")) {
                    appPreferences.setRecommendedContentAlibabaUrl(jsonObject.getString("RECOMMENDED_FOR_YOU_ALIBABA"));
                }
                if (jsonObject.has("RECOMMENDED_FOR_YOU_NETCORE")) {
                    appPreferences.setRecommendedContentNetcoreUrl(jsonObject.getString("RECOMMENDED_FOR_YOU_NETCORE"));
                }
                if (jsonObject.has("USER_REC_SONGS_ALIBABA")) {
                    appPreferences.setRecommendationsAlibabaUrl(jsonObject.getString("USER_REC_SONGS_ALIBABA"));
                }
                if (jsonObject.has("USER_REC_SONGS_NETCORE")) {
                    appPreferences.setRecommendationsNetcoreUrl(jsonObject.getString("USER_REC_SONGS_NETCORE"));
                }
                if (jsonObject.has("USER_RECOMMENDED_ALIBABA")) {
                    appPreferences.setMediaByTypeAlibabaUrl(jsonObject.getString("USER_RECOMMENDED_ALIBABA"));
                }
                if (jsonObject.has("USER_RECOMMENDED_NETCORE")) {
                    appPreferences.setMediaByTypeNetcoreUrl(jsonObject.getString("USER_RECOMMENDED_NETCORE"));
                }
                if (jsonObject.has("RECOMMENDED_BROWSE_PLAYLIST_ALIBABA")) {
                    appPreferences.setPlayerMediaAlibabaUrl(jsonObject.getString("RECOMMENDED_BROWSE_PLAYLIST_ALIBABA"));
                }
                if (jsonObject.has("RECOMMENDED_BROWSE_PLAYLIST_NETCORE")) {
                    appPreferences.setPlayerMediaNetcoreUrl(jsonObject.getString("RECOMMENDED_BROWSE_PLAYLIST_NETCORE"));
                }


                if (jsonObject.has("APPIMAGES")) {
                    appPreferences.setAppImages(jsonObject.getString("APPIMAGES"));
                }
                if (jsonObject.has("CATEGORY_PODCAST")) {
                    appPreferences.setPodcastListUrl(jsonObject.getString("CATEGORY_PODCAST"));
                }
                if (jsonObject.has("SEARCH_PODCAST_MORE")) {
                    appPreferences.setSearchPodcastMore(jsonObject.getString("SEARCH_PODCAST_MORE"));
                }
                if (jsonObject.has("SIMILAR_PODCAST")) {
                    appPreferences.setSimilarPodcast(jsonObject.getString("SIMILAR_PODCAST"));
                }
                if (jsonObject.has("PODCAST_DETAILS")) {
                    appPreferences.setPodcastDetails(jsonObject.getString("PODCAST_DETAILS"));
                }
                if (jsonObject.has("PODCAST_LISTING_TAG")) {
                    appPreferences.setPodcastListingTag(jsonObject.getString("PODCAST_LISTING_TAG"));
                }
                if (jsonObject.has("PODCAST_CATEGORY_MORE")) {
                    appPreferences.setPodcastCategoryMore(jsonObject.getString("PODCAST_CATEGORY_MORE"));
                }
                if (jsonObject.has("PODCAST_STREAMING")) {
                    appPreferences.setPodcastStreaming(jsonObject.getString("PODCAST_STREAMING"));
                }

                // The four podcast streaming-duration keys (GET_, SAVE_, DEL_ and GETALL_) each
                // store their own value.
                if (jsonObject.has("GET_PODCAST_STREAMING_DURATION")) {
                    appPreferences.setGetPodcastStreamingDuration(jsonObject.getString("GET_PODCAST_STREAMING_DURATION"));
                }
                if (jsonObject.has("SAVE_PODCAST_STREAMING_DURATION")) {
                    appPreferences.setSavePodcastStreamingDuration(jsonObject.getString("SAVE_PODCAST_STREAMING_DURATION"));
                }
                if (jsonObject.has("DEL_PODCAST_STREAMING_DURATION")) {
                    appPreferences.setDelPodcastStreamingDuration(jsonObject.getString("DEL_PODCAST_STREAMING_DURATION"));
                }
                if (jsonObject.has("GETALL_PODCAST_STREAMING_DURATION")) {
                    appPreferences.setGetAllPodcastStreamingDuration(jsonObject.getString("GETALL_PODCAST_STREAMING_DURATION"));
                }
                // Unlike the string keys above, the four numeric keys FREE_CACHE_LIMIT,
                // AD_RETRY_LIMIT, AD_REFRESH_INTERVAL and PLAYER_BAR_AD_DELAY go through getInt.
                // It accepts a number or numeric text such as "5" and throws for anything else.
                if (jsonObject.has("FREE_CACHE_LIMIT")) {
                    appPreferences.setCacheLimit(jsonObject.getInt("FREE_CACHE_LIMIT"));
                }
                // The free limit's texts; COUNT in them stands for a number of songs.
                if (jsonObject.has("FREE_LIMIT_MESSAGE")) {
                    appPreferences.setFreeLimitMessage(jsonObject.getString("FREE_LIMIT_MESSAGE"));
                }
                if (jsonObject.has("OFFLINE_LIMIT_MESSAGE")) {
                    appPreferences.setOfflineLimitMessage(jsonObject.getString("OFFLINE_LIMIT_MESSAGE"));
                }
                if (jsonObject.has("SUBSCRIPTION_MESSAGE")) {
                    appPreferences.setSubscriptionMessage(jsonObject.getString("SUBSCRIPTION_MESSAGE"));
                }
                // Audio ads: how many may play, and the queue positions ("first,after a retry").
                if (jsonObject.has("AD_RETRY_LIMIT")) {
                    appPreferences.setAdRetryLimit(jsonObject.getInt("AD_RETRY_LIMIT"));
                }
                if (jsonObject.has("AUDIO_AD_POSITIONS")) {
                    appPreferences.setAudioAdPositions(jsonObject.getString("AUDIO_AD_POSITIONS"));
                }
                if (jsonObject.has("AD_REFRESH_INTERVAL")) {
                    appPreferences.setAdRefreshInterval(jsonObject.getInt("AD_REFRESH_INTERVAL"));
                }
                if (jsonObject.has("PLAYER_BAR_AD_DELAY")) {
                    appPreferences.setPlayerBarAdDelay(jsonObject.getInt("PLAYER_BAR_AD_DELAY"));
                }
                // Flags arrive as integers, and only exactly 1 turns one on, so 0, 2 or -1 all
                // store false for both PING_ENABLED and HLS_ENABLED; a non-numeric value throws as
                // described above.
                if (jsonObject.has("PING_ENABLED")) {
                    appPreferences.setPingEnabled(jsonObject.getInt("PING_ENABLED") == 1);
                }
                if (jsonObject.has("HLS_ENABLED")) {
                    appPreferences.setHlsEnabled(jsonObject.getInt("HLS_ENABLED") == 1);
                }
                // The side menu ({"items": [...]}) the profile drawer lists.
                if (jsonObject.has("LEFT_MENU")) {
                    new HomeCacheStore(context).saveLeftMenuJson(jsonObject.getString("LEFT_MENU"));
                }
            }
        } catch (JsonSyntaxException e) {
            throw new ParseFailedException();
        } catch (JsonParseException jpe) {
            throw new ParseFailedException();
        } catch (Exception e) {
            throw new ParseFailedException();
        }
        // Reached only when parsing succeeded or the body was empty.
        return data;
    }


}
