/*
 * A bare signal with no arguments; the packet itself is not passed.
 */
package com.telvinex.OSMPPlayer;

/**
 * Told when an analytics export packet is ready; getAnalyticsExportPacket reads it.
 */
public interface VOOSMPAnalyticsExportListener {
    void onVOAnalyticsEvent();
}
