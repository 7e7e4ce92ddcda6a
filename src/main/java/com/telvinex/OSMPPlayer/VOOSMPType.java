/*
 * Enums that translate between the player API and the int codes the native engine sends and takes.
 * Each constant keeps its code in a final field that getValue reads. The enums whose codes are
 * read back from ints (return code, state, brightness mode, playlist type) also have a static
 * valueOf(int), an overload beside Enum's valueOf(String). It scans values() in declaration order
 * and falls back to a catch-all constant rather than null or an exception. The other enums only
 * carry codes outward, so they have no reverse lookup.
 */
package com.telvinex.OSMPPlayer;

/**
 * Holder of the enums the player API shares. Each enum carries the number that goes to or comes
 * from the native engine; the valueOf(int) lookups never return null.
 */
public class VOOSMPType {

    /**
     * Result of a player call. Raw codes with no constant here map to VO_OSMP_ERR_UNKNOWN.
     */
    public enum VO_OSMP_RETURN_CODE {
        /**
         * The only success code; callers such as VOCommonPlayerImpl.start compare a raw result
         * with its getValue of 0.
         */
        VO_OSMP_ERR_NONE                                (0x00000000),
        /**
         * Every error code has the top bit set, so as a Java int it is negative: 0x80000001 is
         * -2147483647.
         */
        VO_OSMP_ERR_UNKNOWN                             (0x80000001),
        VO_OSMP_ERR_ARGUMENT                            (0x80000002),
        VO_OSMP_ERR_PARAMID                             (0x80000003),
        VO_OSMP_ERR_UNINITIALIZE                        (0x80000004),
        VO_OSMP_ERR_OUT_OF_TIME                         (0x80000005),
        VO_OSMP_ERR_MULTIPLE_INSTANCES_NOT_SUPPORTED    (0x80000006),
        /** The call is not implemented or not supported here (the raw 0x8000000E of the player). */
        VO_OSMP_ERR_IMPLEMENT                           (0x8000000E),
        /** The JNI library is not loaded. */
        VO_OSMP_ERR_JNI                                 (0x8000000F);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over all constants. Example: valueOf(0x8000000E) gives
         * VO_OSMP_ERR_IMPLEMENT, while valueOf(0x80000010) falls through to VO_OSMP_ERR_UNKNOWN. A
         * caller cannot tell an unmapped code from a real 0x80000001.
         */
        public static VO_OSMP_RETURN_CODE valueOf(int value) {
            for (VO_OSMP_RETURN_CODE code : values()) {
                if (code.value == value)
                    return code;
            }
            return VO_OSMP_ERR_UNKNOWN;
        }
    }

    /**
     * Decoder choice, as a mask of single bits. Every video value is below VO_OSMP_DEC_AUDIO_SW
     * and every audio value is at or above it.
     */
    public enum VO_OSMP_DECODER_TYPE {
        /**
         * Video decoders use the low bits 0x1 to 0x8 and audio decoders use 0x10000 to 0x40000, so
         * one video and one audio choice can share an int. For example, VIDEO_MEDIACODEC |
         * AUDIO_SW is 0x00010004.
         */
        VO_OSMP_DEC_VIDEO_SW                    (0x00000001),
        VO_OSMP_DEC_VIDEO_IOMX                  (0x00000002),
        VO_OSMP_DEC_VIDEO_MEDIACODEC            (0x00000004),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x00000008),
        /**
         * The boundary between the two groups: a single value below 0x00010000 is a video decoder,
         * and one at or above it is an audio decoder.
         */
        VO_OSMP_DEC_AUDIO_SW                    (0x00010000),
        VO_OSMP_DEC_AUDIO_IOMX                  (0x00020000),
        VO_OSMP_DEC_AUDIO_MEDIACODEC            (0x00040000);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Player engine, passed to the native init.
     */
    public enum VO_OSMP_PLAYER_ENGINE {
        /**
         * The only engine, so init always receives 0 here.
         */
        VO_OSMP_VOME2_PLAYER(0);

        private final int value;

        VO_OSMP_PLAYER_ENGINE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Video render type.
     */
    public enum VO_OSMP_RENDER_TYPE {
        VO_OSMP_RENDER_TYPE_NATIVE_WINDOW(0);

        private final int value;

        VO_OSMP_RENDER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Flags of open. The player always adds bit 0 itself, so these use other bits.
     */
    public enum VO_OSMP_SRC_FLAG {
        /**
         * With bit 0 added by the player, SYNC goes out as 0x11 and ASYNC as 0x21.
         */
        VO_OSMP_FLAG_SRC_OPEN_SYNC (0x00000010),
        VO_OSMP_FLAG_SRC_OPEN_ASYNC(0x00000020);

        private final int value;

