/*
 * Keeps the very list given to the constructor, not a copy, behind the VOOSMPSessionData
 * interface.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPSessionData;
import com.telvinex.OSMPUtils.voOSSessionDataImpl;

import java.util.List;

/** The session data entries of the playlist, as the engine reported them. */
class VOOSMPSessionDataImpl implements VOOSMPSessionData {
    private final List<voOSSessionDataImpl.Item> mItems;

    public VOOSMPSessionDataImpl(List<voOSSessionDataImpl.Item> items) {
        mItems = items;
    }
}
