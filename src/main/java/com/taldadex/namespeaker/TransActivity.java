/*
 * Shows a full-screen window, usable over the lock screen, for the announcement that TTSService
 * starts, and offers ways to stop it. Extras arrive through the launch intent or onNewIntent and
 * are kept in mIntent. onResume reads them and either finishes at once or builds the SMS layout
 * (with a reply composer and send) or the plain layout that a tap dismisses. Stopping TTSService
 * is part of every exit, and a preference flag records whether the activity is between onCreate
 * and onStop.
 */
package com.taldadex.namespeaker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.taldadex.utils.ApplicationUtils;

public class TransActivity extends Activity {
	RelativeLayout mParant;
	boolean mclose = false;
	Intent mIntent;
	TextView mSmsContent;
	String mTtsText;
	boolean mModeRepeat = true;
	boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans);
		mParant = (RelativeLayout) findViewById(R.id.parent_layout);
		Log.d("Announcer trans :", "onCreate ");
		Window win = getWindow();
		// Lets the window appear over the keyguard and wake the screen and keep it on, so the
		// announcement is visible without unlocking.
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSmsContent = (TextView) findViewById(R.id.sms_content);
		// A tap anywhere silences the ringer, stops the speech service and closes.
		mParant.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mclose = true;
				ApplicationUtils.keepRingerSilent(TransActivity.this);
				Intent i = new Intent(TransActivity.this, TTSService.class);
				stopService(i);
				finish();
			}
		});
		// onResume reads its extras from mIntent, so this must be set before the first onResume.
		mIntent = getIntent();
		ApplicationUtils.saveBoolPreferences(this,
				"active_transparent_activity", true);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Storing the new intent lets the next onResume rebuild the screen from its extras; an
		// intent with finish=true, as the service's stop paths send, closes the activity at once.
		mIntent = intent;
		Log.d("Announcer trans :", "onNewIntent "
				+ intent.getBooleanExtra("finish", false));
		mTtsText = intent.getStringExtra("announcer");
		mSmsContent.setText(mIntent.getStringExtra("full_content"));
		mSmsContent.setVisibility(View.INVISIBLE);
		Log.d("Announcer trans :", "onNewIntent text :" + mTtsText);
		if (intent.getBooleanExtra("finish", false))
			finish();
	}

	@Override
	protected void onResume() {
		Log.d("Announcer trans :",
				"onResume finish "
						+ mIntent.getBooleanExtra("finish", false) + " : "
						+ mIntent.getStringExtra("announcer"));
		super.onResume();
		// Finishes when told to or when there is no text, so a bare finish intent from TTSService
		// never builds a layout.
		if (mIntent.getBooleanExtra("finish", false)
				|| mIntent.getStringExtra("announcer") == null)
			finish();
		else {
			try {
				mTtsText = mIntent.getStringExtra("announcer");
				mModeRepeat = mIntent.getBooleanExtra("repeat", true);
				Log.d("Announcer trans :", "onResume isSms "
						+ mIntent.getBooleanExtra("isSms", false)
						+ "  mModeRepeat:" + mModeRepeat);
				// SMS mode switches to the message layout, showing full_content and the sender's
				// photo and name, with close, reply, cancel and send controls.
				if (mIntent.getBooleanExtra("isSms", false)) {
					Log.d("Announcer trans :",
							"Form :" + mIntent.getStringExtra("number")
									+ " Text :"
									+ mIntent.getStringExtra("full_content"));
					setContentView(R.layout.sms_activity);

					mSmsContent = ((TextView) findViewById(R.id.sms_cntn));
					mSmsContent.setText(mIntent.getStringExtra("full_content"));

					AdView adView = (AdView) this.findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);

					// Closes without silencing the ringer, unlike the tap on the plain layout.
					findViewById(R.id.sms_close).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									mclose = true;
									Intent i = new Intent(TransActivity.this,
											TTSService.class);
									stopService(i);
									finish();
								}
							});

					// Reply hides the action buttons, shows the composer and stops the speech so
					// the user can type in silence.
					findViewById(R.id.sms_reply).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									findViewById(R.id.action_btn)
											.setVisibility(View.GONE);
									findViewById(R.id.composer_area)
											.setVisibility(View.VISIBLE);
									Intent i = new Intent(TransActivity.this,
											TTSService.class);
									stopService(i);
								}
							});

					findViewById(R.id.sms_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									findViewById(R.id.action_btn)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.composer_area)
											.setVisibility(View.GONE);
								}
							});

					findViewById(R.id.sms_send).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									// Sends only when there is a number and non-blank text; a
									// message of only spaces does nothing.
									String msg = ((EditText) findViewById(R.id.sms_txt))
											.getText().toString();
									String number = mIntent
											.getStringExtra("number");
									if (number != null
											&& msg.trim().length() != 0) {

										ApplicationUtils.sendSMS(
												getApplicationContext(),
												number, msg);
										
										// Also writes the message into the sent box so it appears
										// in the messaging history, then stops the service and
										// closes.
										ContentValues values = new ContentValues();  
										values.put("address", number);
										values.put("body", msg);
										getContentResolver().insert(Uri.parse("content://sms/sent"), values);
										Intent i = new Intent(
												TransActivity.this,
												TTSService.class);
										stopService(i);
										finish();
									}

								}
							});
					// A failure to look up the photo or name is only logged, and the layout's
					// defaults stay in place.
					try {
						((ImageView) findViewById(R.id.user_img))
								.setImageBitmap(ApplicationUtils.getPersonPhoto(
										this,
										mIntent.getStringExtra("contactId")));
						((TextView) findViewById(R.id.usr_info))
								.setText(mIntent
										.getStringExtra("name"));
					} catch (Exception e) {
						Log.d("Announcer trans :", "Unable to get the image  ");
					}

					ViewGroup vg = (ViewGroup) findViewById(R.id.sms_main_layout);
					vg.refreshDrawableState();

				} else {
					// The non-SMS path inflates the plain layout again, so the views found in
					// onCreate are replaced and have to be looked up again.
					setContentView(R.layout.activity_trans);
					AdView adView = (AdView) this.findViewById(R.id.adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
					mParant = (RelativeLayout) findViewById(R.id.parent_layout);
					mSmsContent = (TextView) findViewById(R.id.sms_content);
					mParant.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mclose = true;
							isClicked = true;
							ApplicationUtils
									.keepRingerSilent(TransActivity.this);
							Intent i = new Intent(TransActivity.this,
									TTSService.class);
							stopService(i);
							finish();
						}
					});
					// Event and battery announcements show their full text; all other
					// announcements hide it.
					if (mIntent.getBooleanExtra("isEvent", false)
							|| mIntent.getBooleanExtra("isBattery", false)) {
						mSmsContent.setText(mIntent
								.getStringExtra("full_content"));
						mSmsContent.setVisibility(View.VISIBLE);
					} else
						mSmsContent.setVisibility(View.INVISIBLE);
					ViewGroup vg = (ViewGroup) findViewById(R.id.parent_layout);
					vg.refreshDrawableState();
				}

				Log.d("Announcer trans :", "onResume mCallerName " + mTtsText);
			} catch (Exception e) {
				Toast.makeText(this, R.string.pref_tts_not_installed,
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Announcer trans :", "onPause ");
	}

	@Override
	protected void onStop() {
		Log.d("Announcer trans :", "onStop ");
		super.onStop();
		// Cleared on stop, the counterpart of the true written in onCreate.
		ApplicationUtils.saveBoolPreferences(this,
				"active_transparent_activity", false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the activity is destroyed, the announcement service is stopped too.
		Intent i = new Intent(this, TTSService.class);
		stopService(i);
	}
}
