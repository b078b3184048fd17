/*
 * Settings screen for a call announcer. It reads spoken-announcement options from the default
 * SharedPreferences into toggles, seek bars and dialogs, and commits each change back at once.
 * onCreate binds the views and listeners and starts a text-to-speech data check, whose answer
 * arrives in onActivityResult. onResume loads the volumes and, while the auto-volume preference is
 * on, resets pitch, speed and both volume levels to defaults and hides the manual rows. Taps go
 * through onClick, which flips toggles, saves keys or opens the managed dialogs built in
 * onCreateDialog; the test-audio row creates a TextToSpeech engine whose onInit applies the stored
 * pitch and speed and speaks a sample until the stop runnable shuts it down.
 */
package com.taldadex.namespeaker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.taldadex.utils.ApplicationUtils;
import com.taldadex.utils.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * Activity that is its own click, seek-bar and TTS-init listener, so one onClick, one
 * onStopTrackingTouch and one onInit serve every view and the engine, each choosing its branch by
 * view id.
 */
public class CallAnnouncerSetting extends SherlockActivity implements View.OnClickListener,
		TextToSpeech.OnInitListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Request code for the TTS data check started in onCreate; onActivityResult handles this code
	 * specially and treats any other code as the return from the vibration check.
	 */
	private static final int REQ_TTS_STATUS_CHECK = 0;
	/**
	 * Request code used when showVibrationAlert opens the system sound settings.
	 */
	private static final int REQ_VIBRATION_STATUS_CHECK = 1;

	ActionBar actionBar;

	private ToggleButton mReadSmsContent;
	private ToggleButton mAutoVolume;
	private ToggleButton mTapToStop;
	private ToggleButton mReadEventContent;
	private ToggleButton mShakeToStop;

	/**
	 * Bound to R.id.seekSpeechVolume; its value is stored under speech_volume_level, with a floor
	 * of 5 applied in onStopTrackingTouch.
	 */
	private SeekBar seekMediaVolume;
	/**
	 * Bound to R.id.seekMediaVolume; its range is the ring stream's maximum, and releasing it
	 * passes its value to ApplicationUtils.adjustVolume.
	 */
	private SeekBar seekRingerVolume;
	LinearLayout mMessageBefore;
	LinearLayout mMessageAfter;
	LinearLayout mVoicePitch;
	LinearLayout mVoiceSpeed;
	LinearLayout mResetDefault;

	LinearLayout mLayoutTapToStop;
	LinearLayout mLayoutReadMsgContent;
	LinearLayout mLayoutAudioVolume;
	LinearLayout mLayoutTestAudio;
	LinearLayout mLayoutReadEvent;
	LinearLayout mLayoutBatteryInterval;
	LinearLayout mLayoutShakeToStop;

	InterstitialAd interstitial;

	/**
	 * A new engine is created for each test playback and shut down by stop; it is null until the
	 * first test tap.
	 */
	private TextToSpeech mTts;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it from TTS
	 * callbacks run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Guards the test-audio row so a second tap cannot create another engine while one is still
	 * active; only stop clears it.
	 */
	boolean isPlaying = false;
	/**
	 * speechVolume holds the stored speech level as last loaded in onResume.
	 */
	int mediaVolume, speechVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that it applies to the
		// inflated layout.
		setTheme(CallAnnouncer.THEME);
		super.onCreate(savedInstanceState);

		// Up navigation is enabled here and handled by onOptionsItemSelected, which treats any
		// item as back.
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		this.setContentView(R.layout.setting);

		mReadSmsContent = (ToggleButton) findViewById(R.id.read_sms_toggle);
		mTapToStop = (ToggleButton) findViewById(R.id.tap_to_stop_toggle);
		mAutoVolume = (ToggleButton) findViewById(R.id.auto_valume_toggle);
		mReadEventContent = (ToggleButton) findViewById(R.id.read_event_cnt_toggle);
		mShakeToStop = (ToggleButton) findViewById(R.id.shake_to_stop_toggle);
		mMessageAfter = (LinearLayout) findViewById(R.id.layout_msg_after);
		mMessageBefore = (LinearLayout) findViewById(R.id.layout_msg_before);
		mVoicePitch = (LinearLayout) findViewById(R.id.layout_voice_pitch);
		mVoiceSpeed = (LinearLayout) findViewById(R.id.layout_voice_speed);
		mResetDefault = (LinearLayout) findViewById(R.id.layout_reset);

		mLayoutAudioVolume = (LinearLayout) findViewById(R.id.layout_audio_lavel);
		mLayoutTapToStop = (LinearLayout) findViewById(R.id.layout_tap_stop);
		mLayoutReadMsgContent = (LinearLayout) findViewById(R.id.layout_read_msg_cont);
		mLayoutTestAudio = (LinearLayout) findViewById(R.id.layout_test_audio);
		mLayoutReadEvent = (LinearLayout) findViewById(R.id.layout_read_event_cont);
		mLayoutBatteryInterval = (LinearLayout) findViewById(R.id.layout_battery_interval);
		mLayoutShakeToStop = (LinearLayout) findViewById(R.id.layout_shake_stop);

		seekMediaVolume = (SeekBar) findViewById(R.id.seekSpeechVolume);
		seekRingerVolume = (SeekBar) findViewById(R.id.seekMediaVolume);

		mMessageBefore.setOnClickListener(this);
		mMessageAfter.setOnClickListener(this);
		mVoiceSpeed.setOnClickListener(this);
		mVoicePitch.setOnClickListener(this);
		mTapToStop.setOnClickListener(this);
		mResetDefault.setOnClickListener(this);

		mLayoutTapToStop.setOnClickListener(this);
		mLayoutReadMsgContent.setOnClickListener(this);
		mLayoutAudioVolume.setOnClickListener(this);
		mAutoVolume.setOnClickListener(this);
		mReadSmsContent.setOnClickListener(this);
		mReadEventContent.setOnClickListener(this);
		mLayoutReadEvent.setOnClickListener(this);
		mLayoutTestAudio.setOnClickListener(this);
		mLayoutBatteryInterval.setOnClickListener(this);
		mLayoutShakeToStop.setOnClickListener(this);
		mShakeToStop.setOnClickListener(this);

		seekMediaVolume.setOnSeekBarChangeListener(this);
		seekRingerVolume.setOnSeekBarChangeListener(this);

		// Toggles start from stored values; the defaults given here (tap-to-stop and auto volume
		// on, the rest off) apply only when a key was never written.
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mReadSmsContent.setChecked(myPrefs.getBoolean(getResources().getString(R.string.pref_sms_content_key), false));
		mTapToStop.setChecked(myPrefs.getBoolean(getResources().getString(R.string.pref_tap_stop_key), true));
		mAutoVolume.setChecked(myPrefs.getBoolean(getResources().getString(R.string.pref_auto_volume_key), true));
		mReadEventContent.setChecked(myPrefs.getBoolean(getResources().getString(R.string.pref_event_content_key),
				false));
		mShakeToStop.setChecked(myPrefs.getBoolean(getResources().getString(R.string.pref_shake_stop_key), false));

		// The summary text follows the stored SMS-content flag, so the screen opens consistent
		// with its toggle.
		TextView tv = (TextView) findViewById(R.id.summery_read_content);
		if (myPrefs.getBoolean(getResources().getString(R.string.pref_sms_content_key), false))
			tv.setText(R.string.pref_enabled_content_read_on);
		else
			tv.setText(R.string.pref_enabled_content_read_off);

		TextView tv2 = (TextView) findViewById(R.id.summery_read_event_content);
		if (mReadEventContent.isChecked())
			tv2.setText(R.string.pref_enabled_event_content_read_on);
		else
			tv2.setText(R.string.pref_enabled_event_content_read_off);

		// check that the TTS data is installed
		try {
			// The answer arrives asynchronously in onActivityResult; if no activity handles the
			// check, the exception is swallowed and the screen works without it.
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			startActivityForResult(checkIntent, REQ_TTS_STATUS_CHECK);
		} catch (Exception e) {
		}

		// The banner loads here, and initAd requests the interstitial, which is shown as soon as
		// it loads.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		initAd();
	}

	@Override
	public void onClick(View v) {
		// This first check is a separate if, so a click on the SMS toggle also runs the chain
		// below but matches none of its branches. Toggle clicks arrive after the button has
		// already changed state, so isChecked reports the new value.
		if (v.getId() == R.id.read_sms_toggle) {
			saveBoolPreferences(R.string.pref_sms_content_key, mReadSmsContent.isChecked());

			TextView tv = (TextView) findViewById(R.id.summery_read_content);
			if (mReadSmsContent.isChecked())
				tv.setText(R.string.pref_enabled_content_read_on);
			else
				tv.setText(R.string.pref_enabled_content_read_off);
		}

		if (v.getId() == R.id.read_event_cnt_toggle) {
			saveBoolPreferences(R.string.pref_event_content_key, mReadEventContent.isChecked());

			TextView tv = (TextView) findViewById(R.id.summery_read_event_content);
			if (mReadEventContent.isChecked())
				tv.setText(R.string.pref_enabled_event_content_read_on);
			else
				tv.setText(R.string.pref_enabled_event_content_read_off);
		} else if (v.getId() == R.id.layout_audio_lavel) {
			// A tap on the row flips the toggle by hand. Turning auto volume off reveals the
			// manual rows. Turning it on hides them, writes the default volumes and a speed and
			// pitch of "1", moves both bars and sets the ringer volume.
			if (mAutoVolume.isChecked()) {
				mAutoVolume.setChecked(false);
				autoSettingVisible(true);
				saveBoolPreferences(R.string.pref_auto_volume_key, false);
			} else {
				mAutoVolume.setChecked(true);
				autoSettingVisible(false);
				// The stored media level takes the default ringer volume and the speech level
				// takes the default media volume, the same pairing onResume writes.
				ApplicationUtils.saveIntPreferences(getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.media_volume_level),
						ApplicationUtils.getDefaultRingerVolume(this));
				ApplicationUtils.saveIntPreferences(getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.speech_volume_level),
						ApplicationUtils.getDefaultMediaVolume(this));
				ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_speed),
						"1");
				ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_pitch),
						"1");
				seekRingerVolume.setProgress(ApplicationUtils.getDefaultRingerVolume(this));
				seekMediaVolume.setProgress(ApplicationUtils.getDefaultMediaVolume(this));
				saveBoolPreferences(R.string.pref_auto_volume_key, true);
				ApplicationUtils.adjustVolume(this, ApplicationUtils.getDefaultRingerVolume(this));
			}
		} else if (v.getId() == R.id.auto_valume_toggle) {
			// The toggle already holds its new state, so it is saved first. When it turns on, the
			// same defaults as the row branch are applied, except media_volume_level, which this
			// branch leaves as stored.
			saveBoolPreferences(R.string.pref_auto_volume_key, mAutoVolume.isChecked());

			if (mAutoVolume.isChecked()) {
				autoSettingVisible(false);
				ApplicationUtils.saveIntPreferences(getApplicationContext(),
						getApplicationContext().getResources().getString(R.string.speech_volume_level),
						ApplicationUtils.getDefaultMediaVolume(this));
				ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_speed),
						"1");
				ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_pitch),
						"1");
				seekRingerVolume.setProgress(ApplicationUtils.getDefaultRingerVolume(this));
				seekMediaVolume.setProgress(ApplicationUtils.getDefaultMediaVolume(this));
				ApplicationUtils.adjustVolume(this, ApplicationUtils.getDefaultRingerVolume(this));
			} else
				autoSettingVisible(true);
		} else if (v.getId() == R.id.layout_msg_after) {
			// These are managed dialogs: the first showDialog for an id calls onCreateDialog, and
			// later calls reuse the cached dialog until removeDialog clears it.
			showDialog(R.id.layout_msg_after);
		} else if (v.getId() == R.id.layout_msg_before) {
			showDialog(R.id.layout_msg_before);
		} else if (v.getId() == R.id.layout_voice_pitch) {
			showDialog(R.id.layout_voice_pitch);
		} else if (v.getId() == R.id.layout_voice_speed) {
			showDialog(R.id.layout_voice_speed);
		} else if (v.getId() == R.id.layout_test_audio) {
			// Each test creates a new engine. onInit runs once it binds and speaks the sample, and
			// stop clears isPlaying after the utterance completes or init fails.
			if (!isPlaying) {
				isPlaying = true;
				mTts = new TextToSpeech(this, this);
			}
		} else if (v.getId() == R.id.tap_to_stop_toggle) {
			saveBoolPreferences(R.string.pref_tap_stop_key, mTapToStop.isChecked());
			TextView tv = (TextView) findViewById(R.id.tap_stop_summery);
			if (mTapToStop.isChecked())
				tv.setText(R.string.pref_tap_to_stop_summery_on);
			else
				tv.setText(R.string.pref_tap_to_stop_summery_off);

		} else if (v.getId() == R.id.layout_tap_stop) {
			// A tap on the row flips the tap-to-stop toggle by hand and saves the new value.
			if (mTapToStop.isChecked()) {
				mTapToStop.setChecked(false);
				saveBoolPreferences(R.string.pref_tap_stop_key, false);
			} else {
				mTapToStop.setChecked(true);
				saveBoolPreferences(R.string.pref_tap_stop_key, true);
			}
		} else if (v.getId() == R.id.layout_read_msg_cont) {
			TextView tv = (TextView) findViewById(R.id.summery_read_content);
			if (mReadSmsContent.isChecked()) {
				mReadSmsContent.setChecked(false);
				saveBoolPreferences(R.string.pref_sms_content_key, false);
				tv.setText(R.string.pref_enabled_content_read_off);
			} else {
				mReadSmsContent.setChecked(true);
				saveBoolPreferences(R.string.pref_sms_content_key, true);
				tv.setText(R.string.pref_enabled_content_read_on);
			}
		} else if (v.getId() == R.id.layout_battery_interval) {
			// Battery alert intervals are picked in ListViewCheckboxesActivity, and onResume shows
			// the stored result on return.
			Intent intent = new Intent(CallAnnouncerSetting.this, ListViewCheckboxesActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.layout_read_event_cont) {
			TextView tv = (TextView) findViewById(R.id.summery_read_event_content);
			if (mReadEventContent.isChecked()) {
				mReadEventContent.setChecked(false);
				saveBoolPreferences(R.string.pref_event_content_key, false);
				tv.setText(R.string.pref_enabled_event_content_read_off);
			} else {
				mReadEventContent.setChecked(true);
				saveBoolPreferences(R.string.pref_event_content_key, true);
				tv.setText(R.string.pref_enabled_event_content_read_on);
			}
		} else if (v.getId() == R.id.layout_reset) {
			// Reset writes only pitch and speed back to "1"; the toggles and volume levels keep
			// their stored values.
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString(this.getResources().getString(R.string.pref_tts_pitch), "1");
			editor.putString(this.getResources().getString(R.string.pref_tts_speed), "1");
			editor.commit();
		} else if (v.getId() == R.id.shake_to_stop_toggle) {
			saveBoolPreferences(R.string.pref_shake_stop_key, mShakeToStop.isChecked());
		} else if (v.getId() == R.id.layout_shake_stop) {
			if (mShakeToStop.isChecked()) {
				mShakeToStop.setChecked(false);
				saveBoolPreferences(R.string.pref_shake_stop_key, false);
			} else {
				mShakeToStop.setChecked(true);
				saveBoolPreferences(R.string.pref_shake_stop_key, true);
			}
		}

	}

	/**
	 * Any menu item, including the home/up button, goes back to CallAnnouncer through
	 * onBackPressed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		this.onBackPressed();
		return true;

	}

	/**
	 * Requests an interstitial and shows it from onAdLoaded as soon as it arrives. Load failures
	 * are ignored, so nothing is shown in that case.
	 */
	private void initAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_key));
		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		interstitial.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial only once it has finished loading; otherwise it does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The battery interval defaults to "20" when it was never set. A blank value shows the
		// selection prompt instead, and one trailing dash is cut, so "20-40-" becomes "20-40".
		TextView btv = (TextView) findViewById(R.id.msg_battery_interval);
		String str = ApplicationUtils.getStringPreferences(getApplicationContext(),
				getString(R.string.pref_battery_alert_interval_key), "20");
		if (str.trim().length() == 0) {
			str = getResources().getString(R.string.battery_level_select);
		} else if (str.endsWith("-")) {
			str = str.substring(0, str.length() - 1);
		}
		btv.setText(str);

		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The speech bar's maximum is the default media volume, and its position is the stored
		// speech level, which falls back to that same default.
		seekMediaVolume.setMax(ApplicationUtils.getDefaultMediaVolume(this));
		speechVolume = ApplicationUtils.getIntPreferences(getApplicationContext(), getApplicationContext()
				.getResources().getString(R.string.speech_volume_level),
				ApplicationUtils.getDefaultMediaVolume(CallAnnouncerSetting.this));
		seekMediaVolume.setProgress(speechVolume);

		// The ringer bar follows the live ring stream: for a stream with maximum 7 currently at
		// level 5, the bar spans 0..7 and sits at 5.
		int maxRingerVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		seekRingerVolume.setMax(maxRingerVolume);
		int systemRinger = audio.getStreamVolume(AudioManager.STREAM_RING);
		seekRingerVolume.setProgress(systemRinger);

		Log.v("robin : " + systemRinger + " : " + ApplicationUtils.getDefaultRingerVolume(this));

		// While auto volume is on (default true), every resume rewrites the defaults and moves
		// both bars to them, replacing the positions loaded just above.
		if (ApplicationUtils.getBoolPreferences(this, this.getResources().getString(R.string.pref_auto_volume_key),
				true)) {
			mAutoVolume.setChecked(true);
			autoSettingVisible(false);
			ApplicationUtils.saveIntPreferences(getApplicationContext(),
					getApplicationContext().getResources().getString(R.string.media_volume_level),
					ApplicationUtils.getDefaultRingerVolume(this));
			ApplicationUtils.saveIntPreferences(getApplicationContext(),
					getApplicationContext().getResources().getString(R.string.speech_volume_level),
					ApplicationUtils.getDefaultMediaVolume(this));
			ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_speed), "1");
			ApplicationUtils.saveStringPreferences(this, this.getResources().getString(R.string.pref_tts_pitch), "1");
			seekRingerVolume.setProgress(ApplicationUtils.getDefaultRingerVolume(this));
			seekMediaVolume.setProgress(ApplicationUtils.getDefaultMediaVolume(this));
			saveBoolPreferences(R.string.pref_auto_volume_key, true);
			ApplicationUtils.adjustVolume(this, ApplicationUtils.getDefaultRingerVolume(this));

		} else {
			mAutoVolume.setChecked(false);
			autoSettingVisible(true);
		}
	}

	/**
	 * Shows or hides the manual pitch, speed, speech-volume and ringer-volume rows together with
	 * their sp_ views. Callers pass true when auto volume turns off and false when it turns on.
	 */
	private void autoSettingVisible(boolean visible) {
		if (visible) {
			findViewById(R.id.rl_pitch).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_speed).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_volume).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_ringer_volume).setVisibility(View.VISIBLE);
			findViewById(R.id.sp_pitch).setVisibility(View.VISIBLE);
			findViewById(R.id.sp_speed).setVisibility(View.VISIBLE);
			findViewById(R.id.sp_volume).setVisibility(View.VISIBLE);
			findViewById(R.id.sp_ringer_volume).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_pitch).setVisibility(View.GONE);
			findViewById(R.id.rl_speed).setVisibility(View.GONE);
			findViewById(R.id.rl_volume).setVisibility(View.GONE);
			findViewById(R.id.rl_ringer_volume).setVisibility(View.GONE);
			findViewById(R.id.sp_pitch).setVisibility(View.GONE);
			findViewById(R.id.sp_speed).setVisibility(View.GONE);
			findViewById(R.id.sp_volume).setVisibility(View.GONE);
			findViewById(R.id.sp_ringer_volume).setVisibility(View.GONE);

		}
	}

	/**
	 * Returns the installed package's versionName, or "?" when the package manager cannot find
	 * this package.
	 */
	public static String getVersionNumber(Context context) {
		String version = "?";
		try {
			PackageInfo packagInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = packagInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	/**
	 * Builds dialogs for the ids that onClick passes to showDialog. Each confirm or close handler
	 * calls removeDialog, so the next showDialog builds the dialog again and reloads the stored
	 * value. Ids not handled here give null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (id == R.id.layout_msg_after) {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The after-message defaults to " calling" with a leading space. Saved text is
			// trimmed, so a stored value never keeps leading or trailing spaces.
			String existing = myPrefs.getString(getResources().getString(R.string.pref_msg_after_key), " calling");

			// shown directly; not handed back to the activity
			final Dialog msgDialog = new Dialog(CallAnnouncerSetting.this);

			msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			msgDialog.setContentView(R.layout.dialog_set_message);

			msgDialog.show();

			Button declineButton = (Button) msgDialog.findViewById(R.id.button_yes);
			Button noButton = (Button) msgDialog.findViewById(R.id.button_no);
			final EditText input = (EditText) msgDialog.findViewById(R.id.editText1);
			input.setText(existing);

			declineButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String text = input.getText().toString();
					Log.v("hii " + text);

					SharedPreferences faves = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = faves.edit();
					editor.putString(getResources().getString(R.string.pref_msg_after_key), text.trim());
					editor.commit();

					CallAnnouncerSetting.this.removeDialog(R.id.layout_msg_after);
					msgDialog.dismiss();
				}
			});

			noButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					msgDialog.dismiss();
				}
			});
		}
		if (id == R.id.layout_msg_before) {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// The before-message defaults to an empty string; the confirm handler trims the text
			// and stores it.
			String existing = myPrefs.getString(getResources().getString(R.string.pref_msg_before_key), "");
			AlertDialog.Builder builder = new AlertDialog.Builder(CallAnnouncerSetting.this);
			final EditText input = new EditText(CallAnnouncerSetting.this);
			input.setText(existing);
			builder.setTitle("Enter Message");
			builder.setView(input);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String text = input.getText().toString();
					Log.v("hii " + text);

					SharedPreferences faves = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = faves.edit();
					editor.putString(getResources().getString(R.string.pref_msg_before_key), text.trim());
					editor.commit();

					CallAnnouncerSetting.this.removeDialog(R.id.layout_msg_before);
					dialog.dismiss();
				}
			});

			builder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					CallAnnouncerSetting.this.removeDialog(R.id.layout_msg_before);
					dialog.dismiss();
				}
			});
			dialog = builder.create();

		} else if (id == R.id.layout_voice_pitch) {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String existingPitch = myPrefs.getString(getApplicationContext().getResources().getString(
					R.string.pref_tts_pitch), "1");
			// The list shows the entries array but stores from the values array at the same index,
			// so both arrays must have the same length and order.
			String pitchs[] = getResources().getStringArray(R.array.tts_pitch_values);
			AlertDialog.Builder pitchBuilder = new AlertDialog.Builder(CallAnnouncerSetting.this);
			pitchBuilder.setTitle(R.string.pref_tts_pitch_title);
			// getPosition chooses the preselected row by matching the stored value against the
			// values array.
			pitchBuilder.setSingleChoiceItems(R.array.tts_pitch_entries, getPosition(pitchs, existingPitch),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							String pitch[] = getResources().getStringArray(R.array.tts_pitch_values);
							Log.v("Pitch " + pitch.length);
							Log.v("Pitch " + index + "  <> " + pitch[index]);

							SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = myPrefs.edit();
							editor.putString(getResources().getString(R.string.pref_tts_pitch), (pitch[index]));
							editor.commit();

							// Any pitch other than "1" turns auto volume off, because onResume
							// would otherwise reset the pitch to "1".
							if (!pitch[index].equalsIgnoreCase("1")) {
								mAutoVolume.setChecked(false);
								saveBoolPreferences(R.string.pref_auto_volume_key, false);
							}
							CallAnnouncerSetting.this.removeDialog(R.id.layout_voice_pitch);
							dialog.dismiss();
						}
					});
			pitchBuilder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					CallAnnouncerSetting.this.removeDialog(R.id.layout_voice_pitch);
					dialog.dismiss();
				}
			});

			dialog = pitchBuilder.create();
		} else if (id == R.id.layout_voice_speed) {
			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String existingSpeed = myPrefs.getString(getApplicationContext().getResources().getString(
					R.string.pref_tts_speed), "1");
			String speeds[] = getResources().getStringArray(R.array.tts_speed_values);
			Log.v("Speed ss" + existingSpeed + "  <> " + getPosition(speeds, existingSpeed));
			AlertDialog.Builder speedBuilder = new AlertDialog.Builder(CallAnnouncerSetting.this);
			speedBuilder.setTitle(R.string.pref_tts_speed_title);
			speedBuilder.setSingleChoiceItems(R.array.tts_speed_entries, getPosition(speeds, existingSpeed),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int index) {
							String speed[] = getResources().getStringArray(R.array.tts_speed_values);
							Log.v("Speed " + index + "  <> " + speed[index]);
							SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							SharedPreferences.Editor editor = myPrefs.edit();
							editor.putString(getResources().getString(R.string.pref_tts_speed), speed[index]);
							editor.commit();

							// Same rule as pitch: a speed other than "1" turns auto volume off, so
							// onResume keeps the chosen speed.
							if (!speed[index].equalsIgnoreCase("1")) {
								mAutoVolume.setChecked(false);
								saveBoolPreferences(R.string.pref_auto_volume_key, false);
							}
							CallAnnouncerSetting.this.removeDialog(R.id.layout_voice_speed);
							dialog.dismiss();
						}
					});
			speedBuilder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					CallAnnouncerSetting.this.removeDialog(R.id.layout_voice_speed);
					dialog.dismiss();
				}
			});
			dialog = speedBuilder.create();
		}

		return dialog;

	}

	/**
	 * Returns the index of the first element equal to value. When nothing matches, the loop runs
	 * to the end and returns the last index, so {"0.5","1","2"} with "3" gives 2. An empty array
	 * gives -1, which a single-choice list takes as no preselection.
	 */
	private int getPosition(String[] arr, String value) {
		int index = -1;
		for (String s : arr) {
			index = index + 1;
			if (s.equals(value))
				break;
		}
		return index;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				Log.v("TTSActivity is up and running : " + resultCode);
				break;
			// Missing or bad voice data opens a dialog whose yes button launches the TTS data
			// installer.
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
				// need to download the data
				Log.v("Need language stuff: " + resultCode);

				final Dialog dialog = new Dialog(CallAnnouncerSetting.this);

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.setting_startup_dialog);

				dialog.show();

				Button declineButton = (Button) dialog.findViewById(R.id.button_yes);
				Button noButton = (Button) dialog.findViewById(R.id.button_no);

				declineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent installIntent = new Intent();
							installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
							// The dialog is cancelled only after the installer starts. If no
							// installer exists, a toast reports it and the dialog stays open.
							startActivity(installIntent);
							dialog.cancel();
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(CallAnnouncerSetting.this, R.string.pref_tts_not_installed,
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				noButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			// Any other result, including a failed check, is reported as TTS not installed.
			default:
				Toast.makeText(this, R.string.pref_tts_not_installed, Toast.LENGTH_LONG).show();
				Log.v("Got a failure. TTSActivity apparently not available");
				break;
			}
		} else {
			// shows the status of the vibration setting
			Toast.makeText(this, "result code :" + requestCode + " : " + ApplicationUtils.checkVibration(this),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Commits synchronously to the default preferences; preferenceKey is a string resource id that
	 * is resolved to the actual key.
	 */
	private void saveBoolPreferences(int preferenceKey, boolean preferenceValue) {
		SharedPreferences faves = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = faves.edit();
		editor.putBoolean(getResources().getString(preferenceKey), preferenceValue);
		editor.commit();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			ApplicationUtils.saveSystemMediaVolume(this);
			android.util.Log.d("TTSService", "init successful*************");
			if (mTts != null) {
				setTTSLanguage();

				SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				String pitch = myPrefs.getString(getApplicationContext().getResources().getString(
						R.string.pref_tts_pitch), "1");
				String speed = myPrefs.getString(getApplicationContext().getResources().getString(
						R.string.pref_tts_speed), "1");
				// A stored value that does not parse as a float falls back to a pitch and rate of
				// 1.0.
				try {
					android.util.Log.d("TTSService", "PlayerService: onInit() pitch :" + pitch + "  speed :" + speed);
					mTts.setPitch(Float.parseFloat(pitch));
					mTts.setSpeechRate(Float.parseFloat(speed));
				} catch (Exception ex) {
					mTts.setPitch((float) 1.0);
					mTts.setSpeechRate((float) 1.0);
				}
				// The listener fires only for utterances given an utterance id, which readName
				// supplies. It is not called on the UI thread, so the shutdown is posted to
				// handler.
				mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						ApplicationUtils.restoreMediaVolume(CallAnnouncerSetting.this);
						handler.post(stop);
					}
				});
			}
			readName(getResources().getString(R.string.test_tts_msg));
		} else
			handler.post(stop);
	}

	/**
	 * Shuts the engine down and re-enables the test row. It is posted to handler so that it runs
	 * on the main thread.
	 */
	Runnable stop = new Runnable() {
		@Override
		public void run() {
			if (mTts != null) {
				mTts.shutdown();
				isPlaying = false;
			}
		}
	};

	/**
	 * Skips null and the literal text "null" in any letter case. Speech is queued only when the
	 * engine is idle, so a call made during playback is dropped.
	 */
	public void readName(String callerName) {
		if (callerName != null && !callerName.equalsIgnoreCase("null")) {

			android.util.Log.d("TTSService", "Message to play :" + callerName);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

			if (!mTts.isSpeaking())
				mTts.speak(callerName, TextToSpeech.QUEUE_ADD, params);

			android.util.Log.d("Announcer trans :", "PlayerService speaking :" + callerName);

		}

	}

	/**
	 * Chooses the TTS language by comparing the default locale's country code, ignoring case, with
	 * the German, French and Italian language codes; a country of "DE" matches "de" and selects
	 * German. Every other country, including an empty one, falls back to English.
	 */
	public void setTTSLanguage() {
		android.util.Log.d("TTSService", "setTTSLanguage\t:" + Locale.getDefault());

		if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.GERMAN.toString())) {
			if (mTts != null) {
				Locale myLocale = new Locale(Locale.GERMAN.getLanguage());
				mTts.setLanguage(myLocale);
				android.util.Log.d("TTSService", "setTTSLanguage\t:" + Locale.GERMAN);
			}

		} else if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.FRENCH.toString())) {
			if (mTts != null) {
				Locale myLocale = new Locale(Locale.FRENCH.getLanguage());
				mTts.setLanguage(myLocale);
				android.util.Log.d("TTSService", "setTTSLanguage\t:" + Locale.FRENCH);
			}
		} else if (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.ITALIAN.toString())) {
			if (mTts != null) {
				Locale myLocale = new Locale(Locale.ITALIAN.getLanguage());
				mTts.setLanguage(myLocale);
				android.util.Log.d("TTSService", "setTTSLanguage\t:" + Locale.ITALIAN);
			}
		} else {
			if (mTts != null) {
				Locale myLocale = new Locale(Locale.UK.getLanguage());
				mTts.setLanguage(myLocale);
				android.util.Log.d("TTSService", "setTTSLanguage\t:" + Locale.US);
			}
		}
	}

	/**
	 * Progress changes during a drag are ignored; values are applied only when the touch ends.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Releasing either bar applies its value and turns auto volume off, so onResume stops
	 * resetting the levels.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		Log.v("CallAnnouncerSetting onStopTrackingTouch:" + progress);
		if (seekBar.getId() == R.id.seekSpeechVolume) {

			// Speech volume has a floor of 5: releasing the bar at 3 moves it to 5, shows the
			// alert and stores 5.
			if (progress < 5) {
				progress = 5;
				Toast.makeText(CallAnnouncerSetting.this, getResources().getString(R.string.volume_level_alert),
						Toast.LENGTH_LONG).show();
				seekMediaVolume.setProgress(progress);
			}
			ApplicationUtils.saveIntPreferences(getApplicationContext(), getApplicationContext()
					.getResources().getString(R.string.speech_volume_level), progress);
		} else if (seekBar.getId() == R.id.seekMediaVolume) {
			Log.v("robin onStopTrackingTouch ringer:" + progress);
			// The ringer bar's raw value goes straight to adjustVolume.
			ApplicationUtils.adjustVolume(this, progress);
		}
		saveBoolPreferences(R.string.pref_auto_volume_key, false);
		mAutoVolume.setChecked(false);

	}

	/**
	 * Asks the user to turn off vibrate-when-ringing. Yes opens the system sound settings with the
	 * vibration request code, so onActivityResult reports the vibration state on return.
	 */
	private void showVibrationAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Turn off the Vibrate when ringing ?");
		alertDialog
				.setMessage("This feature only works if Vibrate when ringing option is disable. Do you want to disable it ?");
		alertDialog.setIcon(R.drawable.i);
		alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivityForResult(new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS),
						REQ_VIBRATION_STATUS_CHECK);
			}
		});
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "You clicked on NO", Toast.LENGTH_SHORT).show();
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent startMain = new Intent(CallAnnouncerSetting.this, CallAnnouncer.class);
		startActivity(startMain);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		finish();
	}
}
