/*
 * Keeps the latest device orientation, which a sensor listener writes and readers copy out.
 * startTracking picks a sensor and registers the listener, and stopTracking unregisters it;
 * between the two, each sensor event overwrites the matrix. The matrix is guarded by its own
 * monitor and the tracking flag by the instance monitor, so a reader never waits on start or stop.
 */
package com.telvinex.OSMPSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telvinex.OSMPUtils.voLog;

/**
 * Tracks the device orientation with the rotation vector sensor (else the game rotation vector).
 * The head view is the 4x4 row-major device-to-world rotation of SensorManager.getRotationMatrixFromVector,
 * world Z up; it is the identity until the first reading.
 */
public class voSphericalVideoViewImpl {
    private static final String TAG = "@@@voSphericalVideoViewImpl";

    private final SensorManager mSensorManager;
    private final float[] mHeadView = new float[16];
    /**
     * True only while the listener is registered; guarded by the instance lock.
     */
    private boolean mTracking = false;

    private final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            synchronized (mHeadView) {
                // A 16-element target makes the call fill a 4x4 matrix; holding the lock keeps
                // readers from copying a half-written one.
                SensorManager.getRotationMatrixFromVector(mHeadView, event.values);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private voSphericalVideoViewImpl(SensorManager sensorManager) {
        mSensorManager = sensorManager;
        // Diagonal of the 4x4 identity, so reads before the first event get no rotation.
        mHeadView[0] = mHeadView[5] = mHeadView[10] = mHeadView[15] = 1;
    }

    /** Null for a null context. */
    public static voSphericalVideoViewImpl createFromContext(Context context) {
        if (context == null) return null;
        return new voSphericalVideoViewImpl((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /** A copy of the last head view: 16 floats. */
    public float[] getLastHeadView() {
        synchronized (mHeadView) {
            return mHeadView.clone();
        }
    }

    public synchronized void startTracking() {
        if (mTracking) return;
        Sensor sensor = null;
        if (mSensorManager != null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (sensor == null) sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        }
        if (sensor == null) {
            voLog.w(TAG, "no rotation vector sensor");
            return;
        }
        // The registration result is kept, so a refused registration leaves tracking off and a
        // later start can retry.
        mTracking = mSensorManager.registerListener(mListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        voLog.i(TAG, "startTracking %s: %s", sensor.getName(), mTracking);
    }

    public synchronized void stopTracking() {
        if (!mTracking) return;
        mSensorManager.unregisterListener(mListener);
        mTracking = false;
        voLog.i(TAG, "stopTracking");
    }
}
