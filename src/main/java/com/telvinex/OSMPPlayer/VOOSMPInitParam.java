/*
 * A plain holder for init's two inputs; both start null and neither is checked when set.
 */
package com.telvinex.OSMPPlayer;

/**
 * Parameters of init: the application context and the folder holding the engine libraries.
 */
public class VOOSMPInitParam {
    /**
     * Typed Object, so a value that is not a Context is accepted here without complaint.
     */
    private Object mContext = null;
    /**
     * ExamplePlayerActivity always sets it, using the app's native library folder when no path is
     * given.
     */
    private String mLibraryPath = null;

    public VOOSMPInitParam() {
    }

    /**
     * get the context, an android.content.Context.
     */
    public Object getContext() {
        return mContext;
    }

    /**
     * set the context, an android.content.Context.
     */
    public void setContext(Object context) {
        mContext = context;
    }

    /**
     * get the folder the engine libraries are loaded from.
     */
    public String getLibraryPath() {
        return mLibraryPath;
    }

    /**
     * set the folder the engine libraries are loaded from.
     */
    public void setLibraryPath(String libraryPath) {
        mLibraryPath = libraryPath;
    }
}
