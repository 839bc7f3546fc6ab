/*
 * Plain stand-in for LeanCloud's PushService, written for this project from its caller: keeps the
 * activity that opens a default push and the subscribed channels with theirs. Pushes reach the
 * app as the broadcast that recever.TMAVBroadcastReceiver reads; nothing is received here.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PushService {

	public static Class<? extends Activity> defaultPushCallback;

	public static final Map<String, Class<? extends Activity>> subscriptions =
			new HashMap<String, Class<? extends Activity>>();

	private PushService() {
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		defaultPushCallback = cls;
	}

	public static synchronized void subscribe(Context context, String channel,
			Class<? extends Activity> cls) {
		subscriptions.put(channel, cls);
	}
}
