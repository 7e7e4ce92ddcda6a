/*
 * Stores the player's decoder and render settings under the object's lock and forwards only
 * decoder-type changes to the engine. setParam puts any value for a VARSKEY into an EnumMap and
 * never calls out. setCodeType checks the parameter id and the mask, stores it, and then calls the
 * listener after the lock is released. The white-list path and the three video-shape switches are
 * only stored. The listener may be swapped or cleared at any time, and a call already in flight
 * uses the listener it read.
 */
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPType;

import java.io.File;
import java.util.EnumMap;

/**
 * Keeps the decoder and render settings of the player (context, view controller, render type,
 * post-processing switches, the decoder types per media) and hands the decoder types on to the
 * engine through its listener. After setListener(null) it calls nothing back.
 */
public class voUnifyDecoderManager {
    private static final String TAG = "@@@voUnifyDecoderManager";

    /** Decoder-type parameter ids, as the player passes them to setCodeType. */
    private static final int PARAM_AUDIO_CODE_TYPE = 0x230000;
    private static final int PARAM_VIDEO_CODE_TYPE = 0x240000;

    public enum VARSKEY {
        VARSKEY_CONTEXT,
        VARSKEY_VIEW_CONTROL,
        VARSKEY_RENDER_TYPE,
        VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO,
        VARSKEY_VERIMATRIX,
        VARSKEY_ADAPTIVE_PLAYBACK
    }

    public interface onUnifyDecoderListener {
        int onUnifyDecoderSetParam(long nID, Object obj);
        void onUnifyDecoderEvent(int nID, int param1, int param2, Object obj);
    }

    private onUnifyDecoderListener mListener = null;
    /**
     * One slot per VARSKEY: a second setParam on the same key replaces the first value, and null
     * is stored like any other value.
     */
    private final EnumMap<VARSKEY, Object> mVars = new EnumMap<VARSKEY, Object>(VARSKEY.class);
    private int mAudioCodeType = 0;
    private int mVideoCodeType = 0;
    private String mSmoothBAWhiteListFile = null;
    private boolean mCardBoardVideo = false;
    private boolean mSphericalVideo = false;
    private boolean mCubemapVideo = false;

    public synchronized void setListener(onUnifyDecoderListener listener) {
        mListener = listener;
    }

    public synchronized int setParam(VARSKEY key, Object value) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "setParam %s: %s", key, value);
        }
        // The value is neither checked nor copied, and the return is always ERR_NONE.
        mVars.put(key, value);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * paramId 0x230000 takes the audio decoder bits, 0x240000 the video decoder bits; at least one
     * bit must be set. A valid type is kept and handed on to the engine, and 0 returned.
     */
    public int setCodeType(int paramId, int codeType) {
        // The listener is read under the lock but called after it, so the engine's callback never
        // runs while this object's monitor is held.
        onUnifyDecoderListener listener;
        synchronized (this) {
            // An unknown id returns ERR_PARAMID before anything is stored or forwarded; a zero
            // mask returns ERR_ARGUMENT and keeps the previous type. For example,
            // setCodeType(0x230000, 0) leaves mAudioCodeType as it was.
            if (paramId == PARAM_AUDIO_CODE_TYPE) {
                if (codeType == 0) {
                    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
                }
                mAudioCodeType = codeType;
            } else if (paramId == PARAM_VIDEO_CODE_TYPE) {
                if (codeType == 0) {
                    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
                }
                mVideoCodeType = codeType;
            } else {
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
            }
            listener = mListener;
        }
        if (listener != null) {
            int rc = listener.onUnifyDecoderSetParam(paramId, Integer.valueOf(codeType));
            // A non-zero answer from the engine is only logged: the new type stays stored and the
            // caller still gets ERR_NONE.
            if (rc != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                voLog.w(TAG, "engine answered 0x%08X for decoder type 0x%08X of 0x%X", rc, codeType, paramId);
            }
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /** The file must be readable; it is kept for adaptive playback. */
    public synchronized int setSmoothBAWhiteListFile(String file) {
        // Readability is checked once, at the time of the call; on failure the previously kept
        // path stays.
        if (file == null || !new File(file).canRead()) {
            voLog.e(TAG, "white list file %s can't be read", file);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
        }
        mSmoothBAWhiteListFile = file;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public synchronized void enableCardBoardVideo(boolean enable) {
        mCardBoardVideo = enable;
    }

    public synchronized void enableSphericalVideo(boolean enable) {
        mSphericalVideo = enable;
    }

    public synchronized void enableCubemapVideo(boolean enable) {
        mCubemapVideo = enable;
    }
}
