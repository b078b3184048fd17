/*
 * Main settings screen that ties four option rows and their toggle buttons to boolean shared
 * preferences for call, SMS, calendar and battery announcements, and offers About, More, Rate,
 * Share and Settings through the action bar menu. onCreate finds the views, registers this
 * activity as their click listener, starts the battery service and loads a banner ad. onStart
 * copies the stored flags onto the toggles, applies the ringtone volume rule and shows a startup
 * dialog once, and onPause applies the volume rule again. Every read and write goes to the default
 * SharedPreferences under keys taken from string resources.
 */
package com.taldadex.namespeaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.taldadex.utils.ActionItem;
import com.taldadex.utils.ApplicationUtils;
import com.taldadex.utils.ReceiverManager;

/**
 * Acts as the single click listener for both the row layouts and the toggle buttons, so onClick
 * must tell them apart by view id.
 */
public class CallAnnouncer extends SherlockActivity implements OnClickListener {

	/**
	 * Ids handed to the ActionItem objects built in onCreate; ID_ABOUT is also passed to
	 * showDialog from the menu handler.
	 */
	private static final int ID_ABOUT = 1;
	private static final int ID_RATE = 2;
	private static final int ID_MORE = 3;
	private static final int ID_SHARE = 4;

	/**
	 * Tapping one of these rows flips the matching toggle in code, because the row itself holds no
	 * checked state.
	 */
	RelativeLayout mCallLayout;
	RelativeLayout mSmsLayout;
	RelativeLayout mcalenderLayout;
	RelativeLayout mBatteryLayout;

	/**
	 * Tapping a toggle directly changes its checked state before onClick runs, so onClick only has
	 * to save it.
	 */
	ToggleButton mCallToggle;
	ToggleButton mSmsToggle;
	ToggleButton mCalanderToggle;
	ToggleButton mBatteryToggle;

	ReceiverManager mReceiverManager;

	/**
	 * Public and static, so any code can change it, and the value applies to the next onCreate of
	 * this activity.
	 */
	public static int THEME = R.style.Theme_Sherlock_Light; 

