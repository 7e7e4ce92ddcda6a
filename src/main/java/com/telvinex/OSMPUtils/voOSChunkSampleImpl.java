/*
 * An immutable record of six position values. The player reads them from a Parcel and passes them
 * in through the constructor in the Parcel's order. The class has no parse of its own, so the
 * caller is responsible for the read order.
 */
package com.telvinex.OSMPUtils;

/**
 * The sample position within a chunk and period (0x02000030 / 0x02000050 sub-type 11), read by
 * the player from the engine's Parcel: int flag, long chunkStartTime, int periodSequenceNumber,
 * long periodFirstChunkStartTime, long sampleTime, int sampleTimePointer.
 */
public class voOSChunkSampleImpl {
    private final int mFlag;
    private final long mChunkStartTime;
    private final int mPeriodSequenceNumber;
    private final long mPeriodFirstChunkStartTime;
    private final long mSampleTime;
    private final int mSampleTimePointer;

    /**
     * Swapping two ints or two longs here still compiles but puts the values in the wrong fields.
     */
    public voOSChunkSampleImpl(int flag, long chunkStartTime, int periodSequenceNumber,
            long periodFirstChunkStartTime, long sampleTime, int sampleTimePointer) {
        mFlag = flag;
        mChunkStartTime = chunkStartTime;
        mPeriodSequenceNumber = periodSequenceNumber;
        mPeriodFirstChunkStartTime = periodFirstChunkStartTime;
        mSampleTime = sampleTime;
        mSampleTimePointer = sampleTimePointer;
    }
}
