/*
 * Tests PlayReady licensing on a device whose Build values name an old Amazon model, where the
 * manager is expected to go through DrmManagerClient rather than MediaDrm. One test acquires a
 * license and checks three things: the server request, the init data the manager builds, and that
 * the stored license is found again.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.telvinex.stubs.ShadowMediaDrm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * PlayReady through DrmManagerClient on an old Amazon device. The manager reads the device from
 * Build once, when its class is initialised, so this class runs in its own JVM (pom: reuseForks).
 */
@RunWith(RobolectricTestRunner.class)
public class VOOSMPLicenseManagerAmazonTest extends DrmTestBase {

    /**
     * The manager reads Build only once, so these values must be in place before its class is
     * first initialised in this JVM. Setting them after that would not change which path it takes.
     */
    @Before
    public void oldAmazonDevice() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("AFTB");
    }

    /**
     * The license URL comes from the header itself, because the preferences are given no URL.
     */
    @Test
    public void playReadyLicenseIsFetchedThroughDrmManagerClient() {
        String pro = playReadyObject(server.url("/pr"));
        assertEquals(OPEN | READY, acquire(preferences(1, null), ShadowMediaDrm.PLAYREADY, pro, false));

        // The challenge carries the whole protection object inside a Header element, not the
        // truncated form.
        assertTrue(server.requests.get(0).text().contains("<Header>" + pro + "</Header>"));
        // Builds the expected init data byte by byte: the decoded truncated header, then the
        // session-id bytes, each wrapped in the ASCII tags DrmManagerClient is handed.
        ByteArrayOutputStream initData = new ByteArrayOutputStream();
        initData.writeBytes("<header>".getBytes(StandardCharsets.US_ASCII));
        initData.writeBytes(Base64.decode(truncated(pro), Base64.NO_WRAP));
        initData.writeBytes("</header><sessionid>".getBytes(StandardCharsets.US_ASCII));
        initData.writeBytes(new byte[] {1, 0, 0, 0});
        initData.writeBytes("</sessionid>".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(initData.toByteArray(), read("mDrmInitData"));
        // The stored license is keyed by the truncated header, so asking for it with those bytes
        // succeeds without a new request.
        assertEquals(SUCCESS, engine("InitStoredLicense", (Object) truncated(pro).getBytes(StandardCharsets.US_ASCII)));
    }
}
