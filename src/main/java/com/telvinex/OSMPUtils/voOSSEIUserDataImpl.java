/*
 * Holds the user-data SEI as a list of field lengths plus one byte array. Field i starts at the
 * sum of the lengths before it.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * The unregistered user data SEI (event 25, USER_DATA_UNREGISTERED): fields whose bytes follow
 * one another in the data. parse rewinds the Parcel and reads: int fieldCount,
 * fieldCount x int length, int size, byteArray (only if size &gt; 0).
 */
public class voOSSEIUserDataImpl {
    private int[] mFieldLengths = new int[0];
    private byte[] mData = null;

    public voOSSEIUserDataImpl() {
    }

    public boolean parse(Parcel parc) {
        if (parc == null)
            return false;
        parc.setDataPosition(0);
        int count = parc.readInt();
        // A negative count gives zero fields instead of a NegativeArraySizeException, and then no
        // length ints are read.
        mFieldLengths = new int[Math.max(count, 0)];
        for (int i = 0; i < mFieldLengths.length; i++) {
            mFieldLengths[i] = parc.readInt();
        }
        int size = parc.readInt();
        mData = null;
        // For example, lengths 3 and 5 with size 8 put field 1 at bytes 3 to 7.
        if (size > 0) {
            mData = new byte[size];
            parc.readByteArray(mData);
        }
        return true;
    }

    public int getFieldCount() {
        return mFieldLengths.length;
    }

    public int getFieldLength(int i) {
        // An index outside 0 to getFieldCount()-1 throws ArrayIndexOutOfBoundsException.
        return mFieldLengths[i];
    }

    public byte[] getData() {
        return mData;
    }
}
