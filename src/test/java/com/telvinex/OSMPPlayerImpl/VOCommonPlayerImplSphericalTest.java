/*
 * Checks that a spherical video view driven by the device's rotation sensor, touch and zoom
 * reaches the player's engine, along with the fixed-angle view. Each test gets a fresh
 * PlayerFixture and a shadow rotation vector sensor that is registered before the view starts.
 * Updates run on the main looper, so the tests advance it in 50 ms steps with frames() before
 * reading what the engine last received under the rotation parameter. tearDown stops the view
 * before it destroys the fixture.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voVideoViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.Arrays;

/**
 * The spherical-video job as an app uses it: the engine gets what a tracked spherical view
 * computes from the device's rotation sensor, touch and zoom, and the fixed angles.
 */
@RunWith(RobolectricTestRunner.class)
public class VOCommonPlayerImplSphericalTest {
    private static final VO_OSMP_RETURN_CODE NONE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    /**
     * getParameter takes an int id, so the controller's constant is narrowed to int here.
     */
    private static final int PARAM_ROTATION = (int) voVideoViewController.PARAM_SPHERICAL_ROTATION;

    /**
     * Gives PlayerFixture a fresh root directory for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture f;
    private ShadowSensorManager mSensors;
    private Sensor mSensor;
    private VOOSMPSphericalVideoViewImpl mView;

    @Before
    public void setUp() {
        f = new PlayerFixture(tmp.getRoot()).init();
        // The sensor is added to the shadow manager before the view is built, so start() has a
        // rotation vector sensor to register with.
        mSensors = shadowOf((SensorManager) f.activity.getSystemService(Context.SENSOR_SERVICE));
        mSensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        mSensors.addSensor(mSensor);
        mView = new VOOSMPSphericalVideoViewImpl(f.activity);
        mView.start();
    }

    @After
    public void tearDown() {
        mView.stop();
        f.destroy();
    }

    /** Sets the rotation sensor's reading: a rotation of deg about the world X axis. */
    private void tilt(double deg) {
        // Builds a quaternion {x, y, z, w} from half the angle. For example, 60 degrees gives h =
        // 30 degrees and the values {0.5, 0, 0, 0.866}.
        double h = Math.toRadians(deg) / 2;
        mSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mSensor)
                .setValues(new float[]{(float) Math.sin(h), 0, 0, (float) Math.cos(h)}).build());
    }

    private static void frames(long ms) {
        // Runs every main-looper task that falls due within ms and moves the clock forward by that
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the engine was last given under the rotation parameter: 9 rotation floats, then the FOV. */
    private float[] engineView() {
        // Returns null until the engine has been given something, which the second test relies on.
        return (float[]) f.player.getParameter(PARAM_ROTATION, null);
    }

    /** The engine has what the view computes now. */
    private float[] assertEngineHasTheView() {
        float[] got = engineView();
        // The first 9 floats are compared with a 1e-6 tolerance and the FOV exactly, so the engine
        // must get the view's values unchanged.
        assertEquals(10, got.length);
        assertArrayEquals(mView.getRotation(), Arrays.copyOf(got, 9), 1e-6f);
        assertEquals(mView.getFOV(), got[9], 0f);
        return got;
    }

    @Test
    public void turningTheDeviceReachesTheEngine() {
        assertEquals(NONE, f.player.enableSphericalVideo(true));
        assertArrayEquals(new Object[]{true}, f.engine().value("EnableSphericalVideo"));
        assertEquals(NONE, f.player.setSphericalVideoView(mView));
        // Waits 50 ms so the first update can reach the engine.
        frames(50);
        float[] level = assertEngineHasTheView();

        tilt(60);
        frames(50);
        float[] tilted = assertEngineHasTheView();
        // A 60-degree tilt has to change what the engine holds, so the engine does not keep the
        // level reading.
        assertFalse(Arrays.equals(level, tilted));

        tilt(120);
        frames(50);
        assertFalse(Arrays.equals(tilted, assertEngineHasTheView()));
    }

    @Test
    public void touchAndZoomReachTheEngineUntilDisabled() {
        // The tilt is applied before the view is attached, but nothing reaches the engine while
        // spherical video is off.
        tilt(90);
        assertEquals(NONE, f.player.setSphericalVideoView(mView));
        frames(50);
        assertNull("nothing before spherical video is enabled", engineView());

        assertEquals(NONE, f.player.enableSphericalVideo(true));
        frames(50);
        float[] before = assertEngineHasTheView();
        // Until setFOV is called, the engine gets maxFOV.
        assertEquals(VOOSMPSphericalVideoViewImpl.maxFOV, before[9], 0f);

        mView.setTouchHeading(30);
        mView.setTouchPitch(20);
        mView.setFOV(40);
        frames(50);
        float[] after = assertEngineHasTheView();
        assertEquals(40f, after[9], 0f);
        // Touch heading and pitch change the rotation part, not only the FOV.
        assertFalse(Arrays.equals(Arrays.copyOf(before, 9), Arrays.copyOf(after, 9)));

        assertEquals(NONE, f.player.enableSphericalVideo(false));
        assertArrayEquals(new Object[]{false}, f.engine().value("EnableSphericalVideo"));
        // Once spherical video is disabled, later zoom changes are not forwarded, and the engine
        // keeps the last array it received.
        mView.setFOV(20);
        frames(50);
        assertArrayEquals(after, engineView(), 0f);
    }

    @Test
    public void fixedAnglesReachTheEngine() {
        assertEquals(NONE, f.player.enableSphericalVideo(true));
        assertEquals(NONE, f.player.setSphericalVideoView(30f, -10f, 60f));
        // The three angles go to the engine in order, as Floats.
        assertArrayEquals(new Object[]{30f, -10f, 60f}, f.engine().value("SphericalVideoView"));
    }
}
