/*
 * Holds the video view's geometry under the object's lock and turns every change into a layout
 * pass on the main thread. Each setter updates its fields and then calls applyLayout, which runs
 * at once on the main thread and otherwise posts the shared mApplyLayout runnable.
 * applyLayoutInMainThread reads the state and computes the rect under the lock, then changes
 * LayoutParams and the surface size outside it. A second runnable, mTrackSpherical, re-posts
 * itself every frame while spherical tracking is on. stop, reset and destroy cancel these posts
 * through the same runnable instances.
 */
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;

/**
 * Owns the geometry of the video view: the video size, the destination box the engine gives, the
 * view area and the zoom mode. From them it computes the rect the video takes inside the view
 * area and applies it to the view's LayoutParams (size, and left/top margins where the
 * LayoutParams has margins) on the main thread.
 *
 * The view area is the size given by setViewSize, else the parent's size, else the screen's.
 * Without software scaling the video is scaled by the display hardware: the surface keeps the
 * video size and the view takes the zoom rect (the engine's destination box when it gave one).
 * With software scaling the engine scales into a surface as large as the view, so the view takes
 * the whole area.
 *
 * While spherical video is enabled and a spherical view is set, what the view computes is handed
 * on to the engine once a frame, through the listener (see PARAM_SPHERICAL_ROTATION).
 */
public class voVideoViewController {
    private static final String TAG = "@@@voVideoViewController";

    /**
     * Engine parameter the spherical view's state is handed on with, through the listener:
     * float[10], the view's rotation (getRotation(), 9 floats row-major) then its field of view
     * (getFOV(), degrees). A frame whose rotation is null hands nothing on.
     */
    public static final long PARAM_SPHERICAL_ROTATION = 0x11011;
    /** How often the spherical view is read while it is tracked, in ms. */
    private static final long SPHERICAL_FRAME_MS = 16;

    /** Surface-lifecycle parameters, as the player hands them over. */
    private static final long PARAM_SURFACE_CHANGED = 15;
    private static final long PARAM_SURFACE_SIZE_CHANGED = 10498;
    private static final long PARAM_SURFACE_CHANGE_FINISHED = 4135;
    private static final long PARAM_SURFACE_GONE = 58;
    private static final long PARAM_SURFACE_BACK = 59;

    public interface onViewChangeListener {
        int onSetParam(long nID, Object obj);
    }

    /**
     * Bound to the main looper, so posts from any thread run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so that one removeCallbacks in stop cancels every pending layout post;
     * each post still queues its own run.
     */
    private final Runnable mApplyLayout = new Runnable() {
        @Override
        public void run() {
            applyLayoutInMainThread();
        }
    };
    /**
     * Shared in the same way, so that updateSphericalTracking and stop can cancel the frame loop.
     */
    private final Runnable mTrackSpherical = new Runnable() {
        @Override
        public void run() {
            trackSphericalInMainThread();
        }
    };

    private onViewChangeListener mListener = null;
    private Context mContext = null;
    private View mView = null;
    private SurfaceHolder mHolder = null;
    /**
     * While true, layout passes return at once. It is set by SetParam(58) and cleared by
     * withSurfaceView and reset.
     */
    private boolean mSurfaceGone = false;

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    /**
     * Null until the engine gives a box; setZoomMode and stop drop it again.
     */
    private Rect mDestBox = null;
    /**
     * A value of 0 or below in either dimension means the area comes from the parent, or else from
     * the display.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * A raw int, compared against the enum's values; any value other than fit-window, original or
     * pan-and-scan is laid out as letterbox.
     */
    private int mZoomMode = VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX.getValue();
    private boolean mEnforceSWScaling = false;
    /**
     * The size last given to the SurfaceHolder, with 0/0 for setSizeFromLayout. It lets a layout
     * pass skip the holder call when the size has not changed.
     */
    private int mFixedWidth = 0;
    private int mFixedHeight = 0;

    /**
     * Only stored here: no method in this class reads these three values back.
     */
    private float mHeading = 0;
    private float mPitch = 0;
    private float mFovy = 0;
    private VOOSMPSphericalVideoView mSphericalView = null;
    private boolean mSphericalEnable = false;
    private boolean mCubemapEnable = false;

    public synchronized void setViewChangeListener(onViewChangeListener listener) {
        mListener = listener;
    }

