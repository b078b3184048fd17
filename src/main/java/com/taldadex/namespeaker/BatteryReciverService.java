/*
 * Watches battery changes and speaks or shows battery alerts. Each start registers a fresh
 * ACTION_BATTERY_CHANGED receiver on the application context, and onDestroy unregisters it. For
 * each broadcast the receiver computes a percentage and may adjust ringtone volume. It then
 * announces the level when that level is one of the configured alert levels and the battery is not
 * charging, or a full message at 97 percent while charging. The pref_battery_last_state preference
 * is shared across broadcasts and holds the last announced level so it is not announced twice in a
 * row. Charging resets it to 0.
 */
package com.taldadex.namespeaker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.taldadex.utils.ApplicationUtils;

public class BatteryReciverService extends Service {

	Context mContext;
	BroadcastReceiver batteryLevelReceiver;

	@Override
	public IBinder onBind(Intent arg0) {

		// The service cannot be bound; it only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before onStart so that registering and unregistering the receiver use the same
		// context.
		mContext = getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		android.util.Log.d("ReceivedBatteryEvent ",
				"BatteryReciverService onstart");
		// Runs on every start request, so registerBatteryReciever first drops any receiver already
		// registered.
		registerBatteryReciever();
	}

	@Override
	public void onDestroy() {
		if (batteryLevelReceiver != null)
			mContext.unregisterReceiver(batteryLevelReceiver);
		super.onDestroy();
	}

