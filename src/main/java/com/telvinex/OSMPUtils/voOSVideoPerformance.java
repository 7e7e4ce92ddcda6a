/*
 * An immutable record of six performance values, read back through capitalised getters.
 */
package com.telvinex.OSMPUtils;

/**
 * Video performance settings for the engine (parameter 53), sent as int[30] with
 * lastTime in slot 0, sourceTimeNum 6, codecTimeNum 7, renderTimeNum 8, jitterNum 9, cpuLoad 12.
 */
public class voOSVideoPerformance {
    private final int mLastTime;
    private final int mSourceTimeNum;
    private final int mCodecTimeNum;
    private final int mRenderTimeNum;
    private final int mJitterNum;
    private final int mCPULoad;

    /**
     * The fields go to slots 0, 6, 7, 8, 9 and 12; the remaining slots of the int[30] have no
     * field in this class.
     */
    public voOSVideoPerformance(int lastTime, int sourceTimeNum, int codecTimeNum, int renderTimeNum,
            int jitterNum, int cpuLoad) {
        mLastTime = lastTime;
        mSourceTimeNum = sourceTimeNum;
        mCodecTimeNum = codecTimeNum;
        mRenderTimeNum = renderTimeNum;
        mJitterNum = jitterNum;
        mCPULoad = cpuLoad;
    }

    public int LastTime() {
        return mLastTime;
    }

    public int SourceTimeNum() {
        return mSourceTimeNum;
    }

    public int CodecTimeNum() {
        return mCodecTimeNum;
    }

    public int RenderTimeNum() {
        return mRenderTimeNum;
    }

    public int JitterNum() {
        return mJitterNum;
    }

    public int CPULoad() {
        return mCPULoad;
    }
}
