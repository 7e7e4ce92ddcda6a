package com.telvinex.OSMPPlayer;

import android.graphics.Rect;

/**
 * One thumbnail entry with its URI, timestamp, valid duration and image area.
 */
public interface VOOSMPThumbnailURI {
    /**
     * Get thumbnail URI.
     */
    String getURI();

    /**
     * Get Timestamp.
     */
    long getTimestamp();

    /**
     * Get valid duration.
     */
    int getDuration();

    /**
     * Get Thumbnail image range.
     */
    Rect getRect();
}
