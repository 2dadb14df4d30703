/*
 * Main player screen that drives shared player, recorder and options objects, persists options and
 * the playlist through SqueakerDatabase, and keeps the time labels and seek bar in step with
 * playback. onCreate loads the saved options and song paths and prepares the current track.
 * onResume rebuilds the whole UI, and onPause and onDestroy save the position one second back.
 * While playback runs, a HANDLER_REFRESH message loop updates the display and enforces A-B
 * interval repeats. Phone calls pause playback through the same path as the pause button.
 */
package com.wordpress.elriren.squeaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wordpress.elriren.squeaker.SqueakerConstants.PLAY_MODE;
import com.wordpress.elriren.squeaker.SqueakerConstants.REPEAT_MODE;
import com.wordpress.elriren.squeaker.model.SqueakerPlayer;
import com.wordpress.elriren.squeaker.model.SqueakerRecorder;
import com.wordpress.elriren.squeaker.view.PlayListBrowser;
import com.wordpress.elriren.squeaker.view.RepeatingImageButton;
import com.wordpress.elriren.squeaker.view.SettingsPreference;
import com.wordpress.elriren.squeaker.view.SqueakerHelpActivity;
import com.wordpress.elriren.squeaker.view.SqueakerInfoActivity;

import java.io.File;
import java.util.ArrayList;

public class SqueakerMainActivity extends Activity implements View.OnClickListener, RepeatingImageButton.OnRepeatListener {

	/**
	 * Every post and cancel uses R.string.app_name as the notification id, so a new notify
	 * replaces the earlier one and one cancel removes it.
	 */
	private NotificationManager mNM;
	
	private ImageButton mIntervalRepeaterButton	= null;
	private ImageButton mPauseButton 			= null;
	private ImageButton mTotalRepeaterButton 	= null;
	private RepeatingImageButton mRewindButton 	= null;
	private RepeatingImageButton mFastforwardButton = null;
	private ImageButton mRecordButton 			= null;
	private ImageButton mPreviousButton 		= null;
	private ImageButton mNextButton 			= null;
	private ImageButton mSpeedUpButton 			= null;
	
	private TextView mTitle 		= null;
	private TextView mPosition 		= null;
	private TextView mCurrentTime 	= null;
	private TextView mTotalTime 	= null;
	
	private ProgressDialog mProgDlg = null;
	
	private SeekBar mSeeker = null;
	
	/**
	 * Obtained through getInstance rather than built here; the menu, call, completion and record
	 * paths all act on these same objects.
	 */
	private SqueakerOptions mOptions 			= SqueakerOptions.getInstance();
	private SqueakerPlayer  mPlayer 			= SqueakerPlayer.getInstance();
	private SqueakerRecorder mRecorder        	= SqueakerRecorder.getInstance();
	/**
	 * Cycles PART_C, then PART_A (start marked), then PART_B (looping), then back to PART_C, one
	 * step per interval button press; PART_C and PART_A use the plain display refresh.
	 */
	private REPEAT_MODE mRepeatMode             = REPEAT_MODE.PART_C;
	/**
	 * Track length from the player, in milliseconds, because it is divided by 1000 for display;
	 * the seek bar maps 0..MAX_SEEKBAR onto 0..mDuration.
	 */
	private long mDuration                      = 0;
	/**
	 * Loops left in the A-B interval; refreshNow decrements it on each jump back, and when it
	 * reaches zero the interval button is clicked to leave PART_B.
	 */
	private int mRepeatCounter                  = 0;
	/**
	 * Both marks are -1 while no interval is set; B is stored already reduced by TOLERANCE.
	 */
	private Integer mPartTimeA                  = -1;
	private Integer mPartTimeB                  = -1;
	
	/**
	 * Only records that a call paused playback; returning to idle clears it without restarting the
	 * track.
	 */
	private boolean mWasPlayingPreviously 		= false;
	
	private SqueakerDatabase mDB 				= null;
	
