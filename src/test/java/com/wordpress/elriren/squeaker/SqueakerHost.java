package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wordpress.elriren.squeaker.model.SqueakerPlayer;
import com.wordpress.elriren.squeaker.model.SqueakerRecorder;
import com.wordpress.elriren.squeaker.view.IconText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: /sdcard/Squeaker with the files a test makes, media info for the
 * tracks it plays, the app's singletons set back between tests, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SqueakerHost {

	protected static final File HOME = new File(SqueakerConstants.ROOT_PATH);

	protected final SqueakerPlayer player = SqueakerPlayer.getInstance();
	protected final SqueakerOptions options = SqueakerOptions.getInstance();
	private final Deque<File> made = new ArrayDeque<File>();

	@Before
	public void setUpHost() {
		for (File dir : new File[] {HOME.getParentFile(), HOME}) {
			if (dir.mkdir()) {
				made.push(dir);
			}
		}
		resetSingletons();
	}

	@After
	public void tearDownHost() {
		while (!made.isEmpty()) {
			made.pop().delete();
		}
	}

	/** What a new process of the app starts with. */
	protected void resetSingletons() {
		player.destroy();
		player.clearPlayList();
		player.setCurrentIndex(-1);
		options.setScanSpeed(1000);
		options.setSkipLength(5000);
		options.setRepeatCount(Integer.MAX_VALUE);
		options.setIsRightHandedGrab(false);
		options.setPlayMode(SqueakerConstants.PLAY_MODE.NONE);
		options.setScreenOn(false);
		options.setCurrentTime(0);
		SqueakerRecorder.getInstance().reset();
		SqueakerRecorder.getInstance().setIsRecord(false);
	}

	/** Makes a file that the test removes again, with media info of the given length. */
	protected String track(File dir, String name, int durationMs) throws Exception {
		File f = new File(dir, name);
		if (f.createNewFile()) {
			made.push(f);
		}
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return f.getPath();
	}

	protected String track(String name, int durationMs) throws Exception {
		return track(HOME, name, durationMs);
	}

	protected File folder(File dir, String name) {
		File f = new File(dir, name);
		if (f.mkdir()) {
			made.push(f);
		}
		return f;
	}

	/** Stores a play list and current index as a earlier run of the app left them. */
	protected void storeSongs(int currentIndex, String... paths) {
		SqueakerDatabase db = database();
		db.insertOptions(1000, 5000, false, SqueakerConstants.PLAY_MODE.NONE, Integer.MAX_VALUE, currentIndex, false, 0);
		for (String path : paths) {
			db.insertSong(path);
		}
		db.close();
	}

	protected SqueakerDatabase database() {
		return new SqueakerDatabase(RuntimeEnvironment.getApplication()).open();
	}

	protected ActivityController<SqueakerMainActivity> mainController() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SqueakerMainActivity.class, launch).setup();
	}

	protected SqueakerMainActivity startMain() {
		return mainController().get();
	}

	/** Starts the activity that the given one asked for with startActivityForResult. */
	protected <T extends Activity> T startRequested(Activity from, Class<T> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands the finished activity's result back to the one that started it, as Android does. */
	protected void returnResult(Activity from, Activity to) {
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Steps the main looper one task at a time until done (a few thousand tasks at most). */
	protected static void stepUntil(BooleanSupplier done) {
		for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** The rows' check marks: x for a checked row, - for one that is not. */
	protected static String checks(ListView list) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			marks.append(((IconText) list.getAdapter().getItem(i)).isChecked() ? 'x' : '-');
		}
		return marks.toString();
	}

	/** Taps the check box of the row at position. */
	protected static void tick(ListView list, int position) {
		shadowOf(list).populateItems();
		((ViewGroup) list.getChildAt(position)).getChildAt(2).performClick();
	}

	/** The value of one column of the stored options row. */
	protected int storedInt(String column) {
		SqueakerDatabase db = database();
		Cursor c = db.fetchOptions();
		int value = c.getInt(c.getColumnIndex(column));
		c.close();
		db.close();
		return value;
	}

	/** The main screen shows the right-handed layout (controls on the right) and keeps the screen on. */
	protected static void assertRightHandedWithScreenOn(SqueakerMainActivity main) {
		View controls = (View) main.findViewById(R.id.pause).getParent().getParent();
		assertEquals(Gravity.RIGHT, ((LinearLayout.LayoutParams) controls.getLayoutParams()).gravity);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
