/*
 * An immutable pair of client ports, filled from the engine's two-int array.
 */
package com.telvinex.OSMPUtils;

/** The RTSP client ports (parameter 0x0300001B, int[2] {audioPort, videoPort}). */
public class voOSConnectPortInfoImpl {
    private final int mAudioConnectPort;
    private final int mVideoConnectPort;

    /**
     * The audio port comes first, matching slot 0 of the array.
     */
    public voOSConnectPortInfoImpl(int audioConnectPort, int videoConnectPort) {
        mAudioConnectPort = audioConnectPort;
        mVideoConnectPort = videoConnectPort;
    }

    public int AudioConnectPort() {
        return mAudioConnectPort;
    }

    public int VideoConnectPort() {
        return mVideoConnectPort;
    }
}
