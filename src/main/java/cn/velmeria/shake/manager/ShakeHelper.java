/*
 * Keeps a process-wide list of shake listeners and feeds them from one shared ShakeDetector backed
 * by the system SensorManager. Registering a listener creates the detector on first use, and its
 * hearShake callback runs dispatchOnShake over every wrapper. Each wrapper may throttle its
 * listener through an Interval. Unregistering removes the wrapper and stops the detector once the
 * list is empty; the SensorManager stays cached.
 */
package cn.velmeria.shake.manager;

import android.content.Context;
import android.hardware.SensorManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.Interval;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 摇一摇，外部系统层
 */
public class ShakeHelper {

    private static SensorManager sSensorManager;
    private static ShakeDetector sShakeDetector;
    /**
     * Copy-on-write, so dispatchOnShake can iterate while listeners are added or removed, even
     * from inside onShake.
     */
    private static CopyOnWriteArrayList<ShakeListenerWrapper> sOnShakeListeners;

    private static class ShakeListenerWrapper {
        OnShakeListener listener;
        Interval mInterval;

        ShakeListenerWrapper(OnShakeListener listener, Interval interval) {
            this.listener = listener;
            this.mInterval = interval;
        }

        /**
         * A null interval means no throttling; otherwise Interval.check decides whether this shake
         * reaches the listener.
         */
        boolean checkPeriod() {
            return mInterval == null || mInterval.check();
        }

        void onShake() {
            if (listener != null && checkPeriod()) {
                listener.onShake();
            }
        }

        /**
         * Equality looks only at the wrapped listener, so a fresh wrapper finds an existing entry
         * for the same listener whatever its interval.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ShakeListenerWrapper) {
                return listener.equals(((ShakeListenerWrapper) o).listener);
            }
            return super.equals(o);
        }
    }

    static {
        sOnShakeListeners = new CopyOnWriteArrayList<ShakeListenerWrapper>();
    }

    public interface OnShakeListener {
        public void onShake();
    }

    public static void registerOnShakeListener(OnShakeListener shakeListener, Interval interval) {
        if (shakeListener == null) {
            return;
        }
        initSensorManagerIfNeed();
        ShakeListenerWrapper wrapper = new ShakeListenerWrapper(shakeListener, interval);
        // Removing the old entry first keeps one entry per listener and lets a second registration
        // replace its interval.
        sOnShakeListeners.remove(wrapper);
        sOnShakeListeners.add(wrapper);
    }

    public static void unregisterOnShakeListener(OnShakeListener shakeListener) {
        if (shakeListener == null) {
            return;
        }
        ShakeListenerWrapper wrapper = new ShakeListenerWrapper(shakeListener, null);
        sOnShakeListeners.remove(wrapper);
        uninitSensorManagerIfNeed();
    }

    private static void dispatchOnShake() {
        if (sOnShakeListeners != null && sOnShakeListeners.size() > 0) {
            for (ShakeListenerWrapper wrapper : sOnShakeListeners) {
                wrapper.onShake();
            }
        }
    }

    private static void initSensorManagerIfNeed() {
        if (sShakeDetector == null) {
            sShakeDetector = new ShakeDetector(new ShakeDetector.Listener() {

                @Override
                public void hearShake() {
                    dispatchOnShake();
                }
            });
        }
        if (sSensorManager == null) {
            sSensorManager = (SensorManager) AppUtils.getContext()
                    .getSystemService(Context.SENSOR_SERVICE);
        }
        // start is called on every registration, not only when the detector is first built.
        if (sSensorManager != null) {
            // 启动
            sShakeDetector.start(sSensorManager);
        }
    }

    private static void uninitSensorManagerIfNeed() {
        if (sOnShakeListeners.isEmpty()) {
            if (sShakeDetector != null) {
                sShakeDetector.stop();
            }
        }
    }

    private ShakeHelper() {
    }
}
