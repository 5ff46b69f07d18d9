/*
 * Collects the event and attribute names sent to analytics, with helpers that send them, and turns
 * deep-link path parts into the extras of a navigation Intent. The logging helpers pass names and
 * values to AnalyticsTracker; the radio helper also reports to AppsFlyerHelper and
 * AnalyticsReporter. Favourite and playlist lists are instead handed to Appboyservice inside an
 * Intent, so that service does the reporting. buildDeepLinkIntent reads up to five path parts and
 * writes a "code" extra plus destination-specific extras into the caller's Intent, then returns
 * that same object, or null for a home link. The remaining helpers map screen keys, track sources
 * and audio quality numbers to display labels; every member is static, and the only shared state
 * is the set of public, reassignable name strings.
 */
package com.ixtania.myplay.activity.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.communication.ApiRequest;
import com.ixtania.myplay.activity.communication.ResponseListener;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaSetDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaTrackDetails;
import com.ixtania.myplay.activity.data.dao.ixtania.MediaType;
import com.ixtania.myplay.activity.data.dao.ixtania.Track;
import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.services.Appboyservice;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.analytics.AppsFlyerHelper;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used only through static members; no field or method depends on an instance, so callers name the
 * class directly.
 */
public class AppboyEvents {
    /**
     * These names are public, static and not final, so any code can reassign one at runtime. Every
     * helper below reads the current value, so a change renames each event or attribute built from
     * it. The text is the exact key sent, so spaces, case and underscores matter.
     */
    public static String registrationInitiatedVia = "Registration Initiated Via";
    public static String languageChanged = "Language Changed";
    public static String registrationSuccessful = "Registration Successful";
    public static String spotlightClicked = "Spotlight Clicked";
    public static String clickedBackFromIxtaniaProPage = "Clicked Back from Ixtania Pro Page";
    public static String downloadedSongsCount = "Number of Downloaded Songs";
    public static String subscriptionSuccessful = "Subscription Susscessful";
    public static String downloadedAlbumsCount = "Number of Downloaded Albums";
    public static String openedIxtaniaProPage = "Opened Ixtania Pro Page";
    public static String downloadedPlaylistsCount = "Number of Downloaded Playlists";
    public static String appCode = "App Code";
    public static String downloadedVideoPlaylistsCount = "Number of Downloaded Videos Playlists";
    public static String age = "Age";
    public static String downloadedVideosCount = "Number of Downloaded Videos";
    /**
     * The discover keys use underscores where most other keys use spaces. The two styles produce
     * different keys, so a key must be copied exactly, not retyped.
     */
    public static String lastDiscoverMood = "Last_Discover_Mood";
    public static String localSongsCount = "Number of Local Songs";
    public static String lastDiscoverPreference = "Last_Discover_Preference";
    public static String dolbySupport = "dolby_support";
    public static String lastDiscoverEraStart = "Last_Discover_Era_Start";
    public static String lastDiscoverEraEnd = "Last_Discover_Era_End";
    public static String lastDiscoverTempo = "Last_Discover_Tempo";
    public static String lastDiscoverEnglishGenre = "Last_Discover_English_Genre";
    /**
     * Used as a prefix as well as a name. setAttribute filters on it, logFavouritedItems and
     * logFavouritedEvent append "_" and a type, and logUnfavourite puts "Un" before it. With type
     * "Song", logFavouritedItems sends "Favourited_Song".
     */
    public static String favourited = "Favourited";
    public static String phone = "phone";
    public static String lastName = "last_name";
    public static String firstName = "first_name";
    public static String email = "email";
    public static String ixtaniaId = "Ixtania ID";

    public static String mobileAdvertisingId = "Mobile Advertising ID";
    public static String imei = "IMEI";

    public static String songConsumption = "Song_Consumption";
    public static String freeTrialTaken ="Free Trial Taken";
    public static String currentCoinsBalance ="Current Coins Balance";
    public static String currentConnectivity ="Current_Connectivity";
    public static String os ="OS";
    /**
     * Joined to the offline prefix by logOfflineEvent for items that are not videos, giving keys
     * such as "Offline_Song_Song Name".
     */
    public static String songName ="Song Name";
    public static String osVersion ="OS Version";
    /**
     * Used by logOfflineEvent only when the type is exactly "Video", giving the key
     * "Offline_Video_Video Name".
     */
    public static String videoName ="Video Name";
    public static String deviceModel ="Device Model";
    public static String audioQuality ="Audio Quality";
    public static String deviceName ="Device Name";
    public static String playedDiscover ="Played Discover";
    public static String musicDownloadQuality ="Music Download Quality";
    public static String mobileCarrier ="Mobile Carrier";
    public static String videoDownloadQuality ="Video Download Quality";
    public static String playedOnDemandRadio ="Played On Demand Radio";
    public static String notificationToken ="Notification Token";
    public static String playedArtistRadio ="Played Artist Radio";
    public static String categorySelected ="Category selected";
    /**
     * Event name that logRadioPlayed passes to logPlayback once the details of a live radio item
     * have arrived.
     */
    public static String playedLiveRadio ="Played Live Radio";
    public static String playlistName = "Playlist Name";
    public static String playedSongOnline ="Played Song Online";
    public static String contentType ="Content Type";
    public static String playedVideoOnline ="Played Video Online";
    /**
     * Prefix for the property keys that logOfflineEvent builds; see songName and videoName for the
     * full keys.
     */
    public static String offline = "Offline";
    public static String playedVideoOffline ="Played Video Offline";
    /**
     * Event name that logMyAudioPlaylist puts into the Appboyservice Intent along with the list.
     */
    public static String myAudioPlaylist = "My Audio Playlist";
    public static String playedSongOffline ="Played Song Offline";
    public static String playedLocalSong = "Played Local Song";
    public static String playedEraRadio ="Played Era Radio";
    public static String success="Success";
    public static String offlinedSong = "Offlined Song";
    /**
     * Its text differs from loginSource below ("Log In Source" against "Login Source"), so the two
     * send separate keys and are not interchangeable.
     */
    public static String logInSource = "Log In Source";
    public static String offlinedVideo = "Offlined Video";

    public static String loginSource = "Login Source";
    public static String clickedPromoUnit = "Clicked on Promo Unit";
    public static String source = "Source";
    public static String createdPlaylist = "Created Playlist";
    public static String subscriptionStatus = "Subscription Status";
    public static String addedToPlaylist = "Added to Playlist";
    public static String removedFromPlaylist = "Removed from Playlist";
    public static String subscriptionPlanType = "Subscription Plan Type";
    public static String searchResultPopulated = "Search Result Populated";
    public static String subscriptionStartDate = "Subscription Start Date";
    public static String clickedPopularSearch = "Clicked Popular Search";
    public static String subscriptionEndDate = "Subscription End Date";
    public static String clickedSearched = "Clicked Searched";
    public static String subscriptionPaymentSource = "Subscription Payment Source";
    public static String searchTabClicked = "Search Tab Clicked";
    public static String subscriptionPaymentSourceDetail = "Subscription Payment Source Detail";
    public static String loggedIn = "Logged in";
    public static String userLoggedInStatus = "User Logged In Status";
    public static String silent = "Silent";
    public static String confirmation = "Confirmation";
    public static String loggedOut = "Logged out";

