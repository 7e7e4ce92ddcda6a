/*
 * Snapshot of an unregistered user data SEI: setData copies each field length into a fresh array
 * and keeps the source's data array. Before setData there are zero fields and no data; a second
 * call replaces both.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;

/**
 * The unregistered user data SEI handed to the app with VO_OSMP_CB_SEI_INFO: the fields' bytes
 * one after the other, and each field's length. A field index out of range has length 0.
 */
public class VOOSMPSEIUserDataUnregisteredImpl {
    private int[] mFieldLengths = new int[0];
    private byte[] mData = null;

    public VOOSMPSEIUserDataUnregisteredImpl() {
    }

    public void setData(voOSSEIUserDataImpl data) {
        mFieldLengths = new int[data.getFieldCount()];
        for (int i = 0; i < mFieldLengths.length; i++) {
            mFieldLengths[i] = data.getFieldLength(i);
        }
        mData = data.getData();
    }

    public int getFieldCount() {
        return mFieldLengths.length;
    }

    public int getFieldLength(int i) {
        // Example: with lengths {4, 2}, getFieldLength(2) and getFieldLength(-1) both give 0.
        return (i >= 0 && i < mFieldLengths.length) ? mFieldLengths[i] : 0;
    }

    public byte[] getData() {
        return mData;
    }
}
