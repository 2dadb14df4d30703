/*
 * Keeps the playback settings in one shared instance, built once at class load with defaults drawn
 * from the SqueakerConstants arrays. Callers read and change values through getInstance() and
 * plain getters and setters, with no checks or locking.
 */
package com.wordpress.elriren.squeaker;

/*
 * Singleton class
 * */
public class SqueakerOptions {
	/**
	 * The constructor has no access modifier, so classes in this package could still create
	 * separate instances.
	 */
	private static SqueakerOptions mInstance = new SqueakerOptions();  
	
	/* audio options*/
	private int mScanSpeed;
	private int mSkipLength;
	private int mRepeatCount;
	private boolean mIsRightHandedGrab;
	private SqueakerConstants.PLAY_MODE mPlayMode;
	private boolean mIsScreenOn;
	private long mCurrentTime;
	
	SqueakerOptions() {
		initOptions();
	}
	
	private void initOptions() {
		// Defaults: 1.0f * 1000 = 1000, 5 * 1000 = 5000, and Integer.MAX_VALUE for the repeat
		// count.
		mScanSpeed = (int)(SqueakerConstants.SCAN_SPEED_NUM[1] * 1000.0f);
		mSkipLength = SqueakerConstants.SKIP_LENGTH_NUM[4] * 1000;
		mRepeatCount = SqueakerConstants.REPEAT_COUNT_NUM[0];
		mIsRightHandedGrab = false;
		mPlayMode = SqueakerConstants.PLAY_MODE.NONE;
		mIsScreenOn = false;
		mCurrentTime = 0;
	}
	
	public static SqueakerOptions getInstance() {
		return mInstance;
	}
	
	public int getScanSpeed() {
		return mScanSpeed;
	}

	public void setScanSpeed(int scanSpeed) {
		this.mScanSpeed = scanSpeed;
	}

	public int getSkipLength() {
		return mSkipLength;
	}

	public void setSkipLength(int skipLength) {
		this.mSkipLength = skipLength;
	}

	public int getRepeatCount() {
		return mRepeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.mRepeatCount = repeatCount;
	}

	public boolean isRightHandedGrab() {
		return mIsRightHandedGrab;
	}

	public void setIsRightHandedGrab(boolean isRightHandedGrab) {
		this.mIsRightHandedGrab = isRightHandedGrab;
	}

	public SqueakerConstants.PLAY_MODE getPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(SqueakerConstants.PLAY_MODE playMode) {
		this.mPlayMode = playMode;
	}
	
	public void setScreenOn(boolean isScreenOn) {
		this.mIsScreenOn = isScreenOn;
	}
	
	public boolean isScreenOn() {
		return this.mIsScreenOn;
	}
	
	public void setCurrentTime(long time) {
		mCurrentTime = time;
	}
	
	public long getCurrentTime() {
		return mCurrentTime;
	}
}
