/*
 * Covers license acquisition through MediaDrm end to end. It checks the HTTP shape of PlayReady
 * and Widevine requests, a retriever the app supplies, and how each kind of failure maps to state
 * bits. It also covers aborting while a request is held open, scheme probing, device provisioning
 * and PlayReady header parsing. Each test goes through the base class's open, engine and read
 * helpers in the same order: open, isUUIDSupported, then setInitData. Only then is a request sent.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.util.Base64;

import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.stubs.ShadowMediaDrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

/** License acquisition through MediaDrm, driven as the app, the player and the engine's DRM module drive it. */
@RunWith(RobolectricTestRunner.class)
public class VOOSMPLicenseManagerTest extends DrmTestBase {

    @Test
    public void playReadyLicenseIsFetchedWithSoapPost() {
        // The header's own URL points at a port where nothing listens, so success shows the URL in
        // the preferences takes precedence.
        String pro = playReadyObject("http://127.0.0.1:1/header-url-not-used");
        assertEquals(OPEN | READY, acquire(preferences(1, server.url("/pr")), ShadowMediaDrm.PLAYREADY, pro, false));

        Request post = server.requests.get(0);
        assertEquals("POST /pr", post.method() + " " + post.uri());
        assertEquals("text/xml; charset=utf-8", post.headers().getFirst("Content-type"));
        // The SOAPAction value keeps its surrounding double quotes, as SOAP 1.1 writes it.
        assertEquals("\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"", post.headers().getFirst("SOAPAction"));
        assertTrue(post.text(), post.text().contains(pro));
        // For PlayReady over MediaDrm, mDrmInitData ends up holding the session the keys were
        // attached to.
        byte[] session = read("mDrmInitData");
        // No answer was set, so the server replied with LICENSE, and exactly those bytes must
        // reach the session.
        assertArrayEquals(LICENSE.getBytes(StandardCharsets.UTF_8), ShadowMediaDrm.keys(session));
        // Expects the key id in GUID byte order: the first four bytes reversed, then each of the
        // next two pairs swapped, and the last eight unchanged.
        assertArrayEquals(new byte[] {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15}, read("mSwappedKid"));
    }

    @Test
    public void widevineLicenseIsFetchedWithOctetStreamPost() {
        // 0xC0 and 0xFF never occur in valid UTF-8, so any text round trip of the response would
        // alter these bytes.
        byte[] license = {(byte) 0xC0, 0, 1, 2, (byte) 0xFF};
        server.answer(200, license);
        assertEquals(OPEN | READY, acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), false));

