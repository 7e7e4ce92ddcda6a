package com.telvinex.OSMPPlayer;

/**
 * Analytics the player reports from getAnalytics.
 */
public interface VOOSMPAnalyticsInfo {
}
