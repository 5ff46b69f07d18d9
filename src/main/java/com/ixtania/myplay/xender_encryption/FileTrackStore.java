/*
 * Keeps download bookkeeping in the private ixtania_sdk shared preferences, namely the download
 * folder and per-download-id entries. It also writes track metadata and ping URLs to
 * TrackDatabase. Each database method opens its own TrackDatabase, writes one row or update and
 * closes it inside a block synchronized on a shared lock. As a result, database work started
 * through this class runs one call at a time.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class stores temporary download ids in shared preference and after
 * download in separate sqlite db.
 */
public final class FileTrackStore {

  private static final Object LOCK = new Object();

  static final boolean addPingEvent(Context context, String url) {
    synchronized (LOCK) {
      TrackDatabase database = new TrackDatabase(context);
      database.open();

      // Table index 1 is ping_event_table, so the URL fills its event_url column; insert answers
      // -1 on failure, which becomes false.
      long sRNo = database.insertRow(1, new String[]{url});

      logDebug("addPingEvent", "PingEvent :: " + sRNo);

      database.close();
      return sRNo != -1;
    }
  }

  static final String getDownloadPath(Context context) {
    // Empty when unset; FileDownloadService then falls back to the public Music directory.
    return getPreferences(context).getString("download_path", "");
  }

  /** The folder FileDownloadService stores the downloaded tracks in. */
  public static void setDownloadPath(Context context, String path) {
    // apply writes to disk in the background, but the new value is readable from the preferences
    // at once.
    getPreferences(context).edit().putString("download_path", path).apply();
  }

  static final String getFileId(Context context, long id) {
    // Entries are keyed id_ followed by the download id; a missing entry yields the string 0.
    return getPreferences(context).getString("id_" + id, "0");
  }

  private static final SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences("ixtania_sdk", Context.MODE_PRIVATE);
  }

  static final boolean hasFileId(Context context, long id) {
    // Looks up the key made of the bare decimal id, the same key removeFileId deletes.
    return getPreferences(context).contains("" + id);
  }

  static final boolean insertTrack(Context context, TrackInfo info) {
    synchronized (LOCK) {
      //now store in db with hash.
      TrackDatabase database = new TrackDatabase(context);
      database.open();

      // Missing metadata becomes an empty string, since the title, album and artist columns are
      // not null.
      String title = info.getTitle();
      if (null == title) {
        title = "";
      }
      String album = info.getAlbum();
      if (null == album) {
        album = "";
      }
      String artist = info.getArtist();
      if (null == artist) {
        artist = "";
      }

      // The fields are joined with #; with all three missing the key is ## and its hashCode is 35
      // * 31 + 35 = 1120. Only that int is stored, in the hashcode column.
      String hashKey = title + "#" + album + "#" + artist;
      logDebug("insertIntoDb", title + " :: " + album + " :: " + artist + " :: " + hashKey.hashCode()
          + " :: " + info.getDuration() + " :: " + info.getTrackId());

      // Values follow COLUMN_NAMES[0] from its second entry on, so their order must match title,
      // album, artist, hashcode, duration, track_id.
      long sRNo = database.insertRow(0, new String[]{title, album, artist, "" + hashKey.hashCode(), "" + info.getDuration(), info.getTrackId()});
      logDebug("insertIntoDb", "" + sRNo);
      database.close();

      return sRNo != -1;
    }
  }

  private static void logDebug(String tag, String message) {
    DebugLog.log(tag + " :::::::::::::::: " + message);
  }

  static final void removeFileId(Context context, long id) {
    getPreferences(context).edit().remove("" + id).apply();
  }

  static final boolean updateTrack(Context context, TrackInfo info) {
    synchronized (LOCK) {
      TrackDatabase database = new TrackDatabase(context);
      database.open();

      String title = info.getTitle();
      if (null == title) {
        title = "";
      }
      String album = info.getAlbum();
      if (null == album) {
        album = "";
      }
      String artist = info.getArtist();
      if (null == artist) {
        artist = "";
      }

      String hashKey = title + "#" + album + "#" + artist;
      logDebug("updateAudioId", title + " :: " + album + " :: " + artist + " :: " + hashKey.hashCode()
          + " :: " + info.getDuration());

      // Rows are matched on the hashcode column alone, so every row whose title, album and artist
      // give the same hash is rewritten, track id included; true means at least one row changed.
      int count = database.updateRow(0, new String[]{title, album, artist, "" + hashKey.hashCode(), "" + info.getDuration(), info.getTrackId()}, TrackDatabase.COLUMN_NAMES[0][4] + "=" + hashKey.hashCode());
      logDebug("updateAudioId", "count :: " + count);
      database.close();

      return count > 0;
    }
  }

}
