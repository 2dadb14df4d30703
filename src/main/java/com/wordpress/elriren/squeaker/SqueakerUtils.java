package com.wordpress.elriren.squeaker;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the main screen and the recorder.
 */
public class SqueakerUtils {

	/**
	 * Formats whole seconds as "mm:ss" for the main screen, e.g. 65 gives "01:05".
	 */
	public static String makeTimeString(long seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	public static void showToastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A new file name for each recording, from the date and time it starts, in the recorder's
	 * THREE_GPP format, e.g. "20101231_235959.3gp".
	 */
	public static String getRecordName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".3gp";
	}
}
