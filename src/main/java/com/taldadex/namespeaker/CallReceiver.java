/*
 * Listens for phone-state broadcasts and turns them into starts and stops of PlayerService, which
 * speaks the caller's name. On ringing it announces only when three things hold: the speaker
 * preference is on, the ringer is in normal mode, and the previous state was not off hook. On
 * off-hook or idle it stops the service, but only if the preference is on. Stopping goes through
 * the static pService and serviceId that PlayerService's handler fills in. lastKnownPhoneState
 * carries the last seen state from one broadcast to the next.
 */
package com.taldadex.namespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.taldadex.utils.ApplicationUtils;
import com.taldadex.utils.Log;

public class CallReceiver extends BroadcastReceiver {

    Context mContext;
    public static final String CALLER_NAME = "callername";
    /**
     * Start id of the latest start PlayerService has handled, or -1 until the first one; it is
     * passed to stopSelfResult when the call ends.
     */
    public static int serviceId = -1;
    public static PlayerService pService = null;

    /**
     * Static so the previous broadcast's state is still available on the next one, where it is
     * used to spot a second call ringing during a call.
     */
    private static String lastKnownPhoneState = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context.getApplicationContext();
        Log.v("CallReceiver: onReceive()"+intent.getAction());
        // The broadcast intent itself, with its state and number extras, is redirected to
        // PlayerService and becomes the service's start intent.
        intent.setClass(context, PlayerService.class);
        intent.putExtra("result", getResultCode());

        if (intent.getAction().equalsIgnoreCase(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            String newPhoneState;
            if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
                newPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            }
            else
                newPhoneState = null;

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean enabled = myPrefs.getBoolean(mContext.getResources().getString(R.string.pref_name_speaker_enabled_key), false);
                Log.v("CallReceiver: onRinging() enabled:"+enabled);

                AudioManager am = null;
                if (context != null) {
                    am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                }
                // Vibrate counts as silent, so only the normal ringer mode allows an announcement.
                boolean silentMode =    (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) || (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
                // Skip the announcement for a call that rings while another one is off hook
                if (enabled && silentMode == false &&
                        ( (lastKnownPhoneState == null) ||
                                (lastKnownPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) == false) ) )
                    onRinging(intent);
            }
            else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean enabled = myPrefs.getBoolean(mContext.getResources().getString(R.string.pref_name_speaker_enabled_key), false);
                Log.v("CallReceiver: onRinging() enabled:"+enabled);

                if (enabled)
                    onIdle(intent);
            }
            else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                boolean enabled = myPrefs.getBoolean(mContext.getResources().getString(R.string.pref_name_speaker_enabled_key), false);
                Log.v("CallReceiver: onRinging() enabled:"+enabled);

                if (enabled)
                    onIdle(intent);
                }

            // Saved after the branches so that the ringing check above sees the state from the
            // previous broadcast. Ringing after OFFHOOK (a call waiting during a call) is skipped;
            // ringing after IDLE is spoken.
            lastKnownPhoneState = newPhoneState;
            }
    }

    private void onRinging(Intent intent) {
        // A contact found for the number supplies the spoken name; otherwise the service still
        // starts, with the placeholder name.
        String incomingNumber=intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        ApplicationUtils.ContactIdentification contactInfo = ApplicationUtils.getPersonIdFromPhoneNumber(mContext, incomingNumber);
        if (contactInfo != null ) {
            Log.v("CallReceiver: onRinging() NUMBER :"+incomingNumber + " NAME :" + contactInfo.contactName);
            intent.putExtra(CALLER_NAME, contactInfo.contactName);
            PlayerService.beginStartingService(mContext,intent);
        } else {
            intent.putExtra(CALLER_NAME, " Unknown ");
            PlayerService.beginStartingService(mContext,intent);
            Log.v("CallReceiver: onRinging() NUMBER not in contacts:" + incomingNumber);
        }
    }

    private void onIdle(Intent intent) {
        // There is nothing to stop until PlayerService has handled a start and published itself
        // here.
        if (pService != null)
            PlayerService.finishStartingService(pService, serviceId);
    }

}