    public voVideoViewController withContext(Context context) {
        synchronized (this) {
            mContext = context;
        }
        return this;
    }

    public voVideoViewController withEnforceSWVideoScaling(boolean enforce) {
        synchronized (this) {
            mEnforceSWScaling = enforce;
        }
        applyLayout();
        return this;
    }

    /** holder is the SurfaceView's holder, null for a TextureView. A null view detaches. */
    public voVideoViewController withSurfaceView(View view, SurfaceHolder holder) {
        synchronized (this) {
            mView = view;
            mHolder = holder;
            // Zeroing the remembered size makes the next layout pass size the new holder even if
            // the video size is unchanged.
            mFixedWidth = 0;
            mFixedHeight = 0;
            // A newly attached view is laid out again even if the previous surface was reported
            // gone.
            mSurfaceGone = false;
        }
        applyLayout();
        return this;
    }

    /** Restores the default geometry. The view, context and listener are kept. */
    public synchronized void reset() {
        // Only the tracking loop is cancelled; a layout post already queued still runs, but
        // returns early at computeTargetRect when the area is unknown. No new layout is applied,
        // so the view keeps its last LayoutParams until the next setter.
        mMainHandler.removeCallbacks(mTrackSpherical);
        mVideoWidth = 0;
        mVideoHeight = 0;
        mDestBox = null;
        mViewWidth = 0;
        mViewHeight = 0;
        mZoomMode = VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX.getValue();
        mEnforceSWScaling = false;
        mFixedWidth = 0;
        mFixedHeight = 0;
        mSurfaceGone = false;
        mHeading = 0;
        mPitch = 0;
        mFovy = 0;
        mSphericalView = null;
        mSphericalEnable = false;
        mCubemapEnable = false;
    }

