/*
 * Base for fragments that track device orientation from the accelerometer and the magnetometer.
 * Listeners are registered in onResume and removed in onPause. Each reading is copied into that
 * sensor's buffer, and every event recomputes the rotation matrix and the angles in
 * orientationAngles for subclasses to read.
 */
package com.obmeren.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.daltedex.business.base.BBaseFragment;
import com.obmeren.util.Logger;

public class SensorFragment extends BBaseFragment implements SensorEventListener {

    private SensorManager sensorManager;
    private final float[] accelerometerValues = new float[3];
    private final float[] magnetometerValues = new float[3];
    private final float[] rotationMatrix = new float[9];

    protected final float[] orientationAngles = new float[3];
    /**
     * Stays true until onResume runs; after that it is false if either sensor failed to register,
     * as when getDefaultSensor returns null for a missing sensor.
     */
    protected boolean sensorsRegistered = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fetched on attach so it exists before onResume registers listeners.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean accelerometerRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        boolean magnetometerRegistered = sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        sensorsRegistered = accelerometerRegistered && magnetometerRegistered;
    }

    @Override
    public void onPause() {
        super.onPause();
        // One call removes this listener from both sensors.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the first three values (x, y, z) are copied; any further entries in
            // event.values are ignored.
            System.arraycopy(event.values, 0, accelerometerValues,
                    0, accelerometerValues.length);
            Logger.logDebug("SensorFragment", accelerometerValues[0] + " " + accelerometerValues[1] + " " + accelerometerValues[2]);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerValues,
                    0, magnetometerValues.length);
            Logger.logDebug("SensorFragment", magnetometerValues[0] + " " + magnetometerValues[1] + " " + magnetometerValues[2]);
        }
        // Runs on every event, even before both sensors have reported, while the other buffer may
        // still hold zeros.
        updateOrientation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    protected void updateOrientation() {
            // The null skips the inclination matrix. getOrientation then overwrites
            // orientationAngles with azimuth, pitch and roll in radians.
            SensorManager.getRotationMatrix(rotationMatrix, null,
                    accelerometerValues, magnetometerValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
    }
}
