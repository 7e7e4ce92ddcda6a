/*
 * It has no fields, so every instance is the same empty filter.
 */
package com.telvinex.OSMPPlayer;

/**
 * Filter passed to getAnalytics.
 */
public class VOOSMPAnalyticsFilter {
    public VOOSMPAnalyticsFilter() {
    }
}
