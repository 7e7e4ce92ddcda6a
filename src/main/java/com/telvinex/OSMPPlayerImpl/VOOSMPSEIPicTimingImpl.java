/*
 * Copies the three picture-timing values into final fields in the constructor, so this object
 * never changes afterwards. A null timing makes the constructor throw NullPointerException.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIPicTiming;

/** The picture timing SEI handed to the app with VO_OSMP_CB_SEI_INFO. */
public class VOOSMPSEIPicTimingImpl {
    private final int mCpbRemovalDelay;
    private final int mDpbOutputDelay;
    private final int mPicStruct;

    public VOOSMPSEIPicTimingImpl(voOSSEIPicTiming timing) {
        mCpbRemovalDelay = timing.CpbRemovalDelay();
        mDpbOutputDelay = timing.DpbOutputDelay();
        mPicStruct = timing.PicStruct();
    }

    public int getCpbRemovalDelay() {
        return mCpbRemovalDelay;
    }

    public int getDpbOutputDelay() {
        return mDpbOutputDelay;
    }

    public int getPicStruct() {
        return mPicStruct;
    }
}
