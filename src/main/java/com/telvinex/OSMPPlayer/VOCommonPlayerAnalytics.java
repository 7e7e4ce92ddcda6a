/*
 * Declares the analytics operations a player exposes: switching on the analytics display,
 * foundation, agent and export features, setting their IDs and display type, and reading results
 * such as frame rate, filtered analytics info and decoding bitrates. The configuration calls
 * report success or failure through a VO_OSMP_RETURN_CODE.
 */
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerAnalytics {
    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int period);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE nDisplay);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsFoundation(boolean bEnable);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsFoundationCUID(String strCUID);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsFoundationLocation(boolean bEnable);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean bEnable);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String strAppID);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String strCUID);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean bEnable);

    /**
     * Unlike the configuration calls, this returns the packet text itself rather than a return
     * code.
     */
    String getAnalyticsExportPacket();

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalytics(int nPeriod);

    float getAnalyticsFPS();

    VOOSMPAnalyticsInfo getAnalytics(VOOSMPAnalyticsFilter filter);

    int[] getVideoDecodingBitrate();

    int[] getAudioDecodingBitrate();
}
