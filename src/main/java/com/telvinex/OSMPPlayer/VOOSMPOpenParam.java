/*
 * Holds open's decoder mask and an optional license manager. setDecoderType accepts only a mask
 * with at least one video and one audio decoder bit, and keeps the previous mask otherwise.
 */
package com.telvinex.OSMPPlayer;

/**
 * Parameters of open: the decoder type mask and the DRM license manager.
 */
public class VOOSMPOpenParam {

    /**
     * The default mask has one software video bit and one software audio bit.
     */
    private int mDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
            | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
    /**
     * Null by default; ExamplePlayerActivity opens with none.
     */
    private VOOSMPDrmLicenseManager mDrmLicenseManager = null;

    public VOOSMPOpenParam() {
    }

    /**
     * get the decoder type mask.
     */
    public int getDecoderType() {
        return mDecoderType;
    }

    /**
     * set the decoder type mask.
     * <p>
     * @param decoderType Mask of VO_OSMP_DECODER_TYPE, with at least one video and one audio bit
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setDecoderType(int decoderType) {
        // Both masks are rebuilt from the enum on every call, so every VO_OSMP_DECODER_TYPE
        // constant falls into one of the two groups.
        int videoMask = 0;
        int audioMask = 0;
        // Values below VO_OSMP_DEC_AUDIO_SW are video decoders, the others audio decoders.
        for (VOOSMPType.VO_OSMP_DECODER_TYPE type : VOOSMPType.VO_OSMP_DECODER_TYPE.values()) {
            if (type.getValue() < VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue())
                videoMask |= type.getValue();
            else
                audioMask |= type.getValue();
        }
        // A mask lacking a video or an audio decoder is rejected and the previous one kept.
        if ((decoderType & videoMask) == 0 || (decoderType & audioMask) == 0) {
            // For example, VO_OSMP_DEC_VIDEO_SW alone has no audio bit, so it is refused and
            // mDecoderType keeps its value.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }
        // The mask is stored whole, including any bits that no constant defines.
        mDecoderType = decoderType;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * get the DRM license manager, null when none is set.
     */
    public VOOSMPDrmLicenseManager getDrmLicenseManager() {
        return mDrmLicenseManager;
    }

    /**
     * set the DRM license manager the player opens the source with.
     */
    public void setDrmLicenseManager(VOOSMPDrmLicenseManager drmLicenseManager) {
        mDrmLicenseManager = drmLicenseManager;
    }
}
