/*
 * Shows the shared player's playlist as a checkable list and hands the user's choice back to the
 * activity that started it. On every resume, refreshAdapter rebuilds the rows from the player's
 * path list, drops paths whose files no longer exist, and keeps the player's current index on the
 * same song. Tapping a row finishes with that row's position. The menu checks, unchecks, inverts
 * or deletes rows. The add button, the menu's add item and the search key open
 * ExternalStorageBrowser, and the path list it returns replaces the playlist.
 */
package com.wordpress.elriren.squeaker.view;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.wordpress.elriren.squeaker.R;
import com.wordpress.elriren.squeaker.SqueakerConstants;
import com.wordpress.elriren.squeaker.model.SqueakerPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayListBrowser extends ListActivity {

	private SqueakerPlayer mPlayer = SqueakerPlayer.getInstance();
	/**
	 * Row models reused across rebuilds; refreshAdapter clears and refills them in playlist order,
	 * so row i and path i stay at the same position.
	 */
	private ArrayList<IconText> songList = new ArrayList<IconText>();
	private Button mBackButton = null;
	private Button mAddButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_activity);
		initButtons();
		ListView listView = getListView();
		// Rows don't take focus, so a tap reaches onListItemClick, while multiple-choice mode lets
		// several rows be checked for the menu actions.
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setLongClickable(true);
	}

	private void initButtons() {
		mBackButton = (Button) findViewById(R.id.back);
		mBackButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				setResult(SqueakerConstants.INTENT_RESPONSE_FAILURE, intent);
				finish();
			}
		});

		mAddButton = (Button) findViewById(R.id.add);
		mAddButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(PlayListBrowser.this,
						ExternalStorageBrowser.class);
				// Request code 0 is the only one used, and onActivityResult doesn't check it, so
				// every result from the storage browser is handled the same way.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAdapter();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = getIntent();
		// The row position doubles as the playlist index because refreshAdapter builds the rows in
		// list order.
		intent.putExtra(getString(R.string.key_intent_song_index), position);
		setResult(SqueakerConstants.INTENT_RESPONSE_SUCCESS, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		MenuItem chkItem = menu.add(0, SqueakerConstants.OPT_MENU_CHECK_ALL, 0,
				getString(R.string.opt_menu_check_all));
		MenuItem unChkItem = menu.add(0, SqueakerConstants.OPT_MENU_UNCHECK_ALL,
				0, getString(R.string.opt_menu_uncheck_all));
		MenuItem rvtItem = menu.add(0, SqueakerConstants.OPT_MENU_REVERSAL, 0,
				getString(R.string.opt_menu_reversal));
		MenuItem delItem = menu.add(0, SqueakerConstants.OPT_MENU_DELETE,
				0, getString(R.string.opt_menu_delete));
		chkItem.setIcon(R.drawable.ic_menu_mark);
		unChkItem.setIcon(R.drawable.ic_menu_unmark);
		rvtItem.setIcon(R.drawable.ic_menu_reversal);
		delItem.setIcon(android.R.drawable.ic_menu_delete);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		IconTextListAdapter adapter = (IconTextListAdapter) getListAdapter();
		switch (item.getItemId()) {
		case SqueakerConstants.OPT_MENU_ADD_TO_LIST:
			Intent intent = new Intent(this, ExternalStorageBrowser.class);
			startActivityForResult(intent, 0);
			break;
		case SqueakerConstants.OPT_MENU_CHECK_ALL:
			if (adapter != null)
				adapter.checkAllItems();
			break;
		case SqueakerConstants.OPT_MENU_UNCHECK_ALL:
			if (adapter != null)
				adapter.unCheckAllItems();
			break;
		case SqueakerConstants.OPT_MENU_REVERSAL:
			if (adapter != null)
				adapter.revertAllItems();
			break;
		case SqueakerConstants.OPT_MENU_DELETE:
			deleteCheckedItems();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a success result that carries an intent replaces the playlist; a failure or a null
		// intent leaves it unchanged.
		if (resultCode == SqueakerConstants.INTENT_RESPONSE_SUCCESS && data != null) {
			switch (resultCode) {
			case SqueakerConstants.INTENT_RESPONSE_SUCCESS:
				ArrayList<String> list = data
						.getStringArrayListExtra(getString(R.string.key_intent_song_list));
				// The returned paths become the playlist as a whole, then the rows are rebuilt
				// from them, which also filters out missing files.
				mPlayer.setPlayList(list);
				refreshAdapter();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Removes each checked row and its path at the same index, walking from the last position down
	 * so a removal never shifts a position still to be visited. A removed row before the current
	 * one lowers the index by one; removing the current row stops playback and sets -1, which
	 * becomes 0 if songs remain. Example: five songs, current 3, rows 0 and 4 checked; i=4 changes
	 * nothing, i=0 lowers the index to 2.
	 */
	private void deleteCheckedItems() {
		List<String> strList = mPlayer.getPlayList();
		IconTextListAdapter adapter = (IconTextListAdapter) getListAdapter();
		if (adapter != null) {
			int size = adapter.getCount() - 1;
			int currentIndex = mPlayer.getCurrentIndex();
			for (int i = size; i >= 0; i--) {
				if (((IconText) adapter.getItem(i)).isChecked()) {
					// Both removals must use the same index, which holds only while adapter rows
					// and playlist have equal length and order.
					strList.remove(i);
					adapter.delItem(i);
					if (i == currentIndex) {
						currentIndex = -1;
						mPlayer.stop();
					} else if (i < currentIndex) {
						currentIndex--;
					}
				}
			}

			if (strList.size() > 0 && currentIndex == -1) {
				currentIndex = 0;
			}
			mPlayer.setCurrentIndex(currentIndex);

			adapter.notifyDataSetChanged();

			// update intent
			Intent intent = getIntent();
			// Records the new index as a success result without finishing, so the caller receives
			// it unless another result is set before the activity ends.
			intent.putExtra(getString(R.string.key_intent_song_index),
					currentIndex);
			setResult(SqueakerConstants.INTENT_RESPONSE_SUCCESS, intent);
		}
	}

	/**
	 * With a null or empty playlist nothing happens and the previous adapter stays. Unlike
	 * deleteCheckedItems, removing the current entry moves the index to the entry before it rather
	 * than to -1. Example: paths [a, b, c], current 2, b missing; at i=1 the index becomes 1 and i
	 * drops to 0, so the next pass checks c at position 1.
	 */
	private void refreshAdapter() {
		ArrayList<String> list = mPlayer.getPlayList();
		IconTextListAdapter adapter = new IconTextListAdapter(this);
		if (list != null && list.size() > 0) {
			songList.clear();
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i));
				// Read on every pass, because removing the current entry or one before it moves the
				// player's index back by one.
				int idx = mPlayer.getCurrentIndex();
				if (file.exists()) {
					songList.add(new IconText(file.getName(), getResources()
							.getDrawable(R.drawable.ic_audio), false, true));
				} else {
					// remove the invalid path string
					list.remove(i);
					if (i == idx) {
						mPlayer.setCurrentIndex(idx - 1);
						mPlayer.stop();
					} else if (i < idx) {
						mPlayer.setCurrentIndex(idx - 1);
					}
					// the next entry has shifted into position i
					i--;
				}
			}
			adapter.setListItems(songList);
			int idx = mPlayer.getCurrentIndex();
			// Only the current row gets the playing icon, and only while the player is playing.
			if (idx >= 0 && mPlayer.isPlaying()) {
				IconText it = (IconText) adapter.getItem(idx);
				it.setIcon(getResources().getDrawable(
						R.drawable.ic_audio_play));
			}
			setListAdapter(adapter);
			// If every path was missing, the list is now empty and -1 is kept; otherwise an index
			// left at -1 falls back to the first song.
			if (list.size() > 0 && idx == -1) {
				idx = 0;
			}
			mPlayer.setCurrentIndex(idx);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true; back finishes with the failure code like the back button, and
		// search opens the storage browser like the add button.
		boolean ret = true;
		Intent intent = null;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			intent = getIntent();
			setResult(SqueakerConstants.INTENT_RESPONSE_FAILURE, intent);
			finish();
			break;
		case KeyEvent.KEYCODE_SEARCH:
			intent = new Intent(this, ExternalStorageBrowser.class);
			startActivityForResult(intent, 0);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
