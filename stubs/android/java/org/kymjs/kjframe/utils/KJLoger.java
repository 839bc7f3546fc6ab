/*
 * Stand-in for KJFrame's KJLoger, written for this project from its callers: debug(...) and
 * log(...) print through android.util.Log while IS_DEBUG is set, exception(...) prints the stack
 * trace while DEBUG_LOG is set, and openActivityState switches the lifecycle lines that
 * KJActivity prints.
 */
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {

	private static final String TAG = "KJLoger";

	/** Prints the exceptions handed to exception(...). */
	public static boolean DEBUG_LOG = true;
	/** Prints the messages handed to debug(...) and log(...). */
	public static boolean IS_DEBUG = true;

	private static boolean showActivityState = true;

	private KJLoger() {
	}

	public static void openActivityState(boolean open) {
		showActivityState = open;
	}

	public static void debug(String msg) {
		if (IS_DEBUG) {
			Log.i(TAG, "" + msg);
		}
	}

	public static void debug(String msg, String detail) {
		if (IS_DEBUG) {
			Log.i(TAG, msg + ": " + detail);
		}
	}

	public static void log(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(tag, "" + msg);
		}
	}

	public static void exception(Exception e) {
		if (DEBUG_LOG && e != null) {
			Log.w(TAG, e.toString(), e);
		}
	}

	/** Lifecycle line written by KJActivity while openActivityState(true) is in force. */
	public static void state(String className, String state) {
		if (showActivityState) {
			Log.d("activity_state", className + state);
		}
	}
}
