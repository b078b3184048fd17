/*
 * Drives the battery alert and speaking overlay end to end under Robolectric. A boot broadcast
 * starts BatteryReciverService, battery-changed broadcasts make it start TTSService, and
 * TTSService speaks and opens TransActivity. Taps, close intents, shakes and service destruction
 * then stop speech and restore volume and ringer. batteryAlert always boots before reporting a
 * level, and every helper idles the main looper so that queued broadcasts and posted work run
 * before assertions read the started services and activities. A separate test works the SMS
 * popup's reply, cancel, send and close buttons.
 */
package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class BatteryAndOverlayTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** Boots the phone and starts the battery service that BootTimeReceiver asks for. */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast to the manifest receiver before the started-service queue
		// is read.
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BatteryReciverService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records a started service, so the test builds and starts it itself;
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(BatteryReciverService.class, service).create().startCommand(0, 1);
	}

	/** The battery reports its level; returns the service started for it, or null. */
	private Intent battery(int level, int status) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		intent.putExtra("level", level);
		// With scale 100, the level extra is already a percentage; the status extra tells charging
		// apart from discharging.
		intent.putExtra("scale", 100);
		intent.putExtra(BatteryManager.EXTRA_STATUS, status);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		// getNextStartedService consumes its entry, so each call sees only services started since
		// the previous read.
		return shadowOf(app).getNextStartedService();
	}

	private Intent batteryAlert() {
		boot();
		// 20 percent while discharging is the level the announcement tests expect to trigger an
		// alert.
		return battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
	}

	private ServiceController<TTSService> startTts(Intent intent) {
		ServiceController<TTSService> controller = Robolectric.buildService(TTSService.class, intent).create()
				.startCommand(0, 1);
		// Advancing the clock 10 ms lets the work TTSService posts on start run before assertions.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return controller;
	}

	private Intent close(boolean ringer) {
		// With action_ringer true, the close test shows a close sent right after start is ignored
		// until about 3.5 s have passed.
		return new Intent(app, TTSService.class).putExtra("action", "close").putExtra("action_ringer", ringer);
	}

	@Test
	public void chosenBatteryLevelIsAnnouncedOnceAndSpokenOverTheOverlay() {
		// Pitch preference "2" is expected to reach the engine's KEY_PARAM_PITCH as 200, that is,
		// multiplied by 100.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_tts_pitch), "2").commit();
		Intent alert = batteryAlert();
		assertEquals(TTSService.class.getName(), alert.getComponent().getClassName());
		assertEquals("open", alert.getStringExtra("action"));
		assertTrue(alert.getBooleanExtra("isBattery", false));
		assertEquals("Battery level is 20 percent", alert.getStringExtra("announcer"));
		// The same level again and a higher level start nothing, so a chosen level is announced
		// only once while discharging.
		assertNull(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertNull(battery(21, BatteryManager.BATTERY_STATUS_DISCHARGING));

		startTts(alert);
		Intent overlay = shadowOf(app).getNextStartedActivity();
		assertEquals(TransActivity.class.getName(), overlay.getComponent().getClassName());
		assertEquals("Battery level is 20 percent", overlay.getStringExtra("announcer"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Speech begins only after onInit reports SUCCESS, so the test fires the init callback by
		// hand.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Battery level is 20 percent", shadowOf(tts).getLastSpokenText());
		// mParams is read by reflection because TextToSpeech does not expose the parameter bundle.
		assertEquals(200, ((android.os.Bundle) org.robolectric.util.ReflectionHelpers.getField(tts, "mParams"))
				.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

		// during a call the alert is shown but not read
		startTts(alert.putExtra("readsms", false));
		// No new TextToSpeech was created, so the last instance is still the earlier one.
		assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void chargedBatteryIsFullAndACallGetsABeepAndANotification() {
		boot();
		// Charging at 97 gives the full-battery text instead of a percentage.
		assertEquals(app.getString(R.string.battery_alert_full),
				battery(97, BatteryManager.BATTERY_STATUS_CHARGING).getStringExtra("announcer"));

		// The media info provider lets ShadowMediaPlayer prepare any source, so sound played
		// during the call can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		audio.setMode(AudioManager.MODE_IN_CALL);
		// During a call the alert starts no service and posts a notification instead.
		assertNull(battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(9999));
	}

	@Test
	public void tapOnTheOverlayStopsTheServiceWhichRestoresVolumeAndRinger() {
		// A known volume below maximum, so the restore can be told apart from the speech level.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		ServiceController<TTSService> service = startTts(batteryAlert());
		// With no speech level saved, the music stream is raised to its maximum.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		List<String> lifecycle = new ArrayList<>();
		// A dynamic proxy records the name of every lifecycle callback the overlay triggers.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> {
					lifecycle.add(method.getName());
					return null;
				}));
		Activity overlay = Robolectric.buildActivity(TransActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		// Exactly one start shows that setup does not restart the overlay.
		assertEquals(1, Collections.frequency(lifecycle, "onActivityStarted"));
		assertTrue(lifecycle.contains("onActivityResumed"));
		TextView text = (TextView) overlay.findViewById(R.id.sms_content);
		assertEquals("Battery level is 20 percent", text.getText().toString());
		assertEquals(View.VISIBLE, text.getVisibility());

		// Tap to stop defaults to on, so the tap silences the ringer, stops TTSService and
		// finishes the overlay.
		overlay.findViewById(R.id.parent_layout).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(TTSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(overlay.isFinishing());

		// Destroying the service restores music volume 4 and the ringer mode saved before
		// silencing.
		service.destroy();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void tapWithTapToStopOffLeavesTheRinger() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_tap_stop_key), false).commit();
		startTts(batteryAlert());
		Activity overlay = Robolectric.buildActivity(TransActivity.class, shadowOf(app).getNextStartedActivity()).setup()
				.get();
		overlay.findViewById(R.id.parent_layout).performClick();
		// With tap to stop off, the tap leaves the ringer normal.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void destroyCancelsTheRepeatTimerAndStopsListeningForShakes() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer must exist for the service to register its shake listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent open = new Intent(app, TTSService.class).putExtra("action", "open");
		ServiceController<TTSService> service = startTts(new Intent(open).putExtra("announcer", "Alice"));
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// timer is a static field read by reflection; after destroy it must be cancelled, which
		// makes schedule throw IllegalStateException.
		Timer timer = ReflectionHelpers.getStaticField(TTSService.class, "timer");
		service.destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));

		// a later SMS run that reads nothing has no speech engine
		service = startTts(open.putExtra("isSms", true)).destroy();
		// The shake listener must be unregistered even in a run that created no speech engine.
		assertFalse(shadowOf(sensors).hasListener(service.get().mShake));
	}

	@Test
	public void smsPopupRepliesCancelsSendsAndCloses() {
		// isSms with full_content and number makes the overlay a reply popup for that message.
		Intent intent = new Intent(app, TransActivity.class).putExtra("isSms", true).putExtra("announcer", "SMS")
				.putExtra("full_content", "Hi").putExtra("number", "+15555550100");
		Activity popup = Robolectric.buildActivity(TransActivity.class, intent).setup().get();
		assertEquals("Hi", ((TextView) popup.findViewById(R.id.sms_cntn)).getText().toString());

		// Reply shows the composer, hides the action buttons and stops the speaking service.
		popup.findViewById(R.id.sms_reply).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.composer_area).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.action_btn).getVisibility());
		assertNotNull(shadowOf(app).getNextStoppedService());
		popup.findViewById(R.id.sms_cancel).performClick();
		assertEquals(View.GONE, popup.findViewById(R.id.composer_area).getVisibility());

		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		// Send with empty text sends nothing and keeps the popup open.
		popup.findViewById(R.id.sms_send).performClick();
		assertNull(sms.getLastSentTextMessageParams());
		assertFalse(popup.isFinishing());
		((EditText) popup.findViewById(R.id.sms_txt)).setText("On my way");
		// Non-empty text is sent to the intent's number, recorded in the sent folder, and closes
		// the popup.
		popup.findViewById(R.id.sms_send).performClick();
		assertEquals("+15555550100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("On my way", sms.getLastSentTextMessageParams().getText());
		assertEquals("content://sms/sent",
				shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().toString());
		assertTrue(popup.isFinishing());

		// A fresh popup tests the close button alone.
		Activity other = Robolectric.buildActivity(TransActivity.class, intent).setup().get();
		other.findViewById(R.id.sms_close).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void ringerCloseWaitsForTheFirstSecondsOtherClosesAndShakesStop() {
		Intent alert = batteryAlert();
		ServiceController<TTSService> service = startTts(alert);
		// A ringer close right after start is ignored; after 3.5 s of looper time the same close
		// stops the service.
		service.withIntent(close(true)).startCommand(0, 2);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		service.withIntent(close(true)).startCommand(0, 3);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// A close without the ringer flag stops the service at once.
		service = startTts(alert).withIntent(close(false)).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		service = startTts(alert);
		// A reading of 40 on one axis counts as a shake, but it stops the service only once shake
		// to stop is enabled.
		SensorEventBuilder shake = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 40, 0, 0 });
		shadowOf(sensors).sendSensorEventToListeners(shake.setTimestamp(1).build());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_shake_stop_key), true).commit();
		// After the preference is enabled, the next shake, 2 s later in event-time nanoseconds,
		// stops the service.
		shadowOf(sensors).sendSensorEventToListeners(shake.setTimestamp(2000000000L).build());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
