/*
 * Robolectric tests of the NameSpeaker preference screen cover three things: the SMS content
 * setting is enabled only while the SMS sender checkbox is checked, the about and help entries
 * open dialogs titled with the app name, and the text-to-speech data check started on create
 * reacts to each result code.
 */
package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.taldadex.preference.DialogPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NameSpeakerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void smsContentFollowsSmsSenderAndAboutAndHelpOpen() {
		// This is started with an explicit intent instead of the launcher, because this activity
		// is tested directly.
		NameSpeaker activity = Robolectric.buildActivity(NameSpeaker.class, new Intent(app, NameSpeaker.class)).setup().get();
		Preference content = activity.findPreference(app.getString(R.string.pref_sms_content_key));
		// With fresh preferences the content entry starts disabled. Checking the sender box must
		// enable it, so its enabled state follows that checkbox.
		assertFalse(content.isEnabled());
		((CheckBoxPreference) activity.findPreference(app.getString(R.string.pref_sms_sender_key))).setChecked(true);
		assertTrue(content.isEnabled());

		for (int key : new int[] { R.string.pref_about_key, R.string.pref_help_key }) {
			DialogPreference pref = (DialogPreference) activity.findPreference(app.getString(key));
			// This runs the same click path as a tap on the screen, which is what makes the dialog
			// preference open its dialog.
			pref.performClick(activity.getPreferenceScreen());
			assertTrue(pref.getDialog().isShowing());
			assertEquals(app.getString(R.string.app_name), shadowOf(pref.getDialog()).getTitle());
		}
	}

	@Test
	public void ttsDataCheckAsksToInstallOrShowsTheFailure() {
		NameSpeaker activity = Robolectric.buildActivity(NameSpeaker.class, new Intent(app, NameSpeaker.class)).setup().get();
		// setup() must already have asked for the voice-data check by starting an activity for a
		// result.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// receiveResult passes the code to onActivityResult. A pass must not bring up any alert.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(install.isShowing());
		install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper, so the install request is
		// recorded before it is checked.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		// Only the start of the message is compared.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your handset does not support Text-to-speech."));
	}
}
