/*
 * Checks that a calendar reminder broadcast resolves to ReceivedCalendarEvent. The receiver looks
 * the event up through a fake calendar provider, logs its trimmed title and description, and
 * starts no service. The test then calls Utility directly: getEventID maps an alarm time to an
 * event row, and getEventDetails returns the trimmed title, the description and the formatted
 * start time.
 */
package com.taldadex.calender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.taldadex.TestProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceivedCalendarEventTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void reminderLooksTheEventUpAndAnnouncesNothing() {
		// The alert row links alarm time 1000 to event 5; the event fields carry spaces so that
		// trimming can be checked.
		TestProvider.register("com.android.calendar").add("calendar_alerts", "event_id", "5", "alarmTime", "1000")
				.add("events", "_id", "5", "title", " Dentist ", "dtstart", "1700000000000", "description", " Check-up ");
		Intent reminder = new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1000"));
		// Robolectric's broadcasts drop the data part of manifest filters: resolve the receiver as Android does
		ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(reminder, 0).get(0);
		assertEquals(ReceivedCalendarEvent.class.getName(), receiver.activityInfo.name);
		new ReceivedCalendarEvent().onReceive(app, reminder);
		// The log line joins the trimmed title and description with " : ".
		assertTrue(ShadowLog.getLogsForTag("NameSpeaker").stream().anyMatch(l -> l.msg.contains("Dentist : Check-up")));
		assertNull(shadowOf(app).getNextStartedService());

		ContentResolver resolver = app.getContentResolver();
		assertEquals(5, Utility.getEventID(resolver, 1000L));
		String[] details = Utility.getEventDetails(resolver, 5);
		assertEquals("Dentist", details[Utility.EVENT_TITLE]);
		assertEquals("Check-up", details[Utility.EVENT_DESCRIPTION]);
		assertEquals(Utility.getDate(1700000000000L), details[Utility.EVENT_TIME]);
		// Alarm time 2000 matches no alert row, so 0 is the not-found result.
		assertEquals(0, Utility.getEventID(resolver, 2000L));
	}
}
