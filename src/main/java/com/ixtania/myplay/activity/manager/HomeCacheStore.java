package com.ixtania.myplay.activity.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtania.myplay.activity.data.dao.ixtania.ContentPingIxtania;
import com.ixtania.myplay.activity.data.dao.ixtania.Mood;
import com.ixtania.myplay.activity.data.dao.ixtania.MusicCategoriesResponse;
import com.ixtania.myplay.activity.data.dao.ixtania.SubscriptionStatusResponse;
import com.ixtania.myplay.activity.manager.playlist.model.UserPlaylist;
import com.ixtania.myplay.activity.manager.preferences.AppPreferences;
import com.ixtania.myplay.activity.util.AppLogger;
import com.ixtania.myplay.activity.util.GsonProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The answers and lists the app keeps on the device between runs, so screens can show the last
 * home listing, categories, side menu or subscription before (or without) the network: one file
 * each in the app's files folder.
 */
public class HomeCacheStore {

    private static final String FOLDER = "home_cache";
    private static final String HOME_LISTING = "home_listing.json";
    private static final String RADIO_LISTING = "radio_listing.json";
    private static final String LEFT_MENU = "left_menu.json";
    private static final String MUSIC_CATEGORIES = "music_categories.json";
    private static final String SUBSCRIPTION_STATUS = "subscription_status.json";
    private static final String MOODS = "moods.json";
    private static final String EVENTS = "events.json";
    private static final String USER_PLAYLISTS = "user_playlists.json";
    private static final String ARTIST_PREFIX = "artist_";

    private static final Object LOCK = new Object();

    private final Context context;
    private final File folder;

    /** Told whether a save reached the device. */
    public interface StorageCallback {
        void onStored(boolean success);
    }

    public HomeCacheStore(Context context) {
        this.context = context;
        this.folder = new File(context.getFilesDir(), FOLDER);
    }

    // ---- home listing --------------------------------------------------------------------

    /** The last first page of the home listing, as the server sent it; null when none. */
    public String readHomeCache() {
        return read(HOME_LISTING);
    }

    public void saveHomeCache(String json, StorageCallback callback) {
        done(callback, write(HOME_LISTING, json));
    }

    /** The last radio listing; null when none was kept. */
    public String getCachedRadioListing() {
        return read(RADIO_LISTING);
    }

    /** The last answer for the artists of this type; null when none was kept. */
    public String getCachedArtistResponse(String artistType) {
        return read(ARTIST_PREFIX + artistType + ".json");
    }

    /** The side menu's last answer; null when none was kept. */
    public String getLeftMenuJson() {
        return read(LEFT_MENU);
    }

    public void saveLeftMenuJson(String json) {
        write(LEFT_MENU, json);
    }

    // ---- categories and moods ------------------------------------------------------------

    public void saveMusicCategories(MusicCategoriesResponse categories, StorageCallback callback) {
        done(callback, write(MUSIC_CATEGORIES, gson().toJson(categories)));
    }

    public MusicCategoriesResponse getMusicCategories() {
        return fromJson(read(MUSIC_CATEGORIES), MusicCategoriesResponse.class);
    }

    /** The moods the user picked; null when none were saved. */
    public List<Mood> getMoods() {
        String json = read(MOODS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson().fromJson(json, new TypeToken<List<Mood>>() {
        }.getType());
    }

    public boolean saveMoods(List<Mood> moods) {
        return write(MOODS, gson().toJson(moods));
    }

    // ---- subscription and session --------------------------------------------------------

    public void saveSubscriptionStatus(SubscriptionStatusResponse response) {
        write(SUBSCRIPTION_STATUS, gson().toJson(response));
    }

    /** The last subscription status with an active plan; null when none was kept. */
    public SubscriptionStatusResponse getSubscriptionStatus() {
        return fromJson(read(SUBSCRIPTION_STATUS), SubscriptionStatusResponse.class);
    }

    /** Whether a signed-in session is kept on the device. */
    public boolean hasSession() {
        return !TextUtils.isEmpty(AppPreferences.getInstance(context).getSessionId());
    }

    // ---- playlists and events ------------------------------------------------------------

    /** Keeps the user's playlists, by id. */
    public void saveContentMap(Map<Long, UserPlaylist> playlists, StorageCallback callback) {
        done(callback, write(USER_PLAYLISTS, gson().toJson(playlists)));
    }

    /** Keeps the playback events not yet sent (replacing those kept before). */
    public boolean storeEvents(List<ContentPingIxtania> events) {
        return write(EVENTS, gson().toJson(events));
    }

    /** The playback events kept and not yet sent; null when none. */
    public List<ContentPingIxtania> getStoredEvents() {
        String json = read(EVENTS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson().fromJson(json, new TypeToken<List<ContentPingIxtania>>() {
        }.getType());
    }

    // ---- files ---------------------------------------------------------------------------

    private static Gson gson() {
        return GsonProvider.getInstance().getGson(GsonProvider.DEFAULT_CONFIG);
    }

    private <T> T fromJson(String json, Class<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson().fromJson(json, type);
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }

    private static void done(StorageCallback callback, boolean success) {
        if (callback != null) {
            callback.onStored(success);
        }
    }

    private String read(String name) {
        synchronized (LOCK) {
            File file = new File(folder, name);
            if (!file.exists()) {
                return null;
            }
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                while (off < data.length) {
                    int n = in.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return new String(data, 0, off, StandardCharsets.UTF_8);
            } catch (IOException e) {
                AppLogger.logException(e);
                return null;
            } finally {
                close(in);
            }
        }
    }

    private boolean write(String name, String content) {
        synchronized (LOCK) {
            if (!folder.exists() && !folder.mkdirs()) {
                return false;
            }
            File file = new File(folder, name);
            if (content == null) {
                return !file.exists() || file.delete();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(content.getBytes(StandardCharsets.UTF_8));
                return true;
            } catch (IOException e) {
                AppLogger.logException(e);
                return false;
            } finally {
                close(out);
            }
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        }
    }
}
