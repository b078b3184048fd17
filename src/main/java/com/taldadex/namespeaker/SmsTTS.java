/*
 * Runs as a started service that speaks SmsTTS.spokenText once and then stops itself. onCreate
 * starts the speech engine asynchronously, and onInit runs when it is ready: it sets US English,
 * applies pitch and rate from preferences and speaks with an utterance id, so onUtteranceCompleted
 * fires and calls stopSelf. An init error, a missing language or empty text also ends in stopSelf,
 * and onDestroy shuts the engine down.
 */
package com.taldadex.namespeaker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.taldadex.utils.Log;

import java.util.HashMap;
import java.util.Locale;

public class SmsTTS extends Service implements
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	private TextToSpeech mTts;
	/**
	 * Static so the receiver can fill it before starting the service; it is read only when onInit
	 * runs.
	 */
	public static String spokenText = "";
	public String SPOKEN_TEXT = "spokentext";

	@Override
	public void onCreate() {
		mTts = new TextToSpeech(this, this);
	}

	@Override
	public void onInit(int status) {
		// check for successful instantiation
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.US);

			// only speak when the language is available
			if (result != TextToSpeech.LANG_MISSING_DATA
					&& result != TextToSpeech.LANG_NOT_SUPPORTED) {
				// Get shared preference
				SharedPreferences myPrefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				// Get each setting
				String pitch = myPrefs.getString(getApplicationContext()
						.getResources().getString(R.string.pref_tts_pitch), "1");
				// Both settings are stored as strings with "1" as the default, which is normal
				// pitch and rate; a non-numeric value makes parseFloat throw
				// NumberFormatException.
				String speed = myPrefs.getString(getApplicationContext()
						.getResources().getString(R.string.pref_tts_speed), "1");

				Log.v("SMStts: onInit() pitch :" + pitch + "  speed :" + speed +"text"+spokenText);

				mTts.setPitch(Float.parseFloat(pitch));
				mTts.setSpeechRate(Float.parseFloat(speed));
				// An utterance id is needed for the engine to report completion through
				// onUtteranceCompleted.
				HashMap<String, String> utteranceParams = new HashMap<String, String>();
				utteranceParams.put(
						TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"1");
				mTts.setOnUtteranceCompletedListener(this);
				if(spokenText!=null && !spokenText.equals(""))
				mTts.speak(spokenText, TextToSpeech.QUEUE_FLUSH,utteranceParams);
				else
					stopSelf();
			} else
				stopSelf();
		} else
			stopSelf();
	}

	@Override
	public void onDestroy() {
		// Shutdown TTS
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		Log.v("SMStts: onUtteranceCompleted()  :" + utteranceId);
		stopSelf();
	}
}