    public void setVideoSize(int width, int height) {
        synchronized (this) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "setVideoSize %dx%d", width, height);
            }
            // No check is made: a width or height of 0 or below makes computeTargetRect give the
            // video the whole area.
            mVideoWidth = width;
            mVideoHeight = height;
        }
        applyLayout();
    }

    /** The rect the engine places the video at, inside the view area. param2 is only logged. */
    public void setVideoDestBox(voOSRect rect, int param2) {
        synchronized (this) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "setVideoDestBox l:%d t:%d r:%d b:%d, param2 %d",
                        rect.Left(), rect.Top(), rect.Right(), rect.Bottom(), param2);
            }
            // rect must not be null. A box with zero width or height is kept but ignored by
            // computeTargetRect.
            mDestBox = new Rect(rect.Left(), rect.Top(), rect.Right(), rect.Bottom());
        }
        applyLayout();
    }

    /** The size of the area the video is placed in; 0 falls back to the parent's size. */
    public void setViewSize(int width, int height) {
        synchronized (this) {
            mViewWidth = width;
            mViewHeight = height;
        }
        applyLayout();
    }

    /** A VO_OSMP_ZOOM_MODE value. A new zoom mode drops the engine's destination box. */
    public void setZoomMode(int mode) {
        synchronized (this) {
            mZoomMode = mode;
            // Dropping the engine's box lets the new mode take effect at once, until the engine
            // sends a new box.
            mDestBox = null;
        }
        applyLayout();
    }

    /** Message 15 carries the video size in arg1/arg2; the view events re-apply the layout. */
    public void handleExternalMessage(Message msg) {
        // Any other message only re-applies the layout and ignores its arguments.
        if (msg.what == 15) {
            setVideoSize(msg.arg1, msg.arg2);
        } else {
            applyLayout();
        }
    }

    /**
     * Surface lifecycle: 58 the surface is gone (no layout until it is back), 59 it is back (param
     * the SurfaceView, TextureView or Surface), 15 / 10498 it changed and 4135 the change is
     * finished, which re-apply the layout.
     */
    public int SetParam(long nID, Object param) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "SetParam id %d, param %s", nID, param);
        }
        if (nID == PARAM_SURFACE_GONE) {
            synchronized (this) {
                mSurfaceGone = true;
            }
        } else if (nID == PARAM_SURFACE_BACK) {
            // A SurfaceView brings its holder, so the surface can be sized; any other View (a
            // TextureView) gets only its LayoutParams changed.
            if (param instanceof View) {
                withSurfaceView((View) param,
                        param instanceof SurfaceView ? ((SurfaceView) param).getHolder() : null);
            } else {
                // A bare Surface: there is no view to lay out.
                withSurfaceView(null, null);
            }
        } else if (nID == PARAM_SURFACE_CHANGED || nID == PARAM_SURFACE_SIZE_CHANGED
                || nID == PARAM_SURFACE_CHANGE_FINISHED) {
            applyLayout();
        } else {
            // Unknown ids change nothing.
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /** Only kept here: the player hands the angles to the engine's spherical-view native. */
    public int setSphericalVideoView(float heading, float pitch, float fovy) {
        synchronized (this) {
            mHeading = heading;
            mPitch = pitch;
            mFovy = fovy;
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /** A null view stops handing the view's state on. */
    public int setSphericalVideoView(VOOSMPSphericalVideoView svv) {
        synchronized (this) {
            mSphericalView = svv;
        }
        updateSphericalTracking();
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public void setSphericalEnable(boolean enable) {
        synchronized (this) {
            mSphericalEnable = enable;
        }
        updateSphericalTracking();
    }

    public void setCubemapEnable(boolean enable) {
        synchronized (this) {
            mCubemapEnable = enable;
        }
    }

    /**
     * Drops the layout still waiting for the main thread and the engine's destination box, and
     * stops handing the spherical view's state on until the view is set or enabled again.
     */
    public void stop() {
        // Removing the callbacks needs no lock. mSphericalEnable and mSphericalView are kept, so a
        // later setSphericalEnable or setSphericalVideoView starts the loop again.
        mMainHandler.removeCallbacks(mApplyLayout);
        mMainHandler.removeCallbacks(mTrackSpherical);
        synchronized (this) {
            mDestBox = null;
        }
    }

    public void destroy() {
        // After this, layout passes return early because mView is null, and handOn treats the
        // missing listener as success.
        stop();
        synchronized (this) {
            mView = null;
            mHolder = null;
            mContext = null;
            mListener = null;
            mSphericalView = null;
        }
    }

    /**
     * The listener is copied under the lock and called outside it. With no listener, the value is
     * dropped and ERR_NONE is returned.
     */
    private int handOn(long nID, Object value) {
        onViewChangeListener listener;
        synchronized (this) {
            listener = mListener;
        }
        if (listener == null) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        }
        return listener.onSetParam(nID, value);
    }

    /** Starts reading the spherical view on the main thread while enabled and set, else stops. */
    private void updateSphericalTracking() {
        boolean track;
        synchronized (this) {
            track = mSphericalEnable && mSphericalView != null;
        }
        // Removing before posting keeps at most one frame loop alive however often this is called.
        // Posting, rather than running, makes the first read happen on the main thread.
        mMainHandler.removeCallbacks(mTrackSpherical);
        if (track) {
            mMainHandler.post(mTrackSpherical);
        }
    }

    /** Hands the view's rotation and field of view on, and comes back a frame later. */
    private void trackSphericalInMainThread() {
        VOOSMPSphericalVideoView view;
        synchronized (this) {
            // Checked every frame, so disabling or clearing the view ends the loop without another
            // post.
            if (!mSphericalEnable || mSphericalView == null) {
                return;
            }
            view = mSphericalView;
        }
        // The view is read outside the lock. A non-null rotation must hold at least 9 floats, or
        // arraycopy throws.
        float[] rotation = view.getRotation();
        if (rotation != null) {
            float[] value = new float[10];
            System.arraycopy(rotation, 0, value, 0, 9);
            value[9] = view.getFOV();
            handOn(PARAM_SPHERICAL_ROTATION, value);
        }
        // The next frame is posted even when the rotation was null, so tracking goes on until it
        // is disabled or stopped.
        mMainHandler.postDelayed(mTrackSpherical, SPHERICAL_FRAME_MS);
    }

    private void applyLayout() {
        // On the main thread the layout is applied synchronously, so the caller sees it done on
        // return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyLayoutInMainThread();
        } else {
            mMainHandler.post(mApplyLayout);
        }
    }

    private void applyLayoutInMainThread() {
        View view;
        SurfaceHolder holder;
        Rect target;
        // Zero stands for "no fixed size", which leads to setSizeFromLayout.
        int fixedWidth = 0;
        int fixedHeight = 0;
        synchronized (this) {
            view = mView;
            holder = mHolder;
            // Returning here leaves mFixedWidth/mFixedHeight untouched, so the first pass after
            // the view comes back still sizes the holder.
            if (view == null || mSurfaceGone) {
                return;
            }
            // Called under the lock on the main thread; it reads the view's parent, and null means
            // the area is still unknown.
            target = computeTargetRect(view);
            if (target == null) {
                return;
            }
            // Hardware scaling keeps the surface buffer at the video size. With software scaling
            // the buffer follows the view, so the fixed size stays 0.
            if (!mEnforceSWScaling) {
                fixedWidth = mVideoWidth;
                fixedHeight = mVideoHeight;
            }
            // The holder is called only when the size changes. For example, video 1280x720 gives
            // setFixedSize(1280, 720) on the first pass, and later passes with the same size skip
            // the holder.
            if (fixedWidth == mFixedWidth && fixedHeight == mFixedHeight) {
                holder = null;
            } else {
                mFixedWidth = fixedWidth;
                mFixedHeight = fixedHeight;
            }
        }

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        boolean changed = false;
        if (lp == null) {
            // MarginLayoutParams is created, so the margin step below can also place the view.
            lp = new ViewGroup.MarginLayoutParams(target.width(), target.height());
            changed = true;
        }
        if (lp.width != target.width() || lp.height != target.height()) {
            lp.width = target.width();
            lp.height = target.height();
            changed = true;
        }
        // With LayoutParams that have no margins only the size is applied, and the parent decides
        // the position.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            if (mlp.leftMargin != target.left || mlp.topMargin != target.top) {
                mlp.leftMargin = target.left;
                mlp.topMargin = target.top;
                changed = true;
            }
        }
        // setLayoutParams triggers a new layout, so it is called only when the size or margins
        // really changed.
        if (changed) {
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "layout view at %s", target.toShortString());
            }
            view.setLayoutParams(lp);
        }

        if (holder != null) {
            if (fixedWidth > 0 && fixedHeight > 0) {
                holder.setFixedSize(fixedWidth, fixedHeight);
            } else {
                holder.setSizeFromLayout();
            }
        }
    }

    /** The video's rect inside the view area, or null while the area is unknown. */
    private Rect computeTargetRect(View view) {
        int areaWidth = mViewWidth;
        int areaHeight = mViewHeight;
        // A parent that has not been measured yet reports 0, which falls through to the display
        // size.
        if (areaWidth <= 0 || areaHeight <= 0) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                areaWidth = ((View) parent).getWidth();
                areaHeight = ((View) parent).getHeight();
            }
        }
        if ((areaWidth <= 0 || areaHeight <= 0) && mContext != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            areaWidth = dm.widthPixels;
            areaHeight = dm.heightPixels;
        }
        if (areaWidth <= 0 || areaHeight <= 0) {
            return null;
        }

        // With software scaling, or before the video size is known, the view covers the whole
        // area.
        if (mEnforceSWScaling || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return new Rect(0, 0, areaWidth, areaHeight);
        }
        // The engine's box is used as it is, with its own offsets, and overrides the zoom mode.
        if (mDestBox != null && mDestBox.width() > 0 && mDestBox.height() > 0) {
            return new Rect(mDestBox);
        }

        // The aspect comparisons and scaled sizes are computed in long, so products of two pixel
        // sizes do not overflow int.
        long vw = mVideoWidth;
        long vh = mVideoHeight;
        int width;
        int height;
        if (mZoomMode == VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW.getValue()) {
            width = areaWidth;
            height = areaHeight;
        } else if (mZoomMode == VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_ORIGINAL.getValue()) {
            width = mVideoWidth;
            height = mVideoHeight;
        } else {
            // Letterbox fits the whole video into the area, pan-and-scan fills the area and
            // crops. Either way the aspect ratio is kept.
            boolean wider = vw * areaHeight > vh * areaWidth;
            boolean fitWidth = (mZoomMode == VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN.getValue()) ? !wider : wider;
            // Pan-and-scan takes the other side: in the same case the height is 1080 and the width
            // 1920*1080/1080 = 1920.
            if (fitWidth) {
                width = areaWidth;
                height = (int) (vh * areaWidth / vw);
            } else {
                height = areaHeight;
                width = (int) (vw * areaHeight / vh);
            }
        }
        // Centres the rect with integer division. When the video is larger than the area (original
        // or pan-and-scan), left and top go negative, and the negative margins push the overflow
        // out on both sides; 1920 in 1080 gives left -420.
        int left = (areaWidth - width) / 2;
        int top = (areaHeight - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
