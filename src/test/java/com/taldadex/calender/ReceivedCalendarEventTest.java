package com.taldadex.calender;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.taldadex.TestProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReceivedCalendarEventTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void reminderLooksTheEventUpAndAnnouncesNothing() {
		TestProvider.register("com.android.calendar").add("calendar_alerts", "event_id", "5", "alarmTime", "1000")
				.add("events", "_id", "5", "title", " Dentist ", "dtstart", "1700000000000", "description", " Check-up ");
		app.sendBroadcast(new Intent("android.intent.action.EVENT_REMINDER", Uri.parse("content://com.android.calendar/1000")));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());

		ContentResolver resolver = app.getContentResolver();
		assertEquals(5, Utility.getEventID(resolver, 1000L));
		String[] details = Utility.getEventDetails(resolver, 5);
		assertEquals("Dentist", details[Utility.EVENT_TITLE]);
		assertEquals("Check-up", details[Utility.EVENT_DESCRIPTION]);
		assertEquals(Utility.getDate(1700000000000L), details[Utility.EVENT_TIME]);
		assertEquals(0, Utility.getEventID(resolver, 2000L));
	}
}
