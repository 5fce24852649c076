/*
 * Reads and writes single settings by key in one private preferences file, returning "", 0 or 0f
 * for a key that was never set.
 */
package com.melvolin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one preferences file.
 */
public class PreferenceHelper {

	private static final String FILE_NAME = "esmoking";

	private static SharedPreferences getPreferences(Context context) {
		// Every helper opens the same named file, so a value written through one method is read by
		// any other.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored text, "" when unset
	 */
	public static String get(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static float getFloat(Context context, String key) {
		return getPreferences(context).getFloat(key, 0);
	}

	public static void setParam(Context context, String key, String value) {
		// commit writes to disk before it returns, so a read right after sees the value; its
		// success flag is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void setIntParam(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void setFloatParam(Context context, String key, float value) {
		getPreferences(context).edit().putFloat(key, value).commit();
	}

	public static void removePreference(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