    public static String addedOn = "ADDED_ON";

    public static String registrationFlowStarted =  "Registration Flow Started";
    /**
     * setLanguageAttributes uses this name three ways: as an event name, as the key for appended
     * values and as the key for set values.
     */
    public static String languagesSelected =  "Languages Selected";


    public static final void init(Context context){
    }

    /**
     * Records the user's languages. Each value of mapLang is appended to the languagesSelected
     * list property, after one languagesSelected event. Each value of map is then set as the plain
     * attribute of the same name. The keys of both maps are ignored. A null context skips both
     * parts; a null map skips only its own part.
     */
    public static void setLanguageAttributes(Context context,HashMap<String,String> map,HashMap<String,String> mapLang){
        if(context != null && mapLang != null) {
            // Logged once per call, before the loop, so a non-null but empty mapLang still
            // produces the event with nothing appended.
            AnalyticsTracker.logEvent(languagesSelected);
            // sendAttribute appends, so with the values "Hindi" and "Tamil" the property ends up
            // holding both. Append failures are dropped inside sendAttribute.
            for (String key : mapLang.keySet()) {
                sendAttribute(context, languagesSelected, mapLang.get(key));
            }
        }
        if(context != null && map != null) {
            // Each pass sets the same name, so a later value replaces an earlier one. With two
            // entries only the last one the HashMap yields survives, and HashMap iteration order
            // is not defined. The name does not start with favourited, so setAttribute's filter
            // lets every value through.
            for (String key : map.keySet()) {
                setAttribute(context, languagesSelected, map.get(key));
            }
        }
    }

    /**
     * Reports one live radio play. The item's details are fetched through DataManager, and only
     * when they arrive are a Track built and four reports made. That work runs in the callback
     * after this method returns, so context must still be usable then. A failed fetch sends no
     * report.
     */
    public static void logRadioPlayed(final Context context ,final MediaItem mediaItem){
        DataManager.getInstance(context).fetchMediaItem(mediaItem, null,new ResponseListener() {
            @Override
            public void onStart(int requestCode) {

            }
            @Override
            public void onSuccess(int requestCode, Map<String, Object> response) {
                // The details are read from the response map under this key. When the entry is
                // missing, or mediaItem is null, the callback does nothing.
                MediaTrackDetails details = (MediaTrackDetails)response.get("response_key_media_details");
                if(details != null && mediaItem != null){
                    // The Track takes its id, artist, title and image from the caller's MediaItem
                    // and everything else from the fetched details. All four reports below read
                    // this one object.
                    Track track = new Track(mediaItem.getId());
                    track.setArtistName(mediaItem.getArtistName());
                    track.details=details;
                    track.setTitle(mediaItem.getTitle());
                    track.setImageUrl(mediaItem.getImageUrl());
                    // Tag for a live radio play; the same text is the last argument of the
                    // AnalyticsReporter call below.
                    track.setTag("radio_live");
                    logPlayback(context,playedLiveRadio,track);
                    // All numeric arguments are passed as zero here, together with the radio type
                    // and online mode constants.
                    AnalyticsTracker.logPlayEvent(context, AnalyticsTracker.STREAM_EVENT, track,
                            0L, 0L, AnalyticsTracker.TYPE_RADIO,
                            AnalyticsTracker.MODE_ONLINE, 0);
                    // The application context is passed here, not the caller's context, and the id
                    // is turned into its decimal string.
                    AppsFlyerHelper.logStream(context.getApplicationContext(),"radio",String.valueOf(track.getId()),"online",0);
                    // Apart from the track id, every argument is a fixed literal, so each live
                    // radio play is reported with the same values.
                    AnalyticsReporter.sendMediaStreamEvent(String.valueOf(track.getId()),"","21","","1",0,0,"radio_live");
                }
            }

            @Override
            public void onFailure(int requestCode, ApiRequest.ErrorCode errorCode, String data) {
                // A failure is only written to the log; no analytics call is made and the caller
                // is not told.
                AppLogger.logInfo("onFailure","onFailure::::"+data);
            }
        });

    }

    public static final void logEvent(Context context,String eventName,String data){
    }

    public static final void logEvent(Context context,String eventName,Map<String,String> properties){
    }

    /**
     * Sets one user attribute. The pair is logged through logAppboyEvent and AppLogger, then
     * forwarded to AnalyticsTracker.setUserProperty unless the filter below drops the name. name
     * must not be null, since startsWith is called on it.
     */
    public static void setAttribute(Context context,String name,String value){
        // Logging happens before the filter, so a name that is not forwarded still shows in the
        // logs. A null value is written as the text "null".
        logAppboyEvent("Appboy Attribute ::::: " + name + ": " + value);
        AppLogger.logMessage("Appboy Attribute :::::" + name + ": " + value);

        // Favourite attributes are only forwarded for artists
        if (!name.startsWith(favourited) || (name.startsWith(favourited) && name.equalsIgnoreCase(favourited + "_Artist"))) {
            // startsWith is case-sensitive while the artist test ignores case. So
            // "Favourited_Song" is dropped, "Favourited_artist" and "Favourited_Artist" are
            // forwarded, and "Age" is forwarded. "favourited_Song" is forwarded too, because its
            // lowercase f fails the prefix test.
            AnalyticsTracker.setUserProperty(context, name, value);
        }
    }

    public static final void logPlayback(Context context,String eventName,Track track){
    }


    /**
     * Only playType and track reach AnalyticsTracker.logTrack. context and eventName are accepted
     * but not read, so two calls that differ only in eventName log the same thing.
     */
    public static final void logTrackEvent(Context context,String eventName,String playType,Track track){
        AnalyticsTracker.logTrack(playType, track);
    }

    /**
     * For callers without a separate play type: the event name, such as playedSongOnline, is the
     * play type passed on.
     */
    public static final void logTrackEvent(Context context,String eventName,Track track){
        logTrackEvent(context, eventName, eventName, track);
    }

    /**
     * Only mediaType, dao, object and context_String reach AnalyticsTracker.trackMediaEvent;
     * context and eventName are not read.
     */
    public static final void logMediaEvent(Context context,String eventName,MediaType mediaType,Object dao,Object object,String context_String){
        AnalyticsTracker.trackMediaEvent(mediaType, dao, object, context_String);
    }


