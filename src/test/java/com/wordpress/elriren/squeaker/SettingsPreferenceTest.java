/*
 * Opens the settings screen from the main menu, picks a value in each preference, and checks the
 * options singleton and each summary. Once the result is handed back, it also checks the main
 * screen's layout and the stored options row.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;

import com.wordpress.elriren.squeaker.view.SettingsPreference;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsPreferenceTest extends SqueakerHost {

	private SettingsPreference settings;

	private Preference preference(int key) {
		return settings.findPreference(settings.getString(key));
	}

	/** Taps the preference's row and, for a choice dialog, the item at choice. */
	private void choose(int position, int choice) {
		// position is the preference's row in the settings list; a negative choice is for a
		// preference with no dialog, where the row tap alone flips it.
		shadowOf(settings.getListView()).performItemClick(position);
		if (choice >= 0) {
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		}
	}

	@Test
	public void choicesSetTheOptionsTheirSummariesAndTheMainScreen() throws Exception {
		ActivityController<SqueakerMainActivity> controller = mainController();
		SqueakerMainActivity main = controller.get();
		shadowOf(main).clickMenuItem(2);
		controller.pause().stop();
		settings = startRequested(main, SettingsPreference.class);
		// The summaries start from the values resetSingletons sets: 1000 ms reads "1.0s", 5000 ms
		// reads "5s", and Integer.MAX_VALUE repeats read "infinity".
		assertEquals("1.0s", preference(R.string.key_pref_scan_speed).getSummary());
		assertEquals("5s", preference(R.string.key_pref_skip_length).getSummary());
		assertEquals("infinity", preference(R.string.key_pref_repeat_count).getSummary());

		// Item 2 of scan speed gives 1500 ms ("1.5s"), item 5 of skip length gives 10000 ms
		// ("10s"), and item 2 of repeat count gives 3 ("3 times").
		choose(0, 2);
		assertEquals(1500, options.getScanSpeed());
		assertEquals("1.5s", preference(R.string.key_pref_scan_speed).getSummary());
		choose(1, 5);
		assertEquals(10000, options.getSkipLength());
		assertEquals("10s", preference(R.string.key_pref_skip_length).getSummary());
		choose(2, 2);
		assertEquals(3, options.getRepeatCount());
		assertEquals("3 times", preference(R.string.key_pref_repeat_count).getSummary());
		// Rows 3 and 4 are toggles for the grab hand and for keeping the screen on.
		choose(3, -1);
		assertTrue(options.isRightHandedGrab());
		choose(4, -1);
		assertTrue(options.isScreenOn());

		settings.finish();
		returnResult(settings, main);
		controller.restart().start().resume();
		assertRightHandedWithScreenOn(main);
		assertEquals(1500, storedInt(SqueakerDatabase.ATTR_OPTS_SCAN));
		assertEquals(10000, storedInt(SqueakerDatabase.ATTR_OPTS_SKIP));
		assertEquals(3, storedInt(SqueakerDatabase.ATTR_OPTS_RCNT));
		// true settings are stored as 1 in the options row.
		assertEquals(1, storedInt(SqueakerDatabase.ATTR_OPTS_HAND));
		assertEquals(1, storedInt(SqueakerDatabase.ATTR_OPTS_SCRN));
	}
}
