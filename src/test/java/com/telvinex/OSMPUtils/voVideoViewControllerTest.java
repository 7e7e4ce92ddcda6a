/*
 * Tests how voVideoViewController sizes and places a View inside its FrameLayout parent for each
 * zoom mode. setUp fixes an 800x600 area and hands the controller a proxied SurfaceHolder that
 * logs setFixedSize and setSizeFromLayout calls. Each test sets a video size, changes a mode or
 * parameter, and reads the view's margins and size back through layout().
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class voVideoViewControllerTest {
    private voVideoViewController mCtrl;
    private View mView;
    /**
     * Holder calls in the order made, as "fixed WxH" or "layout"; the tests check the first or the
     * last entry.
     */
    private final List<String> mHolderCalls = new ArrayList<String>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        mView = new View(context);
        parent.addView(mView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A dynamic proxy stands in for a real surface. Only the two sizing calls are logged;
        // every other method returns null and does nothing.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setFixedSize")) {
                        mHolderCalls.add("fixed " + args[0] + "x" + args[1]);
                    } else if (method.getName().equals("setSizeFromLayout")) {
                        mHolderCalls.add("layout");
                    }
                    return null;
                });
        mCtrl = new voVideoViewController().withContext(context).withSurfaceView(mView, holder);
        // An 800x600 area has a 4:3 aspect, so a 16:9 video cannot fill it without bars, cropping
        // or stretching.
        mCtrl.setViewSize(800, 600);
    }

    /** left, top, width, height of the view as laid out in its parent. */
    private String layout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
        return lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height;
    }

    @Test
    public void zoomModesPlaceA16by9VideoInA4by3Area() {
        mCtrl.setVideoSize(1600, 900);
        // Letterbox scales 1600x900 to the area's width of 800, giving a height of 450 and a top
        // margin of (600 − 450) / 2 = 75.
        assertEquals("letterbox by default", "0,75 800x450", layout());
        assertEquals("the surface keeps the video size", "fixed 1600x900", mHolderCalls.get(0));

        mCtrl.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN.getValue());
        // Pan-scan fills the height instead: the width is 600 × 16 / 9 = 1066 after truncation,
        // and the left margin is (800 − 1066) / 2 = −133, cropping both sides.
        assertEquals("-133,0 1066x600", layout());
        mCtrl.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW.getValue());
        assertEquals("0,0 800x600", layout());
        mCtrl.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL.getValue());
        // Original size keeps 1600x900 and centres it: (800 − 1600) / 2 = −400 and (600 − 900) / 2
        // = −150.
        assertEquals("-400,-150 1600x900", layout());
        mCtrl.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX.getValue());

        // A tall video in the same area gets bars at the sides.
        mCtrl.setVideoSize(300, 600);
        // 300x600 fits the area's height unscaled, so the width stays 300 and the left margin is
        // (800 − 300) / 2 = 250.
        assertEquals("250,0 300x600", layout());
        mCtrl.setViewSize(600, 300);
        // In a 600x300 area the height limits the video: 300 high, 150 wide, with a left margin of
        // (600 − 150) / 2 = 225.
        assertEquals("225,0 150x300", layout());
    }

    @Test
    public void engineDestBoxWinsUntilTheZoomModeChanges() {
        mCtrl.setVideoSize(1600, 900);
        // The box's left and top become the margins, and its size comes from right − left = 100
        // and bottom − top = 200.
        mCtrl.setVideoDestBox(rect(10, 20, 110, 220), 0);
        assertEquals("10,20 100x200", layout());
        mCtrl.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX.getValue());
        assertEquals("0,75 800x450", layout());
    }

    @Test
    public void softwareScalingFillsTheArea() {
        mCtrl.setVideoSize(1600, 900);
        // Turning on software scaling makes the view fill the area, and the holder's last call
        // must switch it back to sizing from the layout.
        mCtrl.withEnforceSWVideoScaling(true);
        assertEquals("0,0 800x600", layout());
        assertEquals("layout", mHolderCalls.get(mHolderCalls.size() - 1));
    }

    @Test
    public void changesFromOtherThreadsAreAppliedOnTheMainThread() throws Exception {
        Thread engine = new Thread(() -> mCtrl.setVideoSize(1600, 900));
        engine.start();
        engine.join();
        // A change made off the main thread does not touch the layout yet; it still shows what
        // setUp left.
        assertEquals("0,0 800x600", layout());
        // Runs the tasks waiting on Robolectric's main looper, which applies the letterbox layout
        // for 1600x900.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0,75 800x450", layout());

        Message msg = Message.obtain(null, 15, 600, 600);
        mCtrl.handleExternalMessage(msg);
        // The result is the layout of a 600x600 video in the 800x600 area: 600 wide and high, with
        // a left margin of (800 − 600) / 2 = 100.
        assertEquals("100,0 600x600", layout());
    }

    @Test
    public void noLayoutWhileTheSurfaceIsGone() {
        mCtrl.setVideoSize(1600, 900);
        mCtrl.SetParam(58, null);
        mCtrl.setViewSize(1600, 900);
        // After SetParam(58, null) a new view size leaves the layout as it was.
        assertEquals("0,75 800x450", layout());
        mCtrl.SetParam(59, mView);
        // SetParam(59, mView) applies the held size: a 1600x900 video in a 1600x900 area fills it
        // exactly.
        assertEquals("0,0 1600x900", layout());
    }

    /**
     * A voOSRect with fixed edges, so a test can hand the controller a destination box without a
     * Parcel.
     */
    private static voOSRect rect(final int l, final int t, final int r, final int b) {
        return new voOSRect() {
            public int Left() { return l; }
            public int Top() { return t; }
            public int Right() { return r; }
            public int Bottom() { return b; }
        };
    }
}
