/*
 * Checks, under Robolectric's shadow display service, how the output-control server reports HDCP
 * through its Handler. Adding and then resizing an unprotected display posts one message 37 with
 * the HDCP type and 0, and the display becoming secure posts a second with 1. Once the listener is
 * stopped, removing the display posts nothing.
 */
package com.telvinex.OSMPOutputControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;

import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class voOSOutputControlServerTest {
    private static final int HDCP = VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();

    @Test
    public void unprotectedExternalDisplayBlocksOnceAndUnblocksWhenGone() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> posted = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is recorded as what:arg1:arg2, so the asserts can compare the whole
                // sequence as one string.
                posted.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
            }
        };
        voOSOutputControlServer server = new voOSOutputControlServer(context, handler);
        server.startDisplayListener();
        // Starting twice must not register a second listener; the single message asserted below
        // depends on that.
        server.startDisplayListener();

        int external = ShadowDisplayManager.addDisplay("w640dp-h480dp");
        // Idling the main looper delivers the display callbacks and the server's posted messages
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDisplayManager.changeDisplay(external, "w800dp-h600dp");
        shadowOf(Looper.getMainLooper()).idle();
        // The add and the resize together produce just one message, with 0 in arg2.
        assertEquals("[37:" + HDCP + ":0]", posted.toString());
        assertEquals(false, new voOSDisplayManager(context).isHDCPForHDMI());

        Display display = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(external);
        // FLAG_SECURE on the shadow display is the change that the next display event reports as
        // 1.
        shadowOf(display).setFlags(Display.FLAG_SECURE);
        ShadowDisplayManager.changeDisplay(external, "w640dp-h480dp");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[37:" + HDCP + ":0, 37:" + HDCP + ":1]", posted.toString());
        assertEquals(true, new voOSDisplayManager(context).isHDCPForHDMI());

        server.stopDisplayListener();
        ShadowDisplayManager.removeDisplay(external);
        shadowOf(Looper.getMainLooper()).idle();
        // After stopDisplayListener, removing the display adds no message.
        assertEquals(2, posted.size());
    }
}
