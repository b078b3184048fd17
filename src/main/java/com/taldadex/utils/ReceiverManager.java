package com.taldadex.utils;

import android.content.Context;

public class ReceiverManager {
	private static ReceiverManager sInstance;
	private final Context mContext;

	private ReceiverManager(Context context) {
		mContext = context;
	}

	public static synchronized ReceiverManager init(Context context) {
		if (sInstance == null)
			sInstance = new ReceiverManager(context.getApplicationContext());
		return sInstance;
	}
}
