/*
 * Keeps the last device orientation worked out from accelerometer readings, stored in a volatile
 * field so other threads can read it. start() registers for updates and stop() unregisters. Until
 * an event arrives, or when the device has no accelerometer, getOrientation returns 0.
 */
package com.baidu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Follows how the device is held (gravity sensor), to turn recorded frames upright. */
public class DeviceRotationSensor implements SensorEventListener {
    private final SensorManager sensorManager;
    /**
     * Written by the sensor callback and read by getOrientation, possibly from another thread;
     * volatile makes each new value visible to readers.
     */
    private volatile int orientation;

    public DeviceRotationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Does nothing when the system gives no sensor service or no accelerometer, so orientation
     * then stays at 0.
     */
    public void start() {
        if (sensorManager != null) {
            Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (s != null) {
                sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /** 0, 90, 180 or 270 degrees. */
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The axis with the larger reading decides the result. For example, x = 9.5 and y = 1.0
        // gives 90, and x = -9.5 gives 270. When both axes read the same, the y branch decides.
        float x = event.values[0];
        float y = event.values[1];
        if (Math.abs(x) > Math.abs(y)) {
            orientation = x > 0 ? 90 : 270;
        } else {
            orientation = y > 0 ? 0 : 180;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
