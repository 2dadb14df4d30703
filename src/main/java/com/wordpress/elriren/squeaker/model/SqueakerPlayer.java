package com.wordpress.elriren.squeaker.model;

import android.media.MediaPlayer;

import com.wordpress.elriren.squeaker.SqueakerConstants;
import com.wordpress.elriren.squeaker.SqueakerOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One shared MediaPlayer and play list for the whole app, created when the class loads;
 * getInstance always returns this same object.
 */
public class SqueakerPlayer {
	/*
	 * singleton pattern
	 */
	private static SqueakerPlayer mInstance = new SqueakerPlayer();
	private MediaPlayer     mMediaPlayer    = new MediaPlayer();
	private ArrayList<String> mPlayList = new ArrayList<String>();
	private boolean         mIsInitialized  = false;
	private int             mCurrentIndex   = -1;
	
	SqueakerPlayer() {
		
	}
	
	public static SqueakerPlayer getInstance() {
		return mInstance;
	}
	
	/**
	 * Merges into the current list rather than replacing it. A path is skipped if it is already
	 * listed or no file exists at it, so repeats within the argument are added once, in first-seen
	 * order.
	 */
	public void setPlayList(ArrayList<String> list) {
		for (int i=0; i<list.size(); ++i) {
			String tmp = list.get(i);
			boolean isExist = false;
			File file = new File(tmp);
			for (int j=0; j<mPlayList.size(); ++j) {
				if (mPlayList.get(j).equals(tmp)) {
					isExist = true;
					break;
				}
			}
			if (!isExist && file.exists()) {
				mPlayList.add(tmp);
			}	
		}
	}
	
	/**
	 * Returns the list itself, so changes made by the caller change the player's list.
	 */
	public ArrayList<String> getPlayList() {
		return mPlayList;
	}
	
	public void clearPlayList() {
		mPlayList.clear();
	}
	
	public void removeItem(int index) {
		if (index >= mPlayList.size() || index < 0) {
			return;
		}
		
		mPlayList.remove(index);
	}
	
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}
	
	public int getCurrentIndex() {
		// Reports -1 whenever the list is empty, whatever index was stored.
		return mPlayList.size() > 0 ? mCurrentIndex : -1; 
	}
	
	public int getPlayListSize() {
		return mPlayList.size();
	}
	
    /**
     * Starts or resumes playback. If playback had previously been paused,
     * playback will continue from where it was paused. If playback had been
     * stopped, it will continue from the beginning.
     */
    public void start() {
        if (isInitialized()) {
        	mMediaPlayer.start();
        }
    }
        
    /**
     * Stops playback by loading the first item of the play list again,
     * or marks the player as uninitialized if the play list is empty.
     */
    public void stop() {
    	
    	if (getPlayListSize() > 0) {
        // Reloading item 0 leaves the player prepared at the start of the first file, not playing.
        setDataSource(0);
    	} else {
    		mIsInitialized = false;
    	}
    }
    
    /**
     * Resets the MediaPlayer object. A data source must be set again
     * before playback can continue.
     */
    public void destroy() {
    	
    	mMediaPlayer.reset();
    	mIsInitialized = false;
    }
    
    /**
     * Pauses playback. Call start() to resume.
     */
    public void pause() {
    	mMediaPlayer.pause();
    }
    
    /**
     * Returns the duration of the file in milliseconds.
     * -1 is returned if the duration can't be obtained. 
     */
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }
    
    /**
     * Returns the current playback position in milliseconds
     */
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }
    
    /**
     * Seeks to the position specified.
     * 
     * @param whereTo The offset in milliseconds from the start to seek to
     * @return The offset in milliseconds from the start to seek to
     */
    public long seek(long whereTo) {
    	// The cast keeps only an int, so positions must stay below Integer.MAX_VALUE ms (about
    	// 24.8 days).
    	mMediaPlayer.seekTo((int)whereTo);
    	
        return whereTo;
    }
	
    /**
     * Sets the audio data source to the file at the given play list position.  
     * @param index the position of the file in the play list.
     */
	public void setDataSource(int index) {
		// The index is stored before the range check, so an out-of-range value stays current and
		// getCurrentIndex reports it while the list is non-empty.
		mCurrentIndex = index;
		if (mCurrentIndex >= mPlayList.size() || mCurrentIndex < 0) {
			mIsInitialized = false;
			return;
		}
		
		String path = mPlayList.get(index);
    	mMediaPlayer.reset();
    	// prepare() below runs synchronously, so no prepared callback is needed.
    	mMediaPlayer.setOnPreparedListener(null);

		// On any failure the player stays uninitialized and start() does nothing until a later
		// call succeeds.
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mIsInitialized = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			mIsInitialized = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mIsInitialized = false;
		} catch (IOException e) {
			e.printStackTrace();
			mIsInitialized = false;
		}
	}
		    
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPlaying() {
    	return mMediaPlayer.isPlaying();
    }
    
    public void setRepeat(SqueakerConstants.PLAY_MODE repeat_mode) {
    	SqueakerOptions.getInstance().setPlayMode(repeat_mode);
    }
    
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    	mMediaPlayer.setOnCompletionListener(listener);
    }
    
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    	mMediaPlayer.setOnErrorListener(listener);
    }
    
    public String getTitle() {
    	File f = new File(mPlayList.get(mCurrentIndex));
    	String name = f.getName();
    	// Drops the last four characters as a ".xxx" extension: "song.mp3" gives "song". The
    	// current index must be valid and the name at least four characters long.
    	return name.substring(0, name.length()-4);
    }
}
