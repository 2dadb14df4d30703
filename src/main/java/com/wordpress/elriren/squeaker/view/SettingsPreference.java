/*
 * Lets the user view and change the values held in the shared options singleton. The three value
 * entries open single-choice dialogs built from the constant label and number tables. A pick is
 * converted to milliseconds where needed and stored, and refresh then redraws the summaries. The
 * two checkboxes write straight to the options object and aren't persisted by the preference
 * framework, so onResume reloads their state from it. Every change sets a success result so the
 * caller can tell the settings were touched.
 */
package com.wordpress.elriren.squeaker.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.wordpress.elriren.squeaker.R;
import com.wordpress.elriren.squeaker.SqueakerConstants;
import com.wordpress.elriren.squeaker.SqueakerOptions;

public class SettingsPreference extends PreferenceActivity {

	private SqueakerOptions mOptions = SqueakerOptions.getInstance();

	private Preference mScanSpeedPref = null;
	private Preference mSkipLengthPref = null;
	private Preference mRepeatCountPref = null;
	private CheckBoxPreference mRightHandedCheckBox = null;
	private CheckBoxPreference mScreenOnCheckBox = null;

	private String KEY_SCAN_SPEED;
	private String KEY_SKIP_LENGTH;
	private String KEY_REPEAT_COUNT;
	private String KEY_RIGHTHANDED_GRAB;
	private String KEY_SCREEN_ON;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		setContentView(R.layout.settings_activity);
		
		// The keys come from string resources, so they must be loaded before any findPreference
		// call below.
		initPreferenceKeys();

		mScanSpeedPref = findPreference(KEY_SCAN_SPEED);
		mScanSpeedPref.setOnPreferenceClickListener(mPrefClickListener);

		mSkipLengthPref = findPreference(KEY_SKIP_LENGTH);
		mSkipLengthPref.setOnPreferenceClickListener(mPrefClickListener);

		mRepeatCountPref = findPreference(KEY_REPEAT_COUNT);
		mRepeatCountPref.setOnPreferenceClickListener(mPrefClickListener);

		mRightHandedCheckBox = (CheckBoxPreference) findPreference(KEY_RIGHTHANDED_GRAB);
		mRightHandedCheckBox.setOnPreferenceChangeListener(mPrefRightHandedGrabListener);
		// Not persistent, so the checkbox state lives only in the options object and is restored
		// from it in onResume.
		mRightHandedCheckBox.setPersistent(false);

