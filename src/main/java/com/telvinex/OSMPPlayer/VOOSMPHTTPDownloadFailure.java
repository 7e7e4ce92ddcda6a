/*
 * Describes a failed download through four readers, plus a reason enum that maps raw codes back to
 * constants.
 */
package com.telvinex.OSMPPlayer;

/**
 * A failed HTTP download, the obj of VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.
 */
public interface VOOSMPHTTPDownloadFailure {

    /**
     * Reason of the failure. Values with no constant here map to
     * VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON_MAX.
     */
    public enum VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON {
        /** The request was refused or the file cannot be read. */
        VO_OSMP_HTTP_CLIENT_ERROR                (0x00000003),
        /**
         * The sentinel for codes with no constant; 0xFFFFFFFF is -1 as an int.
         */
        VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON_MAX (0xFFFFFFFF);

        private final int value;

        VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The same linear lookup as VO_OSMP_CB_EVENT_ID.valueOf: valueOf(3) gives
         * VO_OSMP_HTTP_CLIENT_ERROR and any other value gives the MAX sentinel.
         */
        public static VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON valueOf(int value) {
            for (VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason : values()) {
                if (reason.value == value)
                    return reason;
            }
            return VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON_MAX;
        }
    }

    /** get the url that failed */
    String getURL();

    /** get the reason */
    VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON getReason();

    /** get the response */
    String getResponse();

    /** get the response payload */
    String getResponsePayload();
}
