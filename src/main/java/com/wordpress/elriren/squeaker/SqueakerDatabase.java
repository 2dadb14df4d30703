/*
 * Stores a list of song paths and a single row of playback settings in SQLite. open() must be
 * called before any other method: it builds the helper, which creates or upgrades the schema, and
 * keeps the writable handle used by every query. Settings live in the options row whose index is
 * 1. insertOptions inserts that row when fetchOptions finds none and otherwise hands off to
 * updateOptions, which always targets index 1. Booleans are written as 1 or 0 and the play mode as
 * its enum ordinal.
 */
package com.wordpress.elriren.squeaker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqueakerDatabase {
	// DB
	private static final String DB_NAME = "squeaker.db";
	/**
	 * onUpgrade adds one column for each version below this one, so raising it needs a matching
	 * upgrade step.
	 */
	private static final int DB_VERSION = 3;
	private final Context mCtx;
	
	private final String DB_TABLE_SONGLIST = "songlist";
	private final String DB_TABLE_OPTIONS = "options";
	
	public static final String ATTR_SONG_PATH = "song_path";
	public static final String ATTR_OPTS_INDEX = "opts_idx";
	public static final String ATTR_OPTS_SCAN = "opts_scan";
	public static final String ATTR_OPTS_SKIP = "opts_skip";
	public static final String ATTR_OPTS_HAND = "opts_hand";
	public static final String ATTR_OPTS_REPT = "opts_rept";
	public static final String ATTR_OPTS_RCNT = "opts_rcnt";
	public static final String ATTR_OPTS_CIDX = "opts_cidx";
	public static final String ATTR_OPTS_SCRN = "opts_scrn";
	public static final String ATTR_OPTS_TIME = "opts_time";
	
	/**
	 * The column type is "text key", not a primary or unique key, so insertSong can store the same
	 * path more than once.
	 */
	private final String TABLE_CREATE_SONGLIST = "create table "
			+ DB_TABLE_SONGLIST
			+ " (" + ATTR_SONG_PATH + " text key not null);";	
	
	/**
	 * The autoincrement index gives the first row inserted into a new table the value 1, which
	 * fetchOptions and updateOptions look up.
	 */
	private final String TABLE_CREATE_OPTIONS = "create table "
			+ DB_TABLE_OPTIONS 
			+ " (" + ATTR_OPTS_INDEX + " integer primary key autoincrement, "
			+ ATTR_OPTS_SCAN + " int not null, "
			+ ATTR_OPTS_SKIP + " int not null, "
			+ ATTR_OPTS_HAND + " bit not null, "
			+ ATTR_OPTS_REPT + " bit not null, "
			+ ATTR_OPTS_RCNT + " bit not null, "
			+ ATTR_OPTS_CIDX + " bit not null, "
			+ ATTR_OPTS_SCRN + " bit not null, "
			+ ATTR_OPTS_TIME + " bit not null);";
		
	// Database
	private SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	
	// database helper class
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new install gets every current column here, so onUpgrade runs only for databases
			// created at an older version.
			db.execSQL(TABLE_CREATE_SONGLIST);
			db.execSQL(TABLE_CREATE_OPTIONS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String statement;
			
			// Each step is checked on its own, so an upgrade from version 1 runs both in order;
			// the default 0 lets the existing row satisfy not null.
			if(oldVersion < 2) {
				statement = "alter table " + DB_TABLE_OPTIONS + " add "
						+ ATTR_OPTS_SCRN + " bit default 0 not null;";
				db.execSQL(statement);
			}
			
			if(oldVersion < 3) {
				statement = "alter table " + DB_TABLE_OPTIONS + " add "
						+ ATTR_OPTS_TIME + " bit default 0 not null;";
				db.execSQL(statement);
			}
		}
	}
	
	public SqueakerDatabase(Context ctx) {
		mCtx = ctx;
	}
	
	/**
	 * getWritableDatabase triggers onCreate or onUpgrade the first time; returning this allows new
	 * SqueakerDatabase(ctx).open().
	 */
	public SqueakerDatabase open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Relies on open() having set mDbHelper.
	 */
	public void close() {
		mDbHelper.close();
	}
	
	public long insertSong(String path) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ATTR_SONG_PATH, path);
		// Returns the new row id, or -1 if the insert fails.
		return mDb.insert(DB_TABLE_SONGLIST, null, initialValues);
	}
	
	public long insertOptions(int scanSpeed, int skipLength, boolean isRightHand, SqueakerConstants.PLAY_MODE playMode, 
			int repeatCount, int currentIndex, boolean isScreenOn, long currentTime) {
		long result;
		
		// The cursor is used only for its row count and is closed after either branch.
		Cursor c = fetchOptions();
		if(c.getCount() <= 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(ATTR_OPTS_SCAN, scanSpeed);
			initialValues.put(ATTR_OPTS_SKIP, skipLength);
			initialValues.put(ATTR_OPTS_HAND, isRightHand ? 1 : 0);
			initialValues.put(ATTR_OPTS_REPT, playMode.ordinal());
			initialValues.put(ATTR_OPTS_RCNT, repeatCount);
			initialValues.put(ATTR_OPTS_CIDX, currentIndex);
			initialValues.put(ATTR_OPTS_SCRN, isScreenOn ? 1 : 0);
			initialValues.put(ATTR_OPTS_TIME, currentTime);
			result = mDb.insert(DB_TABLE_OPTIONS, null, initialValues);
		} else {
			updateOptions(scanSpeed, skipLength, isRightHand, playMode, repeatCount, currentIndex, isScreenOn, currentTime); 
			// This branch returns 1, the index of the options row, and does not pass on the
			// boolean from updateOptions.
			result = 1;
		}
		
		c.close();
		return result;
	}
	
	public boolean deleteSong(String songPath) {
		// a null path matches no row
		if(songPath == null) {
			return false;
		}
		// The path is bound as a parameter; every row with that path is removed and true means at
		// least one was.
		return mDb.delete(DB_TABLE_SONGLIST, ATTR_SONG_PATH + "=?", new String[]{songPath}) > 0;
	}

	public boolean deleteAllSong() {
		// A null where clause deletes all rows; returns false when the list was already empty.
		return mDb.delete(DB_TABLE_SONGLIST, null, null) > 0;
	}
	
	public boolean updateOptions(int scanSpeed, int skipLength, boolean isRightHand, SqueakerConstants.PLAY_MODE playMode, 
			int repeatCount, int currentIndex, boolean isScreenOn, long currentTime) {
		ContentValues args = new ContentValues();
        args.put(ATTR_OPTS_SCAN, scanSpeed);
        args.put(ATTR_OPTS_SKIP, skipLength);
        args.put(ATTR_OPTS_HAND, isRightHand ? 1 : 0);
        args.put(ATTR_OPTS_REPT, playMode.ordinal());
        args.put(ATTR_OPTS_RCNT, repeatCount);
        args.put(ATTR_OPTS_CIDX, currentIndex);
        args.put(ATTR_OPTS_SCRN, isScreenOn ? 1 : 0);
        args.put(ATTR_OPTS_TIME, currentTime);
        // Changes only the row with index 1, so it returns false before insertOptions has created
        // that row.
        return mDb.update(DB_TABLE_OPTIONS, args, ATTR_OPTS_INDEX + "=1", null) > 0;
	}
	
	public Cursor fetchSongList() {
		// No ordering is given, so rows come back in whatever order SQLite returns them.
		return mDb.query(DB_TABLE_SONGLIST, new String[]{ATTR_SONG_PATH}, null, null, null, null, null);
	}
	
	public Cursor fetchOptions() throws SQLException {
        Cursor cursor = mDb.query(DB_TABLE_OPTIONS, 
        		new String[]{ATTR_OPTS_SCAN, ATTR_OPTS_SKIP, ATTR_OPTS_HAND, ATTR_OPTS_REPT, ATTR_OPTS_RCNT, ATTR_OPTS_CIDX, ATTR_OPTS_SCRN, ATTR_OPTS_TIME}, 
        		ATTR_OPTS_INDEX + "=" + "1", 
        		null, null, null, null, null);
        
        if(cursor != null) {
        	// Moving to the first row lets callers read columns at once, in projection order (scan
        	// at 0 to time at 7); on an empty table the cursor simply has no rows.
        	cursor.moveToFirst();
        }
        
        return cursor;
    }
}
