/*
 * An immutable request that pairs a codec with a load/unload flag.
 */
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPUtils.voOSType.VOOSMP_AUDIO_CODINGTYPE;

/** Asks the engine to load (enable) or unload an audio codec (parameter 103). */
public class voOSLoadAudioCodec {
    private final VOOSMP_AUDIO_CODINGTYPE mCodec;
    private final boolean mEnable;

    /**
     * enable true asks the engine to load the codec and false asks it to unload it. The codec
     * reference is kept as given, so null passes through.
     */
    public voOSLoadAudioCodec(VOOSMP_AUDIO_CODINGTYPE codec, boolean enable) {
        mCodec = codec;
        mEnable = enable;
    }

    public VOOSMP_AUDIO_CODINGTYPE getCodec() {
        return mCodec;
    }

    public boolean isEnable() {
        return mEnable;
    }
}
