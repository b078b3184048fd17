/*
 * Turns sensor events into shake callbacks. Each reading's three axis values are converted to a
 * total acceleration in g. A reading above the threshold fires the listener unless it comes within
 * half a second of the previous strong reading.
 */
package com.taldadex.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	// acceleration, in g, that counts as a shake
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	// events closer than this to the last shake belong to the same shake
	private static final long SHAKE_SLOP_TIME_NS = 500000000L;

	public interface OnShakeListener {
		void onShake();
	}

	private final OnShakeListener mListener;
	/**
	 * Starting one slop interval below zero makes the first strong reading count as a new shake
	 * for any non-negative timestamp.
	 */
	private long mShakeTimestamp = -SHAKE_SLOP_TIME_NS;

	public ShakeDetector(OnShakeListener listener) {
		mListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// A device at rest reads about 1 g, so only a sharp jolt passes 2.7.
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			boolean sameShake = event.timestamp - mShakeTimestamp < SHAKE_SLOP_TIME_NS;
			// Updated even within the same shake, so strong readings every 0.3 s keep extending
			// the window and give a single callback.
			mShakeTimestamp = event.timestamp;
			if (!sameShake)
				mListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