	/**
	 * Receive the battery details and create alert
	 */
	private void registerBatteryReciever() {

		// Unregistering the previous receiver keeps only one receiver active when the service is
		// started more than once.
		if (batteryLevelReceiver != null)
			mContext.unregisterReceiver(batteryLevelReceiver);
		batteryLevelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				android.util.Log.d("ReceivedBatteryEvent ",
						"BatteryReceiverService plugded :"
								+ intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Charging is judged from EXTRA_STATUS, where full counts as charging;
				// EXTRA_PLUGGED above is only logged.
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				int plugged = 0;
				if (isCharging) {
					plugged = 1;
					
					// Saved before lastLevel is read below, so on every charging broadcast
					// lastLevel reads 0.
					ApplicationUtils
					.saveIntPreferences(
							context,
							context.getResources().getString(
									R.string.pref_battery_last_state), 0);
				}
					

				int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int level = -1; // percentage, or -1 for unknown
				if (rawlevel >= 0 && scale > 0) {
					// Integer percentage, for example rawlevel 45 and scale 50 give 45 * 100 / 50
					// = 90, and rawlevel 1 with scale 3 gives 33; a missing or invalid extra
					// leaves -1.
					level = rawlevel * 100 / scale;
				}

				// Adjust Ringtone & Notification Volume
				if (ApplicationUtils
						.getBoolPreferences(
								context,
								context.getResources().getString(
										R.string.pref_auto_volume_key), true)) {
					// Volume is adjusted only when the resource-keyed preference (default true)
					// and auto_volume_key are both set and at least one of enabled, sms_sender_key
					// or battery_alert_key is set.
					if (ApplicationUtils.getBoolPreferences(context,
							"auto_volume_key")
							&& (ApplicationUtils
									.getBoolPreferences(context, "enabled")
									|| (ApplicationUtils
											.getBoolPreferences(context,
													"sms_sender_key")
									|| (ApplicationUtils
											.getBoolPreferences(context,
													"battery_alert_key"))))) {
						ApplicationUtils.adjustRingtoneVolume(context);
					}
				}

				int lastLevel = ApplicationUtils.getIntPreferences(context,
						context.getResources().getString(
								R.string.pref_battery_last_state));

				if (showAlert(level)) {

					boolean isEnable = PreferenceManager
							.getDefaultSharedPreferences(context)
							.getBoolean(
									context.getResources().getString(
											R.string.pref_battery_key), true);
					android.util.Log
							.d("ReceivedBatteryEvent ",
									"BatteryReceiverService Battery Level :"
											+ level + "% :" + isEnable
											+ " plugged :" + plugged
											+ " lastLevel:" + lastLevel);

					String announcer = context.getResources().getString(
							R.string.battery_alert_part_1)
							+ level
							+ context.getResources().getString(
									R.string.battery_alert_part_2);

					// Announces only a new level, only when battery alerts are enabled, and only
					// while not charging.
					if (lastLevel != level && isEnable && plugged == 0) {

						
						// The level is saved before the ringer check, so in silent or vibrate mode
						// the level is marked as announced even though nothing plays.
						ApplicationUtils
								.saveIntPreferences(
										context,
										context.getResources().getString(
												R.string.pref_battery_last_state),
										level);
						AudioManager am1 = (AudioManager) mContext
								.getSystemService(AUDIO_SERVICE);
						switch (am1.getRingerMode()) {
						case AudioManager.RINGER_MODE_SILENT:
						case AudioManager.RINGER_MODE_VIBRATE:
							break;
						default:

							AudioManager am = (AudioManager) context
									.getSystemService(Context.AUDIO_SERVICE);
							// During a call the alert is a beep and a notification instead of
							// speech; the player releases itself when done.
							if (am.getMode() == AudioManager.MODE_IN_CALL) {

								MediaPlayer mp = MediaPlayer.create(
										BatteryReciverService.this, R.raw.beep);
								mp.setOnCompletionListener(releaseOnCompletion);
								mp.start();
								Notify("Call Announcer", announcer);
							} else {

								launchActivity(context, announcer, announcer);
							}

						}

					}

				} else if (level == 97 && plugged != 0) {

					boolean isEnable = PreferenceManager
							.getDefaultSharedPreferences(context)
							.getBoolean(
									context.getResources().getString(
											R.string.pref_battery_key), true);
					android.util.Log.d("ReceivedBatteryEvent ",
							"BatteryReceiverService Battery Level :" + level
									+ "% :" + isEnable);
					if (isEnable && lastLevel != level) {

						String announcer = context.getResources().getString(
								R.string.battery_alert_full);

						ApplicationUtils
								.saveIntPreferences(
										context,
										context.getResources().getString(
												R.string.pref_battery_last_state),
										level);
						AudioManager am1 = (AudioManager) mContext
								.getSystemService(AUDIO_SERVICE);
						switch (am1.getRingerMode()) {
						case AudioManager.RINGER_MODE_SILENT:
						case AudioManager.RINGER_MODE_VIBRATE:
							break;
						default:

							AudioManager am = (AudioManager) context
									.getSystemService(Context.AUDIO_SERVICE);
							if (am.getMode() == AudioManager.MODE_IN_CALL) {

								MediaPlayer mp = MediaPlayer.create(
										BatteryReciverService.this, R.raw.beep);
								mp.setOnCompletionListener(releaseOnCompletion);
								mp.start();
								Notify("Call Announcer", announcer);
							} else {

								launchActivity(context, announcer, announcer);
							}

						}
					}
				}
			}

			// Same request as the calendar receiver sends, except isEvent is false and isBattery
			// is true, and the same text serves as both display and spoken content.
			private void launchActivity(Context context,
					String show_content_display, String name) {

				boolean readName = true;
				if (ApplicationUtils.getBoolPreferences(context, "active_call")) {
					readName = false;
				}

				com.taldadex.utils.Log
						.v("ReceivedBatteryEvent: launchActivity() name : "
								+ name);

				Intent serv = new Intent(context, TTSService.class);
				serv.putExtra("action", "open");
				serv.putExtra("isSms", false);
				serv.putExtra("show_ui", true);
				serv.putExtra("isEvent", false);
				serv.putExtra("isBattery", true);
				serv.putExtra("readsms", readName);
				serv.putExtra("repeat", false);
				serv.putExtra("full_content", show_content_display);
				serv.putExtra("announcer", name);
				context.startService(serv);

			}
		};

		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// Registering for ACTION_BATTERY_CHANGED also delivers the current sticky battery state
		// right away, so the receiver runs once at registration.
		mContext.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}

	/**
	 * Show the battery alert only if the battery level is one of the
	 * "-"-separated levels stored in the alert interval preference.
	 */
	private boolean showAlert(int level) {

		String pref = ApplicationUtils.getStringPreferences(
				getApplicationContext(),
				getString(R.string.pref_battery_alert_interval_key), "20");

		// The preference defaults to "20". A value such as "15-10-5" matches levels 15, 10 and 5,
		// and entries that do not parse are skipped. Because entries are split on "-", no negative
		// value can be listed, so an unknown level of -1 never matches.
		String[] valArr = pref.split("-");
		boolean show = false;

		for (int i = 0; i < valArr.length; i++) {
			try {
				if (Integer.parseInt((valArr[i])) == level) {
					show = true;
					break;
				}
			} catch (Exception e) {

			}

		}
		return show;

	}

	/**
	 * Shared by both alert branches; each beep player is released once playback ends.
	 */
	private final MediaPlayer.OnCompletionListener releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * Shows the battery status in notification bar. 
	 */
	private void Notify(String notificationTitle, String notificationMessage) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.ic_launcher,
				"New Message", System.currentTimeMillis());

		// Tapping the notification starts this service again.
		Intent notificationIntent = new Intent(this, BatteryReciverService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, notificationTitle,
				notificationMessage, pendingIntent);

		// A fixed id means each new alert notification replaces the previous one.
		notificationManager.notify(9999, notification);

	}

}
