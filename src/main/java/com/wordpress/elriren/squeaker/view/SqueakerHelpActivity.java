/*
 * Builds a three-tab help screen inside the help layout, each tab with a tag and title from string
 * resources, an icon, and one of the layout's tab views as its content.
 */
package com.wordpress.elriren.squeaker.view;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import com.wordpress.elriren.squeaker.R;

public class SqueakerHelpActivity extends TabActivity {
	TabHost mTabHost;

	private String mTabTag1;
	private String mTabTag2;
	private String mTabTag3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		setTitle(getString(R.string.help_title));

		mTabTag1 = getString(R.string.help_tag1);
		mTabTag2 = getString(R.string.help_tag2);
		mTabTag3 = getString(R.string.help_tag3);

		mTabHost = getTabHost();
		// Tabs appear in the order they are added, and the first one added is shown when the
		// screen opens.
		mTabHost.addTab(mTabHost
				.newTabSpec(mTabTag1)
				.setIndicator(getString(R.string.help_title1),
						getResources().getDrawable(R.drawable.tab_icon01))
				.setContent(R.id.tabview01));
		mTabHost.addTab(mTabHost
				.newTabSpec(mTabTag2)
				.setIndicator(getString(R.string.help_title2),
						getResources().getDrawable(R.drawable.tab_icon02))
				.setContent(R.id.tabview02));

		mTabHost.addTab(mTabHost
				.newTabSpec(mTabTag3)
				.setIndicator(getString(R.string.help_title3),
						getResources().getDrawable(R.drawable.tab_icon03))
				.setContent(R.id.tabview03));
	}
}
