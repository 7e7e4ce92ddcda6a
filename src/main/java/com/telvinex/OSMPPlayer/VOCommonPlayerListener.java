/*
 * Declares the two callbacks and the enums that read their arguments. An event arrives as an id
 * plus two ints and an Object whose meaning depends on the id. For some ids param1 holds a further
 * code from VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT or VO_OSMP_SRC_CUSTOMERTAGID, and that code
 * fixes the type of obj. Each enum keeps its raw value in a final int, but only the event-id enum
 * and the download-failure reason map an int back.
 */
package com.telvinex.OSMPPlayer;

/**
 * The application's listener for player events. Events arrive on the thread of the looper the
 * player was created on.
 */
public interface VOCommonPlayerListener {

    /**
     * Event ids of onVOEvent. Ids with no constant here map to VO_OSMP_CB_EVENT_ID_MAX, which the
     * player does not deliver.
     */
    public enum VO_OSMP_CB_EVENT_ID {
        /** Playback reached the end of the source. */
        VO_OSMP_CB_PLAY_COMPLETE                    (0x00000001),
        VO_OSMP_CB_SEEK_COMPLETE                    (0x0000000D),
        /** param1 is the width, param2 the height. */
        VO_OSMP_CB_VIDEO_SIZE_CHANGED               (0x0000000F),
        VO_OSMP_CB_MEDIATYPE_CHANGED                (0x00000012),
        VO_OSMP_CB_EVENT_22                         (0x00000016),
        /** param1 is the SEI kind; obj holds that SEI. */
        VO_OSMP_CB_SEI_INFO                         (0x00000019),
        /** obj is a VOOSMPPCMBuffer. */
        VO_OSMP_CB_PCM_OUTPUT                       (0x0000001C),
        VO_OSMP_CB_EVENT_33                         (0x00000021),
        /** param1 is the output control type mask, param2 0 to block or 1 to unblock. */
        VO_OSMP_CB_BLOCK_OUTPUT                     (0x00000025),
        VO_OSMP_CB_VIEW_EVENT_42                    (0x0000002A),
        VO_OSMP_CB_VIEW_EVENT_46                    (0x0000002E),
        /** All ads have ended. */
        VO_OSMP_CB_ALL_ADS_END                      (0x0000002F),
        /** obj is a VOOSMPThumbnail. */
        VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE        (0x00000034),
        /** obj is a VOOSMPThumbnailURI. */
        VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE    (0x00000040),
        /** param1 is the open result code, 0 for success. */
        VO_OSMP_SRC_CB_OPEN_FINISHED                (0x02000010),
        /** param1 is a VO_OSMP_SRC_CUSTOMERTAGID value, param2 the timestamp. */
        VO_OSMP_SRC_CB_CUSTOMER_TAG                 (0x02000020),
        /** param1 is a VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT value. */
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO      (0x02000030),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING   (0x02000050),
        /** obj is the URL. */
        VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD       (0x03000002),
        /** obj is a VOOSMPHTTPDownloadFailure. */
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL        (0x03000003),
        /**
         * The sentinel for unknown ids; 0xFFFFFFFF is -1 as a Java int.
         */
        VO_OSMP_CB_EVENT_ID_MAX                     (0xFFFFFFFF);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear scan over all constants that returns the first one with an equal value. For
         * example, valueOf(0x25) gives VO_OSMP_CB_BLOCK_OUTPUT, while valueOf(0x7), which no
         * constant has, gives VO_OSMP_CB_EVENT_ID_MAX.
         */
        public static VO_OSMP_CB_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_EVENT_ID id : values()) {
                if (id.value == value)
                    return id;
            }
            return VO_OSMP_CB_EVENT_ID_MAX;
        }
    }

    /**
     * Event ids of onVOSyncEvent, which the player waits on.
     */
    public enum VO_OSMP_CB_SYNC_EVENT_ID {
        /** obj is a VOOSMPDRMInit. */
        VO_OSMP_SRC_CB_DRM_INIT_DATA(0x03000004);

        /**
         * This enum has no int lookup like VO_OSMP_CB_EVENT_ID's, so raw ids are compared through
         * getValue.
         */
        private final int value;

        VO_OSMP_CB_SYNC_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * param1 of VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO.
     */
    public enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        /** obj is a VOOSMPChunkInfo. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED     (0x00000005),
        /** obj is a VOOSMPChunkInfo. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK  (0x00000006),
        /** obj is a VOOSMPPlaylistData. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK(0x00000007),
        /** obj is a VOOSMPSessionData. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA      (0x0000000D),
        /** param2 is the new media type. */
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE  (0x00000100);

        /**
         * The obj types listed for the chunk and playlist kinds are the ones
         * ExamplePlayerActivity.describe recognizes by instanceof.
         */
        private final int value;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * param1 of VO_OSMP_SRC_CB_CUSTOMER_TAG.
     */
    public enum VO_OSMP_SRC_CUSTOMERTAGID {
        /** obj is the tag's bytes. */
        VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG  (0x00000001),
        /** obj is a String. */
        VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX(0x00000002),
        /**
         * A sentinel as in VO_OSMP_CB_EVENT_ID, though this enum has no int lookup that returns
         * it.
         */
        VO_OSMP_SRC_CUSTOMERTAGID_MAX       (0xFFFFFFFF);

        private final int value;

        VO_OSMP_SRC_CUSTOMERTAGID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The ordinary event callback. ExamplePlayerActivity returns VO_OSMP_ERR_NONE for every id and
     * does its work, start or finish, inside the call.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int param1, int param2, Object obj);

    /**
     * The callback the player waits on, so the player waits until this returns; DRM init data
     * arrives this way.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int param1, int param2, Object obj);
}
