package com.taldadex.namespeaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerTest {

	@Test
	public void opens() {
		CallAnnouncer activity = Robolectric.buildActivity(CallAnnouncer.class).setup().get();
		assertNotNull(activity.findViewById(R.id.option_call_layout));
	}
}
