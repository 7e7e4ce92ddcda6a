/*
 * A read-only contract for chunk reports; its nested enum turns the engine's integer error code
 * into a named kind.
 */
package com.telvinex.OSMPUtils;

/** A media chunk of an adaptive stream, as the engine reports it. */
public interface voOSChunkInfo {
    /** Why a chunk failed; VOOSMP_SRC_CHUNK_ERROR_NONE for a good one. */
    enum VOOSMP_SRC_CHUNK_ERROR_TYPE {
        VOOSMP_SRC_CHUNK_ERROR_NONE(0),
        VOOSMP_SRC_CHUNK_ERROR_DOWNLOAD(1),
        VOOSMP_SRC_CHUNK_ERROR_FILE_FORMAT(2),
        VOOSMP_SRC_CHUNK_ERROR_DRM(3),
        /**
         * As a Java int, 0xFFFFFFFF is -1, so an engine value of -1 maps here directly, and every
         * other unknown code also ends here through valueOf.
         */
        VOOSMP_SRC_CHUNK_ERROR_MAX(0xFFFFFFFF);

        private final int value;

        VOOSMP_SRC_CHUNK_ERROR_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give VOOSMP_SRC_CHUNK_ERROR_MAX. */
        public static VOOSMP_SRC_CHUNK_ERROR_TYPE valueOf(int value) {
            // A linear scan over the few constants; the values are all distinct, so at most one
            // matches.
            for (VOOSMP_SRC_CHUNK_ERROR_TYPE t : values()) {
                if (t.value == value) return t;
            }
            return VOOSMP_SRC_CHUNK_ERROR_MAX;
        }
    }

    int Type();
    String RootUrl();
    String Url();
    long StartTime();
    long Duration();
    long TimeScale();
    VOOSMP_SRC_CHUNK_ERROR_TYPE ErrorType();
    int ErrorCode();
    long ChunkID();
    long DownloadTime();
    long DownloadSize();
    long Bitrate();
}
