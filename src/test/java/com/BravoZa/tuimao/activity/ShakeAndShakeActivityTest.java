/*
 * Simulates a shake on a Robolectric accelerometer to drive the daily sign-in. shake() registers
 * the sensor, gives the shake sound a media entry, starts the screen and sends two readings spaced
 * 100 ms apart. The test checks that the first shake vibrates, opens the sign-in calendar and pays
 * 0.10. A second shake on the same day must still open the calendar, but say that the user already
 * signed in and pay nothing.
 */
package com.BravoZa.tuimao.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.BravoZa.tuimao.AppTestCase;
import com.BravoZa.tuimao.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShakeAndShakeActivityTest extends AppTestCase {

	/** Starts the screen and shakes the phone: two accelerometer readings far apart. */
	private static ShakeAndShakeActivity shake() throws Exception {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		// The screen plays this raw sound on a shake; MediaInfo(500, 0) describes it as a 500 ms
		// clip with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.BravoZa.tuimao/" + R.raw.shake_sound),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		ShakeAndShakeActivity a = start(ShakeAndShakeActivity.class);
		for (float x : new float[] { 0, 40 }) {
			// The clock moves 100 ms before each reading so the two samples are apart in time; x
			// jumping from 0 to 40 is the sudden change the screen takes as a shake.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, 0, 0 }).build());
		}
		return a;
	}

	@Test
	public void shakeSignsInOnceADayAndGoesOnToTheCalendar() throws Exception {
		logIn();
		ShakeAndShakeActivity a = shake();
		// A recognized shake starts the vibrator.
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals(SinginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		waitToast("签到成功！");
		assertEquals("0.10", user().getString("money"));

		// A fresh screen and a second shake on the same day open the calendar again without a
		// second payment.
		assertEquals(SinginActivity.class.getName(), waitForStarted(shake()).getComponent().getClassName());
		waitToast("今天已经签到过了");
		assertEquals("0.10", user().getString("money"));
	}
}
