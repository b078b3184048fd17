/*
 * Speaks the caller's name repeatedly through text-to-speech while a call rings. onStart stores
 * the name from the start intent, replaces the TTS engine and posts the intent to a handler on a
 * background thread. That handler records the start id and this instance in CallReceiver's static
 * fields so a later broadcast can stop the service. Speech begins only in onInit, once the engine
 * is ready: it applies language, pitch and speed, then readName schedules the repeating
 * announcement. onDestroy cancels the timer, stops and shuts down the engine, and quits the
 * background looper.
 */
package com.taldadex.namespeaker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.taldadex.utils.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service implements TextToSpeech.OnInitListener {
    public static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    /**
     * Looper of the HandlerThread made in onCreate; it is quit in onDestroy so that the thread
     * ends.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    private TextToSpeech mTts;
    private String mCallerName;
    private static final int REQ_TTS_STATUS_CHECK = 0;
    private Context context;
    private Timer timer;
    private Handler handler;

    /**
     * Lock shared by beginStartingService and finishStartingService, so a start request and a stop
     * request never run at the same time.
     */
    private static final Object mStartingServiceSync = new Object();


	@Override
	public void onCreate() {
		Log.v("PlayerService: onCreate()");
		HandlerThread thread = new HandlerThread("NameSpeaker",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		context = getApplicationContext();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

	}

    @Override
    public void onStart(Intent intent, int startId) {
        Log.v("PlayerService: onStart()");
        try {
        	// Set before the engine is created so that onInit has a name to read; a null intent
        	// gives an empty name.
        	mCallerName = intent!= null?intent.getStringExtra(CallReceiver.CALLER_NAME):"";
        } catch(Exception ex) {}

        try {
            // speaking starts from onInit()
            if (mTts != null)
                mTts.shutdown();
            // The constructor returns at once; this service's onInit is called later with the
            // engine's status.
            mTts = new TextToSpeech(this, this);
        } catch(Exception ex) {
            if (context != null) {
                Toast.makeText(context, "Your handset does not support Text-to-speech." +
                        "TTS apparently not available", Toast.LENGTH_LONG).show();
            }
            ex.printStackTrace();
        }
        // arg1 carries the start id and obj carries the intent to handleMessage on the background
        // thread.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        mServiceHandler.sendMessage(msg);

    }


	@Override
	public void onDestroy() {
        Log.v("PlayerService: onDestroy()");
        // Cancelling the timer ends the repeating announcement; stopping the engine then cuts off
        // any speech already queued.
        if (timer != null)
            timer.cancel();

		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}
	
	private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v("PlayerService: handleMessage()");
            int serviceId = msg.arg1;
            // Publishing the id and this instance lets CallReceiver.onIdle stop this start later.
            // stopSelfResult ends the service only if this id is still the latest start, so a
            // newer call keeps it running.
            CallReceiver.serviceId = serviceId;
            CallReceiver.pService = PlayerService.this;
              Intent intent = (Intent) msg.obj;
              if(intent!=null){
                  String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                  mCallerName = intent.getStringExtra(CallReceiver.CALLER_NAME);
                  Log.v("player service: name:" + mCallerName + " number :"+number);

            } else {
                  Log.v("player service: NULL intent :"+intent);
                 // A null intent carries no caller to announce, so this start is ended at once.
                 PlayerService.finishStartingService(PlayerService.this, serviceId);
            }
        }
    }

	public static void beginStartingService(Context context, Intent intent)     {
		synchronized(mStartingServiceSync) {
            Log.v("PlayerService: beginStartingService() :" +intent.getStringExtra(CallReceiver.CALLER_NAME));
			// CallReceiver has already redirected the intent to this class, so this call starts
			// PlayerService, and onStart follows.
			context.startService(intent);
		}
	}

	public static void finishStartingService(Service service, int startId) {
		synchronized(mStartingServiceSync) {
            Log.v("PlayerService: finishStartingService()" );
			service.stopSelfResult(startId);
		}
	}
	
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   
		   Log.v("PlayerService  onActivityResult "+ resultCode);
	        if (requestCode == REQ_TTS_STATUS_CHECK) {
	               switch (resultCode) {
	                   case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
	                       Log.v("PlayerService is up and running "+ resultCode);
	                       mTts = new TextToSpeech(this, this);
	                       break;                                
	                   case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
	                   case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
	                   case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
	                       // missing data, install it
	                       Log.v("PlayerService Need language stuff: "+resultCode);
	                       Intent installIntent = new Intent();
	                       installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
	                       startActivity(installIntent);                            
	                       break;
	                   default:
	                	   try{
		                       mTts = new TextToSpeech(this, this);	                		   
	                	   }catch(Exception ex){}
		                Log.v("PlayerService Got a failure. PlayerService apparently not available");    
	               }
	           } 
	   }
	   	   
	@Override   
	public void onInit(int status) {
		// Any status other than SUCCESS skips readName, so nothing is spoken for this start.
		if (status == TextToSpeech.SUCCESS) {
			Log.v("init successful*************");
			    if (mTts != null) {
    				setTTSLanguage();
    		        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Pitch and speed are stored as strings; the default "1" parses to 1.0, which
                    // is normal pitch and rate, and "1.5" gives 1.5 times normal.
                    String pitch = myPrefs.getString(context.getResources().getString(R.string.pref_tts_pitch), "1");
                    String speed = myPrefs.getString(context.getResources().getString(R.string.pref_tts_speed), "1");

                    Log.v("PlayerService: onInit() pitch :" + pitch + "  speed :"+speed);
                    mTts.setPitch( Float.parseFloat(pitch));
                    mTts.setSpeechRate(Float.parseFloat(speed));
			}

			readName(mCallerName);
		}
	}

	public void readName(final String name) {
	
		// Created on the thread that runs readName, so each timer tick posts speak back to that
		// thread's looper instead of calling it from the Timer's own thread.
		handler = new Handler();
		// Cancelling any earlier timer keeps a single announcement loop, even when onInit runs
		// again after a new start.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		final String msg_before = myPrefs.getString(context.getResources().getString(R.string.pref_msg_before_key), "");
		final String msg_after = myPrefs.getString(context.getResources().getString(R.string.pref_msg_after_key), "");

        Log.v("Message to play :"+msg_before + "  after :"+msg_after);
        // repeat the announcement until the service is destroyed
        TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						// mCallerName is read at each tick, so a newer start's name is used from
						// the next announcement on. QUEUE_ADD appends rather than interrupting
						// speech that is still playing. With before text "Call from" and an empty
						// after text, the spoken string is "Call from " + name + " ".
						mTts.speak(msg_before + " " + mCallerName + " " + msg_after, TextToSpeech.QUEUE_ADD, null);
						Log.v("PlayerService speaking :"+name);
					}
				});
			}
			};
			// The first announcement comes after 2 seconds, then one every 5 seconds (at 2, 7, 12
			// s and so on) until readName or onDestroy cancels the timer.
			timer.schedule(doAsynchronousTask, 2000, 5000);
	}

	   public void setTTSLanguage(){
		   String ttslang;
		   // The language choice lives in a separate private preferences file, not the default one
		   // read elsewhere; a missing key means English(US).
		   SharedPreferences pref= getSharedPreferences("CSRPreferences", Context.MODE_PRIVATE);
		   ttslang=pref.getString("TTSpos", "English(US)").trim();
		   Log.e("ttslang "+ ttslang);
		   Locale locale;
		   // The stored value is compared after trimming; a value matching none of the seven names
		   // leaves the engine's current language in place.
		   if (ttslang.equals("English(US)")){
			   if (mTts != null){
				   // new Locale(language) keeps only the language code, so English(US) gives plain
				   // "en" with no country, while English(UK) below uses Locale.UK with country GB.
				   locale= new Locale(Locale.US.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *English");
			   }else
				   Log.v("mtts is null*****");
		   }else if(ttslang.equals("English(UK)")){
			   if (mTts != null){
				   locale= Locale.UK;
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *English");
			   }else
				   Log.v("mtts is null *****");
		   }else if(ttslang.equals("French")){
			   if (mTts != null){
				   locale= new Locale(Locale.FRENCH.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *fr");
			   }else
				   Log.v("mtts is null *****");
		   }else if(ttslang.equals("Chinese")){
			   if (mTts != null){
				   locale= new Locale(Locale.CHINESE.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *ch");
			   }else
				   Log.v("mtts is null *****");
		   }else if(ttslang.equals("Japanese")){
			   if (mTts != null){
				   locale= new Locale(Locale.JAPANESE.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang  *jp");
			   }else
				   Log.v("mtts is null *****");
		   }else if(ttslang.equals("Italian")){
			   if (mTts != null){
				   locale= new Locale(Locale.ITALIAN.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *italian");
			   }else
				   Log.v("mtts is null *****");
		   }else if(ttslang.equals("German")){
			   if (mTts != null){
				   locale= new Locale(Locale.GERMAN.getLanguage());
				   mTts.setLanguage(locale);
                   Log.v("mtts lang *ge");
			   }else
				   Log.v("mtts is null *****");
		   }
		   }
	   }
