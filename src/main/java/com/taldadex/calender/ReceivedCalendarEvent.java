/*
 * Handles calendar reminder broadcasts by turning the reminder URI into an event and passing its
 * text to TTSService. The number at the end of the URI is looked up as an alarm time through
 * Utility.getEventID, and the resulting event id is passed to Utility.getEventDetails for the
 * title, description and start time. From these it builds a display text and a spoken announcer
 * text for launchActivity. The receiver keeps no state between broadcasts.
 */
package com.taldadex.calender;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.taldadex.namespeaker.R;
import com.taldadex.namespeaker.TTSService;
import com.taldadex.utils.ApplicationUtils;
import com.taldadex.utils.Log;

public class ReceivedCalendarEvent extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Broadcasts with any other action are ignored.
	        if(intent.getAction().equals("android.intent.action.EVENT_REMINDER")){
	            
	            Uri uri = intent.getData();
	            // parseId reads the last path segment of the data URI as a long; the next line
	            // looks it up as an alarm time, not as an event id.
	            Long id =ContentUris.parseId(uri);
	            Log.v("Calender event occurred : uri" +uri +" id:" +id);
	            int event_id=Utility.getEventID(context.getContentResolver(),id);
	            
	            // getEventID returns 0 when no alert row matches or its query fails, so 0 means
	            // nothing is announced.
	            if(event_id!=0){
		            // Entries in this array can be null when the event query fails partway, which
		            // is why the description is checked for null before use.
		            String [] eventDetails =Utility.getEventDetails(context.getContentResolver(),event_id);
	                Log.v("Calender event occurred :event_id :" +event_id );
	                Log.v("Calender event occurred :"+eventDetails[Utility.EVENT_TITLE] + " : "+eventDetails[Utility.EVENT_DESCRIPTION] +" : "+eventDetails[Utility.EVENT_TIME]);
			
		            
			             PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.pref_calender_key), true);
			             // Announcing calendar events is switched off regardless of the preference
			             boolean isEnable=false;
			             if(isEnable){
			            	 // Defaults to false, so the description is added to the spoken text
			            	 // only when this preference is turned on.
			            	 boolean isContentEnable=PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getResources().getString(R.string.pref_event_content_key), false);
			            	 // display is the text shown on screen; announcer below is the text to
			            	 // be spoken, and both always include the title and the formatted
			            	 // start time.
			            	 String display =context.getResources().getString(R.string.event_title)+eventDetails[Utility.EVENT_TITLE]+" \n"+context.getResources().getString(R.string.event_time)+eventDetails[Utility.EVENT_TIME];
			            	 if(eventDetails[Utility.EVENT_DESCRIPTION]!=null)
			            		 display	+=" \n"+context.getResources().getString(R.string.event_desc)+eventDetails[Utility.EVENT_DESCRIPTION];
			            	 else
			            		 display	+=" \n"+context.getResources().getString(R.string.event_desc)+context.getResources().getString(R.string.event_na);
			            		 
			            	 String announcer =context.getResources().getString(R.string.event_stmt_start)+eventDetails[Utility.EVENT_TITLE]+context.getResources().getString(R.string.event_stmt)
			            			 					+"\n "+context.getResources().getString(R.string.event_time)+eventDetails[Utility.EVENT_TIME];
			            	 if(isContentEnable){
			            		 String details=eventDetails[Utility.EVENT_DESCRIPTION];
			            		 if(details==null)
			            			 details=context.getResources().getString(R.string.event_na);
			            		 announcer+="\n"+context.getResources().getString(R.string.event_details)+details;
			            			 
			            	 }
			            	 launchActivity(context, display, announcer);
			            		 
			             }
	            	
	            }
	            
	        }
	    }
	    
	    

	    /**
	     * Starts TTSService with extras that mark the request as a non-SMS calendar event shown in
	     * the UI without repeat, with display as the full content and name as the spoken text.
	     */
	    private void launchActivity(Context context, String display,String name) {
			boolean readName = true;
			// While the active_call preference is set, readsms is sent as false.
			if (ApplicationUtils.getBoolPreferences(context, "active_call")) {
				readName = false;
			}

			com.taldadex.utils.Log.v("ReceivedCalendarEvent: launchActivity() name : "
							+ name);

				Intent serv = new Intent(context, TTSService.class);
				serv.putExtra("action", "open");
				serv.putExtra("isSms", false);
				serv.putExtra("show_ui", true);
				serv.putExtra("isEvent", true);
				serv.putExtra("readsms", readName);
				serv.putExtra("repeat", false);
				serv.putExtra("full_content", display);
				serv.putExtra("announcer", name);
				context.startService(serv);

		}
}
