/*
 * A read-only timed tag: a timestamp with its raw bytes.
 */
package com.telvinex.OSMPUtils;

/** A customer tag of the source (timed metadata) and the time it belongs to. */
public interface voOSTimedTag {
    long TimeStamp();
    byte[] Data();
}
