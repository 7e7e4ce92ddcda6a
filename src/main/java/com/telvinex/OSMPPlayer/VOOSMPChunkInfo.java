package com.telvinex.OSMPPlayer;

/**
 * One media chunk, as adaptive-streaming info and warning events report it.
 */
public interface VOOSMPChunkInfo {
    /** get type of track */
    int getType();

    /** get root url of the video stream, null if there is none */
    String getRootURL();

    /** get url of this chunk, null if there is none */
    String getURL();

    /** get start time in milliseconds of the chunk in stream */
    long getStartTime();

    /** get duration in milliseconds of the chunk */
    long getDuration();

    /** get timescale of the chunk */
    long getTimeScale();

    /** get error type */
    int getErrorType();

    /** get error code */
    int getErrorCode();

    /** get id of the chunk */
    long getChunkID();

    /** get download time of the chunk */
    long getDownloadTime();

    /** get downloaded size of the chunk in bytes */
    long getDownloadSize();

    /** get bitrate of the chunk */
    long getBitrate();
}
