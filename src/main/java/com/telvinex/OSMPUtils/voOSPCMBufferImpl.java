/*
 * A decoded-audio block that parse fills and the getters read; each parse replaces the timestamp,
 * the size and the bytes.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * A block of the decoded audio (PCM output event 28). parse rewinds the Parcel and reads:
 * long timestamp, int bufferSize, byteArray (only if bufferSize &gt; 0).
 */
public class voOSPCMBufferImpl {
    private long mTimestamp = 0;
    private int mBufferSize = 0;
    private byte[] mBuffer = null;

    public voOSPCMBufferImpl() {
    }

    public boolean parse(Parcel parc) {
        if (parc == null)
            return false;
        parc.setDataPosition(0);
        mTimestamp = parc.readLong();
        mBufferSize = parc.readInt();
        // The buffer is cleared first, so a zero or negative size leaves null instead of the
        // previous block's bytes.
        mBuffer = null;
        if (mBufferSize > 0) {
            mBuffer = new byte[mBufferSize];
            // Parcel.readByteArray expects the array length stored in the Parcel to equal
            // bufferSize.
            parc.readByteArray(mBuffer);
        }
        return true;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }
}
