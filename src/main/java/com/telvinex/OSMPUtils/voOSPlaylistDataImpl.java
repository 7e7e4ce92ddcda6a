/*
 * Holds one playlist report from the engine: three URLs, the raw playlist bytes, and the playlist
 * and error kinds converted through two nested enums. Create the object empty and call parse; each
 * successful parse replaces every field, and the getters return the last result. Both enums map
 * unknown integers to their MAX constant, so the raw type and error numbers are not kept.
 * errorCode stays a plain int.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * Playlist data from the engine's Parcel (0x02000030 sub-type 7, 0x02000050 sub-type 4).
 * parse rewinds the Parcel and reads: String rootUrl, String url, String newUrl, int dataSize,
 * byteArray (only if dataSize &gt; 0), int playlistType, int errorType, int errorCode.
 */
public class voOSPlaylistDataImpl {
    public enum VOOSMP_SRC_PLAYLIST_TYPE {
        VOOSMP_SRC_PLAYLIST_TYPE_UNKNOWN(0),
        VOOSMP_SRC_PLAYLIST_TYPE_MASTER(1),
        VOOSMP_SRC_PLAYLIST_TYPE_MEDIA(2),
        /**
         * As an int, 0xFFFFFFFF is -1, so an engine value of -1 and any unrecognised value both
         * end at MAX.
         */
        VOOSMP_SRC_PLAYLIST_TYPE_MAX(0xFFFFFFFF);

        private final int value;

        VOOSMP_SRC_PLAYLIST_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give VOOSMP_SRC_PLAYLIST_TYPE_MAX. */
        public static VOOSMP_SRC_PLAYLIST_TYPE valueOf(int value) {
            // The values are unique, so at most one constant matches and the scan order does not
            // matter.
            for (VOOSMP_SRC_PLAYLIST_TYPE t : values()) {
                if (t.value == value) return t;
            }
            return VOOSMP_SRC_PLAYLIST_TYPE_MAX;
        }
    }

    public enum VOOSMP_SRC_PLAYLIST_ERROR_TYPE {
        VOOSMP_SRC_PLAYLIST_ERROR_NONE(0),
        VOOSMP_SRC_PLAYLIST_ERROR_DOWNLOAD(1),
        VOOSMP_SRC_PLAYLIST_ERROR_PARSE(2),
        /**
         * This uses the same -1 value and unknown-code fallback as the playlist type.
         */
        VOOSMP_SRC_PLAYLIST_ERROR_MAX(0xFFFFFFFF);

        private final int value;

        VOOSMP_SRC_PLAYLIST_ERROR_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give VOOSMP_SRC_PLAYLIST_ERROR_MAX. */
        public static VOOSMP_SRC_PLAYLIST_ERROR_TYPE valueOf(int value) {
            for (VOOSMP_SRC_PLAYLIST_ERROR_TYPE t : values()) {
                if (t.value == value) return t;
            }
            return VOOSMP_SRC_PLAYLIST_ERROR_MAX;
        }
    }

    private String mRootUrl = null;
    private String mUrl = null;
    private String mNewUrl = null;
    private int mDataSize = 0;
    private byte[] mData = null;
    /**
     * Until parse runs, the defaults report an UNKNOWN type and no error.
     */
    private VOOSMP_SRC_PLAYLIST_TYPE mPlaylistType = VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_TYPE_UNKNOWN;
    private VOOSMP_SRC_PLAYLIST_ERROR_TYPE mErrorType = VOOSMP_SRC_PLAYLIST_ERROR_TYPE.VOOSMP_SRC_PLAYLIST_ERROR_NONE;
    private int mErrorCode = 0;

    public voOSPlaylistDataImpl() {
    }

    public boolean parse(Parcel parc) {
        // Null returns false and keeps the previous contents.
        if (parc == null)
            return false;
        // After the rewind, the fields are read in a fixed order. The byte array sits between
        // dataSize and the type, so a wrong size shifts the three trailing ints.
        parc.setDataPosition(0);
        mRootUrl = parc.readString();
        mUrl = parc.readString();
        mNewUrl = parc.readString();
        mDataSize = parc.readInt();
        // data is reset so that a zero or negative dataSize gives null instead of stale bytes.
        // dataSize keeps the raw number, so getDataSize can be negative while getData is null.
        mData = null;
        if (mDataSize > 0) {
            mData = new byte[mDataSize];
            // Parcel.readByteArray needs the length stored in the Parcel to equal dataSize.
            parc.readByteArray(mData);
        }
        mPlaylistType = VOOSMP_SRC_PLAYLIST_TYPE.valueOf(parc.readInt());
        mErrorType = VOOSMP_SRC_PLAYLIST_ERROR_TYPE.valueOf(parc.readInt());
        mErrorCode = parc.readInt();
        return true;
    }

    public String getSZRootUrl() {
        return mRootUrl;
    }

    public String getSZUrl() {
        return mUrl;
    }

    public String getSZNewUrl() {
        return mNewUrl;
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * This returns the size as read, not getData().length; for example, a read value of -1 stays
     * -1.
     */
    public int getDataSize() {
        return mDataSize;
    }

    public VOOSMP_SRC_PLAYLIST_TYPE getPlaylistType() {
        return mPlaylistType;
    }

    public VOOSMP_SRC_PLAYLIST_ERROR_TYPE getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
