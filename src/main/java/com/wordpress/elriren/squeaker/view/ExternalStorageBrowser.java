/*
 * Lets the user browse external storage, starting in the app's recording folder, tick audio files
 * and return their paths to the caller. browseTo sets the current directory and calls fill. fill
 * lists the visible, readable subfolders and the files whose names end in a configured audio
 * extension, sorts folders and files separately and hands one combined list to a new
 * IconTextListAdapter. The adapter keeps that same list object, so the click handler, deletion and
 * the Done button all index the same entries. Done returns the checked audio paths in the result
 * intent, and the options menu checks, unchecks, inverts or deletes entries.
 */
package com.wordpress.elriren.squeaker.view;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wordpress.elriren.squeaker.R;
import com.wordpress.elriren.squeaker.SqueakerConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExternalStorageBrowser extends ListActivity {

	/**
	 * This is the top of navigation: the ".." entry and the back key stop going up once the
	 * current directory's absolute path equals this string.
	 */
	private final String mRootPath  = "/sdcard";
	/**
	 * Fixed at RELATIVE, so entries show paths with the current directory's absolute path cut off
	 * the front, and full paths are rebuilt by prepending it again.
	 */
	private final SqueakerConstants.DISPLAY_MODE displayMode = SqueakerConstants.DISPLAY_MODE.RELATIVE;
	
	/**
	 * Rebuilt by fill with "." and "..", then folders, then the audio files appended. After fill
	 * it is also the adapter's item list.
	 */
	private List<IconText> directoryEntries = new ArrayList<IconText>();
	/**
	 * Scratch list for audio entries during fill. It is sorted on its own so that every audio file
	 * follows all the folders.
	 */
	private List<IconText> mp3Entries    = new ArrayList<IconText>();
	/**
	 * Starts at the storage root, so the Home button's enabled state is set from this path before
	 * the first browse replaces it.
	 */
	private File currentDirectory    = new File(mRootPath);
	private Button         mBackButton;
	private Button         mDoneButton;
	private Button         mHomeButton;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.external_storage_activity);
		
		initButtons();
		
		final ListView lv = getListView();
		lv.setItemsCanFocus(false);
		// Multiple choice with unfocusable items lets rows take clicks, while the check state
		// lives in each IconText and is written by the row's own checkbox.
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		browseToRoot();
	}
	
	private void initButtons() {
		
		mBackButton = (Button)findViewById(R.id.back);
		mBackButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		
		mDoneButton = (Button)findViewById(R.id.done);
		mDoneButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = getIntent();
				ArrayList<String> pathList = new ArrayList<String>();
				IconTextListAdapter adapter = (IconTextListAdapter) getListAdapter();
				// Walks every adapter entry and keeps checked, checkable ones. Folders and the dot
				// entries are not checkable, so they are left out even when Check all has marked
				// them. In relative mode, "/a.amr" under "/sdcard/Squeaker" becomes
				// "/sdcard/Squeaker/a.amr".
				for (int index=0; index<adapter.getCount(); ++index) {
					IconText f = (IconText) adapter.getItem(index);
					if(f.isCheckable()) { // audio files only
						if(f.isChecked()) {
							String name;
							if (displayMode == SqueakerConstants.DISPLAY_MODE.ABSOLUTE) {
								name = f.getText();
							} else {
								name = currentDirectory.getAbsolutePath() + f.getText();
							}
							pathList.add(name);
						}
					}
				}
				intent.putStringArrayListExtra(getString(R.string.key_intent_song_list), pathList);
				// An empty list is still returned with the success code when nothing is checked.
				setResult(SqueakerConstants.INTENT_RESPONSE_SUCCESS, intent);
				finish();
				
			}
		});
		
		mHomeButton = (Button)findViewById(R.id.home);
		// Runs before browseToRoot, so it tests the initial root path, not the recording folder.
		mHomeButton.setEnabled(currentDirectory.exists());
		mHomeButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				browseTo(new File("/sdcard/Squeaker"));
			}
		});
	}
	
	private void browseToRoot() {
		browseTo(new File("/sdcard/Squeaker"));
	}

	private void upOneLevel(){
		// getParent is null only at the file system root, where there is nothing to go up to.
		if(this.currentDirectory.getParent() != null)
			this.browseTo(this.currentDirectory.getParentFile());
	}
	
	private void browseTo(final File aDirectory){
		// The title shows the requested path even when it is not a directory and nothing else
		// changes. Clicking an audio file therefore only changes the title.
		if (this.displayMode == SqueakerConstants.DISPLAY_MODE.RELATIVE)
			this.setTitle(getString(R.string.app_name) + " ::: " + aDirectory.getAbsolutePath());
		
		if (aDirectory.isDirectory()){
			this.currentDirectory = aDirectory;
			try {
				// listFiles returns null when the directory cannot be listed. The for-each in fill
				// then throws and the dialog is shown, leaving the old adapter on screen while
				// currentDirectory already points at the new folder.
				fill(aDirectory.listFiles());
			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.dlg_sderr_title))
				.setMessage(getString(R.string.dlg_sderr_message))
				.setPositiveButton(getString(R.string.dlg_positive), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
			}

		}
	}
	
	private void fill(File[] files) throws Exception {
		this.directoryEntries.clear();
		this.mp3Entries.clear();
		
		// Add the "." = "current directory"  
		this.directoryEntries.add(new IconText(".", getResources().getDrawable(R.drawable.ic_folder), false, false));
		
		// and the ".." = "Up one Level"
		if(this.currentDirectory.getParent() != null && !this.currentDirectory.getAbsolutePath().equals(mRootPath))
			this.directoryEntries.add(new IconText("..", getResources().getDrawable(R.drawable.ic_revert), false, false));
		
		// Hidden and unreadable entries are skipped, and so are files without an audio extension.
		// Only folders and audio files reach the list, and folders stay uncheckable.
		for (final File currentFile : files) {
				
				// skip hidden files
				if (currentFile.isHidden()) continue;
				
				// skip files that cannot be read
				if (!currentFile.canRead()) continue;
				
				Drawable currentIcon;
				boolean isCheckable = true;
				if(currentFile.isDirectory()){
					currentIcon = getResources().getDrawable(R.drawable.ic_folder);
					isCheckable = false;
				} else {
					final String fileName = currentFile.getName();
					
					// Only the name is lowercased, not the endings, so fileEndingAudio entries
					// must be lowercase; for example, "SONG.MP3" matches ".mp3".
					if(checkEndsWithInStringArray(fileName, getResources().getStringArray(
							R.array.fileEndingAudio))){
						currentIcon = getResources().getDrawable(R.drawable.ic_audio);
					}else {
						continue; // skip files without an audio extension
					}
				}
				
				switch(this.displayMode){
					case ABSOLUTE:
						if(isCheckable)
							mp3Entries.add(new IconText(currentFile.getPath(), currentIcon, false, true));
						else
							this.directoryEntries.add(new IconText(currentFile.getPath(), currentIcon, false, false));
									
					break;
					
					case RELATIVE: // On relative Mode, the current path is cut from the beginning
						// For a current path of "/sdcard/Squeaker" (16 characters),
						// "/sdcard/Squeaker/a.amr" is shown as "/a.amr". The leading slash is
						// kept, so prepending the directory restores the full path.
						final int currentPathStringLenght = this.currentDirectory.getAbsolutePath().length();
						if(isCheckable)
							this.mp3Entries.add(new IconText(currentFile.getAbsolutePath().substring(currentPathStringLenght), currentIcon, false, true));
						else
							this.directoryEntries.add(new IconText(currentFile.getAbsolutePath().substring(currentPathStringLenght), currentIcon, false, false));
						break;
				}
		}
		
		// Relies on IconText's natural order. The "." and ".." entries are sorted together with
		// the folders.
		Collections.sort(this.directoryEntries); 
		Collections.sort(this.mp3Entries);
		this.directoryEntries.addAll(this.mp3Entries);
		
		IconTextListAdapter itla = new IconTextListAdapter(this);
		itla.setListItems(this.directoryEntries);
		// A new adapter is built on every fill, and the entries are recreated, so every check mark
		// is cleared when the folder changes or is refreshed.
		this.setListAdapter(itla);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		
		// Indexes directoryEntries directly, which matches list positions because it is the
		// adapter's own list.
		final String selectedFileString = this.directoryEntries.get(position).getText();
		if (selectedFileString.equals(".")) {
			// Refresh
			this.browseTo(this.currentDirectory);
		} else if(selectedFileString.equals("..")){
			this.upOneLevel();
		} else {
			File clickedFile = null;
			switch (this.displayMode){
				case RELATIVE:
					clickedFile = new File(this.currentDirectory.getAbsolutePath()
							+ this.directoryEntries.get(position).getText());
					break;
				case ABSOLUTE:
					clickedFile = new File(this.directoryEntries.get(position).getText());
					break;
			}
			if(clickedFile != null) this.browseTo(clickedFile);
		}
	}
	
	private boolean checkEndsWithInStringArray(final String checkItsEnd,
											   final String[] fileEndings){
		for(String aEnd : fileEndings){
			if(checkItsEnd.toLowerCase().endsWith(aEnd))
				return true;
		}
		return false;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        MenuItem chkItem = menu.add(0, SqueakerConstants.OPT_MENU_CHECK_ALL, 0, getString(R.string.opt_menu_check_all));
        MenuItem unChkItem = menu.add(0, SqueakerConstants.OPT_MENU_UNCHECK_ALL, 0, getString(R.string.opt_menu_uncheck_all));
        MenuItem rvtItem = menu.add(0, SqueakerConstants.OPT_MENU_REVERSAL, 0, getString(R.string.opt_menu_reversal));
        MenuItem delItem = menu.add(0, SqueakerConstants.OPT_MENU_DELETE, 0, getString(R.string.opt_menu_delete));
        
        chkItem.setIcon(R.drawable.ic_menu_mark);
        unChkItem.setIcon(R.drawable.ic_menu_unmark);
        rvtItem.setIcon(R.drawable.ic_menu_reversal);
        delItem.setIcon(android.R.drawable.ic_menu_delete);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	IconTextListAdapter adapter = (IconTextListAdapter)this.getListAdapter();
        switch (item.getItemId()) {
        	case SqueakerConstants.OPT_MENU_CHECK_ALL:
        		if (adapter != null) adapter.checkAllItems();
        		break;
        	case SqueakerConstants.OPT_MENU_UNCHECK_ALL:
        		if (adapter != null) adapter.unCheckAllItems();
        		break;
        	case SqueakerConstants.OPT_MENU_REVERSAL:
        		if (adapter != null) adapter.revertAllItems();
        		break;
        	case SqueakerConstants.OPT_MENU_DELETE:
        		deleteCheckedItems();
        		break;
        }
    	
    	// Returns false even for the items it has handled.
    	return false;
    }
    
    private void deleteCheckedItems() {
    	IconTextListAdapter adapter = (IconTextListAdapter)this.getListAdapter();
    	
    	if (adapter != null) {
    		
    		// Counts down, so removing an entry does not shift the positions still to be visited.
    		int size = adapter.getCount()-1;
    		for (int i=size; i>=0; --i) {
    			if (((IconText)adapter.getItem(i)).isChecked()) {
    				File file = new File(currentDirectory.getAbsolutePath() + "/"
    						+ ((IconText)adapter.getItem(i)).getText());
    				// Removing through the adapter also removes the entry from directoryEntries,
    				// because both refer to the same list.
    				adapter.delItem(i);
    				file.delete();
    			}
    		}
    		adapter.notifyDataSetChanged();
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Same test as for the ".." entry: back goes up one folder until the root path, then
			// falls through to the default handling, which finishes the activity.
			if(this.currentDirectory.getParent() != null && !this.currentDirectory.getAbsolutePath().equals(mRootPath)) {
				this.browseTo(this.currentDirectory.getParentFile());
				handled = true;
			}else
				handled = super.onKeyDown(keyCode, event);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
