package info.garmerex.belradio;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer between resume() and pause() and calls onShake once the phone has
 * been shaken: SHAKE_COUNT strong changes of acceleration, each within SHAKE_TIMEOUT of the last.
 */
public class ShakeListener implements SensorEventListener {
	/** Summed change of the three axes between two readings, in m/s², that counts as strong. */
	private static final float FORCE_THRESHOLD = 15f;
	private static final long SHAKE_TIMEOUT = 500;
	private static final int SHAKE_COUNT = 3;

	public interface OnShakeListener {
		public void onShake();
	}

	private SensorManager sensorManager;
	private OnShakeListener shakeListener;
	private float[] lastValues;
	private long lastForceTime;
	private int forceCount;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		shakeListener = listener;
	}

	public void resume() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		sensorManager.unregisterListener(this);
		lastValues = null;
		forceCount = 0;
	}

	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (lastValues != null) {
			float change = Math.abs(values[0] - lastValues[0]) + Math.abs(values[1] - lastValues[1])
					+ Math.abs(values[2] - lastValues[2]);
			if (change > FORCE_THRESHOLD) {
				long now = SystemClock.uptimeMillis();
				if (now - lastForceTime > SHAKE_TIMEOUT) {
					forceCount = 0;
				}
				lastForceTime = now;
				if (++forceCount >= SHAKE_COUNT) {
					forceCount = 0;
					if (shakeListener != null) {
						shakeListener.onShake();
					}
				}
			}
		}
		lastValues = values.clone();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
