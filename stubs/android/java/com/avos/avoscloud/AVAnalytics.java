/*
 * Plain stand-in for LeanCloud's AVAnalytics, written for this project from its callers: the
 * page, fragment and event reports are only logged; nothing is sent.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public final class AVAnalytics {

	private static final String TAG = "AVAnalytics";

	private AVAnalytics() {
	}

	/**
	 * Crash reporting never starts in this stub whatever enable says, unlike LeanCloud, which
	 * reports crashes when enable is true.
	 */
	public static void enableCrashReport(Context context, boolean enable) {
	}

	/**
	 * The session length is ignored in this stub.
	 */
	public static void setSessionContinueMillis(long millis) {
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onFragmentStart(String name) {
		Log.d(TAG, "fragment start " + name);
	}

	public static void onFragmentEnd(String name) {
		Log.d(TAG, "fragment end " + name);
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}
}
