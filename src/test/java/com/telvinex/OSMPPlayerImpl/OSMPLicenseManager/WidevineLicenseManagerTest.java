/*
 * Checks WidevineLicenseManager as an app uses it from its sync listener. It initialises the DRM
 * stack and sets an HTTP retriever, then feeds it a DRM init-data event. The test expects the
 * license request to carry the PSSH and the data handed back for the player to be a keyed session
 * with the event's handle.
 */
package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayerImpl.DRM.WidevineLicenseManager;
import com.telvinex.stubs.ShadowMediaDrm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app-level Widevine license manager, used from an app's listener. */
@RunWith(RobolectricTestRunner.class)
public class WidevineLicenseManagerTest extends DrmTestBase {

    @Test
    public void drmInitDataEventFetchesTheLicenseThroughTheRetriever() {
        server.answer(200, new byte[] {4, 2});
        WidevineLicenseManager widevine = new WidevineLicenseManager();
        // initDrmStack must succeed before any event is handled.
        assertTrue(widevine.initDrmStack());
        widevine.setLicenseRetriever(new HttpRetriever(server.url("/wv")));

        // Unlike the engine-level tests, the event carries the decoded binary PSSH rather than its
        // Base64 text.
        VOOSMPDRMInit event = new VOOSMPDRMInit(0x1234, Base64.decode(widevinePssh(), Base64.NO_WRAP));
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE,
                widevine.onSyncDrmEvent(VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA, 0, 0, event));

        assertTrue(server.requests.get(0).text().contains(widevinePssh()));
        VOOSMPDRMInit forPlayer = widevine.getCustomData();
        // The handle from the event must come back unchanged so the player can match the answer to
        // its request.
        assertEquals(0x1234, forPlayer.getDRMInitDataHandle());
        assertArrayEquals(new byte[] {4, 2}, ShadowMediaDrm.keys(forPlayer.getDRMInitData()));
        // Releases the DRM stack so nothing is left open for the next test in the same JVM.
        widevine.uninitDrmStack();
    }
}
