/*
 * Watches the accelerometer once start() registers this object and calls the OnShakeListener on
 * each reading whose total acceleration is more than SHAKE_G times Earth's gravity. stop()
 * unregisters it. The started flag keeps start() from registering twice and stop() from
 * unregistering when nothing was registered.
 */
package cn.prinovia.app.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells of a shake of the phone: the accelerometer reads more than SHAKE_G times gravity.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_G = 2.5f;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started = false;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** Listens to the accelerometer, if the phone has one; a second start changes nothing. */
	public void start() {
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null && !started) {
			// The flag takes registerListener's result, so if registration fails it stays false
			// and a later start() tries again.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// A phone lying still reads about 9.81 in total, so g is about 1. A jolt of (20, 15, 10)
		// gives sqrt(725) ≈ 26.9, and 26.9 / 9.81 ≈ 2.74, which is above 2.5 and calls onShake.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (g > SHAKE_G && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
