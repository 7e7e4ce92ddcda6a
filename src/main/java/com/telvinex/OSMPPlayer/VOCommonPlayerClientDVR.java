package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerClientDVR {
    /** Enable client-side rolling window DVR
     * @param startPosition Amount of time in ms to start back
     * @param endPosition Amount of past time in ms for data beyond which to be evicted
     */
    VOOSMPType.VO_OSMP_RETURN_CODE enableClientSideDVR(long startPosition, long endPosition);
    /**
     * Turns off the rolling window set up by enableClientSideDVR.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE disableClientSideDVR();
}
