/*
 * Groups three enums that translate between named kinds and the integers exchanged with the
 * engine. Audio coding types take their numbers from declaration order, while output control and
 * SEI kinds carry explicit bit values.
 */
package com.telvinex.OSMPUtils;

/**
 * Internal types shared between the player and the engine.
 */
public class voOSType {

    /**
     * Audio coding types. getValue() equals ordinal(): the engine's format id (param 88) and the
     * capability ids 0x200000 | ordinal() both use these numbers, 0 being PCM.
     */
    public enum VOOSMP_AUDIO_CODINGTYPE {
        /**
         * The numbers come from declaration order, so inserting or reordering constants changes
         * what is sent. For example, EAC3 is 2, which gives capability id 0x200002.
         */
        VOOSMP_AUDIO_CodingPCM,
        VOOSMP_AUDIO_CodingAC3,
        VOOSMP_AUDIO_CodingEAC3,
        VOOSMP_AUDIO_CodingDOLBY;

        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Output control types. Each is one bit, so a mask of them travels as arg1 of message 37
     * (block output). valueOf(int) falls back to VOOSMP_OUTPUT_CONTROL_TYPE_MAX.
     */
    public enum VOOSMP_OUTPUT_CONTROL_TYPE {
        VOOSMP_OUTPUT_CONTROL_TYPE_HDCP             (0x00000001),
        VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING   (0x00000002),
        VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY      (0x00000004),
        /**
         * 0x80000000 is Integer.MIN_VALUE, the top bit of an int.
         */
        VOOSMP_OUTPUT_CONTROL_TYPE_MAX              (0x80000000);

        private final int value;

        VOOSMP_OUTPUT_CONTROL_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only single values match, so a combined mask such as HDCP | ALL_DISPLAY = 5 returns MAX.
         * Test a mask bit by bit against getValue() instead.
         */
        public static VOOSMP_OUTPUT_CONTROL_TYPE valueOf(int value) {
            for (VOOSMP_OUTPUT_CONTROL_TYPE type : values()) {
                if (type.value == value)
                    return type;
            }
            return VOOSMP_OUTPUT_CONTROL_TYPE_MAX;
        }
    }

    /**
     * SEI kinds the engine reports with event 25 (param1).
     */
    public enum VOOSMP_SEI_EVENT_FLAG {
        /**
         * This enum defines no int lookup, so compare param1 against getValue().
         */
        VOOSMP_FLAG_SEI_EVENT_PIC_TIMING        (0x00000001),
        VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED  (0x00000002);

        private final int value;

        VOOSMP_SEI_EVENT_FLAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
