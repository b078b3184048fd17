/*
 * Static helpers over the default shared preferences, the audio service, contacts and SMS. Every
 * preference write goes through getPreferences and commits synchronously. The volume and ringer
 * helpers store a system value in those preferences before changing it, so a later call can put it
 * back: saveSystemMediaVolume pairs with restoreMediaVolume, and keepRingerSilent pairs with
 * restorePreviousRingerMode. The user's ringer level is kept under the media_volume_level resource
 * key and reapplied by adjustRingtoneVolume, while the speech level under speech_volume_level
 * drives the music stream. A contact lookup returns null, not an empty object, when no row
 * matches.
 */
package com.taldadex.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.taldadex.namespeaker.R;

import java.io.InputStream;

public class ApplicationUtils {
	/**
	 * Preference key for the music-stream volume read just before speech raises it;
	 * restoreMediaVolume reads it back.
	 */
	private static final String SYSTEM_MEDIA_VOLUME = "system_media_volume";
	/**
	 * Preference key for the ringer mode in force before keepRingerSilent; it exists only between
	 * that call and restorePreviousRingerMode.
	 */
	private static final String PREVIOUS_RINGER_MODE = "previous_ringer_mode";

	/**
	 * Result of a phone-number lookup, created only when the contacts query finds a row.
	 */
	public static class ContactIdentification {
		public String contactName;
	}

	/**
	 * ======== PREFERENCES ========
	 * */

	private static SharedPreferences getPreferences(Context context) {
		// Every helper below reads and writes this one default preferences file, reached through
		// the application context whatever component context is passed in.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static void saveIntPreferences(Context context, String key, int value) {
		// commit() writes synchronously, so the next read from any component sees the value at
		// once.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void saveStringPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveBoolPreferences(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntPreferences(Context context, String key) {
		// A key that was never saved reads as 0.
		return getIntPreferences(context, key, 0);
	}

	public static int getIntPreferences(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static String getStringPreferences(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getBoolPreferences(Context context, String key) {
		// A key that was never saved reads as false.
		return getBoolPreferences(context, key, false);
	}

	public static boolean getBoolPreferences(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	/**
	 * ======== VOLUMES AND RINGER ========
	 * */

	private static AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** The top of the music stream, on which the announcements are spoken. */
	public static int getDefaultMediaVolume(Context context) {
		return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/** The ringer level at which the spoken name is heard over the ringtone. */
	public static int getDefaultRingerVolume(Context context) {
		// Integer division: a ring maximum of 7 gives 2, and a maximum of 15 gives 5.
		return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_RING) / 3;
	}

	public static void adjustVolume(Context context, int level) {
		// Flag 0 shows no volume UI; the level is also saved so adjustRingtoneVolume can reapply
		// it later.
		getAudioManager(context).setStreamVolume(AudioManager.STREAM_RING, level, 0);
		saveIntPreferences(context, context.getString(R.string.media_volume_level), level);
	}

	public static void adjustRingtoneVolume(Context context) {
		// Falls back to a third of the ring maximum when no level was saved.
		int level = getIntPreferences(context, context.getString(R.string.media_volume_level),
				getDefaultRingerVolume(context));
		getAudioManager(context).setStreamVolume(AudioManager.STREAM_RING, level, 0);
	}

	public static void setRingtoneMaxVolume(Context context) {
		AudioManager audio = getAudioManager(context);
		audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
	}

	public static void saveSystemMediaVolume(Context context) {
		AudioManager audio = getAudioManager(context);
		// The current level must be saved before it is changed; saving afterwards would record the
		// speech level, and restoreMediaVolume would not return to the user's volume.
		saveIntPreferences(context, SYSTEM_MEDIA_VOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Without a saved speech level, the music stream goes to its maximum.
		int speechVolume = getIntPreferences(context, context.getString(R.string.speech_volume_level),
				getDefaultMediaVolume(context));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, speechVolume, 0);
	}

	public static void restoreMediaVolume(Context context) {
		// -1 means saveSystemMediaVolume never ran, so nothing is restored; the saved value stays,
		// so a repeated call sets the same volume again.
		int volume = getIntPreferences(context, SYSTEM_MEDIA_VOLUME, -1);
		if (volume >= 0)
			getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/** Silences the ringer for the ringing call when tap to stop is on. */
	public static void keepRingerSilent(Context context) {
		// Tap to stop counts as on when the preference was never set.
		if (!getBoolPreferences(context, context.getString(R.string.pref_tap_stop_key), true))
			return;
		AudioManager audio = getAudioManager(context);
		// Saving the mode first lets restorePreviousRingerMode return to normal or vibrate later.
		saveIntPreferences(context, PREVIOUS_RINGER_MODE, audio.getRingerMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	public static void restorePreviousRingerMode(Context context) {
		// -1 means no mode is pending. Removing the key after restoring makes a second call do
		// nothing and keeps an old mode from being applied after a later ringer change.
		int mode = getIntPreferences(context, PREVIOUS_RINGER_MODE, -1);
		if (mode >= 0) {
			getAudioManager(context).setRingerMode(mode);
			getPreferences(context).edit().remove(PREVIOUS_RINGER_MODE).commit();
		}
	}

	public static boolean checkVibration(Context context) {
		// A missing system setting is treated as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
	}

	/**
	 * ======== DEVICE, CONTACTS AND SMS ========
	 * */

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static ContactIdentification getPersonIdFromPhoneNumber(Context context, String number) {
		// Uri.encode escapes characters such as + so the whole number becomes one path segment of
		// the PhoneLookup filter URI.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// Stays null for both a null cursor and an empty result.
		ContactIdentification contact = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contact = new ContactIdentification();
				// Column 0 is DISPLAY_NAME, the only projected column, and only the first matching
				// row is used.
				contact.contactName = cursor.getString(0);
			}
			// The cursor is closed on both the match and the no-match path.
			cursor.close();
		}
		return contact;
	}

	public static void sendSMS(Context context, String number, String text) {
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}

	public static Bitmap getPersonPhoto(Context context, String contactId) {
		ContentResolver resolver = context.getContentResolver();
		// contactId must be a decimal row id; any other text makes Long.parseLong throw
		// NumberFormatException.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
		// A contact with no stored photo yields null without any decoding.
		if (input == null)
			return null;
		// decodeStream returns null when the bytes are not a decodable image.
		Bitmap photo = BitmapFactory.decodeStream(input);
		try {
			// A failure while closing does not discard the photo already decoded.
			input.close();
		} catch (java.io.IOException e) {
		}
		return photo;
	}
}
