/*
 * Stand-in for KJFrame's PreferenceHelper, written for this project from its callers: reads and
 * writes one value in the SharedPreferences file named by the caller (MODE_PRIVATE).
 */
package org.kymjs.kjframe.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {

	private PreferenceHelper() {
	}

	private static SharedPreferences prefs(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static void write(Context context, String fileName, String k, boolean v) {
		prefs(context, fileName).edit().putBoolean(k, v).commit();
	}

	public static void write(Context context, String fileName, String k, int v) {
		prefs(context, fileName).edit().putInt(k, v).commit();
	}

	public static void write(Context context, String fileName, String k, String v) {
		prefs(context, fileName).edit().putString(k, v).commit();
	}

	public static boolean readBoolean(Context context, String fileName, String k, boolean defv) {
		return prefs(context, fileName).getBoolean(k, defv);
	}

	public static int readInt(Context context, String fileName, String k, int defv) {
		return prefs(context, fileName).getInt(k, defv);
	}

	public static String readString(Context context, String fileName, String k, String defv) {
		return prefs(context, fileName).getString(k, defv);
	}
}
