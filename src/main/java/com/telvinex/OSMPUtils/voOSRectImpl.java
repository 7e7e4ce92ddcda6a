/*
 * An immutable rectangle built either by the constructor or by the static parse from a Parcel.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * The video's destination box (event 0x0500000A). parse rewinds the Parcel and reads:
 * int left, int top, int right, int bottom.
 */
public class voOSRectImpl implements voOSRect {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    public voOSRectImpl(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    /**
     * There is no null check here, so the caller must pass a Parcel. The edges are not checked, so
     * right below left or bottom above top pass through unchanged.
     */
    public static voOSRect parse(Parcel parc) {
        parc.setDataPosition(0);
        int left = parc.readInt();
        int top = parc.readInt();
        int right = parc.readInt();
        int bottom = parc.readInt();
        return new voOSRectImpl(left, top, right, bottom);
    }

    public int Left() {
        return mLeft;
    }

    public int Top() {
        return mTop;
    }

    public int Right() {
        return mRight;
    }

    public int Bottom() {
        return mBottom;
    }
}
