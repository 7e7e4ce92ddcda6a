/*
 * Pins how the player's enums map raw native numbers and what the open parameter accepts as a
 * decoder mask. Numbers without a constant fall back to ERR_UNKNOWN, CB_EVENT_ID_MAX, STATE_MAX or
 * REASON_MAX, while known numbers map to their constants. Decoder masks must name both a video and
 * an audio decoder.
 */
package com.telvinex.OSMPPlayer;

import static org.junit.Assert.assertEquals;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VOOSMPTypeRulesTest {

    @Test
    public void unknownNumbersFallBack() {
        // Native codes with no constant, and -1 as the player passes it, become ERR_UNKNOWN.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN, VO_OSMP_RETURN_CODE.valueOf(-1));
        // A number that has no constant falls back to ERR_UNKNOWN instead of throwing.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN, VO_OSMP_RETURN_CODE.valueOf(0x80000007));
        // Known values keep their own constants, including 0 as ERR_NONE.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI, VO_OSMP_RETURN_CODE.valueOf(0x8000000F));
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, VO_OSMP_RETURN_CODE.valueOf(0));

        // Event ids the player swallows or does not name become ID_MAX, which it does not deliver.
        assertEquals(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_EVENT_ID_MAX, VO_OSMP_CB_EVENT_ID.valueOf(0x0500000A));
        // Both a swallowed id and an unnamed one land on ID_MAX, so both of these asserts pin the
        // fallback.
        assertEquals(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_EVENT_ID_MAX, VO_OSMP_CB_EVENT_ID.valueOf(0x2001));
        assertEquals(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, VO_OSMP_CB_EVENT_ID.valueOf(1));
        assertEquals(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_CB_EVENT_ID.valueOf(0x02000010));

        // Out-of-range states fall back to STATE_MAX, while 4 is STOPPED.
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_MAX, VO_OSMP_STATE.valueOf(99));
        assertEquals(VO_OSMP_STATE.VO_OSMP_STATE_STOPPED, VO_OSMP_STATE.valueOf(4));

        // Reason 2 has no constant; the player itself turns it into VO_OSMP_HTTP_CLIENT_ERROR.
        assertEquals(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON_MAX,
                VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.valueOf(2));
        // Round trip: getValue followed by valueOf gives back the same constant.
        assertEquals(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR,
                VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.valueOf(
                        VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR.getValue()));
    }

    @Test
    public void decoderTypeNeedsVideoAndAudio() {
        int videoSW = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
        int audioSW = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        int videoMC = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue();
        int audioMC = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();

        VOOSMPOpenParam param = new VOOSMPOpenParam();
        // A new VOOSMPOpenParam starts with software video and software audio.
        assertEquals(videoSW | audioSW, param.getDecoderType());

        // Masks lacking a video or an audio decoder are rejected and the previous mask stays.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN, param.setDecoderType(videoSW | videoMC));
        // A mask with audio only, or with no bits at all, is rejected in the same way.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN, param.setDecoderType(audioMC));
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN, param.setDecoderType(0));
        // The rejected calls leave the default mask in place.
        assertEquals(videoSW | audioSW, param.getDecoderType());

        // Two hardware decoders form a valid pair and replace the mask.
        assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, param.setDecoderType(videoMC | audioMC));
        assertEquals(videoMC | audioMC, param.getDecoderType());
    }
}
