/*
 * An immutable record of six decoding-capacity values, read through capitalised getters. The
 * engine array's four trailing zero slots have no field here.
 */
package com.telvinex.OSMPUtils;

/**
 * The device's decoding capacity (parameters 0x1A and 0x0300000D), sent as int[10]
 * {codecType, bitRate, videoWidth, videoHeight, profileLevel, fps, 0, 0, 0, 0}.
 */
public class voOSPerformanceData {
    private final int mCodecType;
    private final int mBitRate;
    private final int mVideoWidth;
    private final int mVideoHeight;
    private final int mProfileLevel;
    private final int mFPS;

    /**
     * The arguments follow the array's first six slots: codec, bitrate, width, height, profile
     * level, fps.
     */
    public voOSPerformanceData(int codecType, int bitRate, int videoWidth, int videoHeight, int profileLevel, int fps) {
        mCodecType = codecType;
        mBitRate = bitRate;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mProfileLevel = profileLevel;
        mFPS = fps;
    }

    public int CodecType() {
        return mCodecType;
    }

    public int BitRate() {
        return mBitRate;
    }

    public int VideoWidth() {
        return mVideoWidth;
    }

    public int VideoHeight() {
        return mVideoHeight;
    }

    public int ProfileLevel() {
        return mProfileLevel;
    }

    public int FPS() {
        return mFPS;
    }
}
