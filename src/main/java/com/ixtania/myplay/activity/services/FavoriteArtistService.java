package com.ixtania.myplay.activity.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixtania.myplay.activity.IxtaniaApplication;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.network.request.ArtistFollowRequest;
import com.ixtania.myplay.activity.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which artists the user follows: the ids of the stored follow list
 * ({"RESPONSE":{"follow":[{"id":...}]}}, kept current by ArtistFollowRequest), read again
 * whenever the stored list changed. Started by the data manager, it reads the list on a worker
 * thread, so the first look-up finds it read, and stops itself.
 */
public class FavoriteArtistService extends Service {

    private static Set<String> followedIds = new HashSet<String>();
    /**
     * The stored list the ids were read from; a changed list is read again.
     */
    private static String readJson;

    /**
     * True when the artist with this id is followed.
     */
    public static boolean isFollowed(String artistId) {
        return readFollowedIds(IxtaniaApplication.getAppContext()).contains(artistId);
    }

    private static synchronized Set<String> readFollowedIds(Context context) {
        String json = AppPreferences.getInstance(context).getArtistFollowResponse();
        if (TextUtils.equals(json, readJson)) {
            return followedIds;
        }
        Set<String> ids = new HashSet<String>();
        readJson = json;
        followedIds = ids;
        if (TextUtils.isEmpty(json)) {
            return ids;
        }
        try {
            JSONObject response = new JSONObject(json).optJSONObject(ArtistFollowRequest.RESPONSE_KEY);
            JSONArray follow = response == null ? null : response.optJSONArray(ArtistFollowRequest.FOLLOW_KEY);
            for (int i = 0; follow != null && i < follow.length(); i++) {
                JSONObject artist = follow.optJSONObject(i);
                if (artist != null && !TextUtils.isEmpty(artist.optString("id"))) {
                    ids.add(artist.optString("id"));
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return ids;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readFollowedIds(FavoriteArtistService.this);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
