/*
 * Checks that voVSyncHelper, once enabled on its own thread, samples the vsync on the main looper
 * about once a second rather than every frame. After disable() it leaves nothing scheduled.
 */
package com.telvinex.OSMPRender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class voVSyncHelperTest {
    @Test
    public void whileEnabledTheVsyncIsTakenAgainEverySecondNotEveryFrame() throws Exception {
        // A one-element array lets the worker thread's lambda hand the helper back to the test.
        final voVSyncHelper[] helper = new voVSyncHelper[1];
        Thread player = new Thread(() -> {
            helper[0] = voVSyncHelper.newVSyncHelper(RuntimeEnvironment.getApplication());
            helper[0].init();
            helper[0].enable();
        });
        player.start();
        player.join();
        // init() must have set up a nonzero native context.
        assertNotEquals(0L, helper[0].getContext());

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        assertTrue(main.isIdle());
        // Works out how far ahead the next main-looper task is. It must be more than 500 ms and at
        // most 1000 ms away.
        long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue("next vsync sample in " + next + " ms", next > 500 && next <= 1000);
        main.idleFor(Duration.ofSeconds(3));
        // After 3 simulated seconds the looper still has no task due now, so sampling has not
        // switched to every frame.
        assertTrue(main.isIdle());

        helper[0].disable();
        main.idleFor(Duration.ofSeconds(3));
        // Duration.ZERO from getNextScheduledTaskTime means no task is left on the main looper.
        assertEquals(Duration.ZERO, main.getNextScheduledTaskTime());
        helper[0].uninit();
    }
}
