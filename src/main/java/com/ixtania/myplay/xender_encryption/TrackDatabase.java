/*
 * Wraps a SQLite database with two tables, track details and ping events, addressed by index into
 * TABLE_NAMES and COLUMN_NAMES. A caller opens an instance, inserts or updates rows by passing
 * values in column order, and closes it. The helper creates both tables on first use and migrates
 * schemas older than version 5.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TrackDatabase
{

	static final String[] TABLE_NAMES={"track_detail_table","ping_event_table"};

	/**
	 * Row i lists the columns of TABLE_NAMES[i]; entry 0 of each row is the autoincrement key,
	 * which insertRow and updateRow skip.
	 */
	static final String[][] COLUMN_NAMES={{"sr_no","title","album","artist","hashcode","duration","track_id"},
			{"sr_no","event_url"}};

	private static final String CREATE_TRACK_SQL = "create table IF NOT EXISTS track_detail_table("+ COLUMN_NAMES[0][0]
			+" integer primary key autoincrement," + COLUMN_NAMES[0][1] + " text not null, " +
			COLUMN_NAMES[0][2] + " text not null, " +
			COLUMN_NAMES[0][3] + " text not null, " +
			COLUMN_NAMES[0][4] + " integer not null, "+
			COLUMN_NAMES[0][5] + " integer default 0,"+
			COLUMN_NAMES[0][6]+" text default '0');";

	private static final String CREATE_PING_SQL="create table IF NOT EXISTS ping_event_table("+ COLUMN_NAMES[1][0]
			+" integer primary key autoincrement," + COLUMN_NAMES[1][1] + " text not null);";

	private Context context=null; 
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	TrackDatabase(Context ctx)
	{
		this.context = ctx;
		helper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// Schema version 5; the only migration in onUpgrade handles older versions moving to
			// exactly 5.
			super( context, "music_encryption_db", null, 5 );
		}
		@Override
		public void onCreate( SQLiteDatabase db )
		{
			db.execSQL( CREATE_TRACK_SQL );
			db.execSQL( CREATE_PING_SQL );
		}
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			DebugLog.info( "DbDownVersion", "old:::" + oldVersion + ":::new::::"
					+ newVersion );
		}
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			DebugLog.info( "DbVersion", "old:::" + oldVersion + ":::new::::"
					+ newVersion );
			// Databases before version 5 gain the track_id column and the ping table; IF NOT
			// EXISTS keeps the create from failing when that table is present.
			if(oldVersion<5 && newVersion==5) {
				db.execSQL("ALTER TABLE " + TABLE_NAMES[0] + " ADD " + COLUMN_NAMES[0][6] + " text default '0';");
				db.execSQL(CREATE_PING_SQL);
			}
		}
	}

	void close()
	{
		helper.close();
	}

	long insertRow(int tableIndex,String[] value)
	{
		synchronized (this)
		{
			ContentValues initialValues = new ContentValues();
			for(int i = 0;i<value.length;i++)
			{
				// value[i] goes to column i + 1, so with table 1 and one value the URL lands in
				// event_url. open() must be called first, since database is only set there.
				initialValues.put(COLUMN_NAMES[tableIndex][i+1], value[i]);
			}
			return database.insert(TABLE_NAMES[tableIndex], null, initialValues);
		}
	}

	TrackDatabase open() throws SQLException
	{
		// An Error such as running out of memory is met with garbage collection and one retry, and
		// any Exception with a plain retry; a second failure propagates to the caller.
		try {
			database = helper.getWritableDatabase();
		} catch (Error e) {
			System.gc();
			System.runFinalization();
			System.gc();
			database = helper.getWritableDatabase();
		} catch (Exception e) {
			database = helper.getWritableDatabase();
		}

		return this;
	}

	synchronized int updateRow( int tableIndex, String[] values, String where )
	{
		ContentValues initialValues = new ContentValues();
		for( int i = 0; i < values.length; i++ )
		{
			initialValues.put( COLUMN_NAMES[tableIndex][i + 1], values[i] );
		}
		// Returns the number of rows changed; where is raw SQL with no bound arguments.
		return database.update( TABLE_NAMES[tableIndex], initialValues, where, null );
	}

	/**
	 * @return the createTrackSql
	 */
	static String getCreateTrackSql() {
		return CREATE_TRACK_SQL;
	}
}
