/*
 * Robolectric tests drive the launcher activity through its first-run dialog, its four setting
 * rows with their toggles, and its options menu, checking what it shows, what it starts and what
 * it writes to the default shared preferences. Each test goes through launch, so the activity
 * under test is whichever class the manifest marks as launcher, cast to CallAnnouncer. Preferences
 * written by one launch are still there for a second launch in the same test, which the first-run
 * check depends on.
 */
package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the launcher activity of the manifest, as Android does. */
	static CallAnnouncer launch(Application app) throws Exception {
		// Builds the same intent the home screen would send, so the test covers the manifest's
		// launcher entry and not just the class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> activity = Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, with the launch intent as
		// its intent.
		return (CallAnnouncer) Robolectric.buildActivity(activity.asSubclass(CallAnnouncer.class), launch).setup().get();
	}

	private boolean pref(int key) {
		// An absent key reads as true, so a setting that was never saved counts as on here.
		return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(key), true);
	}

	@Test
	public void startsWithStartupDialogOnceAndBatteryService() throws Exception {
		launch(app);
		// The first launch must already be showing a dialog, and that dialog must contain
		// R.id.button.
		Dialog startup = ShadowDialog.getLatestDialog();
		assertTrue(startup.isShowing());
		assertNotNull(startup.findViewById(R.id.button));
		startup.findViewById(R.id.button).performClick();
		assertFalse(startup.isShowing());
		// getNextStartedService returns the oldest service start not yet consumed, so the battery
		// service is the first one the launch started.
		assertEquals(BatteryReciverService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// After the reset getLatestDialog is null unless something new is shown, so a null below
		// proves the second launch showed no dialog at all.
		ShadowDialog.reset();
		launch(app);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rowsAndTogglesFlipAndSaveTheirSettings() throws Exception {
		// Committed before launch, so the activity must read this false when it starts. The call
		// key stays unset and is still expected to show as checked.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_sms_sender_key), false).commit();
		CallAnnouncer activity = launch(app);
		ToggleButton call = (ToggleButton) activity.findViewById(R.id.call_onoff_toggle);
		ToggleButton sms = (ToggleButton) activity.findViewById(R.id.sms_onoff_toggle);
		assertTrue(call.isChecked());
		assertFalse(sms.isChecked());

		// Each row holds a row layout id, the id of its toggle, and the string id of the
		// preference key the pair controls.
		int[][] rows = { { R.id.option_call_layout, R.id.call_onoff_toggle, R.string.pref_name_speaker_enabled_key },
				{ R.id.option_sms_layout, R.id.sms_onoff_toggle, R.string.pref_sms_sender_key },
				{ R.id.option_calender_layout, R.id.calender_onoff_toggle, R.string.pref_calender_key },
				{ R.id.option_battery_layout, R.id.battery_onoff_toggle, R.string.pref_battery_key } };
		for (int[] row : rows) {
			ToggleButton toggle = (ToggleButton) activity.findViewById(row[1]);
			// The starting state is read fresh, so the check holds whichever way the row starts.
			boolean before = toggle.isChecked();
			// Clicking the whole row must flip the toggle and save the new value. Clicking the
			// toggle itself must flip both back.
			activity.findViewById(row[0]).performClick();
			assertEquals(!before, toggle.isChecked());
			assertEquals(!before, pref(row[2]));
			toggle.performClick();
			assertEquals(before, toggle.isChecked());
			assertEquals(before, pref(row[2]));
		}
	}

	@Test
	public void menuStartsSettingsMarketShareAndAbout() throws Exception {
		CallAnnouncer activity = launch(app);
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(CallAnnouncerSetting.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_more);
		assertEquals("market://search?q=Sample+Developer", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=com.taldadex.namespeaker",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// From here a start with no matching activity throws, and nothing handles market: links,
		// so the rate item must catch that and show the could-not-launch toast.
		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals(app.getString(R.string.pref_could_not_launch), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		about.findViewById(R.id.button1).performClick();
		assertFalse(about.isShowing());
	}
}
