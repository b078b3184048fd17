/*
 * Lazily creates one shared ReceiverManager, and every later init call returns that same object.
 */
package com.taldadex.utils;

import android.content.Context;

public class ReceiverManager {
	private static ReceiverManager sInstance;
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public static synchronized ReceiverManager init(Context context) {
		if (sInstance == null)
			sInstance = new ReceiverManager();
		return sInstance;
	}
}
