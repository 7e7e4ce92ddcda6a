/*
 * A contract for a download report, with an enum that turns the engine's integer reason into a
 * named one.
 */
package com.telvinex.OSMPUtils;

/** An HTTP download of the source that starts or fails. */
public interface voOSIOFailedDesc {
    /** The engine's failure reasons; 2 is a request the client side got wrong or cannot read. */
    enum VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON {
        VOOSMP_SRC_HTTP_CONNECT_FAILED(0),
        VOOSMP_SRC_HTTP_INVALID_RESPONSE(1),
        VOOSMP_SRC_HTTP_CLIENT_ERROR(2),
        VOOSMP_SRC_HTTP_SERVER_ERROR(3),
        /**
         * As an int, 0xFFFFFFFF is -1. This constant is both the fallback for unknown reasons and
         * the value of voOSIOFailedDescImpl before it parses anything.
         */
        VOOSMP_SRC_HTTP_DOWNLOAD_FAIL_REASON_MAX(0xFFFFFFFF);

        private final int value;

        VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give VOOSMP_SRC_HTTP_DOWNLOAD_FAIL_REASON_MAX. */
        public static VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON valueOf(int value) {
            // The constants are scanned in declaration order, and reasons 0 to 3 map one to one.
            for (VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON r : values()) {
                if (r.value == value) return r;
            }
            return VOOSMP_SRC_HTTP_DOWNLOAD_FAIL_REASON_MAX;
        }
    }

    VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason();
    String getURL();
    String getResponse();
    String getResponsePayload();
}