        Request post = server.requests.get(0);
        assertEquals("POST", post.method());
        assertEquals("application/octet-stream", post.headers().getFirst("Content-Type"));
        assertTrue(post.text().contains(widevinePssh()));
        assertArrayEquals(license, ShadowMediaDrm.keys(read("mDrmInitData")));
        // Widevine gets no swapped key id; the field holds a single zero byte.
        assertArrayEquals(new byte[] {0}, read("mSwappedKid"));
    }

    @Test
    public void customRetrieverIsUsedInsteadOfHttp() {
        // A one-element array lets the anonymous retriever hand back the challenge it was given.
        byte[][] challenge = new byte[1][];
        HashMap<String, Object> prefs = preferences(2, server.url("/wv"));
        prefs.put("LICENSE_RETRIEVER", new VOOSMPLicenseRetriever() {
            @Override public String acquireLicense(String header, byte[] info) {
                challenge[0] = info;
                // The retriever returns the license as Base64 text, and the manager must decode it
                // to {7, 7}.
                return Base64.encodeToString(new byte[] {7, 7}, Base64.NO_WRAP);
            }
            @Override public int getHTTPStatusCode() { return 200; }
            @Override public int getErrorCode() { return SUCCESS; }
            @Override public String getErrorMessage() { return null; }
        });
        assertEquals(OPEN | READY, acquire(prefs, ShadowMediaDrm.WIDEVINE, widevinePssh(), false));

        // With a retriever set, no HTTP request is made at all.
        assertTrue(server.requests.isEmpty());
        assertTrue(new String(challenge[0], StandardCharsets.UTF_8).contains(widevinePssh()));
        assertArrayEquals(new byte[] {7, 7}, ShadowMediaDrm.keys(read("mDrmInitData")));
    }

    @Test
    public void serverErrorEndsFailedWithServerBit() {
        server.answer(500, SOAP_FAULT);
        String pro = playReadyObject(server.url("/pr"));
        assertEquals(OPEN | FAILED | SERVER_ERROR, acquire(preferences(1, null), ShadowMediaDrm.PLAYREADY, pro, false));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void errorBitsFollowTheFailure() {
        // Each answer is queued just before its acquisition, so every status applies to exactly
        // one attempt.
        server.answer(404, "");
        // A 4xx status sets CLIENT_ERROR and a 5xx sets SERVER_ERROR, always together with FAILED.
        assertEquals(OPEN | FAILED | CLIENT_ERROR, acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), false));
        server.answer(503, "");
        assertEquals(OPEN | FAILED | SERVER_ERROR, acquire(preferences(2, server.url("/wv")), ShadowMediaDrm.WIDEVINE, widevinePssh(), false));
        // Port 1 has no listener, so the connection itself fails and CONNECT_ERROR is set instead
        // of an HTTP status bit.
        String pro = playReadyObject("http://127.0.0.1:1/nothing-listens-here");
        assertEquals(OPEN | FAILED | CONNECT_ERROR, acquire(preferences(1, null), ShadowMediaDrm.PLAYREADY, pro, false));
        HashMap<String, Object> prefs = preferences(2, null);
        prefs.put("LICENSE_RETRIEVER", new VOOSMPLicenseRetriever() {
            // A null license with a status code of 0 leaves only the retriever's error code to
            // classify the failure.
            @Override public String acquireLicense(String header, byte[] info) { return null; }
            @Override public int getHTTPStatusCode() { return 0; }
            @Override public int getErrorCode() { return ERROR_UNKNOWN; }
            @Override public String getErrorMessage() { return "no license"; }
        });
        assertEquals(OPEN | FAILED | UNKNOWN_ERROR, acquire(prefs, ShadowMediaDrm.WIDEVINE, widevinePssh(), false));
    }

    @Test
    public void closeWhileBusyAborts() {
        // Holding the reply keeps the license task in flight for as long as the test needs.
        server.hold();
        open(preferences(2, server.url("/wv")));
        engine("isUUIDSupported", (Object) uuid(ShadowMediaDrm.WIDEVINE));
        engine("setInitData", widevinePssh().getBytes(StandardCharsets.US_ASCII), false);
        // The task is read before close so that its end can still be awaited afterwards.
        AsyncTask<?, ?, ?> task = read("mLicenseTask");
        // Waits until the request has actually reached the server; before that the manager might
        // not be BUSY yet.
        await(() -> !server.requests.isEmpty());
        assertEquals(OPEN | BUSY, engine("getState"));

        manager.close();
        // The reply is released only after close, so the response arrives at a manager that was
        // already told to stop. The final state is USER_ABORT alone, without the OPEN bit.
        server.release();
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(USER_ABORT, engine("getState"));
    }

    @Test
    public void uninitWhileBusyEndsTheAcquisitionFailed() {
        server.hold();
        open(preferences(2, server.url("/wv")));
        engine("isUUIDSupported", (Object) uuid(ShadowMediaDrm.WIDEVINE));
        engine("setInitData", widevinePssh().getBytes(StandardCharsets.US_ASCII), false);
        await(() -> !server.requests.isEmpty());

        // Unlike close, uninit leaves OPEN set and ends the acquisition as FAILED once the held
        // reply comes back.
        manager.uninit(); // the player is destroyed while the license loads
        server.release();
        assertEquals(OPEN | FAILED, awaitDone());
    }

    @Test
    public void aSchemeTheDeviceLacksLeavesTheNextOneWorking() {
        open(preferences(2, server.url("/wv")));
        // ClearKey's system id, which the MediaDrm shadow does not support.
        UUID clearKey = UUID.fromString("e2719d58-a985-b3c9-781a-b030af78d30e");
        assertEquals(DEVICE_ERROR, engine("isUUIDSupported", (Object) uuid(clearKey)));
        // A rejected scheme must not leave state behind that would make the next, supported one
        // fail.
        assertEquals(SUCCESS, engine("isUUIDSupported", (Object) uuid(ShadowMediaDrm.WIDEVINE)));
    }

    @Test
    public void unprovisionedDeviceIsProvisionedOnce() {
        ShadowMediaDrm.setProvisioned(false);
        ShadowMediaDrm.setProvisioningUrl(server.url("/provisioning?device=1"));
        server.answer(200, "provisioned");
        open(preferences(2, server.url("/wv")));
        assertEquals(SUCCESS, engine("isUUIDSupported", (Object) uuid(ShadowMediaDrm.WIDEVINE)));

        Request post = server.requests.get(0);
        assertEquals("POST", post.method());
        assertTrue(post.uri(), post.uri().startsWith("/provisioning?device=1&signedRequest="));
        // Provisioning happens inside isUUIDSupported, before it reports success.
        assertTrue(ShadowMediaDrm.isProvisioned());
    }

    @Test
    public void playReadyHeaderIsParsed() {
        String pro = playReadyObject("http://127.0.0.1/la");
        DrmProtectionHeader header = new DrmProtectionHeader(pro);
        assertTrue(header.isRead());
        // 16 is the key length in bytes, matching the 16 bytes of KID.
        assertEquals(16, header.getKEYLEN());
        assertEquals(Base64.encodeToString(KID, Base64.NO_WRAP), header.getKID());
        assertEquals("http://127.0.0.1/la", header.getLA_URL());
        assertEquals("http://127.0.0.1/lui", header.getLUI_URL());
        assertEquals("AH+03juKbUGbHl1V/QIwRA==", header.getDS_ID());
        // getBase64ByteHeader returns the truncated header as ASCII Base64 text, not the decoded
        // bytes.
        assertEquals(truncated(pro), new String(header.getBase64ByteHeader(), StandardCharsets.US_ASCII));
    }
}
