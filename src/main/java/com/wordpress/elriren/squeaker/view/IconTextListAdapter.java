/*
 * Adapts a list of IconText entries to a ListView and builds a fresh IconTextLayout for every row
 * request. The list given to setListItems is kept by reference, so a caller holding it sees every
 * removal made here. The check helpers change the flag on every entry, then notify the view to
 * redraw.
 */
package com.wordpress.elriren.squeaker.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class IconTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<IconText> mItems = new ArrayList<IconText>();
	
	public IconTextListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(IconText it) { mItems.add(it); }
	public void delItem(int position) { mItems.remove(position); }
	public void setListItems(List<IconText> list) { mItems = list; }
	public List<IconText> getListItems() { return mItems; }
		
	public boolean areAllItemsSelectable() { return false; }

	public int getCount() { return mItems.size(); }
	public Object getItem(int position) { return mItems.get(position); }
	/**
	 * Ids are positions, so they change when earlier items are removed.
	 */
	public long getItemId(int position) { return position; }
	
	public View getView(int position, View convertView, ViewGroup parent) {
		IconText it = mItems.get(position);
		// convertView is not reused; each call allocates a new row.
		IconTextLayout v = new IconTextLayout(mContext, it);
		v.setText(it.getText());
		v.setIcon(it.getIcon());
		v.setChecked(it.isChecked());
		CheckBox cb = (CheckBox)v.getChildAt(2);
		if (!it.isCheckable()) {
			// INVISIBLE rather than GONE keeps the checkbox's space, so text widths line up across
			// rows.
			cb.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}
	
	/**
	 * Sets the flag on every entry, including folders whose checkbox is hidden. Callers filter
	 * with isCheckable where they need to.
	 */
	public void checkAllItems() {
		for(int i=0; i<this.getCount(); ++i) {
			IconText it = (IconText) this.getItem(i);
			it.setChecked(true);
		}
		this.notifyDataSetChanged();
	}
	public void unCheckAllItems() {
		for(int i=0; i<this.getCount(); ++i) {
			IconText it = (IconText) this.getItem(i);
			it.setChecked(false);
		}
		this.notifyDataSetChanged();
	}
	public void revertAllItems() {
		for(int i=0; i<this.getCount(); ++i) {
			IconText it = (IconText) getItem(i);
			it.setChecked(!it.isChecked());
		}
		this.notifyDataSetChanged();
	}
}
