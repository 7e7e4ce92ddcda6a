/*
 * Checks the 3x3 matrix and vector helpers, including calls whose output object is also an input,
 * and the rotation that VOOSMPSphericalVideoViewImpl builds from rotation vector readings plus
 * touch pitch, heading and FOV. Expected matrices are built in double precision with rx, rz and
 * mul. Readings are built as quaternions and sent through the shadow sensor manager to the
 * listener the view registers in start().
 */
package com.telvinex.OSMPSensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telvinex.OSMPPlayerImpl.VOOSMPSphericalVideoViewImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SphericalRotationTest {
    /**
     * Tolerance for comparing the view's float matrices with the double-precision expected values.
     */
    private static final float EPS = 1e-5f;

    private Context mContext;
    private ShadowSensorManager mShadowSM;
    private Sensor mSensor;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mShadowSM = shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE));
        mSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        mShadowSM.addSensor(mSensor);
    }

    // ---- rotations on known angles (row-major 3x3, right-handed) ----

    private static double[] rx(double deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        return new double[]{1, 0, 0, 0, c, -s, 0, s, c};
    }

    private static double[] rz(double deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        return new double[]{c, -s, 0, s, c, 0, 0, 0, 1};
    }

    private static double[] mul(double[] a, double[] b) {
        double[] r = new double[9];
        // Row-major product: r[i][j] is row i of a dotted with column j of b.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                r[3 * i + j] = a[3 * i] * b[j] + a[3 * i + 1] * b[3 + j] + a[3 * i + 2] * b[6 + j];
        return r;
    }

    private static Matrix3x3d mat(double[] m) {
        // Passes the nine values to the constructor in row-major order.
        return new Matrix3x3d(m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8]);
    }

    private static void assertMatrix(double[] expected, float[] actual) {
        assertEquals(9, actual.length);
        for (int i = 0; i < 9; i++) {
            assertEquals("element " + i, expected[i], actual[i], EPS);
        }
    }

    /** Rotation vector reading {x, y, z, w} of: heading psi about Z, then tilt theta about X, then roll phi about Z. */
    private static float[] reading(double psi, double theta, double phi) {
        // q is qz(psi)·qx(theta)·qz(phi). It is reordered on output because qmul keeps w first
        // while the sensor reading puts w last.
        double[] q = qmul(qmul(quat(psi, 2), quat(theta, 0)), quat(phi, 2));
        return new float[]{(float) q[1], (float) q[2], (float) q[3], (float) q[0]};
    }

    private static double[] quat(double deg, int axis) {
        double h = Math.toRadians(deg) / 2;
        // The axis index picks the slot: 0 is x, 1 is y, 2 is z. Slot 0 always holds the scalar
        // part.
        double[] q = {Math.cos(h), 0, 0, 0};
        q[1 + axis] = Math.sin(h);
        return q;
    }

    private static double[] qmul(double[] p, double[] q) {
        // Hamilton product, with the scalar stored at index 0.
        return new double[]{
                p[0] * q[0] - p[1] * q[1] - p[2] * q[2] - p[3] * q[3],
                p[0] * q[1] + p[1] * q[0] + p[2] * q[3] - p[3] * q[2],
                p[0] * q[2] - p[1] * q[3] + p[2] * q[0] + p[3] * q[1],
                p[0] * q[3] + p[1] * q[2] - p[2] * q[1] + p[3] * q[0]};
    }

    private void send(float... values) {
        mShadowSM.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(mSensor).setValues(values).build());
    }

    @Test
    public void matrixProductInPlaceOnKnownAngles() {
        Matrix3x3d a = mat(rz(30));
        // The output is also the first factor, so mult must read all of a before it overwrites
        // anything.
        Matrix3x3d.mult(a, mat(rx(45)), a);
        assertMatrix(mul(rz(30), rx(45)), a.getArrayF());

        Matrix3x3d b = mat(rx(45));
        Matrix3x3d.mult(mat(rz(30)), b, b);
        assertMatrix(mul(rz(30), rx(45)), b.getArrayF());

        Matrix3x3d c = mat(rz(30));
        // All three arguments are the same object. Squaring a 30-degree rotation must give 60
        // degrees.
        Matrix3x3d.mult(c, c, c);
        assertMatrix(rz(60), c.getArrayF());

        Matrix3x3d i = new Matrix3x3d();
        i.setIdentity();
        Matrix3x3d.mult(i, mat(rx(45)), i);
        assertMatrix(rx(45), i.getArrayF());
    }

    @Test
    public void matrixTimesVectorInPlace() {
        Vector3d v = new Vector3d(1, 0, 0);
        Matrix3x3d.mult(mat(rz(90)), v, v);
        assertEquals(0, v.x, 1e-12);
        assertEquals(1, v.y, 1e-12);
        assertEquals(0, v.z, 1e-12);

        Vector3d w = new Vector3d(0, 0, 1);
        Matrix3x3d.mult(mat(rx(30)), w, w);   // (0, -sin30, cos30)
        assertEquals(0, w.x, 1e-12);
        assertEquals(-0.5, w.y, 1e-12);
        assertEquals(Math.sqrt(3) / 2, w.z, 1e-12);
    }

    @Test
    public void crossInPlaceAndNormalize() {
        Vector3d x = new Vector3d(1, 0, 0);
        Vector3d y = new Vector3d(0, 1, 0);
        Vector3d.cross(x, y, y);   // result is b
        assertTrue(y.sameValues(new Vector3d(0, 0, 1)));

        Vector3d a = new Vector3d(0, 0, 2);
        Vector3d.cross(a, new Vector3d(3, 0, 0), a);   // result is a
        assertTrue(a.sameValues(new Vector3d(0, 6, 0)));

        Vector3d s = new Vector3d(0, -1, 1);
        // The cross product of a vector with itself is zero, and normalizing the zero vector must
        // leave it zero rather than producing NaN.
        Vector3d.cross(s, s, s);
        assertTrue(s.sameValues(new Vector3d(0, 0, 0)));
        s.normalize();
        assertTrue(s.sameValues(new Vector3d(0, 0, 0)));

        Vector3d n = new Vector3d(3, 0, 4);
        // (3,0,4) has length 5, so it becomes (0.6,0,0.8), and its dot product with z is 0.8.
        n.normalize();
        assertEquals(1, n.length(), 1e-12);
        assertEquals(0.8, Vector3d.dot(n, new Vector3d(0, 0, 1)), 1e-12);
    }

    @Test
    public void rotationFromReadingPlusTouch() {
        // Before a reading the head view is the identity: the camera is at the pole and the pitch
        // is held 5 degrees off it.
        VOOSMPSphericalVideoViewImpl idle = new VOOSMPSphericalVideoViewImpl(mContext);
        idle.start();
        assertMatrix(rx(-5), idle.getRotation());
        idle.stop();

        VOOSMPSphericalVideoViewImpl view = new VOOSMPSphericalVideoViewImpl(mContext);
        view.start();
        // start() registers exactly one sensor listener.
        assertEquals(1, mShadowSM.getListeners().size());
        float s45 = (float) Math.sin(Math.toRadians(45)), c45 = (float) Math.cos(Math.toRadians(45));
        send(s45, 0, 0, c45);   // upright: 90 degrees about X
        assertMatrix(rx(90), view.getRotation());

        // The view direction (0,-1,0) pitches about (-1,0,0); heading turns about Z.
        view.setTouchPitch(10);
        view.setTouchPitch(20);
        view.setTouchHeading(45);
        // Touch pitches add up: 10 then 20 gives 30, so the upright 90 degrees becomes 60. The
        // 45-degree heading is then applied on the left about Z.
        assertMatrix(mul(rz(45), rx(60)), view.getRotation());

        // Pitch is held 5 degrees short of the pole.
        view.setTouchPitch(100);
        // Adding 100 more would carry the view past the pole, so it stops at 5 degrees.
        assertMatrix(mul(rz(45), rx(5)), view.getRotation());

        send(0, 0, (float) Math.sin(Math.toRadians(15)), (float) Math.cos(Math.toRadians(15)));   // flat, 30 about Z
        view.setTouchPitch(-85);
        // The flat reading's 30 degrees about Z stays as the right-hand factor, while the pitch
        // part lands 5 degrees off the pole, as in the idle case.
        assertMatrix(mul(rz(45), mul(rx(-5), rz(30))), view.getRotation());

        view.stop();
        // stop() unregisters the listener, so the reading sent next does not change the rotation.
        assertEquals(0, mShadowSM.getListeners().size());
        send(s45, 0, 0, c45);
        assertMatrix(mul(rz(45), mul(rx(-5), rz(30))), view.getRotation());
    }

    @Test
    public void rotationWithScreenStraightDown() {
        VOOSMPSphericalVideoViewImpl view = new VOOSMPSphericalVideoViewImpl(mContext);
        view.start();
        send(1, 0, 0, 0);   // 180 degrees about X: the head view is diag(1,-1,-1)
        view.setTouchHeading(20);
        // A view turned straight down, at 180 degrees, is held at 175.
        assertMatrix(mul(rz(20), rx(175)), view.getRotation());

        // 180 degrees about (0.6, 0.8, 0): the reading's head view has z-z = -1.0000001.
        send(0.6f, 0.8f, 0, 0);
        view.setTouchPitch(-30);
        double[] s = {2 * 0.36 - 1, 2 * 0.48, 0, 2 * 0.48, 2 * 0.64 - 1, 0, 0, 0, -1};
        assertMatrix(mul(rz(20), mul(rx(-5), s)), view.getRotation());
        view.setTouchPitch(195);
        // A pitch past the opposite pole is likewise held 5 degrees short of it, giving −175.
        assertMatrix(mul(rz(20), mul(rx(-175), s)), view.getRotation());
        view.stop();
    }

    @Test
    public void sensorRollDoesNotDependOnHeading() {
        VOOSMPSphericalVideoViewImpl view = new VOOSMPSphericalVideoViewImpl(mContext);
        view.start();
        // Sweeps every whole degree of heading, checking portrait and landscape readings at each
        // one.
        for (int psi = 0; psi < 360; psi += 1) {
            send(reading(psi, 90, 0));   // upright, portrait
            // The roll is read after getRotation has processed the new reading.
            view.getRotation();
            // Plus and minus 180 are the same roll, so only the magnitude is checked.
            assertEquals("heading " + psi, 180, Math.abs(view.getSensorRoll()), 1e-3);
            send(reading(psi, 90, 90));   // upright, landscape
            view.getRotation();
            assertEquals("heading " + psi, -90, view.getSensorRoll(), 1e-3);
        }
        view.stop();
    }

    @Test
    public void fallsBackToGameRotationVector() {
        // With only a game rotation vector sensor present, the view must still follow its
        // readings.
        mShadowSM.removeSensor(mSensor);
        mSensor = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        mShadowSM.addSensor(mSensor);
        VOOSMPSphericalVideoViewImpl view = new VOOSMPSphericalVideoViewImpl(mContext);
        view.start();
        float s45 = (float) Math.sin(Math.toRadians(45)), c45 = (float) Math.cos(Math.toRadians(45));
        send(s45, 0, 0, c45);
        assertMatrix(rx(90), view.getRotation());
        view.stop();
    }

    @Test
    public void fovAndNoContext() {
        VOOSMPSphericalVideoViewImpl view = new VOOSMPSphericalVideoViewImpl(mContext);
        // A new view starts with a FOV of 65.
        assertEquals(65f, view.getFOV(), 0);
        view.setFOV(40);
        assertEquals(40f, view.getFOV(), 0);

        // A null context gives no view from the factory and a null rotation from a directly built
        // view.
        assertNull(voSphericalVideoViewImpl.createFromContext(null));
        assertNull(new VOOSMPSphericalVideoViewImpl(null).getRotation());
    }
}
