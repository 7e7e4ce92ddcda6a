package com.telvinex.OSMPPlayer;

/**
 * Thumbnail of a video at a particular timestamp.
 */
public interface VOOSMPThumbnail {
    /**
     * Get thumbnail data.
     * @return The byte array of thumbnail.
     */
    byte[] getThumbnailData();

    /**
     * Get thumbnail data size.
     * @return The size of thumbnail data.
     */
    int getDataSize();

    /**
     * Get thumbnail width.
     * @return The width of thumbnail.
     */
    int getWidth();

    /**
     * Get thumbnail height.
     * @return The height of thumbnail.
     */
    int getHeight();

    /**
     * Get thumbnail timestamp.
     * @return The timestamp of selected frame.
     */
    int getTimestamp();
}
