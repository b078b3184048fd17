/*
 * Reacts to an incoming SMS broadcast by decoding its PDUs, turning the sender's number into a
 * contact display name and building a sentence to be spoken. Preferences decide whether the
 * message body is added and whether speech happens at all. The text reaches SmsTTS through its
 * static spokenText field, which is set before the service is started. Speech is also skipped when
 * the ringer is silent or on vibrate.
 */
package com.taldadex.namespeaker;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;

import com.taldadex.utils.Log;

public class SmsReceiver extends BroadcastReceiver {

	private static final int REQ_TTS_STATUS_CHECK = 0;
	private TextToSpeech mTts;
	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		// getContactName reads this field, so it must be assigned before the lookup below.
		this.context = context;
		// extract SMS message
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		SmsMessage[] smsMessage = new SmsMessage[pdus.length];

		for (int i = 0; i < pdus.length; i++) {
			smsMessage[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		}
		// The sender is taken from the first PDU only.
		String sender = smsMessage[0].getOriginatingAddress();
		String senderName = getContactName(sender);
		Log.v(" " + getContactName(sender) + " "
				+ smsMessage[0].getDisplayMessageBody());
		String spokenText;
		// getContactName returns the number unchanged when no contact matches, so equality means
		// the sender is unknown.
		if (sender.equals(senderName))
			spokenText = "  SMS from unknow sender";
		else
			spokenText = "  SMS from " + senderName;
		SharedPreferences myPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean speakSms = myPrefs.getBoolean(context.getResources()
				.getString(R.string.pref_sms_sender_key), false);
		boolean readContent = myPrefs.getBoolean(context.getResources()
				.getString(R.string.pref_sms_content_key), false);
		// Bodies of all parts are joined in order, so a message split across three PDUs is read as
		// one text.
		if (readContent) {
			spokenText += " ";
			for (int i = 0; i < smsMessage.length; i++)
				spokenText += smsMessage[i].getDisplayMessageBody();
		}

		// The service reads this static field in onInit, so it has to be assigned before
		// startService.
		SmsTTS.spokenText = spokenText;
		AudioManager am = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
		if (speakSms) {
			// Only the normal ringer mode reaches startService.
			if(am.getRingerMode()!=AudioManager.RINGER_MODE_SILENT && am.getRingerMode()!=AudioManager.RINGER_MODE_VIBRATE)
			context.startService(new Intent(context, SmsTTS.class));
		}

	}

	/**
	 * Queries the PhoneLookup filter URI for the number's display name and closes the cursor
	 * afterwards; when no row matches, the number itself is returned.
	 */
	String getContactName(String phoneNumber) {
		String name = phoneNumber;
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver contentResolver = context.getApplicationContext()
				.getContentResolver();
		Cursor cs = contentResolver
				.query(uri,
						new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
						ContactsContract.PhoneLookup.NUMBER + "=?",
						new String[] { phoneNumber }, null);

		if (cs.getCount() > 0) {
			cs.moveToFirst();
			name = cs.getString(cs
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}
		cs.close();

		return name;
	}
}
