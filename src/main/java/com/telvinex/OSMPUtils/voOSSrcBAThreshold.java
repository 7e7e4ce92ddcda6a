/*
 * An immutable pair of bitrate bounds.
 */
package com.telvinex.OSMPUtils;

/** The upper and lower bitrate bounds of bitrate adaptation (parameter 0x03000026, int[2] {upper, lower}). */
public class voOSSrcBAThreshold {
    private final int mUpper;
    private final int mLower;

    /**
     * upper comes first, as in slot 0. The pair is not checked, so an upper below lower passes
     * through.
     */
    public voOSSrcBAThreshold(int upper, int lower) {
        mUpper = upper;
        mLower = lower;
    }

    public int getUpper() {
        return mUpper;
    }

    public int getLower() {
        return mLower;
    }
}
