/*
 * Turns accelerometer samples into shake events. Samples less than 70 ms after the last one used
 * are dropped. For the others, the change in acceleration per millisecond is scaled and compared
 * with the threshold. Listening begins in the constructor and lasts until stop is called.
 */
package com.BravoZa.tuimao.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from construction on and calls OnShakeListener.onShake when the
 * phone moves faster than SPEED_THRESHOLD.
 */
public class ShakeListener implements SensorEventListener {

	private static final int SPEED_THRESHOLD = 3000;
	private static final int INTERVAL = 70;
	private final SensorManager sensorManager;
	private OnShakeListener listener;
	private float lastX, lastY, lastZ;
	private long lastTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		if (sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Unregistering first keeps a repeated start from registering twice. Clearing lastTime
			// makes the next sample only a baseline.
			sensorManager.unregisterListener(this);
			lastTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.uptimeMillis();
		long interval = now - lastTime;
		if (interval < INTERVAL) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		boolean first = lastTime == 0;
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// A combined jump of 21 across the three axes over 70 ms gives 21 / 70 * 10000 = 3000,
		// which just reaches the threshold.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		// The first sample after start is compared with stale last values, so it never fires.
		if (!first && speed >= SPEED_THRESHOLD && listener != null) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
