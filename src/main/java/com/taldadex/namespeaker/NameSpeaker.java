/*
 * Preferences screen for the name speaker settings. onCreate loads the preference XML and sets
 * titles and layouts on the about and help dialog preferences. It also ties the SMS content
 * preference's enabled state to the SMS sender checkbox and starts the TTS data check. The same
 * enable rule is applied again in onSharedPreferenceChanged whenever that checkbox key changes.
 * onActivityResult answers the TTS check by logging success, offering to install voice data, or
 * showing a toast.
 */
package com.taldadex.namespeaker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.taldadex.preference.DialogPreference;
import com.taldadex.utils.Log;

public class NameSpeaker extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener{

	/**
	 * Request code that onActivityResult matches to pick out the result of the TTS data check.
	 */
	private static final int REQ_TTS_STATUS_CHECK = 0;
	private TextToSpeech mTts;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered so that toggling the SMS sender checkbox updates the content preference while
        // the screen is open.
        pref.registerOnSharedPreferenceChangeListener(this);

        // The casts assume these keys map to DialogPreference entries in the preferences XML; both
        // dialogs use the app name as title and differ only in layout.
        DialogPreference pref1 = (DialogPreference)findPreference(getString(R.string.pref_about_key));
        pref1.setDialogTitle(getString(R.string.app_name));
        pref1.setDialogLayoutResource(R.layout.about);
        
        DialogPreference pref2 = (DialogPreference)findPreference(getString(R.string.pref_help_key));
        pref2.setDialogTitle(getString(R.string.app_name));
        pref2.setDialogLayoutResource(R.layout.help);        

        boolean isEnabled = pref.getBoolean(getResources().getString(R.string.pref_sms_sender_key), false); 
        Preference myPref = getPreferenceScreen().findPreference(getString(R.string.pref_sms_content_key));
         // Initial state: with the sender checkbox off (its default is false), the SMS content
         // preference is greyed out.
         myPref.setEnabled(isEnabled);
        
        // check for TTS data
       Intent checkIntent = new Intent();
       checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
       // The TTS engine answers with a result code, which arrives in onActivityResult under
       // REQ_TTS_STATUS_CHECK.
       startActivityForResult(checkIntent, REQ_TTS_STATUS_CHECK);
    }
    

 	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
 		
 		// Only the sender checkbox key matters here; changes to any other key do nothing.
 		if(key.equals(getString(R.string.pref_sms_sender_key)))
 		{
 			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
 	        boolean isEnabled = pref.getBoolean(getResources().getString(R.string.pref_sms_sender_key), false); 
 	        Preference myPref = getPreferenceScreen().findPreference(getString(R.string.pref_sms_content_key));
 	        myPref.setEnabled(isEnabled); 			
 		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_TTS_STATUS_CHECK) {
			switch (resultCode) {
			   case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
				   Log.v("TTSActivity is up and running : "+resultCode);
	               break;
		       // These three result codes mean the voice data is absent or unusable, and all lead
		       // to the install prompt below.
		       case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
	            case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
	                // missing data, install it
	                Log.v("Need language stuff: "+resultCode);
	                
	                AlertDialog alert = new AlertDialog.Builder(this)
	                    .setMessage("Your phone does not have Text-to-speech data installed. Application can not work without TTS data. Would you like to install TTS data now?")
	                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                            	try{
						Intent installIntent = new Intent();
						installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						// Opens the engine's installer; if no activity handles the action,
						// ActivityNotFoundException shows the toast instead.
						startActivity(installIntent);
		                	        dialog.cancel();
	                            	}catch(ActivityNotFoundException ex)
	                            	{
						Toast.makeText(NameSpeaker.this, "Your handset does not support Text-to-speech." +
							"TTS apparently not available", Toast.LENGTH_LONG)
							.show();
	                            	}catch(Exception ex)
	                            	{
	                            		ex.printStackTrace();
	                            	}
	                            }
	                        })
	                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                dialog.cancel();
	                            }
	                        })
	                        .create();
	                    alert.show();
	                    break;
		       // Any other result code, such as a failed check, is treated as no TTS support on
		       // the handset.
		       default:
	                Toast.makeText(NameSpeaker.this, "Your handset does not support Text-to-speech." +
	                      "TTS apparently not available", Toast.LENGTH_LONG).show();                    
	                Log.v("Got a failure. TTSActivity apparently not available");
			}
		      } 

	}

}
