package com.telvinex.OSMPPlayer;

/**
 * Decoded PCM audio, the obj of VO_OSMP_CB_PCM_OUTPUT.
 */
public interface VOOSMPPCMBuffer {
    /** get the timestamp of the buffer in milliseconds */
    long getTimestamp();

    /** get the size of the buffer in bytes */
    int getBufferSize();

    /** get the PCM data */
    byte[] getBuffer();
}
