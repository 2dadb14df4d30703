package com.wordpress.elriren.squeaker;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: opens the main screen under Robolectric, the app's host here, as the launcher does,
 * and prints what it shows. Run it with `mvn -B test -Dtest=SqueakerStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class SqueakerStart {

	@Test
	public void start() {
		// /sdcard on this machine stands in for the device's storage; what the start makes there
		// goes again when it ends.
		File home = new File(SqueakerConstants.ROOT_PATH);
		boolean madeSdcard = home.getParentFile().mkdir();
		boolean madeHome = home.mkdir();
		try {
			show();
		} finally {
			if (madeHome) {
				home.delete();
			}
			if (madeSdcard) {
				home.getParentFile().delete();
			}
		}
	}

	private void show() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SqueakerMainActivity main = Robolectric.buildActivity(SqueakerMainActivity.class, launch)
				.create().start().resume().visible().get();
		System.out.println("Title:    " + text(main, R.id.mainTitle));
		System.out.println("Track:    " + text(main, R.id.position));
		System.out.println("Time:     " + text(main, R.id.currentTime) + " / " + text(main, R.id.totalTime));
		StringBuilder buttons = new StringBuilder();
		list(main.getWindow().getDecorView(), main, buttons);
		System.out.print(buttons);
	}

	private static String text(SqueakerMainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void list(View v, SqueakerMainActivity main, StringBuilder out) {
		if (v instanceof android.widget.ImageButton && v.getVisibility() == View.VISIBLE) {
			out.append(String.format("Button %-17s %s%n", main.getResources().getResourceEntryName(v.getId()),
					v.isEnabled() ? "enabled" : "disabled"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list(((ViewGroup) v).getChildAt(i), main, out);
			}
		}
	}
}
