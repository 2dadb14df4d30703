/*
 * Starts the help and info activities on their own and checks what each shows: the help screen's
 * three tabs with their content views, and the info screen's contact rows, whose taps start either
 * a mail intent or a view intent.
 */
package com.wordpress.elriren.squeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.wordpress.elriren.squeaker.view.SqueakerHelpActivity;
import com.wordpress.elriren.squeaker.view.SqueakerInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpAndInfoTest extends SqueakerHost {

	@Test
	public void helpOpensWithItsThreeTabs() {
		SqueakerHelpActivity help = Robolectric.buildActivity(SqueakerHelpActivity.class).setup().get();
		assertEquals("Help", help.getTitle().toString());
		TabHost tabs = help.getTabHost();
		int[] tags = {R.string.help_tag1, R.string.help_tag2, R.string.help_tag3};
		int[] views = {R.id.tabview01, R.id.tabview02, R.id.tabview03};
		// tags and views pair up by position: each tag's spec must exist, and selecting that tag
		// must show the view id at the same index.
		for (int i = 0; i < tags.length; i++) {
			assertNotNull(shadowOf(tabs).getSpecByTag(help.getString(tags[i])));
			tabs.setCurrentTabByTag(help.getString(tags[i]));
			assertEquals(views[i], tabs.getCurrentView().getId());
		}
	}

	@Test
	public void infoShowsTheContactsAndOpensMailAndLinks() {
		SqueakerInfoActivity info = Robolectric.buildActivity(SqueakerInfoActivity.class).setup().get();
		assertEquals("developer@mail.example", text(info, R.id.developer_mail));
		info.findViewById(R.id.developer_mail).performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		// A tap on the mail row is expected to start ACTION_SEND with type "message/rfc822" and
		// the shown address as the only recipient.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] {"developer@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		info.findViewById(R.id.developer_twitter).performClick();
		// Link rows start ACTION_VIEW with their page as the intent data.
		Intent link = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://mobile.twitter.com/app_developer", link.getDataString());
		info.findViewById(R.id.assistant1).performClick();
		assertEquals("http://mobile.twitter.com/helper_one", shadowOf(info).getNextStartedActivity().getDataString());

		assertEquals("helper_two", text(info, R.id.assistant2));
		// This row only shows a name: it has no click listener, so tapping it would start nothing.
		assertFalse(info.findViewById(R.id.assistant2).hasOnClickListeners());
	}
}
