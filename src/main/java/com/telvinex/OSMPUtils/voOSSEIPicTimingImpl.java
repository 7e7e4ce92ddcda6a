/*
 * An immutable triple that parse builds from the engine's int array.
 */
package com.telvinex.OSMPUtils;

/**
 * The picture timing SEI (event 25, PIC_TIMING), which the engine sends as an int[]:
 * {cpb_removal_delay, dpb_output_delay, pic_struct}. Entries the array lacks are 0; further
 * entries are not read.
 */
public class voOSSEIPicTimingImpl implements voOSSEIPicTiming {
    private final int mCpbRemovalDelay;
    private final int mDpbOutputDelay;
    private final int mPicStruct;

    public voOSSEIPicTimingImpl(int cpbRemovalDelay, int dpbOutputDelay, int picStruct) {
        mCpbRemovalDelay = cpbRemovalDelay;
        mDpbOutputDelay = dpbOutputDelay;
        mPicStruct = picStruct;
    }

    public static voOSSEIPicTiming parse(int[] data) {
        // For example, {5, 2} gives cpb 5, dpb 2 and pic_struct 0.
        return new voOSSEIPicTimingImpl(at(data, 0), at(data, 1), at(data, 2));
    }

    private static int at(int[] data, int i) {
        // The bounds check turns missing slots into 0; the array itself must not be null.
        return data.length > i ? data[i] : 0;
    }

    public int CpbRemovalDelay() {
        return mCpbRemovalDelay;
    }

    public int DpbOutputDelay() {
        return mDpbOutputDelay;
    }

    public int PicStruct() {
        return mPicStruct;
    }
}
