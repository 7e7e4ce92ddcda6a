/*
 * Keeps the set of unprotected output kinds currently blocked in mBlockedBits and reports only
 * changes to it. startDisplayListener registers for display events and runs a first check. Each
 * add, remove or change then reruns checkDisplays, which rebuilds the set from scratch and diffs
 * it against the last one. The public start and stop share the object lock with checkDisplays.
 * closeMiracast touches none of this state and only switches the live-video route back.
 */
package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Handler;
import android.view.Display;

import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;

/**
 * Watches the displays and asks the player to block the video on unprotected outputs. Each
 * external display without Display.FLAG_SECURE counts: one the system casts to (the selected
 * live-video route's presentation display) asks for ANTI_MIRRORING, any other for HDCP. When the
 * set of such outputs changes, message 37 (block output) goes to the given Handler with arg1 the
 * output-control bits newly blocked and arg2 0, and with arg1 the bits no longer needed and arg2
 * 1 to unblock them.
 */
public class voOSOutputControlServer {
    private static final String TAG = "@@@voOSOutputControlServer";
    /**
     * Same value as VOCommonPlayerListener's VO_OSMP_CB_BLOCK_OUTPUT (0x25), whose param1/param2
     * layout the messages' arg1/arg2 follow.
     */
    private static final int MSG_BLOCK_OUTPUT = 37;

    /** The player side of output control; the server reports through the Handler. */
    public interface onOutputControlListener {
    }

    private final Context mContext;
    private final Handler mHandler;
    private final DisplayManager mDisplayManager;
    private onOutputControlListener mListener = null;
    private boolean mListening = false;
    /**
     * The output-control bits last reported as blocked. The value survives stopDisplayListener, so
     * after a restart only the difference from it is sent.
     */
    private int mBlockedBits = 0;

    private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            checkDisplays();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            checkDisplays();
        }

        @Override
        public void onDisplayChanged(int displayId) {
            checkDisplays();
        }
    };

    public voOSOutputControlServer(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mDisplayManager = (context != null)
                ? (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE) : null;
    }

    public synchronized void setOutputControlListener(onOutputControlListener listener) {
        mListener = listener;
    }

    /** Starts watching and checks the displays now; a second call does nothing. */
    public synchronized void startDisplayListener() {
        if (mListening || mDisplayManager == null) {
            return;
        }
        // Passing mHandler makes the display callbacks run on that Handler's thread.
        mDisplayManager.registerDisplayListener(mDisplayListener, mHandler);
        mListening = true;
        // The first check runs at once, so outputs already connected are reported without waiting
        // for a display event.
        checkDisplays();
    }

    public synchronized void stopDisplayListener() {
        if (!mListening) {
            return;
        }
        mDisplayManager.unregisterDisplayListener(mDisplayListener);
        mListening = false;
    }

    /** Ends casting by selecting the device's own live-video route. */
    public void closeMiracast() {
        if (mContext == null) {
            return;
        }
        MediaRouter router = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router == null) {
            return;
        }
        MediaRouter.RouteInfo route = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        if (route != null && route != router.getDefaultRoute()) {
            voLog.i(TAG, "close cast route %s", route.getName());
            router.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, router.getDefaultRoute());
        }
    }

    private synchronized void checkDisplays() {
        // Callbacks that arrive after stopDisplayListener stop here. mListening is set only when
        // the DisplayManager exists, which needs a non-null Context, so mDisplayManager and
        // mContext are usable past this point.
        if (!mListening) {
            return;
        }
        int castDisplayId = castDisplayId();
        int bits = 0;
        for (Display display : mDisplayManager.getDisplays()) {
            if (display.getDisplayId() == Display.DEFAULT_DISPLAY
                    || (display.getFlags() & Display.FLAG_SECURE) != 0) {
                continue;
            }
            // A secure or built-in display never reaches this line. The cast display asks for
            // ANTI_MIRRORING and any other unprotected one for HDCP, so two unprotected non-cast
            // displays still set the HDCP bit only once.
            bits |= (display.getDisplayId() == castDisplayId)
                    ? VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue()
                    : VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue();
        }
        // An unchanged set sends nothing, so display changes that alter no protection stay silent.
        if (bits == mBlockedBits) {
            return;
        }
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "unprotected outputs 0x%X, were 0x%X", bits, mBlockedBits);
        }
        // Each bit is blocked once and unblocked once, as the player adds one overlay per block.
        int released = mBlockedBits & ~bits;
        int added = bits & ~mBlockedBits;
        // released holds the bits blocked before but not now, and added the reverse. For example,
        // a cast display replacing an unprotected HDMI one turns HDCP into ANTI_MIRRORING, giving
        // released HDCP and added ANTI_MIRRORING. The unblock message is queued before the block
        // one.
        if (released != 0) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_BLOCK_OUTPUT, released, 1));
        }
        if (added != 0) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_BLOCK_OUTPUT, added, 0));
        }
        mBlockedBits = bits;
    }

    /** The display the system casts to, or Display.INVALID_DISPLAY. */
    private int castDisplayId() {
        MediaRouter router = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        if (router == null) {
            return Display.INVALID_DISPLAY;
        }
        MediaRouter.RouteInfo route = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        // No router, no selected route, the default route, or a route without a presentation
        // display all mean nothing is cast, so every unprotected external display then counts as
        // HDCP.
        if (route == null || route == router.getDefaultRoute() || route.getPresentationDisplay() == null) {
            return Display.INVALID_DISPLAY;
        }
        return route.getPresentationDisplay().getDisplayId();
    }
}
