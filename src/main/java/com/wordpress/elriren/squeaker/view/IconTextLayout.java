/*
 * Builds one list row: an icon, a text view weighted to take the spare width, and a checkbox, laid
 * out horizontally in that order. The checkbox listener writes each change back into the row's
 * IconText, so check marks survive rows being rebuilt.
 */
package com.wordpress.elriren.squeaker.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconTextLayout extends LinearLayout {

	private IconText mIconText;
	private TextView mText;
	private ImageView mIcon;
	private CheckBox mCheckBox;
	
	/**
	 * Bound to the IconText given at construction. Later setChecked calls also fire it and store
	 * the same value again.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIconText.setChecked(isChecked);
		}
	};

	public IconTextLayout(Context context, IconText aIconText) {
		super(context);

		mIconText = aIconText;
		this.setOrientation(HORIZONTAL);
		this.setGravity(Gravity.CENTER);

		mIcon = new ImageView(context);
		mIcon.setImageDrawable(aIconText.getIcon());
		mIcon.setPadding(0, 2, 5, 0);
		
		mText = new TextView(context);
		mText.setText(aIconText.getText());

		mCheckBox = new CheckBox(context);
		// Not focusable, so the row itself still receives list item clicks.
		mCheckBox.setFocusable(false);
		mCheckBox.setClickable(true);
		mCheckBox.setChecked(mIconText.isChecked());
		mCheckBox.setOnCheckedChangeListener(mCheckedChangedListener);

		this.addView(mIcon);
		this.addView(mText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f));
		// Child order matters: the adapter finds the checkbox as child 2.
		this.addView(mCheckBox);
	}

	public void setText(String words) {
		mText.setText(words);
	}

	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}
	
	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}
}
