/*
 * Adapts a VOCommonPlayer to the IIMAPlayer interface so the ad layer can load, play, pause, seek
 * and stop one stream, and get events back through registered PlayerCallback objects. Most player
 * calls are wrapped by the ADS manager's setIsAdMode(false) before and setIsAdMode(true) after. A
 * PLAYING/PAUSED/STOPPED state decides whether ima_play only reports onPlay or restarts the player
 * and reports onResume. ima_setVideoPath closes the source, reopens it synchronously and blocks
 * until handleSrcOpenFinish has set the manager's open-finish flag or the player is stopped. The
 * handle*CB and onPlayerClose methods are invoked from outside to reset that state and pass events
 * on to the callbacks.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.AdVOEngine;
import com.telvinex.OSMPPlayerImpl.VOOSMPADSManager;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//This class provide a VideoPlayer interface that use TelviNex Player  to play content.
public class IIMAPlayerImpl implements IIMAPlayer {
    private static final String TAG = "@@@IIMAPlayerImpl";

    /**
     * Records only what this adapter last did or was told; the player's own status is read only in
     * ima_setVideoPath's wait loop.
     */
    private enum PlaybackState {
        STOPPED,
        PAUSED,
        PLAYING;
    }
    private PlaybackState mPlaybackState = PlaybackState.STOPPED;
    /**
     * Callbacks run in registration order; onPlayerClose empties this list, so callers must
     * register again for each new stream.
     */
    private final List<PlayerCallback> mVideoPlayerCallbacks =
            new ArrayList<PlayerCallback>(1);
	private VOCommonPlayer mPlayer = null;
    private VOOSMPADSManager mADSM = null;
    private AdVOEngine mEng = null;
    private String mVideoUrl = null;
    private String mSubtitleUrl = null;

    public IIMAPlayerImpl(VOCommonPlayer player, AdVOEngine eng) {
        mPlayer = player;
        mEng = eng;
        mADSM = eng.getADSMgr();
    }
    @Override
    public void ima_play() {
        // The state becomes PLAYING before dispatch. From STOPPED no player call is made and only
        // onPlay is reported; from PAUSED the player is started again and onResume is reported;
        // while already PLAYING nothing happens.
        PlaybackState oldPlaybackState = mPlaybackState;
        mPlaybackState = PlaybackState.PLAYING;
        switch (oldPlaybackState) {
            case STOPPED:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                mADSM.setIsAdMode(false);
                mPlayer.start();
                mADSM.setIsAdMode(true);
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onResume();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void ima_pause() {
        voLog.i(TAG, "ima_pause");
        // No pause while an external subtitle is set
        if(mSubtitleUrl != null){
            return;
        }
        // Unlike most other player calls here, pause is not wrapped in the ad-mode toggle.
        mPlayer.pause();
        mPlaybackState = PlaybackState.PAUSED;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }
    }
    @Override
    public long ima_getCurrentPosition() {
        // Ad mode is turned off only for this query and is then set to true, whatever its value
        // was before the call.
        mADSM.setIsAdMode(false);
        long lPos = mPlayer.getPosition();
        mADSM.setIsAdMode(true);
        return lPos;
    }
    @Override
    public void ima_seekTo(long videoPosition) {
        voLog.i(TAG, "ima_seekTo");
        mADSM.setIsAdMode(false);
        mPlayer.setPosition(videoPosition);
        mADSM.setIsAdMode(true);
        voLog.i(TAG, "ima_seekTo");
    }

    @Override
    public long ima_getDuration() {
        mADSM.setIsAdMode(false);
        long lDuration = mPlayer.getDuration();
        mADSM.setIsAdMode(true);
        return lDuration;
    }
    @Override
    public void ima_stopPlayback() {
        mADSM.setIsAdMode(false);
        mPlayer.stop();
        mADSM.setIsAdMode(true);
        // No callback is notified; resetting to STOPPED makes the next ima_play report onPlay
        // rather than resume.
        mPlaybackState = PlaybackState.STOPPED;
    }
    @Override
    public void ima_setVideoPath(String videoUrl, String subtitleUrl) {
        mVideoUrl = videoUrl;
        mSubtitleUrl = subtitleUrl;


        // The previous source is closed before the subtitle parameter is set and the new URL is
        // opened.
        mADSM.setIsAdMode(false);
        mPlayer.close();
        mADSM.setIsAdMode(true);

        // Set the subtitle file path before starting.
        if (mSubtitleUrl != null) {
            voLog.i(TAG,"mSubtitleUrl is %s",mSubtitleUrl);
            mPlayer.setParameter(55, mSubtitleUrl);
        }

        VOOSMPOpenParam openParam = new VOOSMPOpenParam();
        openParam.setDecoderType(mADSM.getDecoderType());
        voLog.i(TAG, "Open the mUrl " + mVideoUrl);

        if (null != mADSM.getView())
            mPlayer.setView(mADSM.getView());
        if (null != mADSM.getSurface())
            mPlayer.setSurface(mADSM.getSurface());

        VOOSMPType.VO_OSMP_RETURN_CODE ret = mPlayer.open(
                mVideoUrl, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC,
                VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT,
                openParam);

        // Only a successful open runs handleSrcOpenFinish; with any other return code, the loop
        // below ends only when the flag is set elsewhere or the player reports STOPPED.
        if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            handleSrcOpenFinish(ret);
        }

        // Polls every 100 ms on the calling thread. An exception from sleep, including an
        // interrupt, is printed and polling goes on.
        while ((!mADSM.getSrcOpenFinish()) &&
                 (VOOSMPType.VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED != mPlayer.getPlayerStatus())) {
            try {
                Thread.sleep(100);
                voLog.i(TAG, "CPlayer waiting for the player mIsOpened becomes true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void ima_addPlayerCallback(IIMAPlayer.PlayerCallback callback) {
        mVideoPlayerCallbacks.add(callback);

    }

    @Override
    public void ima_removePlayerCallback(PlayerCallback callback) {
        mVideoPlayerCallbacks.remove(callback);
    }
    @Override
    public View ima_getVideoView() {
        return mADSM.getView();
    }

    @Override
    public void onPlayerClose() {
        //For new stream, we need initialize some variables here
        mVideoPlayerCallbacks.clear();
        // The reset to STOPPED makes the next stream's first ima_play report onPlay.
        mPlaybackState = PlaybackState.STOPPED;
        voLog.i(TAG, "Override the close to clear mVideoPlayerCallbacks and  mPlaybackState");
    }

    @Override
    public void handleErrorCB() {
        voLog.i(TAG, "handleErrorCB");
        // Error and completion both reset the state before notifying, so a later ima_play reports
        // onPlay instead of resuming.
        mPlaybackState = PlaybackState.STOPPED;
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onError();
        }
    }

    @Override
    public void handlePlayCompleteCB() {
        mPlaybackState = PlaybackState.STOPPED;
        voLog.i(TAG, "handlePlayCompleteCB1");
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            voLog.i(TAG, "handlePlayCompleteCB2");
            callback.onCompleted();
        }
    }

    // Reports the first open, later opens start playback directly.
    private void handleSrcOpenFinish(VOOSMPType.VO_OSMP_RETURN_CODE ret) {
        voLog.i(TAG, "handleSrcOpenFinish1");
        if (null == mPlayer || null == mADSM || null == mEng)
            return;

        // The flag is false while this handler runs and is set true only at its end.
        // ima_setVideoPath's wait loop therefore cannot exit before the event is sent or the
        // player has started. The early null return skips both steps.
        mADSM.setSrcOpenFinish(false);
        // The first start sends the open return code in the OPEN_FINISHED event and clears the
        // first-start flag, so every later open takes the else branch.
        if (mADSM.isFirstStart()) {
            voLog.i(TAG, "handleSrcOpenFinish2");
            mADSM.sendVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, ret.getValue(), 0, null);
            mADSM.setFirstStart(false);
        } else {
            voLog.i(TAG, "handleSrcOpenFinish3");
            // Passes a one-entry map, from the gestval key to its value, to the engine before
            // starting.
            HashMap<String, String> segParam = new HashMap<String, String>();
            segParam.put(mADSM.getGestvalKey(), mADSM.getGestvalValue());
            mEng.setSegmentStartParam(segParam).getValue();
            mADSM.setIsAdMode(false);
            VOOSMPType.VO_OSMP_RETURN_CODE nRet = mPlayer.start();
            mADSM.setIsAdMode(true);
            if (nRet == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                voLog.i(TAG, "MediaPlayer run sync");
            } else {
                // A failed start is only logged; no callback or state change follows.
                int param2 = 0;
                voLog.i(TAG, "Error message, what is " + nRet.getValue() + " extra is " + param2);
            }

        }

        mADSM.setSrcOpenFinish(true);
    }
}
