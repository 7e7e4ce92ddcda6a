/*
 * Drives one VOCommonPlayer through its whole life from the Activity callbacks. onCreate builds
 * the init parameters, inits the player, attaches this listener and the view, then asks for an
 * asynchronous open. Playback starts only from the OPEN_FINISHED event. A failed open or play
 * completion ends the activity, and its onDestroy then tears the player down.
 */
package com.telvinex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

/**
 * Plays the source its Intent's data names (a playlist path or file:// URL) in a SurfaceView and
 * logs every event it gets; it finishes when playback completes. The engine libraries are loaded
 * from the Intent's extra "libraryPath", else from the app's native library folder.
 */
public class ExamplePlayerActivity extends Activity implements VOCommonPlayerListener {
    /**
     * ExampleRunner reads the log lines under this tag, so renaming it changes what the runner
     * prints.
     */
    static final String TAG = "OSMPExample";
    public static final String EXTRA_LIBRARY_PATH = "libraryPath";

    private VOCommonPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView view = new SurfaceView(this);
        setContentView(view);

        String libraryPath = getIntent().getStringExtra(EXTRA_LIBRARY_PATH);
        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(this);
        initParam.setLibraryPath(libraryPath != null ? libraryPath : getApplicationInfo().nativeLibraryDir);

        mPlayer = new VOCommonPlayerImpl();
        // The init result is only logged; onCreate still sets the listener and view and opens even
        // if init failed.
        Log.i(TAG, "init: " + mPlayer.init(VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, initParam));
        mPlayer.setOnEventListener(this);
        mPlayer.setView(view);
        // The return code only says whether the open request was taken. With
        // VO_OSMP_SRC_AUTO_DETECT the format is left to the engine, and a default VOOSMPOpenParam
        // asks for software video and audio decoders.
        Log.i(TAG, "open: " + mPlayer.open(getIntent().getDataString(), VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
                VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, new VOOSMPOpenParam()));
    }

    @Override
    protected void onDestroy() {
        // Teardown runs stop, close, destroy, the reverse of init, open, start, before the
        // Activity's own onDestroy.
        mPlayer.stop();
        mPlayer.close();
        mPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj) {
        // param1 is printed in hex and param2 in decimal, so an OPEN_FINISHED with result 0 logs
        // as param1=0x0.
        Log.i(TAG, String.format("%s param1=0x%X param2=%d %s", id, param1, param2, describe(obj)));
        if (id == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED) {
            // param1 of OPEN_FINISHED is the open result, 0 for success; only then is playback
            // started, and the duration is read right after start.
            if (param1 == 0) {
                Log.i(TAG, "start: " + mPlayer.start() + ", duration " + mPlayer.getDuration() + " ms");
            } else {
                finish();
            }
        } else if (id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE) {
            finish();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {
        Log.i(TAG, String.format("sync %s param1=0x%X param2=%d %s", id, param1, param2, describe(obj)));
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Picks the text by the obj's runtime type: chunk info and playlist data come with
     * adaptive-streaming info events, a download failure with
     * VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, and a byte array with a timed customer tag. Anything
     * else uses toString, and null gives an empty string.
     */
    private static String describe(Object obj) {
        if (obj instanceof VOOSMPChunkInfo) {
            VOOSMPChunkInfo c = (VOOSMPChunkInfo) obj;
            return String.format("chunk %s start=%d ms duration=%d ms size=%d bitrate=%d", c.getURL(),
                    c.getStartTime(), c.getDuration(), c.getDownloadSize(), c.getBitrate());
        }
        if (obj instanceof VOOSMPPlaylistData) {
            VOOSMPPlaylistData p = (VOOSMPPlaylistData) obj;
            return String.format("playlist %s %s, %d bytes", p.getUrl(), p.getPlaylistType(), p.getDataSize());
        }
        if (obj instanceof VOOSMPHTTPDownloadFailure) {
            VOOSMPHTTPDownloadFailure f = (VOOSMPHTTPDownloadFailure) obj;
            return String.format("failed %s %s %s", f.getURL(), f.getReason(), f.getResponse());
        }
        if (obj instanceof byte[]) {
            return new String((byte[]) obj);
        }
        return obj == null ? "" : obj.toString();
    }
}
