/*
 * Writes the app's database file by hand in older layouts, then starts the main screen to check
 * that the options row loads into the singleton and the stored song becomes current. Each test
 * writes the file before startMain, so the app opens a database that already exists at that
 * version.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.wordpress.elriren.squeaker.SqueakerConstants.PLAY_MODE;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class SqueakerDatabaseTest extends SqueakerHost {

	/** Writes an options row straight into a database of the given version and columns. */
	private void writeDatabase(int version, String optionColumns, ContentValues row, String... songs) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("squeaker.db"), null);
		// The table and column names match what the app reads; setVersion at the end sets the
		// version the app's open will see.
		db.execSQL("create table songlist (song_path text key not null)");
		db.execSQL("create table options (opts_idx integer primary key autoincrement, " + optionColumns + ")");
		db.insert("options", null, row);
		for (String song : songs) {
			ContentValues path = new ContentValues();
			path.put("song_path", song);
			db.insert("songlist", null, path);
		}
		db.setVersion(version);
		db.close();
	}

	/**
	 * opts_rept holds the play mode's number, while scan 2000 and skip 3000 are the values the
	 * tests read back.
	 */
	private static ContentValues options(int playMode) {
		ContentValues row = new ContentValues();
		row.put("opts_scan", 2000);
		row.put("opts_skip", 3000);
		row.put("opts_hand", 0);
		row.put("opts_rept", playMode);
		row.put("opts_rcnt", 5);
		row.put("opts_cidx", 0);
		return row;
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedAndRestored() throws Exception {
		// Version 1 has no opts_scrn or opts_time columns; after startup, mode 2 reads as
		// PLAY_MODE.ALL, scan 2000 is kept, and the one song shows as the title.
		writeDatabase(1, "opts_scan int, opts_skip int, opts_hand bit, opts_rept bit, opts_rcnt bit, opts_cidx bit",
				options(2), track("t_a.mp3", 20000));
		SqueakerMainActivity main = startMain();
		assertEquals(2000, options.getScanSpeed());
		assertEquals(PLAY_MODE.ALL, options.getPlayMode());
		assertEquals("t_a", text(main, R.id.mainTitle));
	}

	@Test
	public void anUnknownPlayModeAndATrackThatWillNotOpenFallBack() throws Exception {
		// 7 matches no PLAY_MODE, and the test expects it to fall back to NONE while the other
		// columns still load.
		ContentValues row = options(7);
		row.put("opts_scrn", 0);
		row.put("opts_time", 0);
		// The file is made directly rather than with track(), so it gets no media info and will
		// not open: the total time shows "--:--" and play stays disabled.
		File silent = new File(HOME, "t_silent.mp3");
		silent.createNewFile();
		try {
			writeDatabase(3, "opts_scan int, opts_skip int, opts_hand bit, opts_rept bit, opts_rcnt bit, "
					+ "opts_cidx bit, opts_scrn bit, opts_time bit", row, silent.getPath());
			SqueakerMainActivity main = startMain();
			assertEquals(PLAY_MODE.NONE, options.getPlayMode());
			assertEquals(3000, options.getSkipLength());
			assertEquals("--:--", text(main, R.id.totalTime));
			assertFalse(main.findViewById(R.id.pause).isEnabled());
		} finally {
			// The file is not on the host's cleanup list, so it is removed here.
			silent.delete();
		}
	}
}
