/*
 * Subclasses the platform DialogPreference, exposing only the constructor that XML inflation uses.
 */
package com.taldadex.preference;

import android.content.Context;
import android.util.AttributeSet;

public class DialogPreference extends android.preference.DialogPreference {

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
