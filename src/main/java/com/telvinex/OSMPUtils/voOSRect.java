/*
 * A read-only rectangle given by four edge coordinates.
 */
package com.telvinex.OSMPUtils;

/** A rectangle in pixels. */
public interface voOSRect {
    int Left();
    int Top();
    int Right();
    int Bottom();
}
