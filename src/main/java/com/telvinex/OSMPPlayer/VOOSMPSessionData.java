package com.telvinex.OSMPPlayer;

/**
 * Session data of a playlist, the obj of VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA.
 */
public interface VOOSMPSessionData {
}
