package com.wordpress.elriren.squeaker.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that, once held down as a long press, calls its OnRepeatListener every interval
 * milliseconds until it is released. A tap stays a plain click.
 */
public class RepeatingImageButton extends ImageButton {

	public interface OnRepeatListener {
		/**
		 * @param duration how long the button has been held, in milliseconds
		 * @param repeatcount 0 for the first call, then one more on each call
		 */
		void onRepeat(View v, long duration, int repeatcount);
	}

	private OnRepeatListener mListener;
	private long mInterval;
	private long mStartTime;
	private int mRepeatCount;

	private final Runnable mRepeater = new Runnable() {
		public void run() {
			if (mListener != null) {
				mListener.onRepeat(RepeatingImageButton.this, SystemClock.elapsedRealtime() - mStartTime, mRepeatCount++);
			}
			postDelayed(this, mInterval);
		}
	};

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);
	}

	public void setOnRepeatListener(OnRepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	/**
	 * Starts the repeats when the press becomes a hold; returning true keeps the release from
	 * also sending a click.
	 */
	@Override
	public boolean performLongClick() {
		mStartTime = SystemClock.elapsedRealtime();
		mRepeatCount = 0;
		post(mRepeater);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mRepeater);
		}
		return super.onTouchEvent(event);
	}
}