	@Override
	public void onClick(View v) {
		// A row click inverts its toggle and stores the new value: for example, if the call toggle
		// is on, it is set off and the speaker key is saved as false.
		if(v.getId() == R.id.option_call_layout){
			if(mCallToggle.isChecked()){
				mCallToggle.setChecked(false);
				saveBoolPreferences(R.string.pref_name_speaker_enabled_key, false);
			}else{
				mCallToggle.setChecked(true);
				saveBoolPreferences(R.string.pref_name_speaker_enabled_key, true);
			}
		} else if(v.getId() == R.id.option_sms_layout){
			if(mSmsToggle.isChecked()){
				mSmsToggle.setChecked(false);
				saveBoolPreferences(R.string.pref_sms_sender_key, false);
			}else{
				mSmsToggle.setChecked(true);
				saveBoolPreferences(R.string.pref_sms_sender_key, true);
			}
		} else if(v.getId() == R.id.option_calender_layout){
			if(mCalanderToggle.isChecked()){
				mCalanderToggle.setChecked(false);
				saveBoolPreferences(R.string.pref_calender_key, false);
			}else{
				mCalanderToggle.setChecked(true);
				saveBoolPreferences(R.string.pref_calender_key, true);
			}
		}else if(v.getId() == R.id.battery_onoff_toggle){
			// Toggle branches store isChecked as it already is, since the button has flipped
			// itself.
			saveBoolPreferences(R.string.pref_battery_key,mBatteryToggle.isChecked());
		}else if(v.getId() == R.id.call_onoff_toggle){
			saveBoolPreferences(R.string.pref_name_speaker_enabled_key, mCallToggle.isChecked());
		}else if(v.getId() == R.id.sms_onoff_toggle){
			saveBoolPreferences(R.string.pref_sms_sender_key, mSmsToggle.isChecked());
		}else if(v.getId() == R.id.calender_onoff_toggle){
			saveBoolPreferences(R.string.pref_calender_key, mCalanderToggle.isChecked());
		}else if(v.getId() == R.id.option_battery_layout){
			if(mBatteryToggle.isChecked()){
				mBatteryToggle.setChecked(false);
				saveBoolPreferences(R.string.pref_battery_key, false);
			}else{
				mBatteryToggle.setChecked(true);
				saveBoolPreferences(R.string.pref_battery_key, true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to come before super.onCreate and setContentView so that the layout is
		// inflated with this theme.
		setTheme(THEME);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mCallLayout = (RelativeLayout) this.findViewById(R.id.option_call_layout);
		mSmsLayout = (RelativeLayout) this.findViewById(R.id.option_sms_layout);
		mcalenderLayout = (RelativeLayout) this.findViewById(R.id.option_calender_layout);
		mBatteryLayout = (RelativeLayout) this.findViewById(R.id.option_battery_layout);


		mCallToggle = (ToggleButton) this.findViewById(R.id.call_onoff_toggle);
		mSmsToggle = (ToggleButton) this.findViewById(R.id.sms_onoff_toggle);
		mCalanderToggle = (ToggleButton) this.findViewById(R.id.calender_onoff_toggle);
		mBatteryToggle = (ToggleButton) this.findViewById(R.id.battery_onoff_toggle);

		// All eight views share this listener; a view added later needs its own id branch in
		// onClick or its clicks do nothing.
		mcalenderLayout.setOnClickListener(this);
		mCallLayout.setOnClickListener(this);
		mSmsLayout.setOnClickListener(this);
		mBatteryLayout.setOnClickListener(this);

		mCallToggle.setOnClickListener(this);
		mSmsToggle.setOnClickListener(this);
		mCalanderToggle.setOnClickListener(this);
		mBatteryToggle.setOnClickListener(this);

		mReceiverManager = ReceiverManager.init(this);

		// Starts BatteryReciverService each time the activity is created.
		batteryLevel();

		ActionItem about = new ActionItem(ID_ABOUT,"About", getResources().getDrawable(R.drawable.i));
		ActionItem more = new ActionItem(ID_MORE,"More", getResources().getDrawable(R.drawable.more_apps));
		ActionItem rate = new ActionItem(ID_RATE,"Rate", getResources().getDrawable(R.drawable.rate_img));
		ActionItem share = new ActionItem(ID_SHARE,"Share", getResources().getDrawable(R.drawable.share_img));

		AdView adView = (AdView)this.findViewById(R.id.adView);
		// The banner is loaded with a default request that has no targeting set.
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Log.d("CallAnnouncer :","getDeviceModel :"+ApplicationUtils.getDeviceModel());
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Refreshed in onStart rather than onCreate, so values saved while the activity was
		// stopped show up when it becomes visible again.
		mCallToggle.setChecked(getBoolPreferences(R.string.pref_name_speaker_enabled_key));
		mSmsToggle.setChecked(getBoolPreferences(R.string.pref_sms_sender_key));
		mCalanderToggle.setChecked(getBoolPreferences(R.string.pref_calender_key));
		mBatteryToggle.setChecked(getBoolPreferences(R.string.pref_battery_key));

		// The auto-volume flag defaults to true. When the call, SMS and battery flags are all off
		// the ringtone goes to maximum, otherwise it is adjusted; the calendar flag plays no part.
		// Since unset flags read as true, a fresh install takes the adjust branch.
		if(ApplicationUtils.getBoolPreferences(this, getResources().getString(R.string.pref_auto_volume_key), true)){
			if(!getBoolPreferences(R.string.pref_name_speaker_enabled_key) && !getBoolPreferences(R.string.pref_sms_sender_key) && !getBoolPreferences(R.string.pref_battery_key)){
				ApplicationUtils.setRingtoneMaxVolume(this);
			}else{
				ApplicationUtils.adjustRingtoneVolume(this);
			}
		}

		// Read with a default of false, so the dialog shows on the first start; saving true
		// afterwards keeps it from showing again until preferences are cleared.
		if(!getBoolPreferences(R.string.pref_start_up_msg_key, false)){
			// The layout id doubles as the dialog id, and onCreateDialog matches on that same
			// value.
			showDialog(R.layout.startup);
			saveBoolPreferences(R.string.pref_start_up_msg_key, true);
		}
	}

	@Override
	protected void onPause() {
		// Applies the same volume rule as onStart when the user leaves the screen.
		if(ApplicationUtils.getBoolPreferences(this, getResources().getString(R.string.pref_auto_volume_key), true)){
			if(!getBoolPreferences(R.string.pref_name_speaker_enabled_key) && !getBoolPreferences(R.string.pref_sms_sender_key) && !getBoolPreferences(R.string.pref_battery_key)){
				ApplicationUtils.setRingtoneMaxVolume(this);
			}else{
				ApplicationUtils.adjustRingtoneVolume(this);
			}
		}
		super.onPause();

	}
	/**
	 * ======== ACTION BAR SECTION ========
	 * */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.activity_name_speaker, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Matches on the item id; every path, including an unknown item, returns true.
		if (item.getItemId() == R.id.menu_settings) {
			final Intent setting = new Intent(CallAnnouncer.this,CallAnnouncerSetting.class);
			startActivity(setting);
		} else if (item.getItemId() == R.id.menu_more) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A device with no app that handles market URIs throws ActivityNotFoundException,
			// which is caught and reported with a toast instead of crashing.
			intent.setData(Uri.parse("market://search?q="+ "Sample+Developer"));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(CallAnnouncer.this, R.string.pref_could_not_launch, Toast.LENGTH_LONG).show();
			}
		} else if (item.getItemId() == R.id.menu_rate) {
			// Builds the store link from this app's own package name, so it follows the package
			// without edits.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(CallAnnouncer.this, R.string.pref_could_not_launch, Toast.LENGTH_LONG).show();
			}
		} else if (item.getItemId() == R.id.menu_share) {
			// Sends the store link as plain text through a chooser, so the user picks the target
			// app.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			String shareBody = "https://play.google.com/store/apps/details?id="+getPackageName();
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share using"));
		} else if (item.getItemId() == R.id.menu_about) {
			// The About dialog is built, shown and given its close button here, without going
			// through onCreateDialog.
			final Dialog dialog = new Dialog(CallAnnouncer.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.aboutnew);
			dialog.show();
			Button aboutBtn = (Button) dialog.findViewById(R.id.button1);
			aboutBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			showDialog(ID_ABOUT);
		}
		return true;
	}

	/**
	 * ======== ACTION BAR SECTION END ========
	 * */



	private void saveStringPreferences(int key, String value){
		// The value must not be null, because trim is called on it; commit writes synchronously,
		// and its result is ignored.
		final SharedPreferences faves = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = faves.edit();
		editor.putString(getResources().getString(key), value.trim());
		editor.commit();
	}

	private void saveBoolPreferences(int key, boolean value){
		final SharedPreferences faves = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		final SharedPreferences.Editor editor = faves.edit();
		editor.putBoolean(getResources().getString(key),value);
		editor.commit();
	}

	private String getStringPreferences(int key){
		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key yields an empty string.
		final String rtn = myPrefs.getString(getResources().getString(key),"");
		return rtn;

	}

	/**
	 * The default of true means an option the user has never set counts as enabled, which is why
	 * all four toggles start on.
	 */
	private boolean getBoolPreferences(int key){
		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean rtn = myPrefs.getBoolean(getResources().getString(key),true);
		return rtn;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The startup layout id gets a custom dialog; any other id falls through to the
		// superclass.
		Dialog dialog = null;
		if(id == R.layout.startup){
			// Dialog shown on first start
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.startup);
			dialog.show();
			Button closeBtn = (Button) dialog.findViewById(R.id.button);
			// A final copy lets the anonymous listener capture the dialog, since the local
			// variable is reassigned.
			final Dialog startupDialog = dialog;
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startupDialog.dismiss();
				}
			});
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Overload with an explicit default, used for the startup flag, whose default must be false.
	 */
	private boolean getBoolPreferences(int key, boolean value){
		final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean rtn = myPrefs.getBoolean(getResources().getString(key),value);
		return rtn;

	}

	private void batteryLevel() {
		// Calling startService while the service is already running sends it another start command
		// rather than creating a second instance.
		Intent serv = new Intent(this, BatteryReciverService.class);
		startService(serv);
	}

}
