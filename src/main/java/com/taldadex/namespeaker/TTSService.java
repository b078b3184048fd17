/*
 * Runs as a started service that speaks a name aloud through the platform text-to-speech engine
 * and drives TransActivity as its on-screen companion. An "open" request records the text, the
 * repeat mode and the source type, schedules the activity launch, recreates the engine and arms a
 * 65-second stop. onInit then applies the language, pitch and speed and calls readName. A "close"
 * request, or a shake when the shake preference is on, sends a finish intent to the activity and
 * stops the service. The start, stop and eventSkip runnables share one handler, and onDestroy
 * cancels them along with the timer, the engine and the sensor listener.
 */
package com.taldadex.namespeaker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.taldadex.utils.ApplicationUtils;
import com.taldadex.utils.ShakeDetector;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TTSService extends Service implements TextToSpeech.OnInitListener, ShakeDetector.OnShakeListener {
	private static final int REQ_TTS_STATUS_CHECK = 0;
	private TextToSpeech mTts;
	Context mContext;
	Handler handler = new Handler();
	Intent mIntent;
	TimerTask doAsynchronousTask;
	Intent i;
	/**
	 * When true, the announcement repeats on a timer until something stops it; when false, it is
	 * spoken once and the utterance-completed callback schedules the stop.
	 */
	boolean mModeRepeat = true;
	/**
	 * Carries the text from onStart to onInit, which speaks it once the engine is ready; onDestroy
	 * resets it to null.
	 */
	String mTtsText = "";
	/**
	 * Static, so every service instance shares one repeat timer; readName cancels any previous
	 * timer before it schedules a new one.
	 */
	private static Timer timer;
	/**
	 * Set for SMS announcements; while it is true the stop runnable does nothing, so the 65-second
	 * timeout does not close an SMS screen.
	 */
	boolean isSms = false;
	/**
	 * True for 3.5 seconds after each open request; a ringer-triggered close that arrives in that
	 * window is ignored.
	 */
	private boolean mSkipEvent = false;
	ShakeDetector mShake;
	SensorManager mySensorManager;
	/**
	 * Source type extra from the start intent; the value "call" makes onShake keep the ringer
	 * silent.
	 */
	String type = "";
	
	/**
	 * Launches TransActivity by reusing the start intent, so the caller's extras (such as isSms
	 * and full_content) reach the activity, along with finish=false, the repeat mode and the text.
	 */
	Runnable start = new Runnable() {

		@Override
		public void run() {
			Log.v("TTSService:", " TTSService.onStart() inside run ");
			if (mIntent != null) {
				mIntent.setClassName("com.taldadex.namespeaker",
						"com.taldadex.namespeaker.TransActivity");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mIntent.putExtra("finish", false);
				mIntent.putExtra("repeat", mModeRepeat);
				mIntent.putExtra("announcer", mTtsText);
				mContext.startActivity(mIntent);
			}
		}
	};

	/**
	 * Timed shutdown that tells TransActivity to finish and then stops the service; it does
	 * nothing for SMS, so the message screen stays until the user closes it.
	 */
	Runnable stop = new Runnable() {

		@Override
		public void run() {
			if(!isSms){
				Intent intent = new Intent();
				intent.setClassName("com.taldadex.namespeaker",
						"com.taldadex.namespeaker.TransActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("finish", true);
				mContext.startActivity(intent);
				Log.d("TTSService", "stop: self "+isSms);
				stopSelf();
			}
		}
	};

	/**
	 * Ends the mSkipEvent window that an open request starts.
	 */
	Runnable eventSkip = new Runnable() {

		@Override
		public void run() {
			mSkipEvent = false;

		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mShake = new ShakeDetector(this);
		// Listens to the accelerometer at game rate for the whole life of the service; onDestroy
		// unregisters the listener.
		mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mySensorManager.registerListener(
				mShake, 
				mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		Log.d("TTSService", "TTSService.onCreate() ");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			try {
				// A missing extra gives null rather than an exception, so type can still be null;
				// onShake checks for that.
				type = intent.getStringExtra("type");
			} catch (Exception ex) {
				type = "";
			}
			String action = intent.getStringExtra("action");
			String name = intent.getStringExtra("announcer");

			Log.v("TTSService:",
					" TTSService.onStart() "
							+ intent.getStringExtra("action") + " : name :"
							+ name + " show ui :"
							+ intent.getBooleanExtra("show_ui", true));
			mIntent = intent;
			// An "open" request (compared case-insensitively) starts an announcement and "close"
			// ends one; any other action only updates mIntent and type.
			if (action.equalsIgnoreCase("open")) {

				/* saving system volume */
				ApplicationUtils.saveSystemMediaVolume(this);
				
				
				boolean repeat = intent.getBooleanExtra("repeat", true);
				mSkipEvent = true;
				mModeRepeat = repeat;
				mTtsText = name;
				// Removing before posting restarts the 3.5-second window: a second open at 2 s
				// moves its end to 5.5 s instead of leaving two pending resets.
				handler.removeCallbacks(eventSkip);
				handler.postDelayed(eventSkip, 3500);
				// The activity is shown only when there is text and show_ui is not false; SMS,
				// event and battery requests show it after 10 ms, all other requests after 3500
				// ms.
				if (name != null && intent.getBooleanExtra("show_ui", true)) {
					handler.removeCallbacks(start);
					if (intent.getBooleanExtra("isSms", false)
							|| intent.getBooleanExtra("isEvent", false)
							|| intent.getBooleanExtra("isBattery", false))
						handler.postDelayed(start, 10);
					else
						handler.postDelayed(start, 3500);
				}
				try {

					// Each open builds a fresh engine, and the old one is shut down first so it
					// does not keep speaking.
					if (mTts != null) {
						mTts.shutdown();
						mTts = null;
					}
					// Battery, event and SMS requests get an engine only when readsms is true;
					// without one, no onInit follows and nothing is spoken, but the UI and the
					// stop are still scheduled. Other requests get an engine unconditionally.
					if (intent.getBooleanExtra("isBattery", false)){
						isSms = false;
						if(intent.getBooleanExtra("readsms", false) == true)
							mTts = new TextToSpeech(mContext, this);
					}
					
					else if (intent.getBooleanExtra("isEvent", false)){
						isSms = false;
						if(intent.getBooleanExtra("readsms", false) == true)
							mTts = new TextToSpeech(mContext, this);
					}
					else if (intent.getBooleanExtra("isSms", false)) {
						isSms = true;
						Log.d("TTSService", "isSms :"+isSms +" readsms :"+intent.getBooleanExtra("readsms", false));
						if(intent.getBooleanExtra("readsms", false) == true)
							mTts = new TextToSpeech(mContext, this);
						
					} else {
						isSms = false;
						mTts = new TextToSpeech(mContext, this);
					}
					// Fallback stop posted 65 s after every open, whether or not speech has
					// finished; the completion callback may post stop again later.
					int defTimeOut = 65000;
					Log.d("TTSService", "PlayerService speaking \t:" + defTimeOut);
					handler.postDelayed(stop, defTimeOut);
				} catch (Exception e) {
					if (mContext != null)
						Toast.makeText(mContext,
								R.string.pref_tts_not_installed,
								Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			} else if (action.equalsIgnoreCase("close")) {
				// Clearing isSms here means any stop post still pending will act.
				isSms = false;
				boolean isRinger = intent.getBooleanExtra("action_ringer",
						false);
				Log.v("TTSService:",
						" TTSService.onStart() action stop :ringer " + isRinger
								+ "  mSkipEvent :" + mSkipEvent);
				// Ringer-driven closes are ignored during the skip window, so a ringer change
				// within 3.5 s of opening does not dismiss the announcement; non-ringer closes
				// always finish.
				if (isRinger) {
					if (!mSkipEvent) {
						Log.v("TTSService:", "action stop : 11111111111111111");
						// Redirects the incoming intent to TransActivity with finish=true so the
						// activity closes itself.
						intent.setClassName("com.taldadex.namespeaker",
								"com.taldadex.namespeaker.TransActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						intent.putExtra("finish", true);
						mContext.startActivity(intent);
						stopSelf();
					}
				} else {
					Log.v("TTSService:",
							"action stop : 2222222222222222222 ");
					intent.setClassName("com.taldadex.namespeaker",
							"com.taldadex.namespeaker.TransActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("finish", true);
					mContext.startActivity(intent);
					stopSelf();
				}
			}
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("TTSService:", " TTSService.onUnbind()");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.v("TTSService:", " TTSService.onDestroy()");
		super.onDestroy();
		// Restores the media volume saved in onStart and the previous ringer mode, then cancels
		// the pending posts, the repeat timer, the engine and the shake listener; any exception is
		// swallowed.
		try {
			ApplicationUtils.restoreMediaVolume(this);
			ApplicationUtils.restorePreviousRingerMode(mContext);
			handler.removeCallbacks(start);
			handler.removeCallbacks(stop);
			handler.removeCallbacks(eventSkip);
			mIntent = null;
			mSkipEvent = false;
			mModeRepeat = true;
			mTtsText = null;
			if (timer != null)
				timer.cancel();
			if (mTts != null) {
				mTts.shutdown();
				mTts = null;
			}
			if(mySensorManager != null)
			{
				if(mShake != null)
					mySensorManager.unregisterListener(mShake);
				mySensorManager = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.v("TTSService:", " TTSService.onBind()");
		// Start-only service: binding returns null.
		return null;
	}

	@Override
	public void onInit(int status) {
		// Called once for each engine created in onStart; when initialisation fails, nothing is
		// spoken.
		if (status == TextToSpeech.SUCCESS) {
			Log.d("TTSService", "init successful*************");
			if (mTts != null) {
				setTTSLanguage();
				SharedPreferences myPrefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// Pitch and speed are stored as strings, for example "1.5" becomes 1.5f; an
				// unparsable value such as "fast" resets both to 1.0.
				String pitch = myPrefs.getString(getApplicationContext()
						.getResources().getString(R.string.pref_tts_pitch), "1");
				String speed = myPrefs.getString(getApplicationContext()
						.getResources().getString(R.string.pref_tts_speed), "1");
				try {
					Log.d("TTSService", "PlayerService: onInit() pitch :" + pitch
							+ "  speed :" + speed);
					mTts.setPitch(Float.parseFloat(pitch));
					mTts.setSpeechRate(Float.parseFloat(speed));
				} catch (Exception e) {
					mTts.setPitch((float) 1.0);
					mTts.setSpeechRate((float) 1.0);
				}

				// Fires only for utterances that carry an id, which is the single-shot speak in
				// readName. It posts stop after the screen-off timeout, raised to at least 65000
				// ms, so a 30000 ms timeout becomes 65000.
				mTts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

					@Override
					public void onUtteranceCompleted(String utteranceId) {
						int defTimeOut = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT,65000);
						if(defTimeOut < 65000)
							defTimeOut = 65000;
						Log.d("TTSService", "PlayerService speaking \t:" + defTimeOut);
						handler.postDelayed(stop, defTimeOut);
					}
				});
			}
			// Runs for any successful init; the speak calls inside readName check mTts themselves.
			readName(mTtsText);
		}
	}

	/**
	 * Compares the default locale's country code, case-insensitively, with the German, French and
	 * Italian language codes, then checks the app's language resource for "es"; anything else
	 * falls to English.
	 */
	public void setTTSLanguage() {

		Log.d("TTSService", "setTTSLanguage	:" + Locale.getDefault());

		if (Locale.getDefault().getCountry()
				.equalsIgnoreCase(Locale.GERMAN.toString())) {
			if (mTts != null) {
				Locale locale = new Locale(Locale.GERMAN.getLanguage());
				mTts.setLanguage(locale);
				Log.d("TTSService", "setTTSLanguage	:" + Locale.GERMAN);
			}
		} else if (Locale.getDefault().getCountry()
				.equalsIgnoreCase(Locale.FRENCH.toString())) {
			if (mTts != null) {
				Locale locale = new Locale(Locale.FRENCH.getLanguage());
				mTts.setLanguage(locale);
				Log.d("TTSService", "setTTSLanguage	:" + Locale.FRENCH);
			}
		} else if (Locale.getDefault().getCountry()
				.equalsIgnoreCase(Locale.ITALIAN.toString())) {
			if (mTts != null) {
				Locale locale = new Locale(Locale.ITALIAN.getLanguage());
				mTts.setLanguage(locale);
				Log.d("TTSService", "setTTSLanguage	:" + Locale.ITALIAN);
			}
		} else if (getApplicationContext().getResources().getString(
				R.string.language).equalsIgnoreCase("es")) {
			if (mTts != null) {
				Locale locale = new Locale("es", "ES");
				mTts.setLanguage(locale);
				Log.d("TTSService", "setTTSLanguage	:es");
			}
		} else {
			if (mTts != null) {
				Locale locale = new Locale(Locale.UK.getLanguage());
				mTts.setLanguage(locale);
				Log.d("TTSService", "setTTSLanguage	:" + Locale.US);
			}
		}
	}

	/**
	 * For a voice-data check result, creates the engine on pass or on failure, and opens the
	 * engine's data installer when the data is bad or missing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("TTSService", "PlayerService  onActivityResult " + resultCode);
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				Log.d("Announcer trans :",
						"PlayerService is up and running " + resultCode);

				mTts = new TextToSpeech(this, this);
				break;

			case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
			case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
				Log.d("TTSService", "PlayerService Need language stuff: " + resultCode);

				Intent dataIntent = new Intent();
				dataIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(dataIntent);
				break;

			case TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL:
			default:
				try {
					mTts = new TextToSpeech(this, this);
				} catch (Exception e) {

				}
				Log.d("TTSService", "PlayerService Got a failure. PlayerService apparently not available");
				break;

			}
		}
	}

	/**
	 * Ignores null text and the literal string "null". In repeat mode a new timer speaks prefix,
	 * name and suffix 2 s after it starts and then every 5 s. With the default preferences that is
	 * an empty prefix, the name, then " calling".
	 */
	public void readName(final String name) {
		if (name != null && !name.equalsIgnoreCase("null")) {
			handler = new Handler();
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			SharedPreferences myPrefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			final String msg_before = myPrefs.getString(getApplicationContext()
					.getResources().getString(R.string.pref_msg_before_key), "");
			final String msg_after = myPrefs.getString(getApplicationContext()
					.getResources().getString(R.string.pref_msg_after_key),
					" calling");

			Log.d("TTSService", "Message to play :" + msg_before + "  after :" + msg_after
					+ " mModeRepeat:" + mModeRepeat);

			if (mModeRepeat) {
				doAsynchronousTask = new TimerTask() {
					@Override
					public void run() {
						// Each tick posts to the handler, so speak runs on the handler's thread
						// and not on the timer thread.
						handler.post(new Runnable() {
							public void run() {
								if (mTts != null) {
									mTts.speak(msg_before + " " + name + " "
											+ msg_after, TextToSpeech.QUEUE_ADD,
											null);
									Log.d("TTSService", "PlayerService speaking :" + name);
								}
							}
						});
					}
				};
				timer.schedule(doAsynchronousTask, 2000, 5000);

			} else {

				// Single-shot mode passes an utterance id so that onUtteranceCompleted schedules
				// the stop; it does not speak if the engine is already talking.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"stringId");
				if (mTts != null && !mTts.isSpeaking())
					mTts.speak(name, TextToSpeech.QUEUE_ADD, params);
				Log.d("Announcer trans :", "PlayerService speaking :" + name);
			}

		}
	}

	@Override
	public void onShake() {
		// Acts only when the shake-to-stop preference is on; it then mirrors the close branch of
		// onStart using the stored start intent, including the skip window for ringer intents.
		if(ApplicationUtils.getBoolPreferences(mContext,
				mContext.getResources().getString(R.string.pref_shake_stop_key), false))
		{
			Log.d("TTSService", "its shaking baby");
			isSms = false;
			if(mIntent != null)
			{
				
				boolean isRinger = mIntent.getBooleanExtra("action_ringer",false);
				// For call announcements the ringer is also kept silent, not just the speech
				// stopped.
				if(type != null && type.equals("call")){
					ApplicationUtils.keepRingerSilent(this);
				}
				Log.v("TTSService:", " TTSService.onStart() action stop :ringer " + isRinger
									+ "  mSkipEvent :" + mSkipEvent);
				if (isRinger) {
					if (!mSkipEvent) {
						Log.v("TTSService:", "action stop : 11111111111111111");
						mIntent.setClassName("com.taldadex.namespeaker",
								"com.taldadex.namespeaker.TransActivity");
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						mIntent.putExtra("finish", true);
						mContext.startActivity(mIntent);
						stopSelf();
				}
			} else {
					Log.v("TTSService:",
							"action stop : 2222222222222222222 ");
					mIntent.setClassName("com.taldadex.namespeaker",
							"com.taldadex.namespeaker.TransActivity");
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					mIntent.putExtra("finish", true);
					mContext.startActivity(mIntent);
					stopSelf();
				}
			}
		}
	}
}
