/*
 * An immutable tag record that keeps only the timestamp and the data.
 */
package com.telvinex.OSMPUtils;

/**
 * A customer tag (0x02000020), read by the player from the engine's Parcel: long timestamp,
 * int size, byteArray (only if size &gt; 0), int flag. Size, flag and the reserved object
 * are not kept.
 */
public class voOSTimedTagImpl implements voOSTimedTag {
    private final long mTimeStamp;
    private final byte[] mData;

    public voOSTimedTagImpl(long timeStamp, int size, byte[] data, int flag, Object reserved) {
        mTimeStamp = timeStamp;
        // The array reference is stored as given, so later changes the caller makes to it show
        // through Data().
        mData = data;
    }

    public long TimeStamp() {
        return mTimeStamp;
    }

    public byte[] Data() {
        return mData;
    }
}
