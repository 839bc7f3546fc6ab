/*
 * Plain stand-in for Baidu's LocationClient (location device), written for this project from its
 * caller. start() hands each registered listener one fix on the main thread, read from the Java
 * system properties location.latitude, location.province and location.city. Without
 * location.latitude the fix fails: the listener gets null, the failure its caller checks for.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The settings change nothing here: one fix comes per start(). */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("location.latitude");
		if (lat == null || lat.trim().length() == 0) {
			return null;
		}
		return new BDLocation(System.getProperty("location.province"), System.getProperty("location.city"));
	}
}
