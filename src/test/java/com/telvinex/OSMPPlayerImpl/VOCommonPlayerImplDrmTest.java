/*
 * Checks that protected HLS playlists open and play through the player when the app supplies a
 * license manager. Each test writes a playlist whose EXT-X-KEY line carries DRM init data, opens
 * it, and then checks three things: the request the recording server from DrmTestBase received,
 * the manager state the base class reports, and that playback reaches a segment download. The last
 * test does not pass the manager in the open parameters. It sends the player's sync DRM events to
 * a manager through an overridden fixture callback.
 */
package com.telvinex.OSMPPlayerImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayerImpl.DRM.WidevineLicenseManager;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.DrmTestBase;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.stubs.ShadowMediaDrm;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/** Protected playlists played through the player, against the license server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VOCommonPlayerImplDrmTest extends DrmTestBase {
    private static final VO_OSMP_RETURN_CODE NONE = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture f;

    @After
    public void destroyPlayer() {
        // The null check keeps teardown from throwing when a test failed before creating the
        // fixture, which would otherwise hide the first failure.
        if (f != null) f.destroy();
    }

    /** The #EXT-X-KEY line of a DRM system with its init data in a data: URI. */
    private static String key(UUID system, String base64) {
        // The init data sits inline in a base64 data: URI, so the key line needs no separate
        // fetch. The DRM system is named only by the urn:uuid in KEYFORMAT. The trailing newline
        // lets the result be passed straight to f.playlist as a header line.
        return "#EXT-X-KEY:METHOD=SAMPLE-AES,URI=\"data:text/plain;base64," + base64 + "\",KEYFORMAT=\"urn:uuid:"
                + system + "\",KEYFORMATVERSIONS=\"1\"\n";
    }

    /** The app's license manager in the open parameters, an asynchronous open; returns open-finished's param1. */
    private int openWithLicenseManager(HashMap<String, Object> preferences, UUID system, String initData) throws IOException {
        f = new PlayerFixture(tmp.getRoot()).init();
        assertEquals(NONE, f.player.setView(f.view));
        // manager and context are fields inherited from DrmTestBase. The preferences are added
        // before the manager is placed in the open parameters, so they are already set when the
        // player first uses it.
        manager = VOOSMPLicenseManager.newLicenseManager(context);
        manager.addPreference(preferences);
        VOOSMPOpenParam param = new VOOSMPOpenParam();
        param.setDrmLicenseManager(manager);
        String path = f.playlist("drm.m3u8", key(system, initData), 0.2, 0.2);
        // An asynchronous open returns NONE at once. The real outcome arrives later as param1 of
        // OPEN_FINISHED, which waitFor blocks on and this helper returns.
        assertEquals(NONE, f.player.open(path, VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
                VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, param));
        int result = f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED).param1;
        // Both checks run whatever the open result is. The second proves the manager's context
        // value is the one handed to the engine under that parameter id.
        assertNotEquals(0L, manager.getContext()); // the player loaded the crypto module from the library path
        assertEquals(manager.getContext(), f.engine().param(0x03010004));
        return result;
    }

    /**
     * Waits only for the first segment download to start, which shows playback got past the
     * license step; it does not wait for completion.
     */
    private void plays() {
        assertEquals(NONE, f.player.start());
        f.waitFor(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD);
    }

    @Test
    public void playReadyPlaylistPlaysWithTheLicenseManager() throws IOException {
        // The recorded POST must reach the server URL given in preferences, not the URL embedded
        // in the object.
        String pro = playReadyObject("http://127.0.0.1:1/header-url-not-used");
        assertEquals(0, openWithLicenseManager(preferences(1, server.url("/pr")), ShadowMediaDrm.PLAYREADY, pro));
        Request post = server.requests.get(0);
        assertEquals("POST", post.method());
        assertEquals("\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"", post.headers().getFirst("SOAPAction"));
        assertTrue(post.text().contains(pro));
        assertEquals(OPEN | READY, engine("getState"));
        plays();
    }

    @Test
    public void widevinePlaylistPlaysWithTheLicenseManager() throws IOException {
        server.answer(200, new byte[] {(byte) 0xC0, 1});
        assertEquals(0, openWithLicenseManager(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh()));
        assertEquals("application/octet-stream", server.requests.get(0).headers().getFirst("Content-Type"));
        assertEquals(OPEN | READY, engine("getState"));
        plays();
    }

    @Test
    public void serverErrorFailsTheOpen() throws IOException {
        // preferences(1, null) gives no license URL, so the request goes to the URL inside the
        // object, which answers 500 with a SOAP fault. The open then finishes with a non-zero
        // param1, and the state adds FAILED and SERVER_ERROR.
        server.answer(500, SOAP_FAULT);
        String pro = playReadyObject(server.url("/pr"));
        assertNotEquals(0, openWithLicenseManager(preferences(1, null), ShadowMediaDrm.PLAYREADY, pro));
        assertEquals(OPEN | FAILED | SERVER_ERROR, engine("getState"));
    }

    @Test
    public void widevineLicenseManagerTakesTheInitDataEvent() throws IOException {
        server.answer(200, new byte[] {4, 2});
        // initDrmStack must succeed before a retriever is attached. uninitDrmStack at the end of
        // the test releases the stack.
        WidevineLicenseManager widevine = new WidevineLicenseManager();
        assertTrue(widevine.initDrmStack());
        widevine.setLicenseRetriever(new HttpRetriever(server.url("/wv")));
        f = new PlayerFixture(tmp.getRoot()) {
            @Override
            public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {
                VO_OSMP_RETURN_CODE rc = widevine.onSyncDrmEvent(id, param1, param2, obj);
                if (rc == NONE) player.setDRMInitData(widevine.getCustomData());
                return rc;
            }
        };
        f.open(f.playlist("drm.m3u8", key(ShadowMediaDrm.WIDEVINE, widevinePssh()), 0.2));

        assertTrue(server.requests.get(0).text().contains(widevinePssh()));
        // The player passes a VOOSMPDRMInit to the engine. Its keys must equal the {4, 2} the
        // server answered, which traces the license bytes from server to manager, then player,
        // then engine.
        VOOSMPDRMInit toEngine = (VOOSMPDRMInit) f.engine().param(0x03000023);
        assertNotEquals(0, toEngine.getDRMInitDataHandle());
        assertArrayEquals(new byte[] {4, 2}, ShadowMediaDrm.keys(toEngine.getDRMInitData()));
        widevine.uninitDrmStack();
    }
}
