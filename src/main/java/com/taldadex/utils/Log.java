/*
 * Wraps android.util.Log with a fixed tag; verbose output is gated by DEBUG, while errors are
 * always logged.
 */
package com.taldadex.utils;

public class Log {
	public static final boolean DEBUG = true;
	public static final String LOGTAG = "NameSpeaker";

	//log.v convenience method.
	public static void v(String msg) {
		if (DEBUG)
			android.util.Log.v(LOGTAG, msg);
	}

	//log.e convenience method
	public static void e(String msg) {
		android.util.Log.e(LOGTAG, msg);
	}
}
