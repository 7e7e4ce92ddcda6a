/*
 * Wraps only the nested callback type; it has no state or methods of its own.
 */
package com.telvinex.OSMPUtils;

/**
 * Holds the listener through which the ID3 container hands customer tags back to the player.
 */
public class voCustomerTagWrap {
    public interface onID3Listener {
        /** Called with the customer tag event as the container received it. */
        int onSendID3Event(int nID, int param1, int param2, Object obj);
    }
}
