/*
 * Plain stand-in for Baidu's LocationClient (location device), written for this project from its
 * caller. start() hands each registered listener one fix on the main thread, read from the Java
 * system properties location.latitude, location.longitude, location.province, location.city,
 * location.district and location.addr. Without location.latitude the fix fails: its type is
 * BDLocation.TypeCriteriaException (62) and it holds no place; otherwise TypeNetWorkLocation (161).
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
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null, null, null, null);
		}
		String lng = System.getProperty("location.longitude", "0");
		return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(lat.trim()),
				Double.parseDouble(lng.trim()), System.getProperty("location.province"),
				System.getProperty("location.city"), System.getProperty("location.district"),
				System.getProperty("location.addr"));
	}
}
