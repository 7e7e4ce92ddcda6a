/*
 * Playback contract the IMA wrapper needs from a video player: transport control, position and
 * duration queries, path loading, callback registration for play, pause, resume, completion and
 * error, plus the video view and the forwarded close, error and completion hooks.
 */
package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;

public interface IIMAPlayer {

    /**
     * Listeners registered through `ima_addPlayerCallback` are told about playback state changes.
     */
    public static interface PlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onCompleted();
        void onError();
    }

    public void ima_play();
    public void ima_pause();
    public long ima_getCurrentPosition();
    public void ima_seekTo(long pos);
    public long ima_getDuration();
    public void ima_stopPlayback();
    public void ima_setVideoPath(String urlPath, String strSubtitle);
    public void ima_addPlayerCallback(PlayerCallback cb);
    public void ima_removePlayerCallback(PlayerCallback cb);
    public View ima_getVideoView();
    public void onPlayerClose();
    public void handleErrorCB();
    public void handlePlayCompleteCB();
}