    /**
     * Overload for numbers: an int or long argument selects it, and the value is sent as its
     * decimal text, so 42L becomes "42". It calls setUserAttribute, not setUserProperty, and
     * applies no favourite filter. A null name makes it return without doing anything.
     */
    public static final void setAttribute(Context context,String eventName,long value){
        if(eventName != null) {
            try {
                AnalyticsTracker.setUserAttribute(context, eventName, "" + value);
                // Logged only after the tracker call returns. An exception skips this line and
                // goes to the catch, which logs it and does not rethrow.
                logAppboyEvent("Appboy Attribute :::::" + eventName + ": " + value );
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Same path as the numeric setAttribute but for a String value, with no null check on the
     * name. Anything the tracker throws is logged and kept from the caller.
     */
    public static final void setSafeAttribute(Context context,String eventName,String value){
        try {
            AnalyticsTracker.setUserAttribute(context, eventName, value);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Appends value to the list property named eventName instead of replacing it, so repeated
     * calls build up a list, as setLanguageAttributes and logFavouritedEvent rely on. Exceptions
     * are caught and dropped without logging.
     */
    public static final void sendAttribute(Context context,String eventName,String value){
        try {
            AnalyticsTracker.appendUserProperty(context, eventName, value);
        } catch (Exception e) {

        }
    }

    public static void logSearchEvent(Context context,String data){
    }

    public static void logDownloadEvent(Context context,String data){
    }

    public static void logPlaybackEvent(Context context,String data){
    }

    public static void logSubscriptionEvent(Context context,String data){
    }

    public static void logSignupEvent(Context context,String data){
    }

    public static void logOfflineEvent(Context context,String data){
    }

    /**
     * Hands a non-empty list of favourites to Appboyservice, which does the reporting. The event
     * name is the favourite prefix, "_" and type, so type "Song" gives "Favourited_Song". A null
     * or empty list sends nothing. This method returns as soon as the service is started.
     */
    public static void logFavouritedItems(Context context,List<MediaItem> list,String type){
        if(list != null && list.size() > 0){
            Intent intent = new Intent(context,Appboyservice.class);
            // The list travels as a Serializable extra, so its runtime class must implement
            // Serializable (ArrayList does). Otherwise this cast throws ClassCastException and no
            // service starts.
            intent.putExtra(Appboyservice.EXTRA_MEDIA_ITEMS, (Serializable) list);
            intent.putExtra(Appboyservice.EXTRA_EVENT_NAME,""+favourited+"_" + type);
            context.startService(intent);
        }
    }

    /**
     * Same hand-off as logFavouritedItems but with the fixed event name myAudioPlaylist; a null or
     * empty list is skipped.
     */
    public static void logMyAudioPlaylist(Context context,List<MediaItem> list){
        if(list != null && list.size() > 0){
            Intent intent = new Intent(context, Appboyservice.class);
            intent.putExtra(Appboyservice.EXTRA_MEDIA_ITEMS, (Serializable)list);
            intent.putExtra(Appboyservice.EXTRA_EVENT_NAME, myAudioPlaylist);
            context.startService(intent);
        }
    }

    /**
     * Appends the name of a newly favourited item to the list property "Favourited_" plus the
     * media type's display name. The runtime class of object is tested first: a MediaItem wins
     * whatever mediaType says. Otherwise mediaType decides which details class object is cast to.
     * Artists read their title from object1 instead. Every value goes through sendAttribute, so
     * setAttribute's favourite filter does not apply here.
     */
    public static final void logFavouritedEvent(Context context,String eventName,MediaType mediaType,Object object,Object object1){
        try {
            if (object != null && object instanceof MediaItem) {
                MediaItem item = (MediaItem)object;
                // For a MediaItem, only an album reads getAlbumName; video playlists and every
                // other type read getTitle.
                if(mediaType == MediaType.VIDEO_PLAYLIST){
                    sendAttribute(context, "" + favourited + "_" + MediaType.getMediaItemName(mediaType), item.getTitle());
                }else if(mediaType == MediaType.ALBUM){
                    sendAttribute(context, "" + favourited + "_"+ MediaType.getMediaItemName(mediaType), item.getAlbumName());
                }else
                sendAttribute(context,""+favourited+"_"+ MediaType.getMediaItemName(mediaType), ((MediaItem)object).getTitle());
            } else if(mediaType == MediaType.ALBUM || mediaType == MediaType.PLAYLIST) {
                // For an album or playlist given as details, object must be a MediaSetDetails.
                // Another class throws ClassCastException and a null object throws on getTitle.
                // The catch below logs either one, and nothing is sent.
                MediaSetDetails details = (MediaSetDetails)object;
                sendAttribute(context,""+favourited+"_"+ MediaType.getMediaItemName(mediaType), details.getTitle());
            }else if(mediaType == MediaType.TRACK || mediaType == MediaType.VIDEO) {
                // Tracks and videos need a MediaTrackDetails. Unlike the branch above, this one
                // checks for a null object and a null eventName, and sends nothing in either case.
                MediaTrackDetails details = (MediaTrackDetails)object;
                if(eventName != null && details != null){
                    sendAttribute(context, "" + favourited + "_"+ MediaType.getMediaItemName(mediaType), details.getTitle());
                }
            }else if((mediaType == MediaType.ARTIST || mediaType == MediaType.ARTIST_OLD) && eventName != null && object1 != null){
                // When the type's display name is exactly "On Demand Radio", the key is spelled
                // with underscores, "Favourited_On_Demand_Radio", not built from the display name
                // with its spaces. An empty title sends nothing.
                if(MediaType.getMediaItemName(mediaType).equals("On Demand Radio") && !TextUtils.isEmpty(((MediaItem) object1).getTitle())){
                    sendAttribute(context, "" + favourited + "_"+ "On_Demand_Radio", ((MediaItem) object1).getTitle());
                }else if(mediaType == MediaType.ARTIST_OLD && object1 != null && !TextUtils.isEmpty(((MediaItem) object1).getTitle())){
                    sendAttribute(context,""+favourited+"_"+ MediaType.getMediaItemName(mediaType), ((MediaItem) object1).getTitle());
                }
            }
        }catch (Exception e){
            // Covers the casts and null reads above: a failure is logged, nothing is appended and
            // the caller sees no exception.
            AppLogger.logException(e);
        }
    }

    /**
     * Counterpart of logFavouritedEvent for a removed favourite or follow: the removal is logged
     * as an event named from the favourite prefix, "Un" and the media type's display name, e.g.
     * "UnFavourited_Song". The objects are accepted for the same call shape and not read.
     */
    public static final void logUnfavourite(Context context,String eventName,MediaType mediaType,Object object,Object object1){
        try {
            AnalyticsTracker.logEvent("Un" + favourited + "_" + MediaType.getMediaItemName(mediaType));
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sets the offline song or video name as a user property named "Offline_" + type + "_" + the
     * name key. With type "Video" the key is "Offline_Video_Video Name"; with "Song" it is
     * "Offline_Song_Song Name". The test is case-sensitive, so "video" takes the song branch and
     * gives "Offline_video_Song Name".
     */
    public static final void logOfflineEvent(Context context,Track track,String type){
        try{
            // & binds tighter than &&, so this reads track != null && (details check & type
            // check). Both inner checks run, but only after track is known to be non-null. A null
            // track, null details or an empty type sets nothing.
            if(track != null && track.details != null & !TextUtils.isEmpty(type)) {
                if(type.equals("Video")){
                    // The value is the details title, or the details name when the title is null
                    // or empty.
                    AnalyticsTracker.setUserProperty(context, "" + offline + "_" + type + "_" + videoName, TextUtils.isEmpty(track.details.getTitle()) ?track.details.getName() :track.details.getTitle());
                }else
                    AnalyticsTracker.setUserProperty(context, "" + offline + "_" + type + "_" + songName, TextUtils.isEmpty(track.details.getTitle()) ? track.details.getName() : track.details.getTitle());
            }
        }catch (Exception e){
            // Tracker failures are logged here and not passed on to the caller.
            AppLogger.logException(e);
        }
    }

    /**
     * Writes message to the verbose log with the flag set. Both Exception and Error are caught, so
     * a logging failure does not reach callers such as setAttribute. In that case the message is
     * logged again with the failure text appended.
     */
    public static final void logAppboyEvent(String message){
        try {
            AppLogger.logVerboseFlag(message,true);
        } catch (Exception e) {
            AppLogger.logException(e);
            AppLogger.logVerboseFlag("Appboy event fail ::: " + message + " :: " + e.getMessage(), true);
        } catch (Error e){
            AppLogger.logErrorTrace(e);
            AppLogger.logVerboseFlag("Appboy event fail01 ::: " + message + " :: " + e.getMessage(), true);
        }
    }


    /**
     * Fills intent with navigation extras taken from a deep link and returns it. paths holds the
     * link's path parts: a leading start keyword followed by the site host is skipped, and the
     * next five parts become first to fifth. A first pass over first returns early for most
     * destinations; links it does not finish go on to a second pass, which may add or overwrite
     * extras. paths must hold at least one part, and at least one beyond a skipped prefix, because
     * first is used without a null check.
     */
    public static Intent buildDeepLinkIntent(Intent intent, List<String> paths,Uri dataUri,Context context) {

        String deepLinkStartKeyWords[] = {"ixtania", "hungamamusic"};
        String deepLinkStartUrl = "www.ixtania.com";

        // Fetching Parameters as String
        String first = null, second = null, third = null, fourth = null, fifth = null;
        // index is the position in paths of the next part to read. It starts at 0 and moves past
        // the prefix when one is found. Each part below is taken only while the list has one left,
        // so a short link leaves the later parts null: a three-part link leaves fourth and fifth
        // null.
        int index = 0;
        // Links made of a start keyword followed by the site host skip those two parts
        for (String str : deepLinkStartKeyWords) {
            // The loop stops at the first keyword that matches the first part, whether or not the
            // host follows, and a second part is then required. [keyword, host, "album", "x",
            // "123"] gives index 2, so first is "album" and third is "123". [keyword, "album",
            // ...] leaves index 0, so first is the keyword itself.
            if (paths.get(0).equalsIgnoreCase(str)) {
                if (paths.get(1).equalsIgnoreCase(deepLinkStartUrl)) {
                    index = 2;
                }
                break;
            }
        }

        //region Get String of First to Fifth Value from URL
        if (paths.size() > index) {
            first = paths.get(index);
            index++;
        }
        if (paths.size() > index) {
            second = paths.get(index);
            index++;
        }
        if (paths.size() > index) {
            third = paths.get(index);
            index++;
        }
        if (paths.size() > index) {
            fourth = paths.get(index);
            index++;
        }
        if (paths.size() > index) {
            fifth = paths.get(index);
        }
        //endregion

        if (third != null && third.contains("?")) {
            // Only third has a query cut off: "123?src=push" becomes "123". A "?" in any other
            // part stays.
            third = third.substring(0, third.indexOf('?'));
        } else if (second != null && second.contains("brandhub")) {

            // Reached when second contains "brandhub" and third is null or has no "?". The query
            // is taken from the scheme-specific part, which must contain a "?": without one, parts
            // has a single element and reading parts[1] throws.
            String full = dataUri.getSchemeSpecificPart();
            String parts[] = full.split("\\?", 2);
            String parts2[] = parts[1].split("&");
            // third is reset to empty and filled from the first brandhub_id pair, matched ignoring
            // case. With the query "x=1&brandhub_id=42", third becomes "42"; with no such pair it
            // stays empty. Splitting on "=" keeps only the text up to any second "=", so
            // "brandhub_id=a=b" yields "a".
            third = "";
            for (int i = 0; i < parts2.length; i++) {
                String param[] = parts2[i].split("=");
                if (param[0].equalsIgnoreCase("brandhub_id") && param.length > 1) {
                    third = param[1];
                    break;
                }
            }

        }

        AppLogger.logMessage(first + " :: " + second + " ::: " + third);

        // Start of the first pass. Most branches return at once. Those that do not, such as
        // "mymusic", "foryou", "blank", or a failed condition under "era-radio", "moods", "all"
        // and "artist-radio", continue to the second pass at the "music" test. A "home" link
        // returns null instead of the intent, so callers must handle null.
        if (first.equalsIgnoreCase("home")) {
            return null;
        } else if (first.equalsIgnoreCase("mymusic")) {
            // Code values are put as strings, as everywhere in this method, so readers must fetch
            // them with getStringExtra.
            intent.putExtra("code", "79");

        } else if (first.equalsIgnoreCase("foryou")) {
            intent.putExtra("code", "80");


        } else if (first.equalsIgnoreCase("blank")) {
            intent.putExtra("code", "-2");


        } else if (first.equalsIgnoreCase("podcasts")) {
            // A podcast link with four parts after "podcasts" is an episode: second is the podcast
            // name, fourth the title and fifth the id. third must be non-empty but is not stored.
            if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third) && !TextUtils.isEmpty(fourth) && !TextUtils.isEmpty(fifth)) {
                intent.putExtra("code", "90");
                intent.putExtra("content_type", "109");
                intent.putExtra("podcast_name", second);

                intent.putExtra("podcast_title", fourth);
                intent.putExtra("podcast_id", fifth);
                return intent;
            } else if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third) && TextUtils.isEmpty(fourth)) {
                // With second and third set and fourth empty, "explore" opens a category named by
                // third. Any other second is a podcast name whose id is third, and content_id is
                // set to an empty string.
                if (second.equalsIgnoreCase("explore")) {
                    intent.putExtra("code", "89");
                    intent.putExtra("category_name", third);

                } else {
                    intent.putExtra("code", "87");
                    intent.putExtra("content_type", "109");
                    intent.putExtra("podcast_name", second);

                    intent.putExtra("content_id", "");
                    intent.putExtra("podcast_id", third);
                }
                return intent;

            } else {
                // Any other shape sets this code without returning, so the second pass's
                // "podcasts" branch also runs and rewrites code. For example, with second, third
                // and fourth set but fifth empty, this line puts "86". The second pass then puts
                // "87", because second and third are non-empty, and adds content_id third.
                intent.putExtra("code", "86");

            }


        } else if (first.equalsIgnoreCase("alexa")) {
            intent.putExtra("code", "100");
            return intent;
        } else if (first.equalsIgnoreCase("deeplink") && "brandhub".equalsIgnoreCase(second)) {

            // Reached only when first is "deeplink" and second is "brandhub", ignoring case.
            // content_id is the brandhub_id value parsed from the query above, or empty when the
            // query had none. If third itself carried a "?", it is that part with the query
            // removed.
            intent.putExtra("code", "95");

            intent.putExtra("content_type", "brand_hub");
            intent.putExtra("content_id", third);
            return intent;

        } else if (!TextUtils.isEmpty(first)) {
            // The remaining first values are matched here, ignoring case; an empty first skips
            // straight to the second pass.
            if (first.equalsIgnoreCase("playlists")) {
                // Three parts after "playlists" open a bucket list. "browse" and "genre" carry
                // third and fourth as title and value; any other second carries only the code and
                // empty extras.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third) && !TextUtils.isEmpty(fourth)) {
                    if (second.equalsIgnoreCase("browse")) {

                        intent.putExtra("code", "67");

                        intent.putExtra("content_type", "browseBucketList");
                        // content_id is an int 0 here but a String in other branches. The receiver
                        // must read it with the getter that matches each code, since
                        // getStringExtra returns null for an int extra.
                        intent.putExtra("content_id", 0);
                        intent.putExtra("artist_id", "");
                        intent.putExtra("playlist_title", TextUtils.isEmpty(third) ? "" : third);
                        intent.putExtra("playlist_value", TextUtils.isEmpty(fourth) ? "" : fourth);


                    } else if (second.equalsIgnoreCase("genre")) {

                        intent.putExtra("code", "66");
                        intent.putExtra("content_type", "genreBucketList");
                        intent.putExtra("content_id", 0);
                        intent.putExtra("artist_id", "");
                        intent.putExtra("playlist_title", TextUtils.isEmpty(third) ? "" : third);
                        intent.putExtra("playlist_value", TextUtils.isEmpty(fourth) ? "" : fourth);

                    } else {
                        intent.putExtra("code", "65");
                        intent.putExtra("content_type", "");
                        intent.putExtra("content_id", 0);
                        intent.putExtra("artist_id", "");

                    }
                } else if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    // With only second and third, third is the playlist id. Album and song links
                    // below follow the same pattern, each with its own content_type.
                    intent.putExtra("code", "7");
                    intent.putExtra("content_type", "2");
                    intent.putExtra("content_id", third);
                    intent.putExtra("artist_id", "");
                } else {
                    // One part or none after "playlists" falls back to the same extras as the
                    // three-part default case.
                    intent.putExtra("code", "65");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                }
                return intent;



            }else if (first.equalsIgnoreCase("album")) {

                // For album and song links the id is third, whatever second holds:
                // /album/some-name/123 puts content_id "123".
                intent.putExtra("code", "7");
                intent.putExtra("content_type", "1");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("song")) {

                intent.putExtra("code", "7");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

                // Exact, case-sensitive match: only "dynamic-lyrics" adds the extra, which holds
                // that same text.
                if (!TextUtils.isEmpty(second) && second.equals("dynamic-lyrics")) {
                    intent.putExtra("extra", second);
                }
                return intent;

            }  else if (first.equalsIgnoreCase("me")) {

                intent.putExtra("code", "17");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            }
            else if (first.equalsIgnoreCase("live-radio")) {
                // A station needs both second and third, and third becomes content_id; otherwise
                // the radio landing extras are set. Either way the method returns here.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    intent.putExtra("code", "13");
                    intent.putExtra("content_id", third);
                } else {
                    intent.putExtra("code", "11");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                }
                return intent;


            }

            else if (first.equalsIgnoreCase("ondemand-radio")) {
                // Same shape as live-radio, but the id goes under the key "Station_ID", spelled
                // with capitals, and the fallback extras match live-radio's.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    intent.putExtra("code", "44");
                    intent.putExtra("Station_ID", third);
                } else {
                    intent.putExtra("code", "11");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                }
                return intent;


            } else if (first.equalsIgnoreCase("era-radio")) {
                // Without both parts this branch sets nothing and does not return. The link then
                // reaches the second pass, matches nothing there and comes back with no code
                // extra.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    intent.putExtra("code", "69");
                    intent.putExtra("content_type", "");
                    intent.putExtra("era_id", third);
                    return intent;
                }

            } else if (first.equalsIgnoreCase("downloads-songs")) {
                // The downloads and favourites entries below only set a code plus empty type,
                // content and artist extras; the path parts after first are not read.
                intent.putExtra("code", "51");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("downloads-ondevice")) {
                intent.putExtra("code", "53");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("downloads-videos")) {
                intent.putExtra("code", "52");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;


            } else if (first.equalsIgnoreCase("downloads-playlists")) {

                intent.putExtra("code", "72");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("downloads-albums")) {


                intent.putExtra("code", "77");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("fav-songs")) {

                intent.putExtra("code", "54");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("fav-albums")) {

                intent.putExtra("code", "21");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("fav-playlists")) {


                intent.putExtra("code", "22");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("fav-videos")) {


                intent.putExtra("code", "23");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("fav-artists")) {
                intent.putExtra("code", "50");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;


            } else if (first.equalsIgnoreCase("promocode")) {

                // Besides the code, the coupon comes from the link's "code" query parameter, which
                // is separate from the "code" extra set above.
                intent.putExtra("code", "48");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");

                // getQueryParameter throws UnsupportedOperationException for a URI that is not
                // hierarchical. The catch logs it, and the intent still returns with the promo
                // extras but no coupon.
                try {
                    if (!TextUtils.isEmpty(dataUri.getQueryParameter("code"))) {
                        intent.putExtra("coupon_code", dataUri.getQueryParameter("code"));
                    }
                }catch (Exception e){
                    AppLogger.logException(e);
                }
                return intent;
            } else if (first.equalsIgnoreCase("myplaylists")) {
                intent.putExtra("code", "24");
                // content_type is second as given, so a bare /myplaylists link puts null there.
                intent.putExtra("content_type", second);
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("audio-quality")) {
                intent.putExtra("code", "57");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("settings")) {

                // Only a second of "download", in any case, picks the download settings code;
                // anything else, including no second part, picks the general code.
                if (!TextUtils.isEmpty(second) && second.equalsIgnoreCase("download")) {
                    intent.putExtra("code", "58");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else {
                    intent.putExtra("code", "27");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                }
                return intent;


            } else if (first.equalsIgnoreCase("moods")) {
                // A mood needs second as its id. A bare /moods link sets nothing and goes on to
                // the second pass, where it matches nothing.
                if (!TextUtils.isEmpty(second)) {

                    intent.putExtra("code", "68");
                    intent.putExtra("content_type", "");
                    intent.putExtra("mood_id", second);
                    return intent;

                }

            } else if (first.equalsIgnoreCase("about")) {
                intent.putExtra("code", "33");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("faq")) {

                intent.putExtra("code", "32");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("feedback")) {

                intent.putExtra("code", "31");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.startsWith("payment")) {

                // Matched by prefix and case-sensitively, unlike most tests here. The whole first
                // part goes out as weburl, so "payment-offer" gives weburl "payment-offer".
                intent.putExtra("code", "20");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                intent.putExtra("weburl", first);
                return intent;
            } else if (first.equalsIgnoreCase("badges")) {

                intent.putExtra("code", "82");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("leaderboard-7")) {

                intent.putExtra("code", "83");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("leaderboard-all")) {
                intent.putExtra("code", "84");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                return intent;
            } else if (first.equalsIgnoreCase("live-tv")) {

                // A live TV channel id is third, with no emptiness check, so a short link sends a
                // null id.
                intent.putExtra("code", "76");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");
                return intent;

            } else if (first.equalsIgnoreCase("podcasts")) {
                intent.putExtra("code", "86");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third) && second.equalsIgnoreCase("podcasts")) {

                    intent.putExtra("code", "87");

                    intent.putExtra("content_type", "109");
                    intent.putExtra("podcast_name", second);

                    intent.putExtra("content_id", "");
                    intent.putExtra("podcast_id", third);
                }
                return intent;
            } else if (first.equalsIgnoreCase("all")) {
                // /all/<kind>/<title>/<id>. Kinds other than the five listed fall through without
                // a "code"; podcasts, whose id is the fourth part too, are taken below.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third) && !TextUtils.isEmpty(fourth)
                        && !second.equalsIgnoreCase("podcasts")) {
                    if (second.equalsIgnoreCase("albums")) {

                        // Each bucket kind has its own code and content_type. The bucket title is
                        // third, its id is fourth, and content_id is empty.
                        intent.putExtra("code", "73");
                        intent.putExtra("content_type", "1");
                        intent.putExtra("bucket_title", third);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                        return intent;


                    } else if (second.equalsIgnoreCase("songs")) {

                        intent.putExtra("code", "73");
                        intent.putExtra("content_type", "21");
                        intent.putExtra("bucket_title", third);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                        return intent;

                    } else if (second.equalsIgnoreCase("playlists")) {

                        intent.putExtra("code", "73");
                        intent.putExtra("content_type", "playlist");
                        intent.putExtra("bucket_title", third);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                        return intent;

                    } else if (second.equalsIgnoreCase("videos")) {

                        intent.putExtra("code", "74");
                        intent.putExtra("content_type", "22");
                        intent.putExtra("bucket_title", third);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                        return intent;


                    } else if (second.equalsIgnoreCase("video-playlist")) {

                        intent.putExtra("code", "74");
                        intent.putExtra("content_type", "video_pl");
                        intent.putExtra("bucket_title", third);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                        return intent;
                    }
                } else if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {
                    // Reached with second and third set but fourth empty, or whenever second is
                    // "podcasts". "live-radio-52" uses a fixed title and takes third as the id.
                    if (second.equalsIgnoreCase("live-radio-52")) {

                        intent.putExtra("code", "73");
                        intent.putExtra("content_type", "live_radio");
                        intent.putExtra("bucket_title", "Live Radio");
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", third);

                    } else if (second.equalsIgnoreCase("podcasts")) {

                        // A podcast bucket reads its id from fourth, which is null or empty when
                        // the link stops at third.
                        intent.putExtra("code", "88");

                        intent.putExtra("content_type", "109");
                        intent.putExtra("bucket_title", third);

                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fourth);
                    } else {

                        // Any other second, including a bucket kind such as "albums" with no
                        // fourth part, is treated as a podcast bucket titled second with id third.
                        // So /all/albums/77 gives bucket_title "albums" and bucket_id "77".
                        intent.putExtra("code", "88");

                        intent.putExtra("content_type", "109");
                        intent.putExtra("bucket_title", second);

                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", third);
                    }
                    return intent;
                }

            } else if (first.equalsIgnoreCase("artist-radio")) {
                // artist_id is third. Without both parts nothing is set, and the second pass runs.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    intent.putExtra("code", "14");
                    intent.putExtra("artist_id", third);
                    return intent;

                }
            }
        }


        // Start of the second pass. It runs for links the first pass did not return for, and
        // writes into the same intent, so it can add to or replace what the first pass set.
        if (first.equalsIgnoreCase("music") && !TextUtils.isEmpty(second)) {

            if (second.startsWith("container1")) {
                // paths.get(2) is an absolute index, not the prefix-adjusted third. It equals
                // third when no prefix was skipped and first when one was. paths must have at
                // least three elements here, and this part is not cut at "?".
                String url = paths.get(2);
                if (!TextUtils.isEmpty(url)) {

                    intent.putExtra("code", "60");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                    intent.putExtra("weburl", url);
                }
            } else if (second.startsWith("container2")) {
                String url = paths.get(2);
                if (!TextUtils.isEmpty(url)) {

                    intent.putExtra("code", "61");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                    intent.putExtra("weburl", url);
                }
            }


        } else {
            // Handles links not taken above. This includes "music" with an empty second, which
            // maps like a song with content_id third, so a bare /music link sends null.
            if (first.equalsIgnoreCase("music")) {


                intent.putExtra("code", "7");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("videos")) {

                intent.putExtra("code", "4");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("artist")) {

                // second must be non-null here, because it is compared without a check. For the
                // three list kinds the artist id is fourth: /artist/songs/name/55 gives artist_id
                // "55".
                if (second.equalsIgnoreCase("playlists")) {

                    intent.putExtra("code", "71");
                    intent.putExtra("content_type", "playlist");
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", fourth);

                } else if (second.equalsIgnoreCase("albums")) {

                    intent.putExtra("code", "71");
                    intent.putExtra("content_type", "album");
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", fourth);

                } else if (second.equalsIgnoreCase("songs")) {
                    intent.putExtra("code", "71");
                    intent.putExtra("content_type", "song");
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", fourth);

                } else if (second.equalsIgnoreCase("all")) {
                    // With second "all", third must be non-null. Only "artists" sets extras, with
                    // title fourth and id fifth; any other third leaves no code.
                    if (third.equalsIgnoreCase("artists")) {

                        intent.putExtra("code", "73");
                        intent.putExtra("content_type", "artist_detail");
                        intent.putExtra("bucket_title", fourth);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fifth);


                    }
                } else {

                    // Any other second is an artist page whose id is third: /artist/some-name/12
                    // gives artist_id "12".
                    intent.putExtra("code", "70");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", third);

                }
            } else if (first.equalsIgnoreCase("videosalbum")) {

                intent.putExtra("code", "59");
                // The video album id is second, not third as in most other branches.
                intent.putExtra("content_id", second);
                intent.putExtra("artist_id", "");
            } else if (first.equalsIgnoreCase("artists")) {

                intent.putExtra("code", "14");
                intent.putExtra("artist_id", third);


            } else if (first.equalsIgnoreCase("ondemand")) {

                // The on-demand station id is third, stored under "Station_ID" as in the first
                // pass.
                intent.putExtra("code", "44");
                intent.putExtra("Station_ID", third);

            } else if (first.equalsIgnoreCase("album")) {

                intent.putExtra("code", "7");
                intent.putExtra("content_type", "1");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("playlists")) {
                intent.putExtra("code", "7");
                intent.putExtra("content_type", "2");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("song")) {
                intent.putExtra("code", "7");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

                if (!TextUtils.isEmpty(second) && second.equals("dynamic-lyrics")) {
                    intent.putExtra("extra", second);
                }
            } else if (first.equalsIgnoreCase("live-tv")) {

                intent.putExtra("code", "76");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("podcasts")) {
                // Reached only after the first pass set code "86" for podcasts. This keeps "86"
                // unless second and third are set, in which case it puts "87". It then adds
                // content_type "0" and content_id third.
                if (!TextUtils.isEmpty(second) && !TextUtils.isEmpty(third)) {

                    intent.putExtra("code", "87");
                } else {
                    intent.putExtra("code", "86");
                }
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");
            } else if (first.equalsIgnoreCase("video-playlist")) {

                // The video playlist id is third.
                intent.putExtra("code", "63");
                intent.putExtra("content_type", "0");
                intent.putExtra("content_id", third);
                intent.putExtra("artist_id", "");

            } else if (first.equalsIgnoreCase("video")) {
                // second must be non-null here too. "playlists" reads the id from fourth. "all"
                // needs a non-null third and picks the bucket kind by it, with title fourth and id
                // fifth.
                if (second.equalsIgnoreCase("playlists")) {

                    intent.putExtra("code", "63");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", fourth);
                    intent.putExtra("artist_id", "");

                } else if (second.equalsIgnoreCase("all")) {
                    if (third.equalsIgnoreCase("videos")) {

                        intent.putExtra("code", "74");
                        intent.putExtra("content_type", "22");
                        intent.putExtra("bucket_title", fourth);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fifth);

                    } else if (third.equalsIgnoreCase("video-playlist")) {

                        intent.putExtra("code", "74");
                        intent.putExtra("content_type", "video_pl");
                        intent.putExtra("bucket_title", fourth);
                        intent.putExtra("content_id", "");
                        intent.putExtra("bucket_id", fifth);
                    }
                } else {
                    // A second starting with "music" shifts the video id one part later.
                    // /video/music-x/title/456 gives content_id "456", while /video/title/789
                    // gives "789".
                    if (second.startsWith("music"))
                        third = fourth;
                    intent.putExtra("code", "8");
                    intent.putExtra("content_id", third);
                    intent.putExtra("artist_id", "");
                }
            } else if (first.equalsIgnoreCase("live-radio")) {

                intent.putExtra("code", "13");
                intent.putExtra("content_id", third);


            } else if (first.equalsIgnoreCase("artists") || first.equalsIgnoreCase("artist")) {

                intent.putExtra("code", "14");
                intent.putExtra("artist_id", third);


            } else if (first.startsWith("playlist-genre")) {

                // Prefix match on first. Title is second and value is third, passed as they are,
                // so missing parts are null. playlist-browse below turns missing parts into empty
                // strings instead.
                intent.putExtra("code", "66");
                intent.putExtra("content_type", "genreBucketList");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                intent.putExtra("playlist_title", second);
                intent.putExtra("playlist_value", third);


            } else if (first.startsWith("playlist-browse")) {

                intent.putExtra("code", "67");
                intent.putExtra("content_type", "browseBucketList");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                intent.putExtra("playlist_title", TextUtils.isEmpty(second) ? "" : second);
                intent.putExtra("playlist_value", TextUtils.isEmpty(third) ? "" : third);

            } else if (first.startsWith("homemore")) {

                // The "more" links use second as the bucket title, third as content_type and
                // fourth as the bucket id. /homemore/Top/1/9 gives title "Top", type "1" and id
                // "9".
                intent.putExtra("code", "73");
                intent.putExtra("content_type", third);
                intent.putExtra("bucket_title", second);
                intent.putExtra("content_id", "");
                intent.putExtra("bucket_id", fourth);
            } else if (first.startsWith("videomore")) {

                intent.putExtra("code", "74");
                intent.putExtra("content_type", third);
                intent.putExtra("bucket_title", second);
                intent.putExtra("content_id", "");
                intent.putExtra("bucket_id", fourth);
            } else if (first.startsWith("plans")) {

                // As with "payment" in the first pass, weburl is the whole first part.
                intent.putExtra("code", "20");
                intent.putExtra("content_type", "");
                intent.putExtra("content_id", 0);
                intent.putExtra("artist_id", "");
                intent.putExtra("weburl", first);
            } else if (first.equalsIgnoreCase("deeplink") && second != null) {

                // For "deeplink" links, second is matched by prefix, case-sensitively and in
                // order, and the first match wins. Order matters where prefixes overlap:
                // "video-playlist-detail" is tested before "video-playlist", so a detail link gets
                // "63", not "62".
                if (second.startsWith("payment")) {

                    intent.putExtra("code", "20");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                    // Here weburl is second, the part after "deeplink".
                    intent.putExtra("weburl", second);
                } else if (second.startsWith("video-page")) {

                    intent.putExtra("code", "4");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("radio-page")) {

                    intent.putExtra("code", "11");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("playlist-page")) {

                    intent.putExtra("code", "65");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("settings-page")) {

                    intent.putExtra("code", "27");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("login")) {

                    intent.putExtra("code", "-1");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("promo")) {

                    // Same coupon lookup as the promocode link, with the same handling when the
                    // URI is not hierarchical.
                    intent.putExtra("code", "48");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                    try {
                        if (!TextUtils.isEmpty(dataUri.getQueryParameter("code"))) {
                            intent.putExtra("coupon_code", dataUri.getQueryParameter("code"));
                        }
                    }catch (Exception e){
                        AppLogger.logException(e);
                    }

                } else if (second.startsWith("discover")) {

                    intent.putExtra("code", "15");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("redeem")) {

                    intent.putExtra("code", "28");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("rewards")) {

                    intent.putExtra("code", "81");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("mycollection")) {

                    intent.putExtra("code", "18");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("apptour")) {

                    intent.putExtra("code", "10");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("feedback")) {

                    intent.putExtra("code", "31");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("about")) {

                    intent.putExtra("code", "33");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("faq")) {

                    intent.putExtra("code", "32");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("myactivity")) {

                    intent.putExtra("code", "16");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");


                } else if (second.startsWith("myplaylist")) {
                    intent.putExtra("code", "24");
                    // content_type is third, which is null for a two-part link.
                    intent.putExtra("content_type", third);
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");


                } else if (second.startsWith("myprofile")) {

                    intent.putExtra("code", "17");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("fav_songs")) {

                    intent.putExtra("code", "54");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("fav_albums")) {

                    intent.putExtra("code", "21");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("fav_playlist")) {


                    intent.putExtra("code", "22");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("fav_videos")) {


                    intent.putExtra("code", "23");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("fav_artists")) {

                    intent.putExtra("code", "50");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                } else if (second.startsWith("fav_video_playlist")) {

                    intent.putExtra("code", "75");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");
                } else if (second.startsWith("download_songs")) {

                    intent.putExtra("code", "51");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("download_ondevice")) {
                    intent.putExtra("code", "53");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("download_videos")) {
                    intent.putExtra("code", "52");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");


                } else if (second.startsWith("download_playlist")) {

                    intent.putExtra("code", "72");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("download_album")) {


                    intent.putExtra("code", "77");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("audio_download_quality")) {

                    intent.putExtra("code", "55");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("video_download_quality")) {

                    intent.putExtra("code", "56");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("audio_quality")) {

                    intent.putExtra("code", "57");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("download_setting")) {

                    intent.putExtra("code", "58");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("lang_selection")) {

                    intent.putExtra("code", "78");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("my_stream")) {

                    intent.putExtra("code", "16");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", 0);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("video-playlist-detail")) {
                    intent.putExtra("code", "63");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", third);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("video-playlist")) {
                    intent.putExtra("code", "62");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", third);
                    intent.putExtra("artist_id", "");

                } else if (second.startsWith("artistpage")) {


                    // artist_id comes from third. artistmore below takes content_type from third
                    // and the id from fourth.
                    intent.putExtra("code", "70");
                    intent.putExtra("content_type", "");
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", third);


                } else if (second.startsWith("artistmore")) {


                    intent.putExtra("code", "71");
                    intent.putExtra("content_type", third);
                    intent.putExtra("content_id", "");
                    intent.putExtra("artist_id", fourth);

                }
            }
        }

        // Returns the caller's own intent, so callers get back the instance they passed in whether
        // or not any extra was added. A link that matched nothing carries no "code" extra.
        return intent;

    }

    /**
     * The context argument is not read; the id is always fetched through the application's own
     * context. Any exception is logged and turned into a null result, so callers must allow for
     * null.
     */
    public static final String getUserId(Context context){
        try {
            return DeviceInfo.getInstance(IxtaniaApplication.getAppContext()).getUserId();
        }  catch (Exception e){
            AppLogger.logException(e);
            return null;
        }
    }

    /**
     * Maps where a track was started from to a TrackSource label. getSource and getSourceSection
     * are compared with the ScreenSource names: the two search constants first, then favorites,
     * auto and similar_tab. The first matching group decides, and within it the media type picks
     * the label. A type with no label returns null without trying later groups, so a search
     * ARTIST_OLD track gives null. A null track or null source throws inside the try, which prints
     * the trace and returns null.
     */
    public static String getTrackSourceName(Track track){
       try {
           if (track.getSource().equals(ScreenSource.search.toString())
                   || track.getSource().equals(ScreenSource.Search.toString())
                   || track.getSourceSection().equals(ScreenSource.search.toString())
                   || track.getSourceSection().equals(ScreenSource.Search.toString())) {

               if (track.getMediaType() == MediaType.PLAYLIST) {

                   return TrackSource.Search_Playlists.toString();
               } else if (track.getMediaType() == MediaType.ALBUM) {

                   return TrackSource.Search_Albums.toString();
               } else if (track.getMediaType() == MediaType.TRACK) {

                   return TrackSource.Search_Songs.toString();
               }
           } else if (track.getSource().equals(ScreenSource.favorites.toString())
                   || track.getSourceSection().equals(ScreenSource.favorites.toString())) {

               if (track.getMediaType() == MediaType.PLAYLIST) {

                   return TrackSource.Favorite_Playlists.toString();
               } else if (track.getMediaType() == MediaType.ALBUM) {

                   return TrackSource.Favorite_Albums.toString();
               } else if (track.getMediaType() == MediaType.TRACK) {

                   return TrackSource.Favorite_Songs.toString();
               } else if (track.getMediaType() == MediaType.ARTIST_OLD) {

                   return TrackSource.Favorite_Artists.toString();
               }
           } else if (track.getSource().equals(ScreenSource.auto.toString())
                   || track.getSourceSection().equals(ScreenSource.auto.toString())) {

               return TrackSource.Auto.toString();
           } else if (track.getSource().equals(ScreenSource.similar_tab.toString())
                   || track.getSourceSection().equals(ScreenSource.similar_tab.toString())) {

               return TrackSource.Similar_Tab.toString();
           }
       }catch (Exception e){
           e.printStackTrace();
       }
        return null;
    }

    /**
     * Turns a screen key into its display label. The switch is exact and case-sensitive, and a key
     * not listed comes back unchanged. Null or empty input is returned before the switch, which
     * would throw on null. Several keys share a label: "video_related", "player_similar" and
     * "Video Player Similar" all give "Similar". The parameter is a plain String, not an Android
     * Context.
     */
    public static String getScreenName(String context){
        if(!TextUtils.isEmpty(context)){
            switch (context){
                case "musicvideos" :
                    context = "Music Detail Video";
                    break;
                case "music" : context = "Music Tab";break;
                case "videoalbum" : context = "Video Album";break;
                case "offline" : context = "Offline";break;
                case "userprofile" : context = "User Profile";break;
                case "deeplink" : context = "Deeplink";break;
                case "notification" : context = "Notification";break;
                case "playeralbum" : context = "Music Player Album";break;
                case "auto_play" : context = "Auto";break;
                case "video" : context = "Video Tab";break;
                case "video_related" : context = "Similar";break;
                case "player_videos" : context = "Music Player Videos";break;
                case "player_similar" : context = "Similar";break;
                case "live_radio" : context = "Live Radio Section";break;
                case "on_demand_radio" : context = "On Demand Radio Section";break;
                case "mood_radio" : context = "Mood Radio";break;
                case "discovery" : context = "Discover";break;
                case "search" : context = "Search";break;
                case "downloads" : context = "Downloads";break;
                case "album_detail" : context = "Album Detail";break;
                case "song_detail" : context = "Song Detail";break;
                // Listed with a label equal to the key, so the result is the same as for an
                // unlisted key.
                case "Recently Played" : context = "Recently Played";break;
                case "artist_detail" : context = "Artist Page";break;
                case "artist_songs" : context = "Artist Songs";break;
                case "artist_albums" : context = "Artist Album";break;
                case "artist_playlists" : context = "Artist Playlist";break;
                case "playlist_detail" : context = "Playlist Detail";break;
                case "radio" : context = "Radio Page";break;
                case "my_favorites_albums" : context = "My Favorites Albums";break;
                case "my_favorites_songs" : context = "My Favorites Songs";break;
                case "my_favorites_videos" : context = "My Favorites Videos";break;
                case "my_favorites_video_playlists" : context = "My Favorites Video Playlists";break;
                case "my_favorites_playlists" : context = "My Favorites Playlists";break;
                case "video_playlist" : context = "Video Playlist";break;
                case "playlist_page" : context = "Playlist Page";break;
                case "my_playlist_all" : context = "My Playlist All";break;
                case "my_playlist_favorites" : context = "My Playlist Favorites";break;
                case "my_favorites" : context = "Favourite";break;
                case "my_playlist_me" : context = "My Playlist Me";break;
                case "my_playlist_downloads" : context = "My Playlist Downloads";break;
                case "my_playlist" : context = "My Playlist";break;
                // The recommended album, playlist and song keys share one label, so the label
                // alone does not tell them apart.
                case "recommended_album" : context = "Recommendation Bucket";break;
                case "recommended_artist_radio" : context = "Recommended Artists";break;
                case "recommended_playlist" : context = "Recommendation Bucket";break;
                case "recommended_song" : context = "Recommendation Bucket";break;
                case "mystream" : context = "My Stream";break;
                case "video_playlist_more" : context = "Video Playlist More";break;
                case "video_bucket" : context = "Video Bucket";break;
                case "video_bucket_more" : context = "Video Bucket More";break;
                case "home_page_video_bucket" : context = "Home Page Video Bucket";break;
                case "offline_song" : context = "Offline Song";break;
                case "offline_video" : context = "Offline Video";break;
                case "offline_playlist" : context = "Offline Playlist";break;
                case "Video Player Similar" : context = "Similar";break;
                case "artist_radio" : context = "Artist Radio";break;
                case "Similar tab" : context = "Similar Bucket";break;
                case "similar_playlist" : context = "Similar Playlist";break;
                case "similar_artist" : context = "Similar Artist Detail";break;
                case "similar_video" : context = "Similar Video";break;
                case "similar_album" : context = "Similar Album";break;
                case "player_media_featured" : context = "Featured";break;
            }
        }
        return context;
    }

    /**
     * Maps a quality number to a label by exact match: 1 gives "Auto", 320 gives "HD", 128 gives
     * "High" and 32 gives "Low". Every other value, such as 64 or 0, falls back to "Medium".
     */
    public static String getAudioQualityName(int quality){
        String name = "Medium";
        if(quality == 1){
            name = "Auto";
        }else if(quality == 320){
            name = "HD";
        }else if(quality == 128){
            name = "High";
        }else if(quality == 32){
            name = "Low";
        }
        return name;
    }
}
