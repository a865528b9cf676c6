/*
 * Checks that MotionSensor, once init has it listening to the accelerometer, smooths each reading
 * into its gravity vector and stops updating after dispose.
 */
package com.privono.evasysmon.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** MotionSensor low-pass filters the accelerometer into gravity until it is disposed. */
@RunWith(RobolectricTestRunner.class)
public class MotionSensorTest {

	@Test
	public void accelerometerEventsAreLowPassFilteredUntilDispose() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		MotionSensor motion = new MotionSensor();
		motion.init(context);

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.81f, 0}).build());
		// Starting from zero, one 9.81 reading gives 0.2 * 9.81 = 1.962, so each event keeps 0.8
		// of the old value and adds 0.2 of the new one.
		assertEquals(1.962f, motion.getGravity()[1], 1e-4);
		for (int i = 0; i < 100; i++)
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.81f, 0}).build());
		// After 101 events the remaining gap is 9.81 * 0.8^101, far below 1e-3.
		assertEquals(9.81f, motion.getGravity()[1], 1e-3);
		assertEquals(0f, motion.getGravity()[0], 0);

		motion.dispose();
		// Sent after dispose, this reading must change nothing: x stays 0 and y stays near 9.81.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {5, 0, 0}).build());
		assertEquals(0f, motion.getGravity()[0], 0);
		assertEquals(9.81f, motion.getGravity()[1], 1e-3);
	}
}