		mScreenOnCheckBox = (CheckBoxPreference) findPreference(KEY_SCREEN_ON);
		mScreenOnCheckBox.setOnPreferenceChangeListener(mPrefScreenOnListener);
		mScreenOnCheckBox.setPersistent(false);
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRightHandedCheckBox.setChecked(mOptions.isRightHandedGrab());
		mScreenOnCheckBox.setChecked(mOptions.isScreenOn());
		refresh();
	}

	private void initPreferenceKeys() {
		KEY_SCAN_SPEED= getString(R.string.key_pref_scan_speed);
		KEY_SKIP_LENGTH= getString(R.string.key_pref_skip_length);
		KEY_REPEAT_COUNT= getString(R.string.key_pref_repeat_count);
		KEY_RIGHTHANDED_GRAB= getString(R.string.key_pref_righthanded_grab);
		KEY_SCREEN_ON= getString(R.string.key_pref_screen_on);
	}

	public void refresh() {
		setScanSpeed();
		setSkipLength();
		setRepeatCount();
	}

	private Preference.OnPreferenceClickListener mPrefClickListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SettingsPreference.this);
			// Matching is by key string; a clicked preference whose key matches none of the three
			// opens no dialog.
			if (key.equals(KEY_SCAN_SPEED)) {
				builder.setTitle(getString(R.string.pref_scan_speed_title))
						.setSingleChoiceItems(
								SqueakerConstants.SCAN_SPEED_STRING,
								getScanSpeedIndex(mOptions.getScanSpeed()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										// Table values are in seconds and are stored as
										// milliseconds, e.g. 1.5 becomes 1500; the int cast drops
										// any fraction of a millisecond.
										mOptions
												.setScanSpeed((int) (SqueakerConstants.SCAN_SPEED_NUM[item] * 1000));
										refresh();
										setResponseIntent();
										dialog.dismiss();
									}
								});
				builder.show();
			} else if (key.equals(KEY_SKIP_LENGTH)) {
				builder.setTitle(getString(R.string.pref_skip_length_title))
						.setSingleChoiceItems(
								SqueakerConstants.SKIP_LENGTH_STRING,
								getSkipLengthIndex(mOptions.getSkipLength()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										mOptions
												.setSkipLength(SqueakerConstants.SKIP_LENGTH_NUM[item] * 1000);
										refresh();
										setResponseIntent();
										dialog.dismiss();
									}
								});
				builder.show();
			} else if (key.equals(KEY_REPEAT_COUNT)) {
				// Overwrites the first label of the shared static table with the localized
				// infinity text each time, before the dialog is built.
				SqueakerConstants.REPEAT_COUNT_STRING[0] = getString(R.string.pref_repeat_infinity);
				builder.setTitle(getString(R.string.pref_repeat_count_title))
						.setSingleChoiceItems(
								SqueakerConstants.REPEAT_COUNT_STRING,
								getRepeatCountIndex(mOptions.getRepeatCount()),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										mOptions
												.setRepeatCount(SqueakerConstants.REPEAT_COUNT_NUM[item]);
										refresh();
										setResponseIntent();
										dialog.dismiss();
									}
								});
				builder.show();
			}
			// Returning false leaves the framework's own click handling in place.
			return false;
		}
	};

	private Preference.OnPreferenceChangeListener mPrefRightHandedGrabListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			mOptions.setIsRightHandedGrab((Boolean) newValue);
			setResponseIntent();
			// Returning true accepts the new value, so the checkbox shows it.
			return true;
		}
	};

	private Preference.OnPreferenceChangeListener mPrefScreenOnListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			mOptions.setScreenOn((Boolean) newValue);
			setResponseIntent();
			return true;
		}
	};

	public void setScanSpeed() {
		// The unit string is appended to the format pattern; 1500 ms prints as 1.5 followed by the
		// unit, using the default locale's decimal separator.
		mScanSpeedPref.setSummary(String.format("%.1f"
				+ getString(R.string.pref_second_unit),
				(float) mOptions.getScanSpeed() / 1000));
	}

	public void setSkipLength() {
		// Integer division drops partial seconds, so 2500 ms shows as 2.
		mSkipLengthPref.setSummary(mOptions.getSkipLength() / 1000
				+ getString(R.string.pref_second_unit));
	}

	public void setRepeatCount() {
		// Integer.MAX_VALUE is shown as the infinity label instead of a count.
		if (mOptions.getRepeatCount() < Integer.MAX_VALUE) {
			mRepeatCountPref.setSummary(mOptions.getRepeatCount()
					+ getString(R.string.pref_repeat_unit));
		} else {
			mRepeatCountPref
					.setSummary(getString(R.string.pref_repeat_infinity));
		}
	}

	/**
	 * Maps stored milliseconds back to a table row by exact float comparison in seconds; -1 means
	 * no match, which the dialog shows as no row selected.
	 */
	private int getScanSpeedIndex(long msec) {
		float v = (float) msec / 1000;
		for (int i = 0; i < SqueakerConstants.SCAN_SPEED_NUM.length; i++) {
			if (SqueakerConstants.SCAN_SPEED_NUM[i] == v) {
				return i;
			}
		}
		return -1;
	}

	private int getSkipLengthIndex(long msec) {
		// Truncates to whole seconds before comparing, so 2500 ms matches a table value of 2.
		int v = (int) (msec / 1000);
		for (int i = 0; i < SqueakerConstants.SKIP_LENGTH_NUM.length; i++) {
			if (SqueakerConstants.SKIP_LENGTH_NUM[i] == v) {
				return i;
			}
		}
		return -1;
	}

	private int getRepeatCountIndex(int count) {
		for (int i = 0; i < SqueakerConstants.REPEAT_COUNT_NUM.length; i++) {
			if (SqueakerConstants.REPEAT_COUNT_NUM[i] == count) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets the result without finishing; the caller receives it when the user leaves the screen.
	 */
	private void setResponseIntent() {
		Intent intent = getIntent();
		setResult(SqueakerConstants.INTENT_RESPONSE_SUCCESS, intent);
	}
}
