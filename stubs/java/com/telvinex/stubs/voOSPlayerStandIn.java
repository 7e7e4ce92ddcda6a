/*
 * Stands in for the player engine library voOSPlayer (libvoOSPlayer.so), together with the C
 * layer stubs/native/voOSPlayer.c, PlayerEngine, HlsMediaPlaylist, EngineParcels and EngineModule.
 * Not part of the library's jar.
 */
package com.telvinex.stubs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's JNI entry points. The C layer hands each native of VOCommonPlayerJNI that the
 * Java side calls on to the static method of the same name here, with the VOCommonPlayerJNI
 * object first. nativeInit makes a PlayerEngine and gives the object a non-zero nativeContext_
 * that names it; every other call goes to that engine, and nativeDestroy releases it.
 */
public final class voOSPlayerStandIn {
    private static final Map<Long, PlayerEngine> engines = new ConcurrentHashMap<>();
    private static final AtomicLong lastContext = new AtomicLong();

    private voOSPlayerStandIn() {
    }

    /** The engine of a VOCommonPlayerJNI object; null before nativeInit and after nativeDestroy. */
    public static PlayerEngine engine(Object jni) {
        return engines.get(context(jni));
    }

    private static Field contextField(Object jni) throws NoSuchFieldException {
        Field f = jni.getClass().getDeclaredField("nativeContext_");
        f.setAccessible(true);
        return f;
    }

    private static long context(Object jni) {
        try {
            return contextField(jni).getLong(jni);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setContext(Object jni, long context) {
        try {
            contextField(jni).setLong(jni, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object jni, Object none, String name, Object... args) {
        PlayerEngine e = engine(jni);
        return e == null ? none : e.call(name, args);
    }

    private static int intCall(Object jni, String name, Object... args) {
        return (Integer) call(jni, PlayerEngine.ERR_UNINITIALIZE, name, args);
    }

    public static int nativeInit(Object jni, int flag, Object initParam) {
        PlayerEngine old = engines.remove(context(jni));
        if (old != null) old.call("nativeDestroy");
        long context = lastContext.incrementAndGet();
        PlayerEngine e = new PlayerEngine(jni);
        engines.put(context, e);
        setContext(jni, context);
        return (Integer) e.call("nativeInit", flag, initParam);
    }

    public static int nativeDestroy(Object jni) {
        PlayerEngine e = engines.remove(context(jni));
        if (e == null) return PlayerEngine.ERR_UNINITIALIZE;
        setContext(jni, 0);
        return (Integer) e.call("nativeDestroy");
    }

    public static int nativeSetView(Object jni, Object view) {
        return intCall(jni, "nativeSetView", view);
    }

    public static int nativeSetZoomMode(Object jni, int mode, int[] rect) {
        return intCall(jni, "nativeSetZoomMode", mode, rect);
    }

    public static int nativeOpen(Object jni, String source, int flag, int type, Object initParam, Object autoParam) {
        return intCall(jni, "nativeOpen", source, flag, type, initParam, autoParam);
    }

    public static int nativeClose(Object jni) {
        return intCall(jni, "nativeClose");
    }

    public static int nativeStart(Object jni) {
        return intCall(jni, "nativeStart");
    }

    public static int nativePause(Object jni) {
        return intCall(jni, "nativePause");
    }

    public static int nativeStop(Object jni) {
        return intCall(jni, "nativeStop");
    }

    public static long nativeSetPosition(Object jni, long pos) {
        return (Long) call(jni, -1L, "nativeSetPosition", pos);
    }

    public static long nativeGetPosition(Object jni) {
        return (Long) call(jni, 0L, "nativeGetPosition");
    }

    public static long nativeGetDuration(Object jni) {
        return (Long) call(jni, 0L, "nativeGetDuration");
    }

    public static int nativeGetPlayerState(Object jni) {
        return intCall(jni, "nativeGetPlayerState");
    }

    public static int nativeSuspend(Object jni, boolean resumePicture) {
        return intCall(jni, "nativeSuspend", resumePicture);
    }

    public static int nativeResume(Object jni) {
        return intCall(jni, "nativeResume");
    }

    public static int nativeSetParam(Object jni, long id, Object param) {
        return intCall(jni, "nativeSetParam", id, param);
    }

    public static Object nativeGetParam(Object jni, long id, Object param) {
        return call(jni, null, "nativeGetParam", id, param);
    }

    public static int nativeEnableCardBoardVideo(Object jni, boolean enable) {
        return intCall(jni, "nativeEnableCardBoardVideo", enable);
    }

    public static int nativeEnableSphericalVideo(Object jni, boolean enable) {
        return intCall(jni, "nativeEnableSphericalVideo", enable);
    }

    public static int nativeEnableCubemapVideo(Object jni, boolean enable) {
        return intCall(jni, "nativeEnableCubemapVideo", enable);
    }

    public static int nativeSetSphericalVideoView(Object jni, float yaw, float pitch, float fov) {
        return intCall(jni, "nativeSetSphericalVideoView", yaw, pitch, fov);
    }

    public static int nativeEnableAnalytics(Object jni, int period) {
        return intCall(jni, "nativeEnableAnalytics", period);
    }

    public static Object nativeGetAnalytics(Object jni, Object filter) {
        return call(jni, null, "nativeGetAnalytics", filter);
    }

    public static float nativeGetAnalyticsFPS(Object jni) {
        Object fps = call(jni, null, "nativeGetAnalyticsFPS");
        return fps == null ? 0f : (Float) fps;
    }

    public static int nativeEnableAnalyticsDisplay(Object jni, int period) {
        return intCall(jni, "nativeEnableAnalyticsDisplay", period);
    }

    public static int nativeSetAnalyticsDisplayType(Object jni, int type) {
        return intCall(jni, "nativeSetAnalyticsDisplayType", type);
    }

    public static int nativeEnableAnalyticsFoundation(Object jni, boolean enable) {
        return intCall(jni, "nativeEnableAnalyticsFoundation", enable);
    }

    public static int nativeSetAnalyticsFoundationCUID(Object jni, String cuid) {
        return intCall(jni, "nativeSetAnalyticsFoundationCUID", cuid);
    }

    public static int nativeEnableAnalyticsAgent(Object jni, boolean enable) {
        return intCall(jni, "nativeEnableAnalyticsAgent", enable);
    }

    public static int nativeSetAnalyticsAgentAppID(Object jni, String appId) {
        return intCall(jni, "nativeSetAnalyticsAgentAppID", appId);
    }

    public static int nativeSetAnalyticsAgentCUID(Object jni, String cuid) {
        return intCall(jni, "nativeSetAnalyticsAgentCUID", cuid);
    }

    public static int nativeEnableAnalyticsExportEvent(Object jni) {
        return intCall(jni, "nativeEnableAnalyticsExportEvent");
    }

    public static String nativeGetAnalyticsExportPacket(Object jni) {
        return (String) call(jni, null, "nativeGetAnalyticsExportPacket");
    }

    public static int native_Analytics_Report(Object jni, int type, Object param1, Object param2, Object param3) {
        return intCall(jni, "native_Analytics_Report", type, param1, param2, param3);
    }

    public static int nativeEnableClientDVR(Object jni, long startPosition, long endPosition) {
        return intCall(jni, "nativeEnableClientDVR", startPosition, endPosition);
    }

    public static int nativeDisableClientDVR(Object jni) {
        return intCall(jni, "nativeDisableClientDVR");
    }
}
