/*
 * Fills the info screen's contact lines with fixed text and makes three of them open an external
 * app when tapped: one starts a mail composer addressed to the shown address, and two open a web
 * page in a browser. The last line is text only and has no click listener.
 */
package com.wordpress.elriren.squeaker.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wordpress.elriren.squeaker.R;

public class SqueakerInfoActivity extends Activity {

	TextView mDeveloperMail = null;
	TextView mDeveloperTwitter = null;
	TextView mAssistant1 = null;
	TextView mAssistant2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_activity);
		initDeveloperInfo();
		initAssistantsInfo();
	}

	private void initDeveloperInfo() {
		mDeveloperMail = (TextView) findViewById(R.id.developer_mail);
		mDeveloperMail.setText("developer@mail.example");
		mDeveloperMail.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				try {
					final Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { "developer@mail.example" });
					// The message/rfc822 type limits the chooser to apps that handle email.
					email.setType("message/rfc822");
					// If no installed app handles the intent, startActivity throws and the empty
					// catch makes the tap do nothing.
					startActivity(email);
				} catch (Exception e) {
				}
			}
		});

		mDeveloperTwitter = (TextView) findViewById(R.id.developer_twitter);
		mDeveloperTwitter.setText("@app_developer");
		mDeveloperTwitter.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				try {
					// The web links use the same catch-and-ignore pattern when no browser can take
					// the intent.
					Uri uri = Uri.parse("http://mobile.twitter.com/app_developer");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
				}
			}
		});
	}

	private void initAssistantsInfo() {
		mAssistant1 = (TextView) findViewById(R.id.assistant1);
		mAssistant1.setText("@helper_one");
		mAssistant1.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				try {
					Uri uri = Uri
							.parse("http://mobile.twitter.com/helper_one");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
				}
			}
		});

		mAssistant2 = (TextView) findViewById(R.id.assistant2);
		mAssistant2.setText("helper_two");
	}
}
