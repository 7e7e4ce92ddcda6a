/*
 * A read-only view of the three picture timing values.
 */
package com.telvinex.OSMPUtils;

/** The picture timing SEI of an H.264/H.265 picture. */
public interface voOSSEIPicTiming {
    int CpbRemovalDelay();
    int DpbOutputDelay();
    int PicStruct();
}