        VO_OSMP_SRC_FLAG(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Source format given to open.
     */
    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT(0);

        private final int value;

        VO_OSMP_SRC_FORMAT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Player state as the native engine reports it. Unknown values map to VO_OSMP_STATE_MAX.
     */
    public enum VO_OSMP_STATE {
        /** No source. */
        VO_OSMP_STATE_UNINITIALIZE(0),
        /** Opened, not started. */
        VO_OSMP_STATE_INITIALIZE  (1),
        VO_OSMP_STATE_PLAYING     (2),
        VO_OSMP_STATE_PAUSED      (3),
        /** After stop and after play-complete. */
        VO_OSMP_STATE_STOPPED     (4),
        /**
         * 0xFFFFFFFF is -1 as a Java int, so valueOf(-1) returns this constant by a real match,
         * the same result any unknown code gets.
         */
        VO_OSMP_STATE_MAX         (0xFFFFFFFF);

        private final int value;

        VO_OSMP_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: valueOf(2) gives VO_OSMP_STATE_PLAYING; valueOf(5) finds no constant and gives
         * VO_OSMP_STATE_MAX.
         */
        public static VO_OSMP_STATE valueOf(int value) {
            for (VO_OSMP_STATE state : values()) {
                if (state.value == value)
                    return state;
            }
            return VO_OSMP_STATE_MAX;
        }
    }

    /**
     * Screen brightness mode, the value of the system setting "screen_brightness_mode"
     * (0 manual, 1 automatic). Other values map to VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX.
     */
    public enum VO_OSMP_SCREEN_BRIGHTNESS_MODE {
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL   (0),
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC(1),
        VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX      (0xFFFFFFFF);

        private final int value;

        VO_OSMP_SCREEN_BRIGHTNESS_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: valueOf(1) gives AUTOMATIC, and valueOf(2) gives MAX.
         */
        public static VO_OSMP_SCREEN_BRIGHTNESS_MODE valueOf(int value) {
            for (VO_OSMP_SCREEN_BRIGHTNESS_MODE mode : values()) {
                if (mode.value == value)
                    return mode;
            }
            return VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;
        }
    }

    /**
     * How the video fits the view.
     */
    public enum VO_OSMP_ZOOM_MODE {
        /** Keep the aspect ratio, with bars. */
        VO_OSMP_ZOOM_LETTERBOX(1),
        /** Keep the aspect ratio, fill the view and crop. */
        VO_OSMP_ZOOM_PANSCAN  (2),
        /** Stretch to the view. */
        VO_OSMP_ZOOM_FITWINDOW(3),
        /** The video's own size. */
        VO_OSMP_ZOOM_ORIGINAL (4);

        private final int value;

        VO_OSMP_ZOOM_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Video aspect ratio, sent to the engine as parameter 48.
     */
    public enum VO_OSMP_ASPECT_RATIO {
        /** The ratio the stream gives. */
        VO_OSMP_RATIO_AUTO(0),
        VO_OSMP_RATIO_1_1 (1),
        VO_OSMP_RATIO_4_3 (2),
        VO_OSMP_RATIO_16_9(3);

        private final int value;

        VO_OSMP_ASPECT_RATIO(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Where analytics are displayed.
     */
    public enum VO_OSMP_DISPLAY_TYPE {
        VO_OSMP_DISPLAY_NONE  (0),
        VO_OSMP_DISPLAY_SCREEN(1);

        private final int value;

        VO_OSMP_DISPLAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * How playback resumes around ads.
     */
    public enum VO_OSMP_AD_RESUME_MODE {
        VO_OSMP_AD_RESUME_PLAY_ADS(0),
        VO_OSMP_AD_RESUME_SKIP_ADS(1);

        private final int value;

        VO_OSMP_AD_RESUME_MODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Kind of a downloaded playlist. Unknown values map to VO_OSMP_SRC_PLAYLIST_TYPE_MAX.
     */
    public enum VO_OSMP_SRC_PLAYLIST_TYPE {
        VO_OSMP_SRC_PLAYLIST_TYPE_MASTER(1),
        VO_OSMP_SRC_PLAYLIST_TYPE_MEDIA (2),
        VO_OSMP_SRC_PLAYLIST_TYPE_MAX   (0xFFFFFFFF);

        private final int value;

        VO_OSMP_SRC_PLAYLIST_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Example: valueOf(2) gives MEDIA, and valueOf(0) gives MAX.
         */
        public static VO_OSMP_SRC_PLAYLIST_TYPE valueOf(int value) {
            for (VO_OSMP_SRC_PLAYLIST_TYPE type : values()) {
                if (type.value == value)
                    return type;
            }
            return VO_OSMP_SRC_PLAYLIST_TYPE_MAX;
        }
    }
}
