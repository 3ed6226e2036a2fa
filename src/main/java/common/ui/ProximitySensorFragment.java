/*
 * Fragment counterpart of ProximitySensorActivity, acting on the hosting BaseActivity's
 * brightness, window and root view. onCreate builds the same reading-comparison listener, onResume
 * registers it when enabled and allowed by the user setting, and onPause removes it. Unlike the
 * activity version, unregisterSensor only removes the listener; onPause itself restores a dimmed
 * screen and records that it was dimmed so onResume can dim again once.
 */
package common.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import cn.velmeria.lmkit.device.ScreenHelper;

import common.settings.UserSettings;

public abstract class ProximitySensorFragment extends BaseFragment {

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SensorEventListener sensorListener;
    private boolean sensorEnabled;
    private boolean hasProximitySensor;

    private int savedBrightness = 0;
    private int savedBrightnessMode = -1;

    private float lastDistance = -1;

    private boolean screenDimmed;
    private boolean dimmedBeforePause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System services and all screen changes go through the host activity.
        sensorManager = (SensorManager) getBaseActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        hasProximitySensor = proximitySensor != null;
        if (hasProximitySensor) {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    final float distance = event.values[0];
                    // Example: readings 5 then 0 call onNear, 0 then 5 call onFar, equal readings
                    // call neither.
                    if (lastDistance != -1) {
                        if (distance < lastDistance) {
                            onNear();
                        } else if (distance > lastDistance) {
                            onFar();
                        }
                    }
                    lastDistance = distance;
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
        }
        // Starts true even without a sensor; registerSensor still checks hasProximitySensor.
        sensorEnabled = true;
    }

    @Override
    public void onPause() {
        // The listener goes first so no reading changes the screen during restore, and the dim
        // state is captured before restoreScreen clears it.
        unregisterSensor();
        dimmedBeforePause = screenDimmed;
        if (screenDimmed) {
            restoreScreen();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sensorEnabled) {
            registerSensor();
        }
        if (dimmedBeforePause && UserSettings.isEnableProximitySensor()) {
            // Clearing the flag keeps a later resume from dimming again unless a new dim was
            // recorded.
            dimmedBeforePause = false;
            dimScreen();
        }
    }

    protected void onNear() {
        dimScreen();
    }

    protected void onFar() {
        restoreScreen();
    }

    protected void dimScreen() {
        // Brightness and mode are read before forcing manual mode and brightness 0, so
        // restoreScreen can put them back.
        savedBrightness = ScreenHelper.getCurrentBrightness(getBaseActivity());
        if (ScreenHelper.isAutoBrightness(getBaseActivity())) {
            savedBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            ScreenHelper.setBrightnessMode(getBaseActivity(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        ScreenHelper.setBrightness(getBaseActivity(), 0.0F);
        ScreenHelper.fullScreen(getBaseActivity());
        getBaseActivity().getRootView().setVisibility(View.GONE);
        screenDimmed = true;
    }

    protected void restoreScreen() {
        // Example: a saved 0 becomes 50; automatic mode returns only after the brightness write
        // and only if dimScreen recorded it.
        if (savedBrightness == 0) {
            savedBrightness = 50;
        }
        if (ScreenHelper.isAutoBrightness(getBaseActivity())) {
            ScreenHelper.setBrightnessMode(getBaseActivity(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        ScreenHelper.setBrightness(getBaseActivity(), savedBrightness);
        ScreenHelper.exitFullScreen(getBaseActivity());
        getBaseActivity().getRootView().setVisibility(View.VISIBLE);

        if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenHelper.setBrightnessMode(getBaseActivity(), savedBrightnessMode);
        }
        savedBrightnessMode = -1;
        savedBrightness = 0;
        screenDimmed = false;
    }

    protected void registerSensor() {
        if (hasProximitySensor && UserSettings.isEnableProximitySensor()) {
            sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    protected void unregisterSensor() {
        if (hasProximitySensor) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
