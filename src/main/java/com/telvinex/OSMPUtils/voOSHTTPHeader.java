/*
 * An immutable name/value pair; both strings are kept as given, with no trimming or null checks.
 */
package com.telvinex.OSMPUtils;

/** An HTTP header the engine adds to its requests (parameter 0x0300001A, String[2] {name, value}). */
public class voOSHTTPHeader {
    private final String mHeaderName;
    private final String mHeaderValue;

    /**
     * The name comes first, as in slot 0 of the String[2].
     */
    public voOSHTTPHeader(String headerName, String headerValue) {
        mHeaderName = headerName;
        mHeaderValue = headerValue;
    }

    public String getHeaderName() {
        return mHeaderName;
    }

    public String getHeaderValue() {
        return mHeaderValue;
    }
}
