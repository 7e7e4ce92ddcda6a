/*
 * A thin subclass that adds no state; the handle and the data are stored by VOOSMPDRMInit.
 */
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPDRMInit;

/**
 * DRM init data between the engine and the player: the DRM-init-data event (0x03000004, read by
 * the player from the Parcel: int size, byteArray only if size &gt; 0) and parameter 0x03000023.
 */
public class voOSDRMInit extends VOOSMPDRMInit {
    public voOSDRMInit(long handle, byte[] data) {
        super(handle, data);
    }
}
