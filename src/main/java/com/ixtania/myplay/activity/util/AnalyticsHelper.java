package com.ixtania.myplay.activity.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ixtania.myplay.activity.IxtaniaApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keys and helpers of the video playback records (linear TV) and the analytics session; as a
 * scroll listener, it reports the swipes of a horizontal bucket.
 */
public class AnalyticsHelper extends RecyclerView.OnScrollListener {

    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_TYPE = "user_type";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_MANUFACTURER = "manufacturer";
    public static final String KEY_ADS_STATUS = "ads_status";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_LOAD_TIME = "load_time";
    public static final String KEY_DURATION = "duration";

    public static final String TYPE_LINEAR_TV = "linear_tv";
    public static final String EVENT_VIDEO_PLAYED = "video_played";
    public static final String ADS_ON = "on";
    public static final String ADS_OFF = "off";
    public static final String SOURCE_APP = "app";

    /** One id per run of the app. */
    private static final String sessionId = UUID.randomUUID().toString();

    public static String getSessionId() {
        return sessionId;
    }

    /** The session id without its dashes. */
    public static String formatSessionId(String id) {
        return id == null ? "" : id.replace("-", "");
    }

    /** A missing user id is sent as "". */
    public static String formatUserId(String userId) {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    public static String getDeviceId() {
        return AppUtils2.getDeviceId(IxtaniaApplication.getAppContext());
    }

    /** The position of the last visible item, or -1 for an unknown layout or an empty list. */
    public static int getVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = -1;
            for (int position : positions) {
                last = Math.max(last, position);
            }
            return last;
        }
        return -1;
    }

    /**
     * Reports the swipes of a bucket's list: when a drag comes to rest, the 1-based position of
     * the last visible item, on the current screen.
     */
    public static void trackBucketScroll(Activity activity, RecyclerView recyclerView, String bucket) {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new AnalyticsHelper(activity, recyclerView.getLayoutManager(), bucket));
        }
    }

    private final RecyclerView.LayoutManager layoutManager;
    private final String bucket;
    private boolean dragging;

    /** A scroll listener for the list of the named bucket; see trackBucketScroll. */
    public AnalyticsHelper(Context context, RecyclerView.LayoutManager layoutManager, String bucket) {
        this.layoutManager = layoutManager;
        this.bucket = bucket;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            dragging = true;
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && dragging) {
            dragging = false;
            int position = getVisiblePosition(layoutManager);
            if (position >= 0) {
                AnalyticsTracker.trackBucketSwipe(AnalyticsTracker2.getCurrentScreen(), bucket, position + 1);
            }
        }
    }

    public static void trackContentStart(Context context, String type, String contentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_CONTENT_TYPE, type);
        params.put(KEY_CONTENT_ID, contentId);
        params.put(KEY_SESSION_ID, formatSessionId(sessionId));
        AnalyticsTracker.logEvent(context, "content_start", params);
    }

    public static void sendEvent(Context context, String event, Map<String, ?> values) {
        AnalyticsTracker.logEvent(context, event, values);
    }
}
