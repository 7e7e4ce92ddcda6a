/*
 * Fills a chunk report from an engine Parcel and exposes it through the voOSChunkInfo getters.
 * Create the object empty, then call parse. Until parse succeeds, the getters return zeros, nulls
 * and ERROR_NONE. A second parse overwrites every field, because each read assigns one.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * Chunk info from the engine's Parcel (0x02000030 sub-types 4/5/6, 0x02000050 sub-types 1/3).
 * parse rewinds the Parcel and reads: int type, String rootUrl, String url, long startTime,
 * long duration, long timeScale, int errorType, int errorCode, long chunkID, long downloadTime,
 * long downloadSize, long bitrate.
 */
public class voOSChunkInfoImpl implements voOSChunkInfo {
    private int mType = 0;
    private String mRootUrl = null;
    private String mUrl = null;
    private long mStartTime = 0;
    private long mDuration = 0;
    private long mTimeScale = 0;
    /**
     * This stays NONE until parse runs, so an unparsed instance reads as a good chunk.
     */
    private VOOSMP_SRC_CHUNK_ERROR_TYPE mErrorType = VOOSMP_SRC_CHUNK_ERROR_TYPE.VOOSMP_SRC_CHUNK_ERROR_NONE;
    private int mErrorCode = 0;
    private long mChunkID = 0;
    private long mDownloadTime = 0;
    private long mDownloadSize = 0;
    private long mBitrate = 0;

    public voOSChunkInfoImpl() {
    }

    public boolean parse(Parcel parc) {
        // Null input leaves every field untouched and returns false.
        if (parc == null)
            return false;
        // Rewinding makes the result independent of where an earlier reader left the cursor. The
        // reads must stay in this exact order, because one swapped type shifts every later field.
        parc.setDataPosition(0);
        mType = parc.readInt();
        mRootUrl = parc.readString();
        mUrl = parc.readString();
        mStartTime = parc.readLong();
        mDuration = parc.readLong();
        mTimeScale = parc.readLong();
        // Codes other than 0 to 3 become ERROR_MAX and the raw number is lost, while errorCode
        // below is kept as its own int.
        mErrorType = VOOSMP_SRC_CHUNK_ERROR_TYPE.valueOf(parc.readInt());
        mErrorCode = parc.readInt();
        mChunkID = parc.readLong();
        mDownloadTime = parc.readLong();
        mDownloadSize = parc.readLong();
        mBitrate = parc.readLong();
        return true;
    }

    public int Type() {
        return mType;
    }

    public String RootUrl() {
        return mRootUrl;
    }

    public String Url() {
        return mUrl;
    }

    public long StartTime() {
        return mStartTime;
    }

    public long Duration() {
        return mDuration;
    }

    public long TimeScale() {
        return mTimeScale;
    }

    public VOOSMP_SRC_CHUNK_ERROR_TYPE ErrorType() {
        return mErrorType;
    }

    public int ErrorCode() {
        return mErrorCode;
    }

    public long ChunkID() {
        return mChunkID;
    }

    public long DownloadTime() {
        return mDownloadTime;
    }

    public long DownloadSize() {
        return mDownloadSize;
    }

    public long Bitrate() {
        return mBitrate;
    }
}
