/*
 * Keeps details of videos being cast, keyed by content id, from startTracking until stopTracking
 * sends the analytics events for that play and drops the entry. The single instance comes from
 * getInstance, and a ReentrantLock guards the shared map so start and stop calls do not
 * interleave. Each entry captures the device session id at start. stopTracking reports only when
 * that id is not null, and sends the content-play and stream events only when the played time is
 * above zero.
 */
package com.ixtania.myplay.activity.util.cast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtania.myplay.activity.manager.DataManager;
import com.ixtania.myplay.activity.manager.settings.DeviceInfo;
import com.ixtania.myplay.activity.playlist.ContentType;
import com.ixtania.myplay.activity.ui.fragments.PlayerBarFragment;
import com.ixtania.myplay.activity.util.AnalyticsEventName;
import com.ixtania.myplay.activity.util.AnalyticsHelper2;
import com.ixtania.myplay.activity.util.AnalyticsKey;
import com.ixtania.myplay.activity.util.AnalyticsTracker;
import com.ixtania.myplay.activity.util.ApsalarEvents;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.AppboyEvents;
import com.ixtania.myplay.activity.util.ContentTracker;
import com.ixtania.myplay.activity.util.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayEventTracker {

    private static VideoPlayEventTracker instance;
    public HashMap<String, MediaDetail> mediaDetails = new HashMap<>();
    DataManager dataManager;
    public static String TAG = "CastPlayEventTracking";
    private Lock lock = new ReentrantLock();
    /**
     * Static and shared: the constructor and the first getInstance call set it, and both tracking
     * methods use it for DataManager and analytics calls.
     */
    private static Context context;

    /**
     * position holds the start position given to startTracking, and it is sent as the play
     * position when tracking stops.
     */
    public class MediaDetail{
        public String contentId;
        public String sessionToken;
        public String title;
        public long position;

        public MediaDetail(String contentId,String sessionToken,String title,long position){
            this.contentId= contentId;
            this.sessionToken= sessionToken;
            this.title= title;
            this.position= position;
        }
    }
    public VideoPlayEventTracker(Context context){
        this.context = context;
        dataManager=DataManager.getInstance(context);
        getSessionToken();
    }

    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static VideoPlayEventTracker getInstance(Context context){
        if(instance==null){
            instance = new VideoPlayEventTracker(context);
            VideoPlayEventTracker.context = context;
        }
        return instance;
    }


    /**
     * A second start for the same content id replaces the earlier entry, so its start position and
     * session id are lost. If the wait for the lock is interrupted, no entry is added and the
     * method returns without unlocking, since the lock was never taken.
     */
    public void startTracking(String contentId,String title,long position){
        try {
            lock.lockInterruptibly();
            dataManager = DataManager.getInstance(context);
            String sessionToken = getSessionToken();
            MediaDetail mediaDetail;

            mediaDetail = new MediaDetail(contentId, sessionToken, title, position);
            AppLogger.logInfo(TAG, "start Tracking Video Play Event1: " + contentId + " ::: Size: mediaDetail:" + mediaDetails.size() + " has:" + mediaDetails.containsKey(contentId));
            mediaDetails.put(contentId, mediaDetail);
            AppLogger.logInfo(TAG, "start Tracking Video Play Event2: " + contentId + " ::: Size: mediaDetail:" + mediaDetails.size() + " has:" + mediaDetails.containsKey(contentId));

        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        lock.unlock();
    }


    public String getSessionToken(){
        return DeviceInfo.getInstance(context).getSessionId();
    }

    public void stopTracking(boolean completed,int totalTime,String contentId){
        try {
            lock.lockInterruptibly();

            // The two early returns release the lock themselves because they leave before the
            // unlock at the end.
            if(mediaDetails.size()==0){
                lock.unlock();
                return;
            }

            MediaDetail mediaDetail = mediaDetails.get(contentId);

            if (mediaDetail == null || TextUtils.isEmpty(mediaDetail.contentId)) {
                lock.unlock();
                return;
            }
            String sessionToken = mediaDetail.sessionToken;

            // VideoPlayed is logged with the title and total time even when totalTime is zero.
            if (sessionToken != null) {
                try {
                    Map<String, String> extraParams = new HashMap<>();

                    extraParams.put(AnalyticsKey.Title.toString(), mediaDetail.title);
                    AppLogger.logInfo(TAG, "PlayEvent playCurrentPostion Duration: 1 " + totalTime);
                    extraParams.put(AnalyticsKey.Duration.toString(), String.valueOf(totalTime));
                    AnalyticsTracker.logEvent(AnalyticsEventName.VideoPlayed.toString(), extraParams);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            // The content-play, bundle, content-played, stream-start and Apsalar events go out
            // only with a positive totalTime. For example, stopTracking(false, 0, id) logs
            // VideoPlayed and then just removes the entry.
            if (sessionToken != null && totalTime > 0) {
                long position = 0;
                try {
                    position = mediaDetail.position;
                } catch (Exception e) {
                }
                try {
                    HashMap<String, String> extraData = new HashMap<>();
                    ContentTracker.addCommonParams(context,extraData);
                    extraData.put("cast_device", "chromecast");
                    ContentTracker.trackContentPlay(Long.parseLong(mediaDetail.contentId), ContentType.video, String.valueOf(position), extraData, totalTime,completed);

                    Bundle logeventBundle = new Bundle();
                    logeventBundle.putString("stream_type", "online");
                    logeventBundle.putString("content_type", "video");
                    logeventBundle.putString("subscription_type", dataManager.getAppSettings().getSubscriptionType());
                    logeventBundle.putString("app_version", DataManager.getAppVersionName(context));
                    logeventBundle.putString("content_id", mediaDetail.contentId);

                    // login_type is logged_in when the user is logged in, logged_out when the
                    // stored status matches the logged-out value, and silent otherwise.
                    if (dataManager.getAppSettings().isLoggedIn()) {
                        logeventBundle.putString("login_type", "logged_in");
                    }else if (dataManager.getAppSettings().getLoginStatus().equalsIgnoreCase(AppboyEvents.loggedOut)) {
                        logeventBundle.putString("login_type", "logged_out");
                    } else {
                        logeventBundle.putString("login_type", "silent");
                    }
                    AnalyticsHelper2.logBundle(context, logeventBundle);
                    AnalyticsTracker.logContentPlayed(context, "Video", mediaDetail.contentId);
                    // The load duration from PlayerBarFragment is divided by 1000 and truncated to
                    // an int.
                    AnalyticsReporter.sendMediaStreamStartEvent(String.valueOf(mediaDetail.contentId), "", "22", "", "1", (int)(PlayerBarFragment.getTrackLoadDuration()/1000), "");

                    try {
                        AppLogger.logDebug(TAG,  "Play Apsalar event posted");
                        ApsalarEvents.logEventWithValue(context,"VPO","ChromeCast");
                        ApsalarEvents.logEvent(context,"MPO");
                    }catch(Exception e){
                        AppLogger.logException(e);
                    }
                    AppLogger.logDebug(TAG,  "Play event posted");
                }catch(Exception e){
                    AppLogger.logException(e);
                }

            }
            // The entry is removed whether or not events were sent, so a repeated stop for the
            // same id returns early.
            mediaDetails.remove(contentId);
            AppLogger.logInfo(TAG, "Stop Video Play Event: " + mediaDetail.contentId + " ::: Size: mediaDetail:" + mediaDetails.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        lock.unlock();
    }
}
