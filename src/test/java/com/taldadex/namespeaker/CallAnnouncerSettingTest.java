/*
 * Exercises the settings screen by opening it from the main screen's menu, as a user would, then
 * clicking its rows, toggles, dialogs and seek bars. Results are read back from the default shared
 * preferences and from the views. The controller field keeps the ActivityController from open, so
 * a test can pause and resume the screen to make it refresh what it shows. bool reads a missing
 * key as true and string reads one as null, so a false or a set value proves the screen wrote it.
 */
package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerSettingTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private ActivityController<CallAnnouncerSetting> controller;

	/** Opens the settings screen from the main menu, as the user does. */
	private CallAnnouncerSetting open() throws Exception {
		// launch brings up the main screen; the menu click records the settings intent, which is
		// then built into a real activity.
		CallAnnouncer main = CallAnnouncerTest.launch(app);
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		controller = Robolectric.buildActivity(CallAnnouncerSetting.class, shadowOf(main).getNextStartedActivity());
		return controller.setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean bool(int key) {
		return prefs.getBoolean(app.getString(key), true);
	}

	private String string(int key) {
		return prefs.getString(app.getString(key), null);
	}

	@Test
	public void opensAndBackReturnsToTheMainScreen() throws Exception {
		CallAnnouncerSetting activity = open();
		// The screen asks for a TTS data check by result as soon as it opens.
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// Back starts the main screen again and finishes the settings screen.
		activity.onBackPressed();
		assertEquals(CallAnnouncer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void switchRowsAndTogglesSaveAndShowTheirSummary() throws Exception {
		CallAnnouncerSetting activity = open();
		// Clicking a row flips its toggle and saves the new state, just as clicking the toggle
		// itself does.
		activity.findViewById(R.id.layout_read_msg_cont).performClick();
		assertTrue(((ToggleButton) activity.findViewById(R.id.read_sms_toggle)).isChecked());
		assertTrue(bool(R.string.pref_sms_content_key));
		assertEquals(app.getString(R.string.pref_enabled_content_read_on), text(activity, R.id.summery_read_content));
		activity.findViewById(R.id.read_sms_toggle).performClick();
		assertFalse(bool(R.string.pref_sms_content_key));
		assertEquals(app.getString(R.string.pref_enabled_content_read_off), text(activity, R.id.summery_read_content));

		activity.findViewById(R.id.layout_read_event_cont).performClick();
		assertTrue(bool(R.string.pref_event_content_key));
		assertEquals(app.getString(R.string.pref_enabled_event_content_read_on),
				text(activity, R.id.summery_read_event_content));
		activity.findViewById(R.id.read_event_cnt_toggle).performClick();
		assertFalse(bool(R.string.pref_event_content_key));
		assertEquals(app.getString(R.string.pref_enabled_event_content_read_off),
				text(activity, R.id.summery_read_event_content));

		// Tap to stop starts on, so the first toggle click turns it off.
		activity.findViewById(R.id.tap_to_stop_toggle).performClick();
		assertFalse(bool(R.string.pref_tap_stop_key));
		assertEquals(app.getString(R.string.pref_tap_to_stop_summery_off), text(activity, R.id.tap_stop_summery));
		activity.findViewById(R.id.layout_tap_stop).performClick();
		assertTrue(bool(R.string.pref_tap_stop_key));

		activity.findViewById(R.id.layout_shake_stop).performClick();
		assertTrue(bool(R.string.pref_shake_stop_key));
		activity.findViewById(R.id.shake_to_stop_toggle).performClick();
		assertFalse(bool(R.string.pref_shake_stop_key));
	}

	@Test
	public void messageDialogsSaveTheTrimmedText() throws Exception {
		CallAnnouncerSetting activity = open();
		activity.findViewById(R.id.layout_msg_after).performClick();
		Dialog after = ShadowDialog.getLatestDialog();
		EditText input = (EditText) after.findViewById(R.id.editText1);
		// The dialog is prefilled with the default after-message, leading space included.
		assertEquals(" calling", input.getText().toString());
		// Surrounding spaces are trimmed before saving.
		input.setText("  is calling  ");
		after.findViewById(R.id.button_yes).performClick();
		assertEquals("is calling", string(R.string.pref_msg_after_key));

		activity.findViewById(R.id.layout_msg_before).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(before).getView()).setText(" Call from ");
		// The before-message uses a platform AlertDialog; idling lets its positive-button handler
		// finish.
		before.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Call from", string(R.string.pref_msg_before_key));
	}

	@Test
	public void pitchAndSpeedPickersSaveAndResetPutsThemBack() throws Exception {
		CallAnnouncerSetting activity = open();
		ToggleButton autoVolume = (ToggleButton) activity.findViewById(R.id.auto_valume_toggle);
		activity.findViewById(R.id.layout_voice_speed).performClick();
		// Item 2 of the speed list saves "1", and item 3 of the pitch list saves "1.5".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("1", string(R.string.pref_tts_speed));
		assertTrue(autoVolume.isChecked());

		activity.findViewById(R.id.layout_voice_pitch).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("1.5", string(R.string.pref_tts_pitch));
		// Choosing a pitch turns auto volume off, both on the toggle and in preferences.
		assertFalse(autoVolume.isChecked());
		assertFalse(bool(R.string.pref_auto_volume_key));

		// Reset puts both pitch and speed back to "1".
		activity.findViewById(R.id.layout_reset).performClick();
		assertEquals("1", string(R.string.pref_tts_pitch));
		assertEquals("1", string(R.string.pref_tts_speed));
	}

	@Test
	public void autoVolumeShowsOrHidesTheVoiceRows() throws Exception {
		CallAnnouncerSetting activity = open();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With auto volume on the voice rows are hidden; turning it off shows them.
		assertEquals(View.GONE, activity.findViewById(R.id.rl_pitch).getVisibility());
		activity.findViewById(R.id.auto_valume_toggle).performClick();
		assertFalse(bool(R.string.pref_auto_volume_key));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_speed).getVisibility());

		// Starting from ring volume 7 shows that turning auto volume back on resets the ringer to
		// a third of its maximum.
		audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
		activity.findViewById(R.id.layout_audio_lavel).performClick();
		assertTrue(bool(R.string.pref_auto_volume_key));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_volume).getVisibility());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING) / 3, audio.getStreamVolume(AudioManager.STREAM_RING));
	}

	@Test
	public void volumeBarsSetSpeechAndRingerVolumes() throws Exception {
		CallAnnouncerSetting activity = open();
		SeekBar speech = (SeekBar) activity.findViewById(R.id.seekSpeechVolume);
		speech.setProgress(2);
		// onStopTrackingTouch is called directly, since setProgress alone fires no touch
		// callbacks.
		activity.onStopTrackingTouch(speech);
		// A speech level of 2 is raised to 5 with a warning toast, and 5 is what gets saved.
		assertEquals(5, speech.getProgress());
		assertEquals(app.getString(R.string.volume_level_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(5, prefs.getInt(app.getString(R.string.speech_volume_level), 0));

		SeekBar ringer = (SeekBar) activity.findViewById(R.id.seekMediaVolume);
		// The ringer bar sets the ring stream and turns auto volume off.
		ringer.setProgress(3);
		activity.onStopTrackingTouch(ringer);
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING));
		assertFalse(bool(R.string.pref_auto_volume_key));
	}

	@Test
	public void testAudioSpeaksWithTheSavedPitchAndSpeed() throws Exception {
		CallAnnouncerSetting activity = open();
		// Pitch 1.5 and speed 0.5 should reach the engine as 150 and 50.
		prefs.edit().putString(app.getString(R.string.pref_tts_pitch), "1.5")
				.putString(app.getString(R.string.pref_tts_speed), "0.5").commit();
		activity.findViewById(R.id.layout_test_audio).performClick();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(app.getString(R.string.test_tts_msg), shadowOf(tts).getLastSpokenText());
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}

	@Test
	public void ttsDataCheckAsksToInstallOrShowsTheFailure() throws Exception {
		CallAnnouncerSetting activity = open();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Missing voice data opens an install dialog whose yes button starts the install action.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA, null);
		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(install.isShowing());
		install.findViewById(R.id.button_yes).performClick();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());

		// A failed check only shows a toast.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(app.getString(R.string.pref_tts_not_installed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryLevelsAreChosenAndShownOnTheSettingsScreen() throws Exception {
		CallAnnouncerSetting activity = open();
		// 20 is shown while no levels have been chosen.
		assertEquals("20", text(activity, R.id.msg_battery_interval));
		activity.findViewById(R.id.layout_battery_interval).performClick();
		ListViewCheckboxesActivity levels = Robolectric
				.buildActivity(ListViewCheckboxesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = levels.getListView();
		// Item 3 is preselected and item 0 is not, matching the 20 shown above.
		assertTrue(list.isItemChecked(3));
		assertFalse(list.isItemChecked(0));

		// Checking item 0 and unchecking item 3 leaves only 5, which is stored with a trailing
		// dash as "5-".
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(3);
		assertEquals("5-", string(R.string.pref_battery_alert_interval_key));
		// Pausing and resuming the settings screen makes it reread the stored levels.
		controller.pause().resume();
		assertEquals("5", text(activity, R.id.msg_battery_interval));

		// With no level checked, the row shows the prompt to select a level.
		shadowOf(list).performItemClick(0);
		controller.pause().resume();
		assertEquals(app.getString(R.string.battery_level_select), text(activity, R.id.msg_battery_interval));
	}
}
