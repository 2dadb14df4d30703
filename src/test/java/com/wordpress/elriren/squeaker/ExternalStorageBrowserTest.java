/*
 * Drives the file browser activity over a small tree that openBrowser builds under HOME before the
 * activity starts, so the first listing already holds it. The tests check the row order, moving
 * between folders, the title that shows the current path, the result a Done tap returns, and the
 * check, invert and delete menu items. The helpers find rows by their text and read the adapter
 * afresh on each call, so they still work after a listing changes.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.wordpress.elriren.squeaker.view.ExternalStorageBrowser;
import com.wordpress.elriren.squeaker.view.IconText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExternalStorageBrowserTest extends SqueakerHost {

	private ExternalStorageBrowser browser;
	private String upper, recording;

	@Before
	public void openBrowser() throws Exception {
		track(folder(HOME, "t_dir"), "t_inner.mp3", 1000);
		// Full paths are kept so the Done result and the deleted files can be compared against
		// them.
		upper = track("T_UP.MP3", 1000);
		recording = track("t_rec.3gp", 1000);
		// rows() would keep a "/t_notes.txt" row, so its absence from the expected lists shows
		// that a text file gets no row.
		track("t_notes.txt", 0);
		track(".t_hidden.mp3", 1000);
		// setup() runs create, start and resume, so the list is already filled when each test body
		// begins.
		browser = Robolectric.buildActivity(ExternalStorageBrowser.class, new Intent()).setup().get();
	}

	/** The rows' texts, leaving out what the test did not put in /sdcard/Squeaker. */
	private List<String> rows() {
		// Keeps "." and "..", and rows whose text starts "/t_" or "/T_" (the test's own files,
		// shown with a leading slash), so other files already in the folder do not change the
		// expected lists.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < browser.getListView().getAdapter().getCount(); i++) {
			String text = ((IconText) browser.getListView().getAdapter().getItem(i)).getText();
			if (text.startsWith(".") || text.startsWith("/t_") || text.startsWith("/T_")) {
				texts.add(text);
			}
		}
		return texts;
	}

	/**
	 * Returns the position of the first row whose text matches exactly; a missing row fails the
	 * test with its name instead of giving -1.
	 */
	private int row(String text) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((IconText) list.getAdapter().getItem(i)).getText().equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private void choose(String text) {
		shadowOf(browser.getListView()).performItemClick(row(text));
	}

	private void tick(String text) {
		tick(browser.getListView(), row(text));
	}

	private String title() {
		return browser.getTitle().toString();
	}

	private void back() {
		// onKeyDown is called directly with a Back key-down, so the browser's own Back handling
		// runs and decides whether to move up or stay.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void listsFoldersThenAudioFilesAndMovesBetweenFolders() {
		assertEquals("Squeaker ::: /sdcard/Squeaker", title());
		// The folder comes before the files, and "/T_UP.MP3" shows that an upper-case extension
		// still counts as audio.
		assertEquals(Arrays.asList(".", "..", "/t_dir", "/T_UP.MP3", "/t_rec.3gp"), rows());
		choose("/t_dir");
		assertEquals(Arrays.asList(".", "..", "/t_inner.mp3"), rows());
		// Choosing "." keeps the folder just entered, so the title stays on t_dir.
		choose(".");
		assertEquals("Squeaker ::: /sdcard/Squeaker/t_dir", title());
		choose("..");
		assertEquals("Squeaker ::: /sdcard/Squeaker", title());
		// Choosing a file puts its path in the title but leaves the parent folder's rows in place.
		choose("/t_rec.3gp");
		assertEquals("Squeaker ::: /sdcard/Squeaker/t_rec.3gp", title());
		assertEquals(Arrays.asList(".", "..", "/t_dir", "/T_UP.MP3", "/t_rec.3gp"), rows());

		// Back moves up one level to /sdcard, where there is no ".." row; a second Back stays at
		// /sdcard, and the home button returns to HOME.
		back();
		assertEquals("Squeaker ::: /sdcard", title());
		assertFalse(rows().contains(".."));
		back();
		assertEquals("Squeaker ::: /sdcard", title());
		browser.findViewById(R.id.home).performClick();
		assertEquals("Squeaker ::: /sdcard/Squeaker", title());
	}

	@Test
	public void doneReturnsTheTickedFilesFullPaths() {
		tick("/T_UP.MP3");
		tick("/t_rec.3gp");
		browser.findViewById(R.id.done).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(0, shadowOf(browser).getResultCode());
		// Result code 0 and the ticked paths under key_intent_song_list, in list order, which here
		// is also the order they were ticked.
		assertEquals(Arrays.asList(upper, recording), shadowOf(browser).getResultIntent()
				.getStringArrayListExtra(browser.getString(R.string.key_intent_song_list)));
	}

	private int checked() {
		// Counts the rows marked x in the string that checks builds.
		return checks(browser.getListView()).replace("-", "").length();
	}

	@Test
	public void checkAllUncheckInvertAndDeleteCheckedFiles() {
		// Counts every row, including ".", "..", t_dir and any other files in the folder, so
		// check-all is expected to tick them all.
		int rows = browser.getListView().getAdapter().getCount();
		shadowOf(browser).clickMenuItem(2);
		assertEquals(rows, checked());
		shadowOf(browser).clickMenuItem(3);
		assertEquals(0, checked());
		tick("/T_UP.MP3");
		shadowOf(browser).clickMenuItem(4);
		assertEquals(rows - 1, checked());
		// The first invert leaves every row but /T_UP.MP3 ticked; this second invert leaves only
		// /T_UP.MP3 ticked, so after the next tick exactly two files are checked for the delete.
		shadowOf(browser).clickMenuItem(4);

		tick("/t_rec.3gp");
		shadowOf(browser).clickMenuItem(5);
		assertFalse(new File(upper).exists());
		assertFalse(new File(recording).exists());
		// The delete removes both ticked files, while t_dir and the track inside it stay.
		assertEquals(Arrays.asList(".", "..", "/t_dir"), rows());
		assertTrue(new File(HOME, "t_dir/t_inner.mp3").exists());
	}
}
