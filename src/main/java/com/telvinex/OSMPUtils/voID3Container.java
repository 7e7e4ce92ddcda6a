/*
 * The player forwards tag events here for a single listener and looks up thumbnail URLs by
 * playback position until reset.
 */
package com.telvinex.OSMPUtils;

/**
 * Takes the customer tags (timed metadata) of the source, hands them to its listener, and keeps
 * the thumbnail URLs they carry for frame scrubbing.
 */
public interface voID3Container {
    void setID3Listener(voCustomerTagWrap.onID3Listener listener);

    /** Forgets the thumbnails collected so far (seek, stop, destroy). */
    void reset();

    /** The thumbnail URL of the last tag at or before position (ms), or null. */
    String getThumbnailByTime(int position);

    /** Receives a customer tag event; obj is a voOSTimedTag for 0x02000020. */
    int onRequest(int nID, int param1, int param2, Object obj);
}
