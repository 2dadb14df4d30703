package com.wordpress.elriren.squeaker.view;

import android.graphics.drawable.Drawable;

/**
 * One entry of the play list and file browser lists: its text, icon and check state. Entries
 * sort by their text.
 */
public class IconText implements Comparable<IconText> {

	private String mText;
	private Drawable mIcon;
	private boolean mChecked;
	private boolean mCheckable;

	public IconText(String text, Drawable icon, boolean checked, boolean checkable) {
		mText = text;
		mIcon = icon;
		mChecked = checked;
		mCheckable = checkable;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	public boolean isCheckable() {
		return mCheckable;
	}

	public int compareTo(IconText other) {
		return mText.compareTo(other.getText());
	}
}
