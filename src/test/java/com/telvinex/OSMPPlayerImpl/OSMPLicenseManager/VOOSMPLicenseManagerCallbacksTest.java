/*
 * Drives the manager's engine-facing callbacks directly: finding an offline license again,
 * reporting license info, deleting a license and renewing one. Each test first acquires a license
 * through the test server with the base class's helpers. It then calls the named engine method and
 * checks the result against the stored keys, the manager's fields and the server's request count.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvinex.stubs.ShadowMediaDrm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The manager's callbacks that a real engine makes in cases the engine stand-in does not model. */
@RunWith(RobolectricTestRunner.class)
public class VOOSMPLicenseManagerCallbacksTest extends DrmTestBase {
    /**
     * This is the Base64 text of the PSSH as ASCII bytes, the same form setInitData is given
     * elsewhere.
     */
    private final byte[] pssh = widevinePssh().getBytes(StandardCharsets.US_ASCII);

    @Test
    public void licenseStoredOfflineIsFoundByInitStoredLicense() {
        server.answer(200, new byte[] {1, 2, 3});
        // The last argument true asks for an offline license, which is what makes the later lookup
        // possible.
        assertEquals(OPEN | READY, acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), true));

        // A fresh open, so the lookup below cannot reuse any session left by the acquisition.
        open(preferences(2, server.url("/wv")));
        // Selects Widevine first, as the engine does before any init data reaches the manager.
        engine("isUUIDSupported", (Object) uuid(ShadowMediaDrm.WIDEVINE));
        assertEquals(SUCCESS, engine("InitStoredLicense", (Object) pssh));
        assertArrayEquals(new byte[] {1, 2, 3}, ShadowMediaDrm.keys(read("mMediaDrmSessionID")));
        // Still one request: InitStoredLicense restored the {1, 2, 3} keys from storage without
        // asking the server again.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void getLicenseInfoReportsTheKeyStatus() throws Exception {
        // Acquired with offline false, so the info below is expected to call the license
        // Streaming.
        acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), false);
        assertEquals(SUCCESS, engine("getLicenseInfo"));
        // getLicenseInfo leaves its answer as a JSON string in mLicenseInfo rather than returning
        // it.
        JSONObject info = new JSONObject((String) read("mLicenseInfo"));
        assertEquals("True", info.getString("PlayAllowed"));
        assertEquals("Streaming", info.getString("LicenseType"));
    }

    @Test
    public void deleteLicenseRemovesAStoredPlayReadyLicense() {
        String pro = playReadyObject(server.url("/pr"));
        acquire(preferences(1, null), ShadowMediaDrm.PLAYREADY, pro, false);
        assertEquals(SUCCESS, engine("InitStoredLicense", (Object) truncated(pro).getBytes(StandardCharsets.US_ASCII)));

        assertEquals(SUCCESS, engine("deleteLicense"));
        // Deleting clears the keys on the session as well as the stored copy; the stored copy is
        // checked by the lookup that follows.
        assertNull(ShadowMediaDrm.keys(read("mMediaDrmSessionID")));
        assertEquals(LICENSE_INVALID, engine("InitStoredLicense", (Object) truncated(pro).getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void renewLicenseFetchesAndStoresAnotherLicense() {
        acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), false);
        // The renewal gets a different body, so the keys prove which response was applied.
        server.answer(200, new byte[] {9});
        assertEquals(SUCCESS, engine("renewLicense"));

        assertEquals(2, server.requests.size());
        assertArrayEquals(new byte[] {9}, ShadowMediaDrm.keys(read("mMediaDrmSessionID")));
        // The renewed license is stored even though the first one was streaming-only.
        assertEquals(SUCCESS, engine("InitStoredLicense", (Object) pssh));
    }
}
