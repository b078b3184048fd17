/*
 * Tests call and SMS announcements by sending phone-state and SMS broadcasts through the manifest
 * receivers, then driving the started service by hand. setUp registers a fake contacts provider
 * holding one name for NUMBER and turns on the name speaker and SMS sender preferences. It also
 * clears CallReceiver's static pService and sends an idle state, so each test starts with no
 * ringing call. phoneState and sms return the started service, or null when the ringer mode or a
 * preference suppresses the announcement.
 */
package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.taldadex.TestProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallAndSmsTest {
	private static final String NUMBER = "+15555550100";
	// an SMS-DELIVER from NUMBER saying "Hi"
	private static final String PDU = "00040B915155550501F000006221012100000002C834";
	// a second part from NUMBER saying " Bob"
	private static final String PDU_2 = "00040B915155550501F00000622101210000000420E15B0C";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Before
	public void setUp() {
		// The path is what a PhoneLookup query for NUMBER yields once the provider strips the
		// leading slash.
		TestProvider.register("com.android.contacts").add("phone_lookup/" + NUMBER, "display_name", "Alice",
				"number", NUMBER);
		prefs.edit().putBoolean(app.getString(R.string.pref_name_speaker_enabled_key), true)
				.putBoolean(app.getString(R.string.pref_sms_sender_key), true).commit();
		// pService is static and outlives a test, so it is cleared before each one.
		CallReceiver.pService = null;
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
	}

	/** Sends the phone state broadcast and returns the service the receivers started, or null. */
	private Intent phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		// Idling runs every receiver for the broadcast before the started-service queue is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	/**
	 * Each hex string becomes one PDU byte array; several strings form one multipart message in
	 * the pdus extra.
	 */
	private Intent sms(String... parts) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		Object[] pdus = new Object[parts.length];
		for (int p = 0; p < parts.length; p++) {
			byte[] pdu = new byte[parts[p].length() / 2];
			for (int i = 0; i < pdu.length; i++)
				pdu[i] = (byte) Integer.parseInt(parts[p].substring(2 * i, 2 * i + 2), 16);
			pdus[p] = pdu;
		}
		intent.putExtra("pdus", pdus);
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void ringingCallSpeaksTheContactNameUntilTheCallIsAnswered() throws Exception {
		// The before and after texts wrap the caller's name in the spoken sentence.
		prefs.edit().putString(app.getString(R.string.pref_msg_before_key), "Call from")
				.putString(app.getString(R.string.pref_msg_after_key), "calling").commit();
		Intent started = phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertEquals("Alice", started.getStringExtra(CallReceiver.CALLER_NAME));

		ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, started).create()
				.startCommand(0, 1);
		TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(first).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// A second start shuts down the first engine and creates a new one.
		controller.startCommand(0, 2);
		assertTrue(shadowOf(first).isShutdown());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Waits up to 10 s, 200 sleeps of 50 ms, for pService to be set and something to be
		// spoken, idling the looper between sleeps.
		for (int i = 0; i < 200 && (CallReceiver.pService == null || shadowOf(tts).getLastSpokenText() == null); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The extra 300 ms gives any second repeat timer time to speak again before the spoken
		// list is checked.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// one repeat timer: the second start replaced the first
		assertEquals(Arrays.asList("Call from Alice calling"), shadowOf(tts).getSpokenTextList());

		// Answering the call stops the service; destroy then stops and shuts down its engine.
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void unknownNumberIsUnknownAndNothingIsSpokenWhenOffOrSilent() {
		// A number with no contact row is announced as " Unknown ", spaces included.
		assertEquals(" Unknown ", phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+15550000").getStringExtra(
				CallReceiver.CALLER_NAME));
		// Going back to idle between rings resets the call state for the next ring.
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		// Vibrate mode suppresses the announcement, and so does turning the name speaker off in
		// normal mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		prefs.edit().putBoolean(app.getString(R.string.pref_name_speaker_enabled_key), false).commit();
		assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER));
	}

	@Test
	public void smsAnnouncesTheSenderAndStopsWhenSpoken() {
		Intent started = sms(PDU);
		assertEquals(SmsTTS.class.getName(), started.getComponent().getClassName());
		ServiceController<SmsTTS> controller = Robolectric.buildService(SmsTTS.class, started).create();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The two leading spaces are part of the expected text.
		assertEquals("  SMS from Alice", shadowOf(tts).getLastSpokenText());
		// Completing utterance "1" makes the service stop itself.
		shadowOf(tts).getUtteranceProgressListener().onDone("1");
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void smsContentUnknownSenderAndSilentRinger() {
		prefs.edit().putBoolean(app.getString(R.string.pref_sms_content_key), true).commit();
		sms(PDU);
		// spokenText is static, so the text can be checked without building SmsTTS.
		assertEquals("  SMS from Alice Hi", SmsTTS.spokenText);
		sms(PDU, PDU_2);
		// The bodies of the parts are joined in order.
		assertEquals("  SMS from Alice Hi Bob", SmsTTS.spokenText);

		// Registering the authority again with no rows makes the sender unknown.
		TestProvider.register("com.android.contacts");
		sms(PDU);
		assertEquals("  SMS from unknow sender Hi", SmsTTS.spokenText);

		// A silent ringer, or the SMS sender preference turned off, starts no service.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertNull(sms(PDU));
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		prefs.edit().putBoolean(app.getString(R.string.pref_sms_sender_key), false).commit();
		assertNull(sms(PDU));
	}
}
