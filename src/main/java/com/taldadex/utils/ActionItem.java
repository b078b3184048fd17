/*
 * Bundles an action id, a title and an icon, all fixed once by the constructor.
 */
package com.taldadex.utils;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
