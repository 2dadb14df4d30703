/*
 * Tests the play list screen reached from the main screen's menu, together with the shared player
 * singleton and the stored song list. Tests call play, then openList, then backToMain: play stores
 * three tracks and starts the second, openList pauses the main screen and starts the play list it
 * asked for, and backToMain hands the list's result back and brings the main screen to the front
 * again. Rows are IconText items read straight from the list's adapter.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.wordpress.elriren.squeaker.view.ExternalStorageBrowser;
import com.wordpress.elriren.squeaker.view.IconText;
import com.wordpress.elriren.squeaker.view.PlayListBrowser;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayListBrowserTest extends SqueakerHost {

	private ActivityController<SqueakerMainActivity> controller;
	private SqueakerMainActivity main;
	private PlayListBrowser list;
	private String a, b, c;

	/** Starts on a stored list of three tracks with the second one playing. */
	private void play() throws Exception {
		a = track("t_a.mp3", 20000);
		b = track("t_b.mp3", 30000);
		c = track("t_c.mp3", 10000);
		// Current index 1 makes t_b current, so the pause tap below starts it playing.
		storeSongs(1, a, b, c);
		controller = mainController();
		main = controller.get();
		main.findViewById(R.id.pause).performClick();
	}

	/** Opens the play list from the main screen's menu. */
	private void openList() {
		shadowOf(main).clickMenuItem(1);
		// The main activity is paused and stopped as it would be while another activity covers it;
		// backToMain later runs restart, start and resume.
		controller.pause().stop();
		list = startRequested(main, PlayListBrowser.class);
	}

	/** The play list finishes and the main screen takes its result and comes back. */
	private void backToMain() {
		assertTrue(list.isFinishing());
		// Delivers the play list's result code and intent to the main screen's pending request.
		returnResult(list, main);
		controller.restart().start().resume();
	}

	private ListAdapter rows() {
		return list.getListView().getAdapter();
	}

	private IconText row(int i) {
		return (IconText) rows().getItem(i);
	}

	private List<String> storedSongs() {
		// Reads the first column of each stored song row through the app's own database class,
		// then closes both the cursor and the database.
		SqueakerDatabase db = database();
		Cursor cursor = db.fetchSongList();
		List<String> songs = new ArrayList<String>();
		while (cursor.moveToNext()) {
			songs.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return songs;
	}

	@Test
	public void showsTheSongsWithoutMissingFilesAndTheChosenSongLoads() throws Exception {
		play();
		// a is deleted before the list opens; the expected player list, the two rows and the
		// stored list all leave it out.
		new File(a).delete();
		openList();

		assertEquals(Arrays.asList(b, c), player.getPlayList());
		assertEquals(2, rows().getCount());
		assertEquals("t_b.mp3", row(0).getText());
		// The current song's row has the play icon and the others have the plain audio icon.
		assertEquals(R.drawable.ic_audio_play, shadowOf(row(0).getIcon()).getCreatedFromResId());
		assertEquals(R.drawable.ic_audio, shadowOf(row(1).getIcon()).getCreatedFromResId());

		// Tapping row 1 (t_c) makes it current; with two songs left the main screen shows its name
		// without the extension and "2/2".
		shadowOf(list.getListView()).performItemClick(1);
		backToMain();
		assertEquals("t_c", text(main, R.id.mainTitle));
		assertEquals("2/2", text(main, R.id.position));
		assertEquals(Arrays.asList(b, c), storedSongs());
	}

	@Test
	public void addOpensTheFileBrowserAndItsPathsJoinOnceThenBackSavesTheList() throws Exception {
		play();
		openList();
		list.findViewById(R.id.add).performClick();
		assertEquals(ExternalStorageBrowser.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The search key also opens the browser, this time through startActivityForResult, and the
		// request intent is kept to send the result back.
		list.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ExternalStorageBrowser.class.getName(), request.getComponent().getClassName());

		String d = track("t_d.mp3", 5000);
		Intent paths = new Intent().putStringArrayListExtra(list.getString(R.string.key_intent_song_list),
				new ArrayList<String>(Arrays.asList(a, d, d)));
		shadowOf(list).receiveResult(request, 0, paths);
		assertEquals(Arrays.asList(a, b, c, d), player.getPlayList());
		assertEquals(4, rows().getCount());

		list.findViewById(R.id.back).performClick();
		backToMain();
		// Leaving through the back button stores the enlarged list.
		assertEquals(Arrays.asList(a, b, c, d), storedSongs());
	}

	@Test
	public void checkAllUncheckInvertAndDeletingTheCurrentSongMakesTheFirstCurrent() throws Exception {
		play();
		openList();
		// Menu items 2, 3 and 4 are expected to check every row, clear every row and invert the
		// marks: with only row 0 ticked, invert gives "-xx".
		shadowOf(list).clickMenuItem(2);
		assertEquals("xxx", checks(list.getListView()));
		shadowOf(list).clickMenuItem(3);
		assertEquals("---", checks(list.getListView()));
		tick(list.getListView(), 0);
		assertEquals("x--", checks(list.getListView()));
		shadowOf(list).clickMenuItem(4);
		assertEquals("-xx", checks(list.getListView()));

		// Item 5 deletes the checked rows b and c; b was playing, so the player stops, and a
		// becomes current, shown as "t_a" and "1/1" once the main screen is back.
		shadowOf(list).clickMenuItem(5);
		assertEquals(Arrays.asList(a), player.getPlayList());
		assertEquals(1, rows().getCount());
		assertFalse(player.isPlaying());
		// The Back key finishes the list just as the back button does.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		backToMain();
		assertEquals("t_a", text(main, R.id.mainTitle));
		assertEquals("1/1", text(main, R.id.position));
	}
}
