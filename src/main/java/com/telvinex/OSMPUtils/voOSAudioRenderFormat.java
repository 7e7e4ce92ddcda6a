/*
 * An immutable value object built once with four values and read through getters. Nothing is
 * validated, so zero or negative values reach the engine as given.
 */
package com.telvinex.OSMPUtils;

/**
 * The format the audio render plays, with its buffer size in bytes; it goes to the engine as
 * parameter 92, int[4] {sampleRate, channels, sampleBits, bufferSize}.
 */
public class voOSAudioRenderFormat {
    private final int mSampleRate;
    private final int mChannels;
    private final int mSampleBits;
    private final int mBufferSize;

    /**
     * The argument order follows the slot order of the int[4].
     */
    public voOSAudioRenderFormat(int sampleRate, int channels, int sampleBits, int bufferSize) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
        mBufferSize = bufferSize;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getSampleBits() {
        return mSampleBits;
    }

    public int getBufferSize() {
        return mBufferSize;
    }
}
