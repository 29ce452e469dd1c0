/*
 * Static helpers that keep a string value and an on/off flag in the preferences file opened by
 * PrefsBase. The getters and disable call init first, but saveValue does not, so it writes only
 * once init has already run.
 */
package cn.jpush.android.prefs;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

public final class AppPrefs extends PrefsBase {
	
	public static void saveValue(String value) {
		putString(XorStringCodec._se_v1("").intern(), value);
	}

	public static String getValue(Context context) {
		init(context);
		return getString(XorStringCodec._se_v1("").intern(), "");
	}

	/**
	 * Yields true until disable has stored false, and also while no preferences file is open.
	 */
	public static boolean isEnabled(Context context) {
		init(context);

		return getBoolean(XorStringCodec._se_v1("").intern(), true);
	}
	
	public static void disable(Context context) {
		init(context);	
		saveFalse(XorStringCodec._se_v1("").intern(), false);
	}
}
