/*
 * Tests the view, layout, parameter and setting calls of VOCommonPlayerImpl, and the error codes
 * it returns for bad input or calls in the wrong order. Each test gets a fresh PlayerFixture from
 * setUp. Some tests only initialise the player and others open a playlist. Values that reach the
 * engine are read back through f.engine().param(id) or value(name). Layout results are read
 * through assertLayout after a short run, so that layout changes posted by the player have been
 * applied.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.os.Build;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The view, parameter and setting jobs of VOCommonPlayerImpl, and the mistakes it answers with a code. */
@RunWith(RobolectricTestRunner.class)
public class VOCommonPlayerImplSettingsTest {
    private static final VO_OSMP_RETURN_CODE NONE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture f;

    @Before
    public void setUp() {
        f = new PlayerFixture(tmp.getRoot());
    }

    @After
    public void tearDown() {
        f.destroy();
    }

    @Test
    public void aViewSetFromABackgroundThreadAndItsSizeLetPlaybackStart() throws Exception {
        f.init();
        VO_OSMP_RETURN_CODE[] rc = new VO_OSMP_RETURN_CODE[1];
        // setView is called from a worker thread. join() both waits for the call and makes its
        // write to rc[0] visible here.
        Thread t = new Thread(() -> rc[0] = f.player.setView(f.view));
        t.start();
        t.join();
        assertEquals(NONE, rc[0]);
        assertEquals(NONE, f.player.setViewSize(320, 180));
        f.run(20);
        // The two-argument open with the SYNC flag returns the open result directly, without
        // waiting for OPEN_FINISHED.
        assertEquals(NONE, f.open(f.playlist("a.m3u8", 0.3), VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
        assertEquals(NONE, f.player.start());
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE);
    }

    @Test
    public void zoomModeAndAspectRatioChangeTheViewsLayout() throws Exception {
        // A single 3-second segment keeps playback going through all the layout checks. The video
        // reports 1280 × 720.
        f.open(f.playlist("a.m3u8", 3.0));
        f.player.setViewSize(1000, 1000);
        f.player.start();
        PlayerFixture.Event size = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED);
        assertEquals(1280, size.param1);
        assertEquals(720, size.param2);

        assertEquals(NONE, f.player.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null));
        // Letterbox fits 1280 × 720 into a 1000 × 1000 view: the width is 1000 and the height is
        // 1000 × 720 / 1280 = 562.5, truncated to 562. FITWINDOW fills the whole view.
        assertLayout(1000, 562);
        assertEquals(NONE, f.player.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, null));
        assertLayout(1000, 1000);

        f.player.setZoomMode(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, null);
        // Forcing 4:3 makes a second size event report a width of 960, that is 720 × 4 / 3.
        // Letterboxing 960 × 720 into the view then gives a height of 1000 × 720 / 960 = 750.
        assertEquals(NONE, f.player.setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_4_3));
        f.waitFor(() -> f.events(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED).size() == 2);
        assertEquals(960, f.events(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED).get(1).param1);
        assertLayout(1000, 750);
    }

    private void assertLayout(int width, int height) {
        // Lets 10 ms pass so the layout change the player posts is applied before LayoutParams are
        // read.
        f.run(10);
        assertEquals(width, f.view.getLayoutParams().width);
        assertEquals(height, f.view.getLayoutParams().height);
    }

    @Test
    public void parametersRoundTrip() throws Exception {
        f.open(f.playlist("a.m3u8", 0.3));
        int[] value = {1, 2, 3};
        // Unknown ids store the object itself, and assertSame proves the same array instance comes
        // back. Id 20 round-trips an int[] by content, and 0x11009 answers 0L.
        assertEquals(NONE, f.player.setParameter(0x7F00, value));
        assertSame(value, f.player.getParameter(0x7F00, null));
        assertEquals(NONE, f.player.setParameter(0x7F01, "text"));
        assertEquals("text", f.player.getParameter(0x7F01, null));
        assertEquals(NONE, f.player.setParameter(20, new int[]{48000, 1, 16}));
        assertArrayEquals(new int[]{48000, 1, 16}, (int[]) f.player.getParameter(20, null));
        assertEquals(0L, f.player.getParameter(0x11009, null));
    }

    @Test
    public void preferredLanguagesReachTheEngine() {
        f.init();
        // Audio languages land under one engine id and subtitle languages under another.
        // setDefault… replaces the whole list with a one-entry array, and an empty array passes
        // through as an empty list.
        assertEquals(NONE, f.player.setPreferredAudioLanguage(new String[]{"fr", "en"}));
        assertArrayEquals(new String[]{"fr", "en"}, (String[]) f.player.getParameter(0x03000031, null));
        assertEquals(NONE, f.player.setDefaultSubtitleLanguage("de"));
        assertArrayEquals(new String[]{"de"}, (String[]) f.player.getParameter(0x03000032, null));
        assertEquals(NONE, f.player.setDefaultAudioLanguage("es"));
        assertArrayEquals(new String[]{"es"}, (String[]) f.player.getParameter(0x03000031, null));
        assertEquals(NONE, f.player.setPreferredSubtitleLanguage(new String[0]));
        assertArrayEquals(new String[0], (String[]) f.player.getParameter(0x03000032, null));
    }

    @Test
    public void videoAndDecoderSettings() throws Exception {
        f.open(f.playlist("a.m3u8", 3.0));
        f.player.setViewSize(1000, 1000);
        f.player.start();
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED);
        // The layout starts letterboxed. Enforcing software scaling only takes effect after
        // setSurfaceChangeFinished, after which the view fills 1000 × 1000.
        assertLayout(1000, 562);
        assertEquals(NONE, f.player.enforceSoftwareVideoScaling(true));
        assertEquals(NONE, f.player.setSurfaceChangeFinished());
        assertLayout(1000, 1000);

        assertEquals(NONE, f.player.enableSEIPostProcessVideo(true));
        assertEquals(1, f.engine().param(128));
        assertEquals(NONE, f.player.enableVerimatrixPostProcessVideo(true));
        assertEquals(NONE, f.player.enableVOAdaptivePlayback(true));
        assertEquals(NONE, f.player.setSmoothBAWhiteListFile(f.file("white.xml", "<list/>")));
        // The white-list file must exist; a missing path returns ERR_ARGUMENT rather than NONE.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT, f.player.setSmoothBAWhiteListFile(tmp.getRoot() + "/missing.xml"));
    }

    @Test
    public void playerAndProcessorTypeComeFromTheEngineAndTheDevice() {
        // CPU_ABI is set by reflection before init, and getProcessorType reports it back.
        // getPlayerType starts at the VOME2 value, and after setParameter(23, 7) it reads 7, so it
        // follows that parameter.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        f.init();
        assertEquals(VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER.getValue(), f.player.getPlayerType());
        f.player.setParameter(23, 7);
        assertEquals(7, f.player.getPlayerType());
        assertEquals("arm64-v8a", f.player.getProcessorType());
    }

    @Test
    public void screenBrightnessModeAndLevel() {
        f.init();
        assertEquals(NONE, f.player.setScreenBrightnessMode(VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        assertEquals(VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC, f.player.getScreenBrightnessMode());
        assertEquals(NONE, f.player.setScreenBrightnessMode(VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL));
        assertEquals(VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL, f.player.getScreenBrightnessMode());

        assertEquals(NONE, f.player.setScreenBrightness(50));
        assertEquals(0.5f, f.activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Level 50 sets the window fraction to 0.5 but reads back as 49, so the round trip through
        // the window value is not exact.
        assertEquals(49, f.player.getScreenBrightness());
    }

    @Test
    public void subtitlePathTrimAndTypeface() throws Exception {
        f.init();
        String path = f.file("sub.srt", "1\n00:00:00,000 --> 00:00:00,500\nHello\n");
        assertEquals(NONE, f.player.setSubtitlePath("file://" + path));
        assertEquals(path, f.engine().param(111));
        assertEquals(NONE, f.player.setSubtitleTrim("[ ]"));
        assertEquals(NONE, f.player.setSubtitleTypeface(Typeface.MONOSPACE));
        assertEquals(NONE, f.player.resetSubtitleParameter());
    }

    @Test
    public void clientSideDvrOnAndOff() {
        f.init();
        assertEquals(NONE, f.player.enableClientSideDVR(30000, 600000));
        // Enabling stores both arguments as longs under EnableClientDVR, and disabling clears the
        // entry to null.
        assertArrayEquals(new Object[]{30000L, 600000L}, f.engine().value("EnableClientDVR"));
        assertEquals(NONE, f.player.disableClientSideDVR());
        assertNull(f.engine().value("EnableClientDVR"));
    }

    @Test
    public void aMissingFileFailsTheOpen() {
        f.init();
        String missing = tmp.getRoot() + "/missing.m3u8";
        // A missing file makes a sync open return ERR_ARGUMENT, and the state stays UNINITIALIZE.
        // An async open accepts the same call with NONE and reports ERR_ARGUMENT's int value in
        // OPEN_FINISHED.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT, f.open(missing, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_UNINITIALIZE, f.player.getPlayerState());

        assertEquals(NONE, f.open(missing, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC));
        PlayerFixture.Event finished = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED);
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue(), finished.param1);
    }

    @Test
    public void aFileThatIsNoMediaPlaylistFailsTheOpen() throws Exception {
        f.init();
        // Both plain text and a master playlist made only of STREAM-INF variants are refused with
        // ERR_ARGUMENT; only a media playlist opens.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT,
                f.open(f.file("a.txt", "hello\n"), VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT, f.open(f.file("master.m3u8",
                "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n"), VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
    }

    @Test
    public void aNullUrlIsRefused() {
        f.init();
        // A null URL gives ERR_PARAMID rather than ERR_ARGUMENT.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID, f.open(null, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
    }

    @Test
    public void startWantsAViewAndASource() throws Exception {
        f.init();
        assertEquals(NONE, f.open(f.playlist("a.m3u8", 0.3), VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC));
        // An open source without a view cannot start, and the state stays INITIALIZE. With a view
        // but the source closed, start fails again and setPosition returns a negative value.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE, f.player.start());
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_INITIALIZE, f.player.getPlayerState());

        f.player.setView(f.view);
        f.player.close();
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE, f.player.start());
        assertTrue(f.player.setPosition(100) < 0);
        f.player.stop();
    }
}
