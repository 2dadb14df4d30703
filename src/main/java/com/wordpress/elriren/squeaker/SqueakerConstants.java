/*
 * Holds the app's fixed values: debug and build flags, contact strings, handler message codes,
 * timing intervals, playback and display mode enums, the settings choices with their labels,
 * storage paths, intent request and result codes, and option-menu item ids. The settings arrays
 * are parallel: each numeric array is matched by index to the label array of the same kind.
 * SqueakerOptions builds its defaults by picking entries from these arrays.
 */
package com.wordpress.elriren.squeaker;

import android.view.Menu;

public class SqueakerConstants {
	/* DEBUG */
	public static final boolean DEBUG = true;
	public static final String DEBUG_TAG = "Squeaker";
	
	/* BUILD */
	public static final boolean LITE_VERSION = false;
	
	/* APPLICATION INFO */
	public static final String DEVELOPER_EMAIL = "developer@mail.example";
	public static final String EMAIL_MIME_TYPE = "message/rfc822";
	public static final String DEVELOPER_TWITTER_ADDR = "http://mobile.twitter.com/dev_handle";
	public static final String DEVELOPER_TWITTER_ID = "dev_handle";
	public static final String ASSISTANT1_TWITTER_ADDR = "http://mobile.twitter.com/assistant_one";
	public static final String ASSISTANT1_TWITTER_ID = "assistant_one";
	public static final String ASSISTANT2 = "assistant_two";

	/* HANDLER ENUM */
	public static final int HANDLER_REFRESH = 0;
	/**
	 * Message codes for a handler, distinct so one handler can tell a refresh from a record
	 * message.
	 */
	public static final int HANDLER_RECORD = 1;
	
	/* INTERVAL */
	public static final int TOLERANCE = 50;
	public static final int MAX_SEEKBAR = 1000;
	public static final int CLICK_DELAY = 50;
	public static final int REFRESH_INTERVAL = 500;
	public static final int REPEAT_INTERVAL = 100;
	public static final int PROG_DLG_DELAY = 1000;
	
	/* PARTICIAL PLAYBACK MODE */
	public enum REPEAT_MODE {PART_A, PART_B, PART_C};
	
	/* PLAYBACK MODE */
	public enum PLAY_MODE {NONE, ONCE, ALL};
	
	/* DISPLAY MODE */
	public enum DISPLAY_MODE {ABSOLUTE, RELATIVE};
	public static final String EMPTY_TIME = "--:--";
	
	/* DEFAULT SETTINGS */
	public static final float[] SCAN_SPEED_NUM = {0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f};
	/**
	 * Values are in seconds, as their labels show; SqueakerOptions multiplies by 1000, so index 4
	 * gives 5 * 1000 = 5000.
	 */
	public static final int[] SKIP_LENGTH_NUM = {1, 2, 3, 4, 5, 10, 15, 20, 25, 30};
	/**
	 * Index 0 holds Integer.MAX_VALUE, which the label array at the same index shows as "-1";
	 * SqueakerOptions uses index 0 as the default repeat count.
	 */
	public static final int[] REPEAT_COUNT_NUM = {Integer.MAX_VALUE, 1, 3, 5, 10};
	
	/**
	 * Labels line up with SCAN_SPEED_NUM by index, e.g. index 1 "1.0s" pairs with 1.0f, so the two
	 * arrays must keep the same length and order.
	 */
	public static final String[] SCAN_SPEED_STRING = {"0.5s", "1.0s", "1.5s", "2.0s", "2.5s", "3.0s"};
	public static final String[] SKIP_LENGTH_STRING = {"1s", "2s", "3s", "4s", "5s", "10s", "15s", "20s", "25s", "30s"};
	public static String[] REPEAT_COUNT_STRING = {"-1", "1", "3", "5", "10"};
	
	/* SONG PATTERN */
	public static final String ROOT_PATH = "/sdcard/Squeaker";
	/**
	 * ROOT_PATH is a subdirectory of this path; the next two are the relative names for the
	 * current and parent directory.
	 */
	public static final String SDCARD_PATH = "/sdcard";
	public static final String CURRENT_PATH = ".";
	public static final String PARENT_PATH = "..";
	
	/* FOR INTENT */
	public static final int INTENT_REQUEST_PLAYLIST = 0;
	public static final int INTENT_REQUEST_SETTINGS = 1;
	public static final int INTENT_RESPONSE_SUCCESS = 0;
	public static final int INTENT_RESPONSE_FAILURE = 1;
	
	/* OPTION MENU */
	public static final int OPT_MENU_PLAYLIST = Menu.FIRST;
	/**
	 * Ids count up from Menu.FIRST, one per item, so adding an item means taking the next offset.
	 */
	public static final int OPT_MENU_SETTINGS = Menu.FIRST + 1;
	public static final int OPT_MENU_HELP = Menu.FIRST + 2;
	public static final int OPT_MENU_INFO = Menu.FIRST + 3;
	public static final int OPT_MENU_EXIT = Menu.FIRST + 4;
	
	/* OPTION SUBMENU */
	public static final int OPT_MENU_ADD_TO_LIST = Menu.FIRST;
	/**
	 * Submenu ids reuse the same values as the top-level option ids (Menu.FIRST to Menu.FIRST +
	 * 4), so a handler must know which menu an id came from.
	 */
	public static final int OPT_MENU_CHECK_ALL = Menu.FIRST + 1;
	public static final int OPT_MENU_UNCHECK_ALL = Menu.FIRST + 2;
	public static final int OPT_MENU_REVERSAL = Menu.FIRST + 3;
	public static final int OPT_MENU_DELETE = Menu.FIRST + 4;
	
	/* PROGRESS and LOADING DIALOGS */
	public static final int DLG_LOADING = 0;
}
