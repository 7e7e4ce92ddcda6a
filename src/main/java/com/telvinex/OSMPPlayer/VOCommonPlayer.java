/*
 * Declares the player's operations. All of them return a VO_OSMP_RETURN_CODE except the getters
 * and setPosition. As ExamplePlayerActivity uses it, the order is init, setOnEventListener,
 * setView, an asynchronous open, then start once OPEN_FINISHED reports success, and at the end
 * stop, close and destroy. Decoders and the DRM license manager come in through VOOSMPOpenParam.
 * Analytics and client DVR come from the two parent interfaces.
 */
package com.telvinex.OSMPPlayer;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Surface;
import android.view.View;

/**
 * The player an app creates (com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl): init it, give it a
 * view, open a source, play it and listen to its events. Results come back as
 * VO_OSMP_RETURN_CODE; events reach the listener on the looper thread that called init.
 */
public interface VOCommonPlayer extends VOCommonPlayerAnalytics, VOCommonPlayerClientDVR {
    /** Loads the engine from initParam's library path and sets the player up. Call it first. */
    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE playerEngine, VOOSMPInitParam initParam);

    /** Releases the player; no event comes after it. */
    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    /**
     * The listener gets onVOEvent for ordinary events and onVOSyncEvent for those the player waits
     * on.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    /** A SurfaceView or TextureView, or null to detach; may be called from any thread. */
    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);

    /**
     * The alternative to setView; start needs one of the two.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE setSurface(Surface surface);

    VOOSMPType.VO_OSMP_RETURN_CODE setViewSize(int width, int height);

    VOOSMPType.VO_OSMP_RETURN_CODE setRenderType(VOOSMPType.VO_OSMP_RENDER_TYPE renderType);

    /** rect (left, top, right, bottom) may be null. */
    VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);

    VOOSMPType.VO_OSMP_RETURN_CODE setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO ar);

    /** Lets the view controller lay the view out to scale the video, instead of the decoder. */
    VOOSMPType.VO_OSMP_RETURN_CODE enforceSoftwareVideoScaling(boolean enforce);

    /** Tells the view controller that the app has finished changing the surface. */
    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VOOSMPType.VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enabled);

    VOOSMPType.VO_OSMP_RETURN_CODE enableVerimatrixPostProcessVideo(boolean enabled);

    VOOSMPType.VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enabled);

    /** A readable file; one that can't be read is refused. */
    VOOSMPType.VO_OSMP_RETURN_CODE setSmoothBAWhiteListFile(String file);

    /**
     * Opens a source. With VO_OSMP_FLAG_SRC_OPEN_ASYNC the result comes as the event
     * VO_OSMP_SRC_CB_OPEN_FINISHED (param1 = result code).
     */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                       VOOSMPType.VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    /** An asynchronous open with software decoders; the result comes as VO_OSMP_SRC_CB_OPEN_FINISHED. */
    VOOSMPType.VO_OSMP_RETURN_CODE loadVideoByUrl(String url);

    VOOSMPType.VO_OSMP_RETURN_CODE prepare(VOOSMPOpenParam openParam);

    /** Needs a view or surface set before. */
    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    /**
     * ExamplePlayerActivity calls stop, then close, then destroy, with destroy last because no
     * event comes after it.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    /** Seeks to msec; returns the position moved to (negative without a source). */
    long setPosition(long msec);

    /** Position in ms. */
    long getPosition();

    /** Duration in ms. */
    long getDuration();

    VOOSMPType.VO_OSMP_STATE getPlayerState();

    /** The VO_OSMP_PLAYER_ENGINE value the engine reports; -1 once destroyed. */
    int getPlayerType();

    /** The device's CPU ABI. */
    String getProcessorType();

    /** The thumbnail URL of the last timed tag at or before position (ms); null if none. */
    String getFrameScrubbingThumbnail(int position);

    /**
     * Detaches the view, e.g. when the app goes to the background; resume gives it one again.
     * resumePicture goes to the engine with it.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE suspend(boolean resumePicture);

    /** view: a SurfaceView, Surface or TextureView. */
    VOOSMPType.VO_OSMP_RETURN_CODE resume(Object view);

    VOOSMPType.VO_OSMP_RETURN_CODE setVolume(float leftVolume, float rightVolume);

    VOOSMPType.VO_OSMP_RETURN_CODE setParameter(int id, Object param);

    /** The value of parameter id; param is what the parameter is read into, if it needs one. */
    Object getParameter(int id, Object param);

    VOOSMPType.VO_OSMP_RETURN_CODE setScreenBrightnessMode(VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE mode);

    VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE getScreenBrightnessMode();

    /** Percent, 0-100; the player's context must be an Activity. */
    VOOSMPType.VO_OSMP_RETURN_CODE setScreenBrightness(int percent);

    int getScreenBrightness();

    /** A subtitle file (path or file:// URL). */
    VOOSMPType.VO_OSMP_RETURN_CODE setSubtitlePath(String path);

    VOOSMPType.VO_OSMP_RETURN_CODE setSubtitleTrim(String trim);

    VOOSMPType.VO_OSMP_RETURN_CODE setSubtitleTypeface(Typeface typeface);

    VOOSMPType.VO_OSMP_RETURN_CODE resetSubtitleParameter();

    /** ISO 639 language codes, the first preferred; they go to the engine. */
    VOOSMPType.VO_OSMP_RETURN_CODE setDefaultAudioLanguage(String iso639Language);

    VOOSMPType.VO_OSMP_RETURN_CODE setDefaultSubtitleLanguage(String iso639Language);

    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] iso639Languages);

    VOOSMPType.VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] iso639Languages);

    VOOSMPType.VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean libDrm);

    /**
     * Takes a VOOSMPDRMInit, the type that the sync event VO_OSMP_SRC_CB_DRM_INIT_DATA carries as
     * obj.
     */
    VOOSMPType.VO_OSMP_RETURN_CODE setDRMInitData(VOOSMPDRMInit initData);

    VOOSMPType.VO_OSMP_RETURN_CODE setSphericalVideoView(float heading, float pitch, float fovy);

    VOOSMPType.VO_OSMP_RETURN_CODE setSphericalVideoView(VOOSMPSphericalVideoView view);

    VOOSMPType.VO_OSMP_RETURN_CODE enableCardBoardVideo(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE enableSphericalVideo(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE enableCubemapVideo(boolean enable);
}
