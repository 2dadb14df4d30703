package com.wordpress.elriren.squeaker.model;

import android.media.MediaRecorder;

import com.wordpress.elriren.squeaker.SqueakerUtils;

import java.io.IOException;

/**
 * One shared MediaRecorder for the app. mIsInitialized is true only between a successful start()
 * and reset().
 */
public class SqueakerRecorder {
	
	/*
	 * singleton pattern
	 */
	private static SqueakerRecorder mInstance  = new SqueakerRecorder();
	private MediaRecorder           mRecorder  = new MediaRecorder();
	private boolean                 mIsRecord  = false;
	private boolean                 mIsInitialized = false;
	
	SqueakerRecorder() {
		
	}
	
    public static SqueakerRecorder getInstance() {
        return mInstance;
    }
    
    /**
     * stop recording and init Recorder
     */
    public void reset() {
    	// MediaRecorder.stop() is only valid after start(), so the flag guards it. The recorder is
    	// reset either way, so a start that failed half-way can be tried again.
    	if (mIsInitialized) {
    		try {
    			mRecorder.stop();
    		} catch (RuntimeException e) {
    			// thrown when no audio has arrived yet, e.g. stop right after start
    			e.printStackTrace();
    		}
    		mIsRecord = false;
    		mIsInitialized = false;
    	}
    	mRecorder.reset();
    }
    /**
     * set is record status
     * @param isRecord
     */
    public void setIsRecord(boolean isRecord) {
		mIsRecord = isRecord;
	}
	/**
	 * get is record status
	 * @return mIsRecord
	 */
	public boolean isRecord() {
		return mIsRecord;
	}
	
	/**
	 * start recording
	 * @return true if recording has started
	 */
	public boolean start() {
		// MediaRecorder requires this order: source, format, encoder, output file, then prepare
		// and start. Any other order throws IllegalStateException.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/sdcard/Squeaker/" + SqueakerUtils.getRecordName());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		// Reached only if start() returned normally; on failure both flags keep their old values.
		mIsRecord = true;
		mIsInitialized = true;
		return true;
	}
}
