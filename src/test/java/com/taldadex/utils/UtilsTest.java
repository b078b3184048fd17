/*
 * Robolectric tests of the utilities cover the blacklist database store, the sorted user list,
 * shake detection from accelerometer readings, and the ring and media volume helpers in
 * ApplicationUtils.
 */
package com.taldadex.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;

import com.taldadex.contactslist.UserService;
import com.taldadex.namespeaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void blacklistStoreAddsListsAndDeletes() {
		CallMangerDataSource store = new CallMangerDataSource(app);
		// The store must be opened before any query and is closed once the test is done.
		store.open();
		// Ids passed in are 0. The returned bean must carry the stored id, since it is compared
		// with the listed row and used for deletion.
		ContactBean bob = store.addBLContact(new ContactBean(0, "Bob", "+15550100"));
		store.addBLContact(new ContactBean(0, "Ann", "+15550101"));
		List<ContactBean> all = store.getAllBLContacts();
		assertEquals(2, all.size());
		// The listing must return rows in the order they were added.
		assertEquals(bob.getId(), all.get(0).getId());
		assertEquals("Bob", all.get(0).getName());
		assertEquals("+15550100", all.get(0).getNumber());
		store.deleteBLContact(bob);
		all = store.getAllBLContacts();
		assertEquals(1, all.size());
		assertEquals("Ann", all.get(0).getName());
		store.close();
	}

	@Test
	public void userListIsSorted() {
		List<ContactBean> users = UserService.getUserList();
		assertEquals(2, users.size());
		// String.compareTo is case-sensitive, so this requires the first name to sort strictly
		// before the second.
		assertTrue(users.get(0).getName().compareTo(users.get(1).getName()) < 0);
	}

	/**
	 * y is fixed at 0. The timestamp is in nanoseconds, so 1000000000L is one second.
	 */
	private SensorEvent acceleration(float x, float z, long timestamp) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(
				new float[] { x, 0, z }).setTimestamp(timestamp).build();
	}

	@Test
	public void shakeFiresOncePerShakeAndNotAtRest() {
		int[] shakes = { 0 };
		ShakeDetector detector = new ShakeDetector(() -> shakes[0]++);
		// At rest, with 9.81 on z, and a mild move 0.1 s later, no shake may fire.
		detector.onSensorChanged(acceleration(0, 9.81f, 0));
		detector.onSensorChanged(acceleration(5, 12, 100000000L));
		assertEquals(0, shakes[0]);
		// Three strong x readings of alternating sign within 0.4 s must count as exactly one
		// shake.
		detector.onSensorChanged(acceleration(30, 9.81f, 1000000000L));
		detector.onSensorChanged(acceleration(-30, 9.81f, 1200000000L));
		detector.onSensorChanged(acceleration(30, 9.81f, 1400000000L));
		assertEquals(1, shakes[0]);
		// A single strong reading at 3 s, 1.6 s after the last one, must count as a second shake.
		detector.onSensorChanged(acceleration(30, 9.81f, 3000000000L));
		assertEquals(2, shakes[0]);
	}

	@Test
	public void volumesAreRememberedAndRestored() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		ApplicationUtils.adjustVolume(app, 3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
		ApplicationUtils.setRingtoneMaxVolume(app);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		// The ring level must go back to 3, the level it had before it was raised to the maximum.
		ApplicationUtils.adjustRingtoneVolume(app);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		// The saved speech level is 10 and the current media volume is 4. Saving switches media to
		// 10, and restoring must bring back 4.
		ApplicationUtils.saveIntPreferences(app, app.getString(R.string.speech_volume_level), 10);
		ApplicationUtils.saveSystemMediaVolume(app);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		ApplicationUtils.restoreMediaVolume(app);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
