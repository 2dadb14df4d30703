package com.wordpress.elriren.squeaker;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * The start: opens the main screen under Robolectric, the app's host here, as the launcher does,
 * and prints what it shows. Run it with `mvn -B test -Dtest=SqueakerStart`. /sdcard on this
 * machine stands in for the device's storage; SqueakerHost removes what the start makes there.
 */
public class SqueakerStart extends SqueakerHost {

	@Test
	public void start() {
		SqueakerMainActivity main = startMain();
		System.out.println("Title:    " + text(main, R.id.mainTitle));
		System.out.println("Track:    " + text(main, R.id.position));
		System.out.println("Time:     " + text(main, R.id.currentTime) + " / " + text(main, R.id.totalTime));
		StringBuilder buttons = new StringBuilder();
		list(main.getWindow().getDecorView(), main, buttons);
		System.out.print(buttons);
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
