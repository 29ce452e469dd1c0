/*
 * Holds one SharedPreferences shared by every subclass. The file is opened by the first init call
 * and kept for the life of the process. The read and write helpers do nothing, or return a
 * fallback, while it is still unset.
 */
package cn.jpush.android.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

public abstract class PrefsBase {
	
	/**
	 * Set once: later init calls with other contexts keep the first file.
	 */
	private static SharedPreferences prefs;

	public static void init(final Context context) {
		if (null == prefs) {
			prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * apply queues the disk write in the background, so the new value is readable at once but may
	 * not be on disk yet.
	 */
	protected static void putString(final String key, final String value) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}

	protected static void saveFalse(final String key, final boolean value) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, false);
		editor.apply();
	}
	
	/**
	 * Yields true when no file is open or the key is absent.
	 */
	protected static Boolean getBoolean(final String key, final boolean defaultValue) {
		if (prefs != null) {
			return prefs.getBoolean(key, true);
		}
		return true;
	}
	
	protected static String getString(final String key, final String defaultValue) {
		if (prefs != null) {
			return prefs.getString(key, defaultValue);
		}
		return defaultValue;
	}
}
