package com.ixtania.myplay.activity.manager;

import android.content.Context;

import com.ixtania.myplay.activity.data.dao.ixtania.MediaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The lists the pages of the user's music screen share while it is open: the playlists saved on
 * the device and the favourite playlists loaded so far. Observers hear when a list was refreshed
 * (the argument is the list). The screen releases it when it closes.
 */
public class CacheHelper extends Observable {

    private static CacheHelper instance;

    /** The playlists saved on the device, in the order shown. */
    public List<MediaItem> playlistItems = new ArrayList<MediaItem>();

    /** The favourite playlists loaded so far; null until the first page arrived. */
    public List<MediaItem> favoriteItems;

    private CacheHelper() {
    }

    public static synchronized CacheHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHelper();
        }
        return instance;
    }

    /** Tells the observers that {@link #playlistItems} was filled again. */
    public void notifyPlaylistsChanged() {
        setChanged();
        notifyObservers(playlistItems);
    }

    /** Tells the observers that {@link #favoriteItems} changed. */
    public void refresh() {
        setChanged();
        notifyObservers(favoriteItems);
    }

    /** Drops the lists and the observers; the next getInstance starts empty. */
    public void release() {
        synchronized (CacheHelper.class) {
            deleteObservers();
            playlistItems.clear();
            favoriteItems = null;
            if (instance == this) {
                instance = null;
            }
        }
    }
}
