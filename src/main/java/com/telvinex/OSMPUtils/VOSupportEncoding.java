/*
 * Value snapshot of HDMI audio capability: two snapshots are equal when the plug state and the
 * encoding set match.
 */
package com.telvinex.OSMPUtils;

import android.media.AudioFormat;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The audio encodings an HDMI sink accepts (android.media.AudioFormat ENCODING_* values) and
 * whether HDMI is plugged in.
 */
public class VOSupportEncoding {
    private final int[] mEncodings;
    private final int mIsPlugged;

    public VOSupportEncoding(int[] encodings, int isPlugged) {
        // Cloned so that later changes to the caller's array do not reach here, then sorted for
        // binarySearch and so that equals ignores order. {6,5} equals {5,6}, but duplicates still
        // count: {5,5} differs from {5}.
        mEncodings = (encodings == null) ? new int[0] : encodings.clone();
        Arrays.sort(mEncodings);
        mIsPlugged = isPlugged;
    }

    /** 0 when no HDMI sink is plugged in. */
    public int getIsPlugged() {
        return mIsPlugged;
    }

    /**
     * Keys 5 (AC3) and 6 (E-AC3), always both, with "1" when the sink accepts that encoding and
     * "0" when not, so that a new sink can also take a capability back.
     */
    public HashMap<Integer, String> getCapableEncodings() {
        HashMap<Integer, String> capable = new HashMap<Integer, String>();
        capable.put(AudioFormat.ENCODING_AC3, supports(AudioFormat.ENCODING_AC3) ? "1" : "0");
        capable.put(AudioFormat.ENCODING_E_AC3, supports(AudioFormat.ENCODING_E_AC3) ? "1" : "0");
        return capable;
    }

    private boolean supports(int encoding) {
        // binarySearch returns a non-negative index only when the value is present, which depends
        // on the sort in the constructor.
        return Arrays.binarySearch(mEncodings, encoding) >= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof VOSupportEncoding))
            return false;
        VOSupportEncoding other = (VOSupportEncoding) obj;
        return mIsPlugged == other.mIsPlugged && Arrays.equals(mEncodings, other.mEncodings);
    }

    @Override
    public int hashCode() {
        // Built from the same fields as equals, so equal objects hash alike.
        return 31 * mIsPlugged + Arrays.hashCode(mEncodings);
    }
}
