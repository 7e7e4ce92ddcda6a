/*
 * Checks the int values behind two voOSType enums: output control types must be distinct
 * single-bit flags that map back through valueOf, and audio coding types must keep fixed ids 0 to
 * 3.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;

import com.telvinex.OSMPUtils.voOSType.VOOSMP_AUDIO_CODINGTYPE;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class voOSTypeTest {
    @Test
    public void outputControlTypesAreSingleBitsAndUnknownValuesFallBackToMax() {
        // Collects the bits of the types checked so far. A second type that reused a bit would
        // make seen & value non-zero.
        int seen = 0;
        for (VOOSMP_OUTPUT_CONTROL_TYPE type : VOOSMP_OUTPUT_CONTROL_TYPE.values()) {
            assertEquals(type.name(), 1, Integer.bitCount(type.getValue()));
            assertEquals(type.name(), 0, seen & type.getValue());
            seen |= type.getValue();
            assertEquals(type, VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(type.getValue()));
        }
        // 0 (no bit), 0x3 (two bits) and -1 (all bits) each name no single type, so valueOf must
        // return MAX. A combined mask is therefore not split into its flags.
        assertEquals(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_MAX, VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(0));
        assertEquals(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_MAX, VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(0x3));
        assertEquals(VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_MAX, VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(-1));
    }

    @Test
    public void audioCodingTypesAreTheEngineFormatIds() {
        assertEquals(0, VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingPCM.getValue());
        assertEquals(1, VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingAC3.getValue());
        assertEquals(2, VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingEAC3.getValue());
        assertEquals(3, VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingDOLBY.getValue());
    }
}
