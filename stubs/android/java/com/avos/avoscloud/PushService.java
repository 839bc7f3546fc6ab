/*
 * Plain stand-in for LeanCloud's PushService, written for this project from its caller: keeps the
 * activity that opens a default push and the subscribed channels with theirs. A push (its JSON)
 * handed to push() reaches the app as the broadcast com.tuimao.recever.push with the JSON in the
 * extra com.avos.avoscloud.Data, which recever.TMAVBroadcastReceiver reads; no service is contacted.
 */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

	/** Delivers a push, as the service does when one arrives. */
	public static void push(Context context, String data) {
		Intent intent = new Intent("com.tuimao.recever.push");
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.avos.avoscloud.Data", data);
		context.sendBroadcast(intent);
	}
}
