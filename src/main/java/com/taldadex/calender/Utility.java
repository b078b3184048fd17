/*
 * Reads event data from the Android calendar provider for reminder handling. getEventID maps an
 * alarm time to an event id through the calendar alerts table. getEventDetails then loads that
 * event's title, start time and description into a three-entry array indexed by the EVENT_
 * constants. Both queries close their cursor in finally and catch every exception, returning 0 or
 * a partly filled array instead of throwing.
 */
package com.taldadex.calender;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.taldadex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Utility{

    public static final String ALARM_TIME = "alarmTime";
    /**
     * These are positions in the array returned by getEventDetails and differ from the query's
     * column order, where dtstart is column 1 and description is column 2.
     */
    public static  final int EVENT_TITLE=0, EVENT_DESCRIPTION=1, EVENT_TIME=2;
    
    public static String[] getEventDetails(ContentResolver contentResolver,int id){
    	
    		Uri event = Uri.parse("content://com.android.calendar/events");
    		final String [] COLS = {
    				"title" ,
    				"dtstart",
    				"description"
    		};
    		
    		String[] event_details=new String[3];
    		String []WHERE  = {""+id};
			Cursor eventCursor = null;
			try{
	    		// Only the first row of the result is read below.
	    		eventCursor = contentResolver.query(event, COLS, "_id=?", WHERE, "dtstart ASC");
	    		
	    		eventCursor.moveToFirst();
	    		// Entries are filled in the order title, time, description. If a step throws, for
	    		// example trim on a null description or getString on an empty cursor, the later
	    		// entries stay null and the array is still returned.
	    		event_details[EVENT_TITLE]=eventCursor.getString(0).trim();
	    		// dtstart is read as a string, parsed to epoch milliseconds and formatted by
	    		// getDate.
	    		event_details[EVENT_TIME]=getDate(Long.parseLong(eventCursor.getString(1)));
	    		
	    		event_details[EVENT_DESCRIPTION]=eventCursor.getString(2).trim();
	    		
			}catch(Exception e){
				e.printStackTrace();
				Log.v("Calender event occurred : getEventDetails :"+e.toString());
			}finally{
				if(eventCursor!=null)
					eventCursor.close();
			}
			 return event_details;
	    		
	    	
    }
    
    public static int getEventID(ContentResolver contentResolver,Long alarmTime){
    		String selection=  ALARM_TIME + "=?";
    		Uri alert = Uri.parse("content://com.android.calendar/calendar_alerts");
    		final String [] COLS = {
    				"event_id",
    				ALARM_TIME
    		};
    		
    		String []WHERE  = {""+alarmTime};
    		int eventId=0;
    		Cursor eventCursor = null;
    		try{
    			
	    		eventCursor = contentResolver.query(alert, COLS, selection , WHERE, ALARM_TIME+" ASC");
	    		
	    		// Each matching row overwrites eventId, so the result is the event_id of the last
	    		// row returned; with no rows it stays 0.
	    		while (eventCursor.moveToNext()) {
	    			Log.v("Calender event details EVENT_ID  :"+eventCursor.getString(eventCursor.getColumnIndex("event_id")));
	    			Log.v("Calender event details  ALARM_TIME :"+eventCursor.getString(eventCursor.getColumnIndex(ALARM_TIME )));
	    			eventId = Integer.parseInt(eventCursor.getString(eventCursor.getColumnIndex("event_id")));
	    	    }
    		}
    		catch(Exception e){
    			e.printStackTrace();
				Log.v("Calender event occurred : getEventID :"+e.toString());
    		}finally{
    			if(eventCursor!=null)
    				eventCursor.close();
    		}
			 return eventId; 
    		
    }
    
    
  
    /**
     * Formats epoch milliseconds as weekday, two-digit day, month name, year, 24-hour time and
     * full time zone name, using the default locale and time zone.
     */
    public static String getDate(long milliSeconds)
    {
    	// Create a DateFormatter object for displaying date in specified format.
    	SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm:ss zzzz");
 
    	// Create a calendar object that will convert the date and time value in milliseconds to date. 
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(milliSeconds);
    	return formatter.format(calendar.getTime());
    }
    
   

}
