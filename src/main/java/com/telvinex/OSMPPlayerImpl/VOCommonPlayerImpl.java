/*
 * Facade that an app drives through the VOCommonPlayer interface. init loads the native library
 * from the path in initParam, then builds the JNI bridge, which gets this object so it can deliver
 * engine events, and the Java side, which gets both. Every other method delegates to mJava, to
 * mJNI, or to both in a fixed order. Int results become VO_OSMP_RETURN_CODE through valueOf, so
 * unmapped codes read as VO_OSMP_ERR_UNKNOWN. Engine events enter through onVOEventInternal and go
 * on to the Java side. Both fields stay null until init, so any other call made first throws
 * NullPointerException.
 */
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Surface;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsFilter;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsInfo;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * The player an app creates. init loads the engine and builds the JNI object and the Java side
 * (VOCommonPlayerJavaImpl) on the caller's looper thread; each method then hands its job to the
 * Java side, and to the engine where the Java side does only its own part.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {
    /**
     * Assigned only by init, together with mJava; each init call builds a fresh pair.
     */
    private VOCommonPlayerJNI mJNI = null;
    private VOCommonPlayerJavaImpl mJava = null;

    public VOCommonPlayerImpl() {
    }

    /** Engine events, from VOCommonPlayerJNI.osmpCallBack. */
    void onVOEventInternal(int nID, long nParam1, long nParam2, Object pObj) {
        // Passes the event through unchanged; the Java side does all the dispatching.
        mJava.onVOEventInternal(nID, nParam1, nParam2, pObj);
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE playerEngine, VOOSMPInitParam initParam) {
        // The library is loaded before the JNI object is built because its native methods need it;
        // a null initParam throws here.
        VOCommonPlayerJNI.loadJNI(initParam.getLibraryPath());
        mJNI = new VOCommonPlayerJNI(this);
        mJava = new VOCommonPlayerJavaImpl(this, mJNI);
        // The result of init is the Java side's alone.
        return mJava.init(playerEngine, initParam);
    }

    /** The audio render stops first: its worker asks the engine for the audio format. */
    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        mJava.stopRender();
        // The Java side, which was built on mJNI, is destroyed before it, so mJNI.destroy comes
        // last. The code returned is the Java side's.
        VO_OSMP_RETURN_CODE rc = mJava.destroy();
        mJNI.destroy();
        return rc;
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        return mJava.setOnEventListener(listener);
    }

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        // The Java side returns a raw int here, so valueOf maps it; an unknown value becomes
        // VO_OSMP_ERR_UNKNOWN.
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setView(view));
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurface(Surface surface) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setSurface(surface));
    }

    @Override
    public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setViewSize(width, height));
    }

    @Override
    public VO_OSMP_RETURN_CODE setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE renderType) {
        return mJava.setRenderType(renderType);
    }

    @Override
    public VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) {
        return mJava.setZoomMode(mode, rect);
    }

    @Override
    public VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ar) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setVideoAspectRatio(ar));
    }

    @Override
    public VO_OSMP_RETURN_CODE enforceSoftwareVideoScaling(boolean enforce) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.enforceSoftwareVideoScaling(enforce));
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return mJava.setSurfaceChangeFinished();
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enabled) {
        return mJava.enableSEIPostProcessVideo(enabled);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableVerimatrixPostProcessVideo(boolean enabled) {
        return mJava.enableVerimatrixPostProcessVideo(enabled);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enabled) {
        return mJava.enableVOAdaptivePlayback(enabled);
    }

    @Override
    public VO_OSMP_RETURN_CODE setSmoothBAWhiteListFile(String file) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setSmoothBAWhiteListFile(file));
    }

    @Override
    public VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                    VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        return mJava.open(url, flag, format, openParam);
    }

    @Override
    public VO_OSMP_RETURN_CODE loadVideoByUrl(String url) {
        return mJava.loadVideoByUrl(url);
    }

    @Override
    public VO_OSMP_RETURN_CODE prepare(VOOSMPOpenParam openParam) {
        return mJava.prepare(openParam);
    }

    /** The Java side first: it refuses to start without a view or surface. */
    @Override
    public VO_OSMP_RETURN_CODE start() {
        int rc = mJava.start();
        // Any nonzero code from the Java side is returned at once and nativeStart is skipped; only
        // a result of 0 lets the engine start.
        if (rc != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
            return VO_OSMP_RETURN_CODE.valueOf(rc);
        }
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeStart());
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        // Pause, stop and close run the engine first and the Java side second. The Java step runs
        // even if the engine failed, and the engine's code is the one returned.
        int rc = mJNI.nativePause();
        mJava.pause();
        return VO_OSMP_RETURN_CODE.valueOf(rc);
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        int rc = mJNI.nativeStop();
        mJava.stop();
        return VO_OSMP_RETURN_CODE.valueOf(rc);
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        int rc = mJNI.nativeClose();
        mJava.close();
        return VO_OSMP_RETURN_CODE.valueOf(rc);
    }

    @Override
    public long setPosition(long msec) {
        // Returns the engine's result. The Java side gets msec narrowed to int, which keeps the
        // low 32 bits, so only values up to 2147483647 ms reach it unchanged.
        long pos = mJNI.nativeSetPosition(msec);
        mJava.seek((int) msec);
        return pos;
    }

    @Override
    public long getPosition() {
        return mJNI.nativeGetPosition();
    }

    @Override
    public long getDuration() {
        return mJNI.nativeGetDuration();
    }

    @Override
    public VOOSMPType.VO_OSMP_STATE getPlayerState() {
        // An engine state with no constant maps to VO_OSMP_STATE_MAX.
        return VOOSMPType.VO_OSMP_STATE.valueOf(mJNI.nativeGetPlayerState());
    }

    @Override
    public int getPlayerType() {
        return mJava.getPlayerType();
    }

    @Override
    public String getProcessorType() {
        return mJava.getProcessorType();
    }

    @Override
    public String getFrameScrubbingThumbnail(int position) {
        return mJava.getFrameScrubbingThumbnail(position);
    }

    @Override
    public VO_OSMP_RETURN_CODE suspend(boolean resumePicture) {
        // The Java side suspends before the engine, and only the engine's code is returned; resume
        // below goes to the Java side alone.
        mJava.suspend();
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSuspend(resumePicture));
    }

    @Override
    public VO_OSMP_RETURN_CODE resume(Object view) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.resume(view));
    }

    @Override
    public VO_OSMP_RETURN_CODE setVolume(float leftVolume, float rightVolume) {
        return mJava.setVolume(leftVolume, rightVolume);
    }

    @Override
    public VO_OSMP_RETURN_CODE setParameter(int id, Object param) {
        return mJava.setParameter(id, param);
    }

    @Override
    public Object getParameter(int id, Object param) {
        // Served by the Java side's getParameter2, whose result is returned as is.
        return mJava.getParameter2(id, param);
    }

    @Override
    public VO_OSMP_RETURN_CODE setScreenBrightnessMode(VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE mode) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setScreenBrightnessMode(mode));
    }

    @Override
    public VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE getScreenBrightnessMode() {
        return mJava.getScreenBrightnessMode();
    }

    @Override
    public VO_OSMP_RETURN_CODE setScreenBrightness(int percent) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setScreenBrightness(percent));
    }

    @Override
    public int getScreenBrightness() {
        return mJava.getScreenBrightness();
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitlePath(String path) {
        // Unlike trim and typeface, the subtitle path goes straight to the JNI object and skips
        // the Java side.
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.setSubtitlePath(path));
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleTrim(String trim) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setSubtitleTrim(trim));
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleTypeface(Typeface typeface) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setSubtitleTypeface(typeface));
    }

    @Override
    public VO_OSMP_RETURN_CODE resetSubtitleParameter() {
        return mJava.resetSubtitleParameter();
    }

    @Override
    public VO_OSMP_RETURN_CODE setDefaultAudioLanguage(String iso639Language) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setDefaultAudioLanguage(iso639Language));
    }

    @Override
    public VO_OSMP_RETURN_CODE setDefaultSubtitleLanguage(String iso639Language) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setDefaultSubtitleLanguage(iso639Language));
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] iso639Languages) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setPreferredAudioLanguage(iso639Languages));
    }

    @Override
    public VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] iso639Languages) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setPreferredSubtitleLanguage(iso639Languages));
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean libDrm) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setDRMAdapter(adapter, libDrm));
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMInitData(VOOSMPDRMInit initData) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setDRMInitData(initData));
    }

    /** The Java side keeps the angles; the engine gets them through its spherical-view native. */
    @Override
    public VO_OSMP_RETURN_CODE setSphericalVideoView(float heading, float pitch, float fovy) {
        // If the Java side rejects the angles, its code is returned and the engine's view stays as
        // it was. Only on VO_OSMP_ERR_NONE do the same three floats reach
        // nativeSetSphericalVideoView.
        VO_OSMP_RETURN_CODE rc = mJava.setSphericalVideoView(heading, pitch, fovy);
        if (rc != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            return rc;
        }
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetSphericalVideoView(heading, pitch, fovy));
    }

    @Override
    public VO_OSMP_RETURN_CODE setSphericalVideoView(VOOSMPSphericalVideoView view) {
        // This overload stops at the Java side; no native call is made here.
        return mJava.setSphericalVideoView(view);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableCardBoardVideo(boolean enable) {
        return mJava.enableCardBoardVideo(enable);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSphericalVideo(boolean enable) {
        return mJava.enableSphericalVideo(enable);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableCubemapVideo(boolean enable) {
        return mJava.enableCubemapVideo(enable);
    }

    // Analytics (VOCommonPlayerAnalytics)

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int period) {
        // Analytics calls go straight to the engine, except location, export enabling and the
        // export listener, which go through the Java side.
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableAnalyticsDisplay(period));
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE nDisplay) {
        // Sends 0 or 1 from the enum; a null nDisplay throws NullPointerException.
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetAnalyticsDisplayType(nDisplay.getValue()));
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsFoundation(boolean bEnable) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableAnalyticsFoundation(bEnable));
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsFoundationCUID(String strCUID) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetAnalyticsFoundationCUID(strCUID));
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsFoundationLocation(boolean bEnable) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.enableAnalyticsFoundationLocation(bEnable));
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean bEnable) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableAnalyticsAgent(bEnable));
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String strAppID) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetAnalyticsAgentAppID(strAppID));
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String strCUID) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetAnalyticsAgentCUID(strCUID));
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean bEnable) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.enableAnalyticsExport(bEnable));
    }

    @Override
    public String getAnalyticsExportPacket() {
        return mJNI.nativeGetAnalyticsExportPacket();
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        return VO_OSMP_RETURN_CODE.valueOf(mJava.setAnalyticsExportListener(listener));
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalytics(int nPeriod) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableAnalytics(nPeriod));
    }

    @Override
    public float getAnalyticsFPS() {
        return mJNI.nativeGetAnalyticsFPS();
    }

    @Override
    public VOOSMPAnalyticsInfo getAnalytics(VOOSMPAnalyticsFilter filter) {
        // A returned object of another type throws ClassCastException here, while null passes
        // through as null.
        return (VOOSMPAnalyticsInfo) mJNI.nativeGetAnalytics(filter);
    }

    @Override
    public int[] getVideoDecodingBitrate() {
        return mJava.getVideoDecodingBitrate();
    }

    @Override
    public int[] getAudioDecodingBitrate() {
        return mJava.getAudioDecodingBitrate();
    }

    // Client-side DVR (VOCommonPlayerClientDVR)

    @Override
    public VO_OSMP_RETURN_CODE enableClientSideDVR(long startPosition, long endPosition) {
        // The positions are passed to the engine as given, with no check in Java.
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableClientDVR(startPosition, endPosition));
    }

    @Override
    public VO_OSMP_RETURN_CODE disableClientSideDVR() {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeDisableClientDVR());
    }
}