	private ImageView mRepeatArrow = null; 
	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Scales the bar back to milliseconds, multiplying first in long arithmetic; for
			// example, progress at half of MAX_SEEKBAR on a 200000 ms track seeks to 100000.
			mPlayer.seek(mDuration * seekBar.getProgress() / SqueakerConstants.MAX_SEEKBAR);
			Message msg = mHandler.obtainMessage(SqueakerConstants.HANDLER_REFRESH);
			// The new message is obtained before the removal but queued after it, so it survives
			// and only one refresh loop stays pending.
			mHandler.removeMessages(SqueakerConstants.HANDLER_REFRESH);
			mHandler.sendMessage(msg);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the refresh loop so position updates do not move the thumb under the user's
			// finger; onStopTrackingTouch restarts it.
			mHandler.removeMessages(SqueakerConstants.HANDLER_REFRESH);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Seeking happens only on release, so intermediate drag positions are ignored.
			;
		}
	};

	private MediaPlayer.OnCompletionListener mCompleteListener = new MediaPlayer.OnCompletionListener() {
    	
		public void onCompletion(MediaPlayer mp) {
        	// At the end of a track this advances the playlist, or replays the same track in ONCE
        	// mode.
        	doNext();
        }
    };
    
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
    	
    	public boolean onError(MediaPlayer mp, int what, int extra) {
    		// Returning false tells the MediaPlayer the error was not handled; under the
    		// platform's contract it then calls the completion listener.
    		return false;
    	}
    };
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {				
				case TelephonyManager.CALL_STATE_IDLE: {
					if(mWasPlayingPreviously) {
						mWasPlayingPreviously = false;
					}
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					if(mPlayer.isPlaying() && mPlayer.isInitialized()) {
						mWasPlayingPreviously = true;
						// Pausing through a click runs doPause, so the icon, notification and
						// refresh loop change exactly as for a user tap.
						mPauseButton.performClick();
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A default layout for now; initLayout swaps in the hand-specific one on every resume.
		setContentView(R.layout.main_left);
		
		initPhoneState();
		
		// attach listeners to player
		mPlayer.setOnCompletionListener(mCompleteListener);
		mPlayer.setOnErrorListener(mErrorListener);

		// load database data
		mDB = new SqueakerDatabase(getApplicationContext());
		// The database must be open before loadDatabase reads from it and before any updateOptions
		// call writes to it.
		mDB.open();

		loadDatabase();
		// loadDatabase calls setDataSource before it assigns the playlist, so the track is loaded
		// again here once the list is set.
		mPlayer.setDataSource(mPlayer.getCurrentIndex());
		
		// prepare notification manager
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// ui theme should be changed in case user had changed hand grabbing while app was in background
		initUserInterface();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// save current time to back to same position when user come back
		saveCurrentTime();
	}

	/**
	 * Stores the position one second back, clamped at zero, so playback resumes with a little
	 * overlap; 4500 ms saves 3500, while 800 ms saves 0. Nothing is written when no track is
	 * loaded.
	 */
	private void saveCurrentTime() {
		
		if (mPlayer.isInitialized()) {
			long pos = mPlayer.getCurrentPosition();
			if(pos - 1000 > 0) {
				mOptions.setCurrentTime(pos - 1000);
			} else {
				mOptions.setCurrentTime(0);
			}
			updateOptions();
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Saving has to come before the player is destroyed and the database closed, since it
		// reads the position and writes the options row.
		saveCurrentTime();
		mPlayer.destroy();
		mRecorder.reset();
        mNM.cancel(R.string.app_name);
		mDB.close();
		// stop call events from reaching this destroyed screen
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Called on every destroy because initPhoneState registered the listener in onCreate.
		manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Only DLG_LOADING builds a dialog; the reference is kept so the record runnable can dismiss
	 * it. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		switch(id) {
		case SqueakerConstants.DLG_LOADING :
			mProgDlg = new ProgressDialog(this);
			mProgDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgDlg.setMessage(getString(R.string.dlg_loading_message));
			dialog = mProgDlg;
			break;
		default :
			break;
		}
		return dialog;
	}

	private void initUserInterface() {
		
		// refresh user interface
		initLayout();
		initButtons();
		// init squeaker home folder after the buttons: a failure disables the new record button
		initHomeFolder();
		initTextViews();
		initSeeker();
		// Needs mTitle and mSeeker from the two previous steps.
		updateTrackInfo();
		// toggle buttons depending on player playing state
		toggleButtons(mPlayer.isPlaying());
		// init repeat mode image view
		mRepeatArrow = (ImageView)findViewById(R.id.repeat_arrow);
		// title text color
		mTitle.setTextColor(0xFFFFBE00);
		// screen on
		if(mOptions.isScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}
	
	private void initLayout() {
		
		// Replaces the whole view tree, which is why every widget and listener is looked up again
		// afterwards.
		if(!mOptions.isRightHandedGrab()) {
			setContentView(R.layout.main_left);
		} else {
			setContentView(R.layout.main_right);
		}
	}
	
	private void initPhoneState() {

		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	private void initButtons() {
		
		mIntervalRepeaterButton = (ImageButton)findViewById(R.id.intervalRepeater);
		mPauseButton = (ImageButton)findViewById(R.id.pause);
		mTotalRepeaterButton = (ImageButton)findViewById(R.id.totalRepeater);
		mRewindButton = (RepeatingImageButton)findViewById(R.id.rewind);
		mFastforwardButton = (RepeatingImageButton)findViewById(R.id.fastforwad);
		mRecordButton = (ImageButton)findViewById(R.id.record);
		mPreviousButton = (ImageButton)findViewById(R.id.previous);
		mNextButton = (ImageButton)findViewById(R.id.next);
		mSpeedUpButton = (ImageButton)findViewById(R.id.speedup);
		
		mIntervalRepeaterButton.setOnClickListener(this);
		mPauseButton.setOnClickListener(this);
		mTotalRepeaterButton.setOnClickListener(this);
		
		mRewindButton.setOnClickListener(this);
		// Rewind and fast-forward have two behaviours: a tap skips by the skip length, while
		// holding steps by the scan speed every REPEAT_INTERVAL through onRepeat.
		mRewindButton.setOnRepeatListener(this, SqueakerConstants.REPEAT_INTERVAL);
		
        mFastforwardButton.setOnClickListener(this);
        mFastforwardButton.setOnRepeatListener(this, SqueakerConstants.REPEAT_INTERVAL);
        
		mRecordButton.setOnClickListener(this);
		mPreviousButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mSpeedUpButton.setOnClickListener(this);
	}
	
	private void initTextViews() {
		
		mTitle = (TextView)findViewById(R.id.mainTitle);
		mPosition = (TextView)findViewById(R.id.position);
		mCurrentTime = (TextView)findViewById(R.id.currentTime);
		mTotalTime = (TextView)findViewById(R.id.totalTime);
		
		mTitle.setText("");
		mPosition.setText("");
		mCurrentTime.setText("--:--");
		mTotalTime.setText("--:--");

		mTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		mTitle.setSingleLine();
		mTitle.setFocusable(true);
		mTitle.setSelected(true);
		mTitle.setTextColor(0xFFFFFFFF);
	}
	
	private void initSeeker() {
		
		mSeeker = (SeekBar)findViewById(R.id.seeker);
		mSeeker.setProgress(0);
		mSeeker.setMax(SqueakerConstants.MAX_SEEKBAR);
		mSeeker.setOnSeekBarChangeListener(mSeekListener);
	}
	
	private void initHomeFolder() {
		
		try {
			// If the folder is missing and cannot be created, recording is disabled; an exception
			// is swallowed and leaves the button enabled.
			File currentDirectory = new File("/sdcard/Squeaker");
			if(!currentDirectory.exists()) {
				if(!currentDirectory.mkdir()) {
					mRecordButton.setEnabled(false);
				}
			}
		} catch (Exception e) {
			;
		}
	}
	
	/**
	 * Resets the labels for the loaded track, then, while paused, restores any saved position
	 * shorter than the track. For example, a saved 65000 ms on a 130000 ms track puts the bar at
	 * half of MAX_SEEKBAR and seeks there. The saved time is then zeroed so later calls start from
	 * the beginning. With both values at zero, the check fails, so there is no division by zero.
	 */
	private void updateTrackInfo() {
		
		if(mPlayer.isInitialized()) {
			long currentTime = mOptions.getCurrentTime();
			mTitle.setText(mPlayer.getTitle());
			// Shown one-based, such as "3/10" for index 2 of ten songs.
			mPosition.setText(new StringBuilder(String.valueOf(mPlayer.getCurrentIndex()+1)).append("/").append(mPlayer.getPlayListSize()).toString());
			mDuration = mPlayer.getDuration();
			mCurrentTime.setText("00:00");
			mSeeker.setProgress(0);
			mTotalTime.setText(SqueakerUtils.makeTimeString(mDuration/1000));
			
        	if(!mPlayer.isPlaying() && currentTime < mDuration) {
        		long tempPos = SqueakerConstants.MAX_SEEKBAR*currentTime/mDuration;
                mCurrentTime.setText(SqueakerUtils.makeTimeString(currentTime/1000));
                mSeeker.setProgress((int)tempPos);
        		if(mPlayer.isInitialized()) {
        			mPlayer.seek(currentTime);
        		}
        		mOptions.setCurrentTime(0);
        	}
		} else {
			mTitle.setText("");
			mPosition.setText("");
			mCurrentTime.setText("--:--");
			mTotalTime.setText("--:--");
			mSeeker.setProgress(0);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	boolean ret = super.onCreateOptionsMenu(menu);
    	
    	// Item ids are the SqueakerConstants OPT_MENU values that onOptionsItemSelected switches
    	// on.
    	MenuItem playList = menu.add(0, SqueakerConstants.OPT_MENU_PLAYLIST, 0, getString(R.string.opt_menu_playlist));
    	MenuItem settings = menu.add(0, SqueakerConstants.OPT_MENU_SETTINGS, 0, getString(R.string.opt_menu_settings));
    	MenuItem help = menu.add(0, SqueakerConstants.OPT_MENU_HELP, 0, getString(R.string.opt_menu_help));
        MenuItem info = menu.add(0, SqueakerConstants.OPT_MENU_INFO, 0, getString(R.string.opt_menu_info));
    	MenuItem exit = menu.add(0, SqueakerConstants.OPT_MENU_EXIT, 0, getString(R.string.opt_menu_exit));
    	
    	playList.setIcon(android.R.drawable.ic_menu_agenda);
    	settings.setIcon(android.R.drawable.ic_menu_preferences);
    	help.setIcon(android.R.drawable.ic_menu_help);
        info.setIcon(android.R.drawable.ic_menu_info_details);
    	exit.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	
    	return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        Intent intent = null;
        // Playlist and settings are started for a result so onActivityResult can reload and
        // persist; help and info are not.
        switch (item.getItemId()) {
            case SqueakerConstants.OPT_MENU_PLAYLIST:
                intent = new Intent(this, PlayListBrowser.class);
                startActivityForResult(intent, SqueakerConstants.INTENT_REQUEST_PLAYLIST);
                break;
            case SqueakerConstants.OPT_MENU_SETTINGS:
                intent = new Intent(this, SettingsPreference.class);
                startActivityForResult(intent, SqueakerConstants.INTENT_REQUEST_SETTINGS);
            	break;
            case SqueakerConstants.OPT_MENU_HELP:
                intent = new Intent(this, SqueakerHelpActivity.class);
                startActivity(intent);
            	break;
            case SqueakerConstants.OPT_MENU_INFO:
                intent = new Intent(this, SqueakerInfoActivity.class);
                startActivity(intent);
                break;
            case SqueakerConstants.OPT_MENU_EXIT:
            	this.finish();
            	break;
            default:
            	break;
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
    	// Sub-screen data is acted on only when it arrives with RESULT_CANCELED; RESULT_FIRST_USER
    	// just saves the playlist.
    	if(resultCode == RESULT_CANCELED && data != null) {
	        switch (requestCode) {
	        case SqueakerConstants.INTENT_REQUEST_PLAYLIST:
        		// A missing extra yields -1, which unloads the player.
        		int index = data.getIntExtra(getString(R.string.key_intent_song_index), -1);
	        	if(index >= 0) {
	        		mPlayer.setDataSource(index);
	        	} else {
	        		mPlayer.destroy();
	        	}
	        	// Persists the new current index and then rewrites the stored song list.
	        	updateOptions();
        		updatePlayList();
	        	break;
        	case SqueakerConstants.INTENT_REQUEST_SETTINGS:
                updateOptions();
	    		// Rebuilds the UI so a changed hand layout or screen-on option takes effect at
	    		// once.
	    		initUserInterface();
        		break;
        	default:
	                break;
	        }
    	} else if(RESULT_FIRST_USER == resultCode) {
            updatePlayList();
    	}
    }
    
    /**
     * Navigation buttons work only while playing; pause and the seek bar follow whether a track is
     * loaded, so a paused track can still be started or moved.
     */
    private void toggleButtons(boolean isPlaying) {
    	
		mIntervalRepeaterButton.setEnabled(isPlaying);
		mRewindButton.setEnabled(isPlaying);
		mFastforwardButton.setEnabled(isPlaying);
		mPreviousButton.setEnabled(isPlaying);
		mNextButton.setEnabled(isPlaying);
		
		mPauseButton.setEnabled(mPlayer.isInitialized());
		mSeeker.setEnabled(mPlayer.isInitialized());
		
		changePauseButtonImage(isPlaying);
		changeTotalRepeatButtonImage(mOptions.getPlayMode());
		changeRecordButtonImage(mRecorder.isRecord());
    }
    
    /**
     * Needs mRepeatArrow, which initUserInterface looks up.
     */
    private void changeIntervalButtonImage(REPEAT_MODE mode) {
    	
    	switch(mode) {
        	case PART_A :
        		mIntervalRepeaterButton.setImageResource(R.drawable.ic_dialog_time_a);
        		mRepeatArrow.setImageResource(R.drawable.stat_arrow_a);
        		break;
        	case PART_B :
        		mIntervalRepeaterButton.setImageResource(R.drawable.ic_dialog_time_b);
        		mRepeatArrow.setImageResource(R.drawable.stat_arrow_b);
        		break;
        	case PART_C :
        		mIntervalRepeaterButton.setImageResource(R.drawable.ic_dialog_time);
        		mRepeatArrow.setImageResource(R.drawable.stat_arrow);
        		break;
        	default :
        		break;
    	}
    }
    
    private void changePauseButtonImage(boolean isPlaying) {
    	mPauseButton.setImageResource(!isPlaying ? R.drawable.ic_media_play : R.drawable.ic_media_pause);
    }
    
    private void changeTotalRepeatButtonImage(PLAY_MODE mode) {
    	
    	switch(mode) {
			case NONE :
				mTotalRepeaterButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
				break;
			case ONCE :
				mTotalRepeaterButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
				break;
			case ALL :
				mTotalRepeaterButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
				break;
			default :
				break;
    	}
    }
    
    private void changeRecordButtonImage(boolean isRecord) {
    	mRecordButton.setImageResource(isRecord ? R.drawable.ic_record_on : R.drawable.ic_record_off);
    }
    
	/**
	 * Always returns 0, so the handler loop requeues with no delay while playing. In PART_B, a
	 * position within TOLERANCE of B, or past it, jumps to A and uses one loop. For example, with
	 * A=10000, B=20000 and a counter of 2, two jumps happen, then the counter hits 0 and the
	 * interval button is clicked to return to PART_C. A counter already at 0 exits PART_B on the
	 * first refresh.
	 */
	private int refreshNow() {

		long currentPos = mPlayer.getCurrentPosition();
		
		switch(mRepeatMode) {
			case PART_B :
                if(mRepeatCounter > 0) {
                    if(mPartTimeB - currentPos <= SqueakerConstants.TOLERANCE) {
                        mPlayer.seek(mPartTimeA);
                        --mRepeatCounter;
                    } else {
                        long tempPos = SqueakerConstants.MAX_SEEKBAR*currentPos/mDuration;
                        mCurrentTime.setText(SqueakerUtils.makeTimeString(currentPos/1000));
                        mSeeker.setProgress((int)tempPos);
                    }
                }
                if(mRepeatCounter == 0) {
                	mIntervalRepeaterButton.performClick();
                }
				break;
				
			default :
				// Guards the division and skips negative positions reported before a track is
				// ready.
				if(currentPos >= 0 && mDuration > 0) {
	                long tempPos = SqueakerConstants.MAX_SEEKBAR*currentPos/mDuration;
	                mCurrentTime.setText(SqueakerUtils.makeTimeString(currentPos/1000));
	                mSeeker.setProgress((int)tempPos);
				}
				break;
		}
    	
        return 0;
 	}
	
	/**
	 * The loop ends by itself once playback stops, because nothing more is queued.
	 */
	private void queueNextRefresh(int delay) {
		
		if(mPlayer.isPlaying()) {
			Message msg = mHandler.obtainMessage(SqueakerConstants.HANDLER_REFRESH);
			mHandler.sendMessageDelayed(msg, delay);
		}
	}
	
	/**
	 * Created with the activity on the main thread, so refreshes and the posted record runnable
	 * run on the UI thread and may touch views.
	 */
	private final Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
				case SqueakerConstants.HANDLER_REFRESH : {
					int delay = refreshNow();
					queueNextRefresh(delay);
					break;
				}
				default :
					break;
			}
		}
	};
	
	private void playNext() {
		
		int size = mPlayer.getPlayList().size();
		if(size > 0) {
			int i = mPlayer.getCurrentIndex();
			// Wraps to the first track; for example, index 4 of 5 becomes 0.
			i = ++i % size;
			mPlayer.setCurrentIndex(i);
			// With repeat off, wrapping back to 0 ends the run, so playback stops rather than
			// starting the first song; a one-song list always stops here.
			if(mOptions.getPlayMode() == PLAY_MODE.NONE && i == 0) {
				mHandler.removeMessages(SqueakerConstants.HANDLER_REFRESH);
				mPlayer.stop();
				toggleButtons(false);
                mNM.cancel(R.string.app_name);
			} else {
				mPlayer.setDataSource(i);
				// The click toggles, so it starts playback only if the player is not playing after
				// setDataSource.
				mPauseButton.performClick();
			}
			updateTrackInfo();
			updateOptions();
		}
	}
	
	private void playPrev() {
		
		int size = mPlayer.getPlayList().size();
		if(size > 0) {
			// Adding size before decrementing keeps the modulo non-negative; index 0 of 5 becomes
			// 4.
			int i = mPlayer.getCurrentIndex() + size;
			i = --i % size;
			mPlayer.setCurrentIndex(i);
			// In NONE mode, landing on index 0 also stops, so stepping back from the second track
			// stops rather than playing the first.
			if(mOptions.getPlayMode() == PLAY_MODE.NONE && i == 0) {
				mHandler.removeMessages(SqueakerConstants.HANDLER_REFRESH);
				mPlayer.stop();
				toggleButtons(false);
                mNM.cancel(R.string.app_name);
			} else {
				mPlayer.setDataSource(i);
				mPauseButton.performClick();
			}
			updateTrackInfo();
			updateOptions();
		}
	}
	
	/**
	 * Restarts the current track from its beginning; used in ONCE mode, and unlike playNext it
	 * does not persist options.
	 */
	private void playCurrent() {
		
		int index = mPlayer.getCurrentIndex();
		mPlayer.stop();
		mPlayer.setDataSource(index);
		mPauseButton.performClick();
		updateTrackInfo();
	}
	
	private void loadDatabase() {
		
		Cursor c = mDB.fetchOptions();
		int recordSize = c.getCount();
		// An empty table is seeded with the in-memory defaults; one row overwrites them; any other
		// count is left untouched.
		switch(recordSize) {
			case 0 :
				mDB.insertOptions(
						mOptions.getScanSpeed(), 
						mOptions.getSkipLength(), 
						mOptions.isRightHandedGrab(), 
						mOptions.getPlayMode(), 
						mOptions.getRepeatCount(), 
						mPlayer.getCurrentIndex(), 
						mOptions.isScreenOn(), 
						mOptions.getCurrentTime());
				break;
			case 1 : {
				int scanSpeed 			= c.getInt(c.getColumnIndex("opts_scan"));
				int skipLength 			= c.getInt(c.getColumnIndex("opts_skip"));
				boolean isRightHandGrab = c.getInt(c.getColumnIndex("opts_hand")) == 1;
				int playMode            = c.getInt(c.getColumnIndex("opts_rept"));
				int repeatCount         = c.getInt(c.getColumnIndex("opts_rcnt"));
				int currentIndex        = c.getInt(c.getColumnIndex("opts_cidx"));
				boolean isScreenOn		= c.getInt(c.getColumnIndex("opts_scrn")) == 1;
				long currentTime		= c.getLong(c.getColumnIndex("opts_time"));
				
				PLAY_MODE mode = PLAY_MODE.NONE;
				// The stored repeat column maps 0, 1 and 2 to NONE, ONCE and ALL; any other value
				// falls back to NONE.
				switch(playMode) {
					case 0 :
						mode = PLAY_MODE.NONE;
						break;
					case 1 :
						mode = PLAY_MODE.ONCE;
						break;
					case 2 :
						mode = PLAY_MODE.ALL;
						break;
					default :
						break;
				}
				
				mOptions.setScanSpeed(scanSpeed);
				mOptions.setSkipLength(skipLength);
				mOptions.setIsRightHandedGrab(isRightHandGrab);
				mOptions.setPlayMode(mode);
				mOptions.setRepeatCount(repeatCount);
				mPlayer.setDataSource(currentIndex);
				mOptions.setScreenOn(isScreenOn);
				mOptions.setCurrentTime(currentTime);
				
				break;
			}
            default:
                break;
		}
		c.close();
		c = mDB.fetchSongList();
		// An empty song table leaves the cursor after the last row, so the loop is skipped and an
		// empty list is set.
		c.moveToFirst();
		ArrayList<String> list = new ArrayList<String>();
		
		while (!c.isAfterLast()) {			
			String path = c.getString(c.getColumnIndex("song_path"));
			list.add(path);
			c.moveToNext();
		}
		
		mPlayer.setPlayList(list);
		// Starts the interval loop counter from the stored repeat count.
		mRepeatCounter = mOptions.getRepeatCount();
		c.close();
	}
	
	private void updateOptions() {
    	
    	int scanSpeed = mOptions.getScanSpeed();
    	int skipLength = mOptions.getSkipLength();
    	boolean isRightHand = mOptions.isRightHandedGrab();
        PLAY_MODE playMode= mOptions.getPlayMode();
        int repeatCount = mOptions.getRepeatCount();
        int currentIndex = mPlayer.getCurrentIndex();
        boolean isScreenOn = mOptions.isScreenOn();
        long currentTime = mOptions.getCurrentTime();
    	
    	// Writes every option in one call, with the current index taken from the player rather
    	// than from mOptions.
    	mDB.updateOptions(scanSpeed, skipLength, isRightHand, playMode, repeatCount, currentIndex, isScreenOn, currentTime);
    }
    
    private void updatePlayList() {
    	
    	ArrayList<String> list = mPlayer.getPlayList();
    	// Rewrites the table from scratch so the stored order matches the in-memory list.
    	mDB.deleteAllSong();
    	for(String path : list) {
    		mDB.insertSong(path);
    	}
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean handled = false;
        Intent intent   = null;
        
        switch (keyCode) {
        	// The search key opens the playlist browser exactly as the menu does; other keys go to
        	// the default handling.
        	case KeyEvent.KEYCODE_SEARCH:
            	intent = new Intent(this, PlayListBrowser.class);
            	startActivityForResult(intent, SqueakerConstants.INTENT_REQUEST_PLAYLIST);
            	handled = true;
            	break;
            default :
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
    
    private void showNotification() {
    	
    	CharSequence text = getString(R.string.app_name);
        
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.ic_stat_notify, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setComponent(new ComponentName(this, SqueakerMainActivity.class));
        // SINGLE_TOP reuses the running screen when it is already on top instead of stacking a new
        // one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, mPlayer.getTitle(), text, contentIntent);

        // Send the notification.
        // The app name string id is used as notification id, and later to cancel it.
        mNM.notify(R.string.app_name, notification);
    }

	public void onClick(View v) {
		
		switch(v.getId()) {
			// Every case delegates to a do method; ids without a case, such as the speed-up
			// button, do nothing.
			case R.id.intervalRepeater : 		doIntervalRepeater(); 	break;
			case R.id.pause :					doPause();				break;
			case R.id.totalRepeater : 			doTotalRepeater();		break;
			case R.id.rewind :					doRewind();				break;
			case R.id.fastforwad :				doFastforward();		break;
			case R.id.record : 					doRecord();				break;
			case R.id.previous : 				doPrevious();			break;
			case R.id.next :					doNext();				break;
			default : 															break;	
		}
		
	}
	
	/**
	 * Each press advances the A-B state. In PART_C the current time becomes A and the loop counter
	 * is reset. In PART_A, B is set TOLERANCE before the current time and playback jumps to A. In
	 * PART_B both marks are cleared. For example, presses at 12000 and 20000 ms give A=12000 and
	 * B=20000 minus TOLERANCE.
	 */
	private void doIntervalRepeater() {
		
		int current = (int)mPlayer.getCurrentPosition();
		String msg = "";
		
		switch(mRepeatMode) {
			case PART_C :
				mPartTimeA = current; 
				msg = new StringBuilder(getString(R.string.toast_repeat_a)).append(" [").append(SqueakerUtils.makeTimeString(mPartTimeA / 1000)).append("]").toString();
                mRepeatCounter = mOptions.getRepeatCount();
				mRepeatMode = REPEAT_MODE.PART_A;
				break;
			case PART_A :
				mPartTimeB = current - SqueakerConstants.TOLERANCE;
				mPlayer.seek(mPartTimeA);
				msg = new StringBuilder(getString(R.string.toast_repeat_b)).append(" [").append(SqueakerUtils.makeTimeString(mPartTimeB / 1000)).append("]").toString();
				mRepeatMode = REPEAT_MODE.PART_B;
				break;
			case PART_B :
				mPartTimeA = mPartTimeB = -1;
				msg = getString(R.string.toast_repeat_c);
				mRepeatMode = REPEAT_MODE.PART_C;
				break;
			default :
				break;
		}
		SqueakerUtils.showToastMessage(SqueakerMainActivity.this, msg);
		changeIntervalButtonImage(mRepeatMode);
	}
	
	private void doPause() {
		
		boolean isPlaying = mPlayer.isPlaying();
		// toggleButtons below sets the icon again from the new state, so that call decides what is
		// finally shown.
		changePauseButtonImage(isPlaying);
		if(isPlaying) {
			mPlayer.pause();
			toggleButtons(!isPlaying);
            mNM.cancel(R.string.app_name);
		} else {
			mPlayer.start();
			toggleButtons(!isPlaying);
            showNotification();
		}
		refreshNow();
		// After a pause nothing is queued; after a start this begins the refresh loop.
		queueNextRefresh(0);
	}
	
	private void doTotalRepeater() {
		
		String toast = null;
		// Cycles NONE, ONCE, ALL and back, saving each change at once.
		switch(mOptions.getPlayMode()) {
			case NONE :
				mOptions.setPlayMode(PLAY_MODE.ONCE);
				toast = getString(R.string.toast_repeat_once);
				break;
			case ONCE :
				mOptions.setPlayMode(PLAY_MODE.ALL);
				toast = getString(R.string.toast_repeat_on);
				break;
			case ALL :
				mOptions.setPlayMode(PLAY_MODE.NONE);
				toast = getString(R.string.toast_repeat_off);
				break;
			default : 
				break;
		}
		
		changeTotalRepeatButtonImage(mOptions.getPlayMode());
		updateOptions();
        SqueakerUtils.showToastMessage(SqueakerMainActivity.this, toast);
	}
	
	private void doRewind() {

		long currentPos = mPlayer.getCurrentPosition();
		long tempPos = currentPos - mOptions.getSkipLength();
		// A skip that would pass the start is ignored rather than clamped; at 3000 ms with a 5000
		// ms skip, the position stays.
		if(tempPos >= 0) {
			mPlayer.seek(tempPos);
		}
		refreshNow();
	}
	
	private void doFastforward() {

		long currentPos = mPlayer.getCurrentPosition();
		long tempPos = currentPos + mOptions.getSkipLength();
		// Likewise, a skip past the track end leaves the position unchanged.
		if(tempPos <= mDuration) {
			mPlayer.seek(tempPos);
		}
		refreshNow();
	}
	
	/**
	 * Flips the record flag, shows the spinner only when starting, and delays the real start or
	 * stop by PROG_DLG_DELAY so the dialog can appear first.
	 */
	private void doRecord() {
		
		boolean record = !mRecorder.isRecord();
		if(record) {
			showDialog(SqueakerConstants.DLG_LOADING);
		}
		mRecorder.setIsRecord(record);
		mHandler.postDelayed(mRecordThread, SqueakerConstants.PROG_DLG_DELAY);
		changeRecordButtonImage(record);
	}
	
	private Runnable mRecordThread = new Runnable() {
		
		// Runs on the UI thread through mHandler. A failed start rolls back the flag and icon and
		// resets the recorder. The dialog is dismissed whenever one has been created.
		public void run() {
			
			boolean isRecord = mRecorder.isRecord();
			if(isRecord) {
				if(!mRecorder.start()) {
					mRecorder.setIsRecord(false);
					changeRecordButtonImage(false);
                    SqueakerUtils.showToastMessage(SqueakerMainActivity.this, getString(R.string.toast_record_err));
					mRecorder.reset();
				} else {
                    SqueakerUtils.showToastMessage(SqueakerMainActivity.this, getString(R.string.toast_record_on));
				}
			} else {
				mRecorder.reset();
                SqueakerUtils.showToastMessage(SqueakerMainActivity.this, getString(R.string.toast_record_off));
			}
			if(mProgDlg != null) {
				mProgDlg.dismiss();
			}
		}
	};
	
	private void doPrevious() {
		
		// In ONCE mode previous and next both replay the current track instead of moving.
		if(mOptions.getPlayMode() == PLAY_MODE.ONCE) {
			playCurrent();
		} else {
			playPrev();
		}
	}
	
	private void doNext() {
		
		if(mOptions.getPlayMode() == PLAY_MODE.ONCE) {
			playCurrent();
		} else {
			playNext();
		}
	}

	/**
	 * Called repeatedly while a repeating button is held; the duration and count arguments are
	 * unused.
	 */
	public void onRepeat(View v, long duration, int repeatcount) {
		
		switch(v.getId()) {
			case R.id.rewind :				doRewindRepeat(); 		break;	
			case R.id.fastforwad : 			doFastforwardRepeat();	break;
			default : 														break;
		}
	}
	
	private void doRewindRepeat() {

		long currentPos = mPlayer.getCurrentPosition();
		// Steps by the scan speed rather than the skip length, with the same bounds rule as a
		// single tap.
		long tempPos = currentPos - mOptions.getScanSpeed();
		if(tempPos >= 0) {
			mPlayer.seek(tempPos);
		}
		refreshNow();
	}
	
	private void doFastforwardRepeat() {

		long currentPos = mPlayer.getCurrentPosition();
		long tempPos = currentPos + mOptions.getScanSpeed();
		if(tempPos <= mDuration) {
			mPlayer.seek(tempPos);
		}
		refreshNow();
	}
}
