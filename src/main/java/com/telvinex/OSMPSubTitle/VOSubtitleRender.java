/*
 * Holds the subtitle view, typeface and trim string, each written under the instance lock.
 */
package com.telvinex.OSMPSubTitle;

import android.graphics.Typeface;
import android.view.View;

/**
 * The player's subtitle settings that the engine draws subtitles with: the view they go over, the
 * typeface and the trim string. reset() restores the default typeface and trim.
 */
public class VOSubtitleRender {
    private View mSurfaceView = null;
    private Typeface mTypeface = Typeface.DEFAULT;
    private String mSubtitleTrim = null;

    /** The video view the subtitles are drawn over; null detaches them. */
    public synchronized void setSurfaceView(View view) {
        mSurfaceView = view;
    }

    public synchronized void setSubtitleTrim(String trim) {
        mSubtitleTrim = trim;
    }

    /** A null typeface means the default one. */
    public synchronized void setTypeface(Typeface typeface) {
        // Null maps to Typeface.DEFAULT, so the field is never null.
        mTypeface = (typeface != null) ? typeface : Typeface.DEFAULT;
    }

    /**
     * The surface view is left as it is; only the typeface and trim go back to their defaults.
     */
    public synchronized void reset() {
        mTypeface = Typeface.DEFAULT;
        mSubtitleTrim = null;
    }
}
