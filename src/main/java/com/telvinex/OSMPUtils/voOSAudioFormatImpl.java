/*
 * A mutable holder for the three PCM values. The constructor fills them, and the setters let one
 * instance be updated in place instead of replaced.
 */
package com.telvinex.OSMPUtils;

/** The audio format from engine parameter 20: {sampleRate, channels, sampleBits}. */
public class voOSAudioFormatImpl implements voOSAudioFormat {
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;

    /**
     * The arguments come in the engine's order: sample rate, channels, then bits.
     */
    public voOSAudioFormatImpl(int sampleRate, int channels, int sampleBits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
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

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        mChannels = channels;
    }

    public void setSampleBits(int sampleBits) {
        mSampleBits = sampleBits;
    }
}
