/*
 * Samples the display's vsync without a callback on every frame. A one-shot Choreographer frame
 * callback records one vsync time, and then a delayed handler message posts the next callback a
 * second later, so the main thread wakes about once per second while enabled. All Choreographer
 * work runs on the main looper. Public methods may be called from any thread and reach the main
 * looper through runOnMain, which keeps their order. mPosted and mChoreographer are touched only
 * there; fields read across threads are volatile.
 */
package com.telvinex.OSMPRender;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;

import com.telvinex.OSMPUtils.voLog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives the engine's video renderer the display's vsync: the time of a recent vsync, taken from a
 * Choreographer frame callback on the main looper, and the vsync period, from the display's
 * refresh rate. The renderer extrapolates the following vsyncs from the two; while enabled, the
 * vsync time is taken again every second, which keeps it in phase without waking the main thread
 * on every frame. The engine knows the helper by getContext(), a non-zero id, and gets the vsync
 * scheme (0 to 3) it should render by.
 */
public class voVSyncHelper {
    private static final String TAG = "@@@voVSyncHelper";
    /**
     * Shared by all helpers so that each gets a distinct id, starting at 1.
     */
    private static final AtomicLong sNextContext = new AtomicLong(1);
    private static final long RESYNC_MS = 1000;
    private static final float DEFAULT_REFRESH_RATE = 60.0f;

    private final long mContext = sNextContext.getAndIncrement();
    private final Handler mMainHandler;
    private Choreographer mChoreographer = null;   // main thread only
    /**
     * Keeps at most one frame callback queued: postFrameCallback skips while this is set, and
     * doFrame and removeFrameCallback clear it.
     */
    private boolean mPosted = false;               // main thread only
    private volatile boolean mEnabled = false;
    private volatile int mScheme = 0;
    private volatile long mLastFrameTimeNanos = 0;
    /**
     * Nanoseconds per refresh, taken from the refresh rate at creation; the default 60 Hz gives
     * 1e9 / 60, about 16,666,667.
     */
    private final long mFramePeriodNanos;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            mPosted = false;
            mLastFrameTimeNanos = frameTimeNanos;
            if (mEnabled) {
                // Removing first leaves at most one resync pending, so repeated frame callbacks
                // cannot stack up several one-second timers.
                mMainHandler.removeCallbacks(mResync);
                mMainHandler.postDelayed(mResync, RESYNC_MS);
            }
        }
    };

    private final Runnable mResync = new Runnable() {
        @Override
        public void run() {
            postFrameCallback();
        }
    };

    /** Null when there is no main looper to follow vsync on. */
    public static voVSyncHelper newVSyncHelper(Context context) {
        // Without a context the process's main looper is used, and the refresh rate stays at the
        // default.
        Looper looper = (context != null) ? context.getMainLooper() : Looper.getMainLooper();
        if (looper == null) {
            voLog.e(TAG, "no main looper, vsync is not followed");
            return null;
        }
        float refreshRate = DEFAULT_REFRESH_RATE;
        if (context != null) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = (dm != null) ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
            // A rate of zero or below is ignored, so the period division always has a positive
            // divisor.
            if (display != null && display.getRefreshRate() > 0) {
                refreshRate = display.getRefreshRate();
            }
        }
        return new voVSyncHelper(looper, refreshRate);
    }

    private voVSyncHelper(Looper mainLooper, float refreshRate) {
        mMainHandler = new Handler(mainLooper);
        mFramePeriodNanos = (long) (1000000000L / refreshRate);
    }

    /** Gets the main thread's Choreographer; may be called from any thread. */
    public void init() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Choreographer.getInstance belongs to the calling looper thread, which is why
                // this runs through runOnMain; the instance is kept across repeated init calls.
                if (mChoreographer == null) {
                    mChoreographer = Choreographer.getInstance();
                }
                // Starts sampling only if enable already ran, so init and enable may come in
                // either order.
                postFrameCallback();
            }
        });
    }

    public void enable() {
        // Set before the hop to the main thread. If a disable is posted behind this call, this
        // runnable finds the flag already false, and postFrameCallback does nothing.
        mEnabled = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                postFrameCallback();
            }
        });
    }

    public void disable() {
        // Cleared at once, so a doFrame that is already queued stops re-arming the resync even
        // before the removal below runs.
        mEnabled = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeFrameCallback();
            }
        });
    }

    public void uninit() {
        mEnabled = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeFrameCallback();
                mChoreographer = null;
                mLastFrameTimeNanos = 0;
            }
        });
    }

    public long getContext() {
        return mContext;
    }

    public void setVSyncScheme(int scheme) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "vsync scheme %d", scheme);
        }
        mScheme = scheme;
    }

    private void postFrameCallback() {
        if (mEnabled && mChoreographer != null && !mPosted) {
            mChoreographer.postFrameCallback(mFrameCallback);
            mPosted = true;
        }
    }

    private void removeFrameCallback() {
        mMainHandler.removeCallbacks(mResync);
        if (mChoreographer != null && mPosted) {
            mChoreographer.removeFrameCallback(mFrameCallback);
        }
        mPosted = false;
    }

    private void runOnMain(Runnable r) {
        // On the main looper the work runs inline; from other threads it is posted, and the
        // handler runs posts in the order they were made.
        if (Looper.myLooper() == mMainHandler.getLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
