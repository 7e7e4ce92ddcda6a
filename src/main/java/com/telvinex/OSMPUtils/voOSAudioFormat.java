/*
 * A read-only view of a PCM format, implemented by voOSAudioFormatImpl.
 */
package com.telvinex.OSMPUtils;

/** The PCM format of the engine's audio output. */
public interface voOSAudioFormat {
    int getSampleRate();
    int getChannels();
    int getSampleBits();
}
