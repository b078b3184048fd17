/*
 * Starts BatteryReciverService, which registers the battery listener, on each broadcast this
 * receiver gets; the intent action is only logged, not checked.
 */
package com.taldadex.namespeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootTimeReceiver extends BroadcastReceiver {
	private String TAG = "Announcer";
	Context mContext;

	

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Boot Completed "+intent.getAction());
		mContext = context;
		Intent serv = new Intent(context, BatteryReciverService.class);
		context.startService(serv);

	}
}
