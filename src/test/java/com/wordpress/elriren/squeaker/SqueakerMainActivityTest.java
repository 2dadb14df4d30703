/*
 * Exercises the main screen against the shared player, options and recorder singletons, moving
 * playback forward by advancing Robolectric's clock and stepping the main looper. Most tests start
 * on two stored tracks and tap controls by id; playFor and settleAt then wait for the screen's
 * refresh or a queued seek to catch up before asserting. Positions are in milliseconds and are
 * checked within a tolerance, because playback keeps moving while the looper steps. The recorder
 * test swaps in a stricter MediaRecorder by reflection and puts the old one back when it is done.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.wordpress.elriren.squeaker.SqueakerConstants.PLAY_MODE;
import com.wordpress.elriren.squeaker.model.SqueakerRecorder;
import com.wordpress.elriren.squeaker.view.PlayListBrowser;
import com.wordpress.elriren.squeaker.view.SettingsPreference;
import com.wordpress.elriren.squeaker.view.SqueakerHelpActivity;
import com.wordpress.elriren.squeaker.view.SqueakerInfoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

public class SqueakerMainActivityTest extends SqueakerHost {

	private SqueakerMainActivity main;

	/** Starts the main screen on a stored list of 20 s and 30 s tracks, the first current. */
	private void startOnTwoTracks(int currentIndex) throws Exception {
		storeSongs(currentIndex, track("t_a.mp3", 20000), track("t_b.mp3", 30000));
		main = startMain();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/** Lets playback run on for the given time, then runs the refresh. */
	private void playFor(long ms) {
		// The clock is advanced first and the target is read after that; stepping stops once
		// currentTime shows it in whole seconds, for example 5000 ms shows "00:05".
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		final long target = player.getCurrentPosition();
		stepUntil(() -> text(main, R.id.currentTime).equals(SqueakerUtils.makeTimeString(target / 1000)));
	}

	/** Steps the looper until a pending seek has reached the player. */
	private void settleAt(final long ms) {
		// Seeks reach the player through the looper, so this steps until the position is within
		// 100 ms; the assert then fails here if it never got there.
		stepUntil(() -> Math.abs(player.getCurrentPosition() - ms) < 100);
		assertEquals(ms, player.getCurrentPosition(), 100);
	}

	private NotificationManager notifications() {
		return (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void firstStartStoresDefaultsAndLaterStartRestoresThem() throws Exception {
		main = startMain();
		// A first start with nothing stored writes the default options row and, with no songs,
		// shows "--:--" with play disabled.
		assertEquals(1000, storedInt(SqueakerDatabase.ATTR_OPTS_SCAN));
		assertEquals(5000, storedInt(SqueakerDatabase.ATTR_OPTS_SKIP));
		assertEquals("--:--", text(main, R.id.currentTime));
		assertFalse(main.findViewById(R.id.pause).isEnabled());

		SqueakerDatabase db = database();
		// The arguments follow insertOptions: scan, skip, right hand, mode, repeat count, current
		// index 1, screen on, time 12000; resetSingletons then acts as a fresh process.
		db.updateOptions(1500, 10000, true, PLAY_MODE.ALL, 3, 1, true, 12000);
		db.insertSong(track("t_a.mp3", 20000));
		db.insertSong(track("t_b.mp3", 30000));
		db.close();
		resetSingletons();
		main = startMain();

		assertEquals(1500, options.getScanSpeed());
		assertEquals(10000, options.getSkipLength());
		assertEquals(3, options.getRepeatCount());
		assertEquals(PLAY_MODE.ALL, options.getPlayMode());
		assertEquals("t_b", text(main, R.id.mainTitle));
		assertEquals("2/2", text(main, R.id.position));
		assertEquals("00:12", text(main, R.id.currentTime));
		assertEquals("00:30", text(main, R.id.totalTime));
		// Progress is in thousandths of the track: 12 s of 30 s gives 400.
		assertEquals(400, ((SeekBar) main.findViewById(R.id.seeker)).getProgress());
		settleAt(12000);
		assertRightHandedWithScreenOn(main);
	}

	@Test
	public void playShowsTheNotificationAndMovesOnAndPauseStopsIt() throws Exception {
		startOnTwoTracks(0);
		assertTrue(main.findViewById(R.id.pause).isEnabled());
		// next is disabled until playback starts and is disabled again after pause.
		assertFalse(main.findViewById(R.id.next).isEnabled());

		click(R.id.pause);
		assertTrue(player.isPlaying());
		assertTrue(main.findViewById(R.id.next).isEnabled());
		// One notification is shown while playing, and pausing removes it.
		assertEquals(1, shadowOf(notifications()).size());
		playFor(5000);
		assertEquals("00:05", text(main, R.id.currentTime));
		// 5 s of the 20 s track is 250 thousandths, within 5.
		assertEquals(250, ((SeekBar) main.findViewById(R.id.seeker)).getProgress(), 5);

		click(R.id.pause);
		assertFalse(player.isPlaying());
		assertFalse(main.findViewById(R.id.next).isEnabled());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void draggingTheSeekBarSeeksToThatShare() throws Exception {
		startOnTwoTracks(0);
		click(R.id.pause);
		SeekBar seeker = main.findViewById(R.id.seeker);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seeker).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seeker);
		// The progress set between start and stop tracking becomes a seek when tracking stops: 250
		// thousandths of 20 s is 5000 ms.
		seeker.setProgress(250);
		listener.onStopTrackingTouch(seeker);
		settleAt(5000);
	}

	@Test
	public void aTapSkipsAndDropsASkipPastEitherEnd() throws Exception {
		startOnTwoTracks(0);
		click(R.id.pause);
		playFor(3000);
		click(R.id.rewind);
		// From 3000 ms a 5 s rewind would go before the start, so it is dropped and the position
		// stays at 3000.
		settleAt(3000);
		click(R.id.fastforwad);
		settleAt(8000);
		click(R.id.fastforwad);
		settleAt(13000);
		click(R.id.rewind);
		settleAt(8000);
		playFor(9000);
		click(R.id.fastforwad);
		// From 17000 ms a 5 s skip would pass the 20 s end, so it is dropped and the position
		// stays at 17000.
		settleAt(17000);
	}

	@Test
	public void holdingRewindScansBackByTheScanSpeed() throws Exception {
		startOnTwoTracks(0);
		click(R.id.pause);
		click(R.id.fastforwad);
		settleAt(5000);
		click(R.id.fastforwad);
		settleAt(10000);
		View rewind = main.findViewById(R.id.rewind);
		// After ACTION_DOWN, advancing 1 s lets the long press fire and the scan repeats come due;
		// the looper is stepped until the position drops below 8500.
		long now = SystemClock.uptimeMillis();
		rewind.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		stepUntil(() -> player.getCurrentPosition() < 8500);
		now = SystemClock.uptimeMillis();
		// ACTION_UP makes RepeatingImageButton remove its pending repeat, so the position stops
		// moving back.
		rewind.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		// steps of the scan speed (1 s), not the skip length (5 s), and no skip on release
		long held = player.getCurrentPosition();
		// From 10000, two 1 s scan steps leave about 8000; another 200 ms of play then moves
		// forward by 200, so playback went on after the scan.
		assertEquals(8000, held, 300);
		playFor(200);
		assertEquals(held + 200, player.getCurrentPosition(), 100);
	}

	@Test
	public void nextPreviousAndTheEndOfATrackFollowThePlayMode() throws Exception {
		startOnTwoTracks(0);
		click(R.id.pause);
		// 20100 ms runs past the 20 s end of t_a; in mode NONE the next track starts and keeps
		// playing.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20100));
		stepUntil(() -> text(main, R.id.position).equals("2/2"));
		assertEquals("t_b", text(main, R.id.mainTitle));
		assertTrue(player.isPlaying());
		// In mode NONE, next from the last track returns to the first but stops playback and
		// clears the notification; previous is likewise expected to leave the player stopped.
		click(R.id.next);
		assertEquals("1/2", text(main, R.id.position));
		assertFalse(player.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());
		click(R.id.pause);
		click(R.id.next);
		assertEquals("2/2", text(main, R.id.position));
		click(R.id.previous);
		assertEquals("1/2", text(main, R.id.position));
		assertFalse(player.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());

		// In mode ONCE, next keeps the same track, starts it again from 0 and keeps playing.
		options.setPlayMode(PLAY_MODE.ONCE);
		click(R.id.pause);
		playFor(3000);
		click(R.id.next);
		assertEquals("1/2", text(main, R.id.position));
		assertTrue(player.isPlaying());
		settleAt(0);

		// In mode ALL, previous from the first track wraps to the last and next from the last
		// wraps to the first, with playback going on each time.
		options.setPlayMode(PLAY_MODE.ALL);
		click(R.id.previous);
		assertEquals("2/2", text(main, R.id.position));
		assertTrue(player.isPlaying());
		click(R.id.next);
		assertEquals("1/2", text(main, R.id.position));
		assertTrue(player.isPlaying());
	}

	@Test
	public void thePlayModeButtonCyclesAndIsSaved() throws Exception {
		startOnTwoTracks(0);
		// Each tap moves NONE to ONCE to ALL and back to NONE, shows a toast, and stores the
		// mode's ordinal in opts_rept straight away.
		click(R.id.totalRepeater);
		assertEquals(PLAY_MODE.ONCE, options.getPlayMode());
		assertEquals("Play mode: once", ShadowToast.getTextOfLatestToast());
		assertEquals(PLAY_MODE.ONCE.ordinal(), storedInt(SqueakerDatabase.ATTR_OPTS_REPT));
		click(R.id.totalRepeater);
		assertEquals("Play mode: all", ShadowToast.getTextOfLatestToast());
		assertEquals(PLAY_MODE.ALL.ordinal(), storedInt(SqueakerDatabase.ATTR_OPTS_REPT));
		click(R.id.totalRepeater);
		assertEquals("Play mode: off", ShadowToast.getTextOfLatestToast());
		assertEquals(PLAY_MODE.NONE.ordinal(), storedInt(SqueakerDatabase.ATTR_OPTS_REPT));
	}

	@Test
	public void abRepeatLoopsUntilTheCountIsUsedThenGoesOnPastB() throws Exception {
		startOnTwoTracks(0);
		// A finite repeat count lets the A-B loop end; the default is Integer.MAX_VALUE.
		options.setRepeatCount(10);
		click(R.id.pause);
		playFor(2000);
		click(R.id.intervalRepeater);
		assertEquals("Repeat from A [00:02]", ShadowToast.getTextOfLatestToast());
		playFor(3000);
		click(R.id.intervalRepeater);
		assertEquals("Repeat A to B [00:04]", ShadowToast.getTextOfLatestToast());
		// Setting B seeks back to A at 2000 ms.
		settleAt(2000);
		int loops = 0;
		// Each 3 s advance passes B, so the player jumps back to about 2000; the loop counts
		// passes until the "Repeat cleared" toast, and the cap of 20 makes a missing toast fail
		// instead of hang.
		while (!"Repeat cleared".equals(ShadowToast.getTextOfLatestToast()) && loops < 20) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
			stepUntil(() -> player.getCurrentPosition() < 3000);
			assertEquals(2000, player.getCurrentPosition(), 100);
			loops++;
		}
		assertTrue(loops > 1 && loops < 10);
		// Once the repeat is cleared, playback runs on past B: 4 s more puts it beyond 5500 ms.
		playFor(4000);
		assertTrue(player.getCurrentPosition() > 5500);
	}

	private static MediaRecorder recorder(MediaRecorder replacement) throws Exception {
		// Reads SqueakerRecorder's private mRecorder and swaps in replacement unless it is null;
		// the old recorder is returned so the caller can put it back, and null only reads.
		Field field = SqueakerRecorder.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		MediaRecorder old = (MediaRecorder) field.get(SqueakerRecorder.getInstance());
		if (replacement != null) {
			field.set(SqueakerRecorder.getInstance(), replacement);
		}
		return old;
	}

	private void tapRecordAndWait(String toast) {
		click(R.id.record);
		// the spinner shows while a recording starts
		assertEquals(SqueakerRecorder.getInstance().isRecord(), ShadowDialog.getLatestDialog().isShowing());
		// One second on the clock and looper steps until the expected toast appears; the spinner
		// must be gone by then.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		stepUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Keeps to a device's rules where Robolectric's recorder does not. */
	private static class DeviceRecorder extends MediaRecorder {
		/**
		 * storageMissing and noData start true and are cleared when they fire, so the failing
		 * prepare and the failing stop each happen once; configured enforces a reset before a
		 * source can be set again.
		 */
		boolean configured, storageMissing = true, noData = true;

		@Override
		public void setAudioSource(int source) {
			// a source is set only on a new or reset recorder
			if (configured) {
				throw new IllegalStateException("not reset");
			}
			configured = true;
			super.setAudioSource(source);
		}

		@Override
		public void prepare() throws IOException {
			if (storageMissing) {
				storageMissing = false;
				throw new IOException("no storage");
			}
			super.prepare();
		}

		@Override
		public void stop() {
			super.stop();
			// stop right after start: no audio has arrived yet
			if (noData) {
				noData = false;
				throw new RuntimeException("stop failed");
			}
		}

		@Override
		public void reset() {
			configured = false;
			super.reset();
		}
	}

	@Test
	public void recordStartsAndStopsAndAFailedStartCanBeTriedAgain() throws Exception {
		startOnTwoTracks(0);
		MediaRecorder real = recorder(new DeviceRecorder());
		try {
			// The first tap hits the failing prepare; the later taps can succeed only if the
			// recorder was reset in between, since setAudioSource throws otherwise.
			tapRecordAndWait("Recording failed");
			assertFalse(SqueakerRecorder.getInstance().isRecord());

			tapRecordAndWait("Recording");
			assertTrue(SqueakerRecorder.getInstance().isRecord());
			String path = shadowOf(recorder(null)).getOutputPath();
			// The output is a .3gp file directly inside /sdcard/Squeaker.
			assertTrue(path, path.matches("/sdcard/Squeaker/[^/]+\\.3gp"));
			tapRecordAndWait("Recording stopped");
			assertFalse(SqueakerRecorder.getInstance().isRecord());

			// A second start and stop after the first cycle shows the recorder can still be used.
			tapRecordAndWait("Recording");
			tapRecordAndWait("Recording stopped");
		} finally {
			// Restored in finally so the singleton's recorder does not carry over into later
			// tests.
			recorder(real);
		}
	}

	@Test
	public void anIncomingCallPausesPlayback() throws Exception {
		startOnTwoTracks(0);
		click(R.id.pause);
		// The ringing state reaches the app through the looper, so stepping stops once the player
		// has paused; the notification must be gone too.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		stepUntil(() -> !player.isPlaying());
		assertFalse(player.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());
	}

	private String nextStarted() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMenuOpensEachScreenAndExitCloses() throws Exception {
		main = startMain();
		// Menu items 1 to 4 are expected to open the play list, settings, help and info screens;
		// item 5 finishes the activity.
		shadowOf(main).clickMenuItem(1);
		assertEquals(PlayListBrowser.class.getName(), nextStarted());
		shadowOf(main).clickMenuItem(2);
		assertEquals(SettingsPreference.class.getName(), nextStarted());
		shadowOf(main).clickMenuItem(3);
		assertEquals(SqueakerHelpActivity.class.getName(), nextStarted());
		shadowOf(main).clickMenuItem(4);
		assertEquals(SqueakerInfoActivity.class.getName(), nextStarted());
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		// peek keeps the request so that nextStarted below can still read it; the search key asks
		// for the play list with request code 0.
		assertEquals(0, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		assertEquals(PlayListBrowser.class.getName(), nextStarted());
		shadowOf(main).clickMenuItem(5);
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingSavesThePositionOneSecondBackAndComingBackRestoresIt() throws Exception {
		storeSongs(0, track("t_a.mp3", 20000));
		ActivityController<SqueakerMainActivity> controller = mainController();
		main = controller.get();
		click(R.id.pause);
		playFor(800);
		click(R.id.pause);
		controller.pause();
		// With under 1 s played, the stored time is 0 rather than negative.
		assertEquals(0, storedInt(SqueakerDatabase.ATTR_OPTS_TIME));

		controller.resume();
		click(R.id.pause);
		playFor(5000);
		click(R.id.pause);
		long left = player.getCurrentPosition();
		controller.pause();
		// The stored time is the position minus 1000 ms: about 5800 ms played stores about 4800.
		assertEquals(left - 1000, storedInt(SqueakerDatabase.ATTR_OPTS_TIME));
		// Seeking to 0 first means the restore on resume must move the player back to the stored
		// time.
		player.seek(0);
		settleAt(0);
		controller.resume();
		assertEquals(SqueakerUtils.makeTimeString((left - 1000) / 1000), text(main, R.id.currentTime));
		settleAt(left - 1000);
	}
}
