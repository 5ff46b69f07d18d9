/*
 * Keeps the cache tables in one SQLite file whose tables and columns all come from CacheColumns,
 * created together by onCreate the first time the file is opened. The package-level helpers take a
 * table index into TABLE_NAMES and pass selections with ? placeholders plus an argument array.
 * getInstance hands out one shared helper built on the application context. upsert combines update
 * and insert under the helper's own lock, so other cache classes can write rows by key without
 * checking first.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.ixtania.myplay.activity.data.audiocaching.CacheColumns.*;

/**
 * The audio cache database. One instance per process; every method may be called from any
 * thread. Values always go in as arguments, never into the SQL text.
 */
public final class CacheDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "audio_cache.db";
    /**
     * SQLiteOpenHelper runs onCreate only on a new file and onUpgrade only when this number is
     * higher than the one stored in the file, so editing onCreate alone leaves existing files with
     * their old tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set once, inside the synchronized getInstance, and kept for the life of the process.
     */
    private static CacheDatabase instance;

    private CacheDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized CacheDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the shared helper never keeps a caller's Activity
            // alive.
            instance = new CacheDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Shared primary-key fragment; the trailing comma and space let each table append its own
        // columns straight after it.
        String key = SR_NO + " integer primary key autoincrement, ";
        // Unique on id and content type, so one id can have both a music row and a video row. A
        // second insert of the same pair fails, and insert then returns -1.
        db.execSQL("create table " + TABLE_NAMES[MEDIA] + " (" + key
                + MEDIA_ID + " text not null, " + CONTENT_TYPE + " text not null, " + TITLE + " text, "
                + ITEM_JSON + " text, " + TRACK_JSON + " text, " + RESPONSE + " text, " + FILE_PATH + " text, "
                + CACHE_STATE + " text not null, " + PROGRESS + " integer default 0, " + TIMESTAMP + " integer, "
                + "unique (" + MEDIA_ID + ", " + CONTENT_TYPE + "))");
        // Unique on id and media type, so an album and a playlist that share an id are kept as
        // separate rows.
        db.execSQL("create table " + TABLE_NAMES[MEDIA_SET] + " (" + key
                + MEDIA_ID + " text not null, " + MEDIA_TYPE + " text not null, " + TITLE + " text, "
                + DETAILS + " text, " + RESPONSE + " text, " + CACHE_STATE + " text not null, "
                + TRACK_COUNT + " integer default 0, " + TIMESTAMP + " integer, "
                + "unique (" + MEDIA_ID + ", " + MEDIA_TYPE + "))");
        // Keyed by the playlist id alone; there is one row per video playlist.
        db.execSQL("create table " + TABLE_NAMES[VIDEO_PLAYLIST] + " (" + key
                + MEDIA_ID + " text not null unique, " + TITLE + " text, " + IMAGE_URL + " text, "
                + RESPONSE + " text, " + ITEM_JSON + " text, " + CACHE_STATE + " text not null, "
                + TRACK_COUNT + " integer default 0, " + TIMESTAMP + " integer)");
        db.execSQL("create table " + TABLE_NAMES[USER_PLAYLIST] + " (" + key
                + MEDIA_ID + " text not null unique, " + TITLE + " text, " + EXTRA + " text, "
                + ITEM_JSON + " text, " + DETAILS + " text, " + CACHE_STATE + " text not null, "
                + TIMESTAMP + " integer)");
        db.execSQL("create table " + TABLE_NAMES[MEDIA_DETAILS] + " (" + key
                + MEDIA_ID + " text not null, " + MEDIA_TYPE + " text not null, " + DETAILS + " text, "
                + TIMESTAMP + " integer, unique (" + MEDIA_ID + ", " + MEDIA_TYPE + "))");
        // One row per id and media type, so playing the same item again has to update its row
        // instead of adding one.
        db.execSQL("create table " + TABLE_NAMES[RECENTS] + " (" + key
                + MEDIA_ID + " text not null, " + MEDIA_TYPE + " text not null, " + TITLE + " text, "
                + IMAGES + " text, " + TRACK_JSON + " text, " + SOURCE + " text, " + TIMESTAMP + " integer, "
                + "unique (" + MEDIA_ID + ", " + MEDIA_TYPE + "))");
        // Has no unique key, so the same event can be stored more than once; details must not be
        // null.
        db.execSQL("create table " + TABLE_NAMES[PING_EVENTS] + " (" + key
                + MEDIA_ID + " text, " + DETAILS + " text not null, " + TIMESTAMP + " integer)");
        // Each keyword appears once; inserting it again fails.
        db.execSQL("create table " + TABLE_NAMES[SEARCH_KEYWORDS] + " (" + key
                + KEYWORD + " text not null unique, " + TIMESTAMP + " integer)");
        db.execSQL("create table " + TABLE_NAMES[MEDIA_STATS] + " (" + key
                + MEDIA_ID + " text not null, " + MEDIA_TYPE + " text not null, " + PLAY_COUNT + " integer default 0, "
                + FAVORITE + " integer default 0, " + PLAYED_DURATION + " integer default 0, " + TIMESTAMP + " integer, "
                + "unique (" + MEDIA_ID + ", " + MEDIA_TYPE + "))");
        // The four-column key lets a track belong to many sets while being listed only once in
        // each set.
        db.execSQL("create table " + TABLE_NAMES[SET_ITEMS] + " (" + key
                + PARENT_ID + " text not null, " + PARENT_TYPE + " text not null, " + MEDIA_ID + " text not null, "
                + CONTENT_TYPE + " text not null, unique (" + PARENT_ID + ", " + PARENT_TYPE + ", " + MEDIA_ID + ", "
                + CONTENT_TYPE + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Passing null for the columns returns every column. The caller owns the cursor and must close
     * it.
     */
    Cursor query(int table, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(TABLE_NAMES[table], null, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * The value of column in the first row matching selection, or null.
     */
    String getString(int table, String column, String selection, String[] selectionArgs) {
        // The limit "1" stops the query after the first match.
        Cursor cursor = getReadableDatabase().query(TABLE_NAMES[table], new String[]{column}, selection,
                selectionArgs, null, null, null, "1");
        try {
            // Returns null both when no row matches and when the column holds SQL NULL.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    long count(int table, String selection, String[] selectionArgs) {
        // A null selection counts every row of the table.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAMES[table], selection, selectionArgs);
    }

    /**
     * Number of the set's items whose own row is in the given state.
     */
    int countSetItems(String parentId, String parentType, String state) {
        // Set items that have no matching media row are counted in no state. For example, a set
        // with three item rows, of which two media rows are CACHED and one has no media row, gives
        // 2 for CACHED and 0 for QUEUED.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "select count(*) from "
                + TABLE_NAMES[SET_ITEMS] + " s join " + TABLE_NAMES[MEDIA] + " m on m." + MEDIA_ID + " = s."
                + MEDIA_ID + " and m." + CONTENT_TYPE + " = s." + CONTENT_TYPE + " where s." + PARENT_ID
                + " = ? and s." + PARENT_TYPE + " = ? and m." + CACHE_STATE + " = ?",
                new String[]{parentId, parentType, state});
    }

    long insert(int table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, for example on a unique clash.
        return getWritableDatabase().insert(TABLE_NAMES[table], null, values);
    }

    int update(int table, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed; upsert relies on this to detect that no row matched.
        return getWritableDatabase().update(TABLE_NAMES[table], values, selection, selectionArgs);
    }

    /**
     * Updates the rows matching selection, or inserts values when there is none.
     */
    synchronized void upsert(int table, ContentValues values, String selection, String[] selectionArgs) {
        // The lock keeps two upserts from both seeing zero updated rows and both inserting. values
        // must hold the key columns, or the inserted row will not match the same selection next
        // time.
        if (update(table, values, selection, selectionArgs) == 0) {
            insert(table, values);
        }
    }

    int delete(int table, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; a null selection empties the table.
        return getWritableDatabase().delete(TABLE_NAMES[table], selection, selectionArgs);
    }
}
