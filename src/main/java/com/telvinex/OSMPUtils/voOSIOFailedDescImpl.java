/*
 * An empty holder that parse fills from an engine Parcel and the voOSIOFailedDesc getters read.
 * The same class carries both the start event and the fail event, and the fields themselves do not
 * say which one it was.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * An HTTP download event from the engine's Parcel (0x03000002 start, 0x03000003 fail).
 * parse rewinds the Parcel and reads: int reason, String url, String response,
 * String responsePayload.
 */
public class voOSIOFailedDescImpl implements voOSIOFailedDesc {
    /**
     * It starts at the MAX fallback, so an unparsed instance reports no known reason.
     */
    private VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON mReason = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_HTTP_DOWNLOAD_FAIL_REASON_MAX;
    private String mURL = null;
    private String mResponse = null;
    private String mResponsePayload = null;

    public voOSIOFailedDescImpl() {
    }

    public boolean parse(Parcel parc) {
        if (parc == null)
            return false;
        // The Parcel is rewound first. The three strings after the reason must be read in the
        // order url, response, payload.
        parc.setDataPosition(0);
        mReason = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(parc.readInt());
        mURL = parc.readString();
        mResponse = parc.readString();
        mResponsePayload = parc.readString();
        return true;
    }

    public VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason() {
        return mReason;
    }

    public String getURL() {
        return mURL;
    }

    public String getResponse() {
        return mResponse;
    }

    public String getResponsePayload() {
        return mResponsePayload;
    }
}
