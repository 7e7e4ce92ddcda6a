/*
 * Pairs the engine's handle with the init bytes. The sync event VO_OSMP_SRC_CB_DRM_INIT_DATA
 * delivers it, and setDRMInitData takes it.
 */
package com.telvinex.OSMPPlayer;

/**
 * DRM init data: the engine's handle for it and its bytes. The array is kept as passed.
 */
public class VOOSMPDRMInit {
    private long mDRMInitDataHandle;
    private byte[] mDRMInitData;

    /**
     * Neither argument is checked; a null array is stored and returned as is.
     */
    public VOOSMPDRMInit(long drmInitDataHandle, byte[] drmInitData) {
        mDRMInitDataHandle = drmInitDataHandle;
        mDRMInitData = drmInitData;
    }

    /**
     * get the DRM init data.
     */
    public byte[] getDRMInitData() {
        return mDRMInitData;
    }

    /**
     * get the engine's handle of the DRM init data.
     */
    public long getDRMInitDataHandle() {
        return mDRMInitDataHandle;
    }

    /**
     * get the third-party function set; this class carries none, so it is 0.
     */
    public int getThirdPartyFunctionSet() {
        // A constant 0 whatever the constructor was given.
        return 0;
    }
}
