/*
 * Turns accelerometer readings into shake callbacks by counting strong readings within a short
 * window. start registers this object for accelerometer events, and stop unregisters it. In
 * between, onSensorChanged keeps the window start, the peak count and the last-shake time.
 */
package cn.velmeria.shake.manager;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake from the accelerometer: when the acceleration beyond gravity passes a
 * threshold several times within half a second, the listener hears a shake (at most one a
 * second).
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    private static final float THRESHOLD = 4.0f;
    private static final long WINDOW_MS = 500;
    private static final int MIN_PEAKS = 3;
    private static final long QUIET_MS = 1000;

    private final Listener listener;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long windowStart;
    private int peaks;
    private long lastShake;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening; false when the device has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        // Already started, so nothing is registered a second time.
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        return accelerometer != null;
    }

    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Zero at rest. For example, a reading of magnitude 14 gives about 4.2 and counts as a
        // peak, and one of 5 gives about -4.8, which also counts because the test takes the
        // absolute value.
        double beyondGravity = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // Both times start at 0, so the first reading opens a window and the first shake is never
        // held back by the quiet period.
        if (now - windowStart > WINDOW_MS) {
            windowStart = now;
            peaks = 0;
        }
        if (Math.abs(beyondGravity) > THRESHOLD) {
            peaks++;
        }
        if (peaks >= MIN_PEAKS && now - lastShake > QUIET_MS) {
            lastShake = now;
            // Firing resets the peak count, so the next shake needs three fresh peaks.
            peaks = 0;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
