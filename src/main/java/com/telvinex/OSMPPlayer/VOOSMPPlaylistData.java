package com.telvinex.OSMPPlayer;

/**
 * A downloaded playlist, as adaptive-streaming info and warning events report it.
 */
public interface VOOSMPPlaylistData {
    /** get the root of master playlist url, null if there is none */
    String getRootUrl();

    /** get original playlist url, null if not available */
    String getUrl();

    /** get new playlist url to be reloaded, null if not available */
    String getNewUrl();

    /** get content data of playlist */
    byte[] getData();

    /** get content data size of playlist */
    int getDataSize();

    /** get playlist type */
    VOOSMPType.VO_OSMP_SRC_PLAYLIST_TYPE getPlaylistType();

    /** get error type */
    int getErrorType();

    /** get error code */
    int getErrorCode();

    /** get the second reserved value */
    int getReserved2();
}
