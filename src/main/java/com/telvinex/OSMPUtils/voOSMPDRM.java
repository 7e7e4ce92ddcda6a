/*
 * Loads a DRM adapter library by name through voLoadJNI and keeps its name until destoryDRM is
 * called. Both methods return engine result codes instead of throwing.
 */
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * The DRM adapter given by library name: creatDRM loads lib&lt;adapterName&gt;.so from the
 * library path (else by name from the system's path). The handle is the caller's boxed Long,
 * which Java cannot change, so it stays as given.
 */
public class voOSMPDRM {
    private static final String TAG = "@@@voOSMPDRM";
    /**
     * This is null until a load succeeds and null again after destoryDRM; it is only used in log
     * lines.
     */
    private String mAdapterName = null;

    public voOSMPDRM() {
    }

    public int creatDRM(Long handle, String libPath, String adapterName) {
        if (!voLoadJNI.loadProductLib(libPath, adapterName)) {
            voLog.e(TAG, "Fail to load DRM adapter %s", adapterName);
            // A failed load leaves any earlier adapter name in place.
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        mAdapterName = adapterName;
        voLog.i(TAG, "DRM adapter %s loaded", adapterName);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public int destoryDRM(Long handle) {
        // This only clears the recorded name and logs it. It always reports success, even when no
        // adapter was loaded.
        voLog.i(TAG, "DRM adapter %s released", mAdapterName);
        mAdapterName = null;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }
}
