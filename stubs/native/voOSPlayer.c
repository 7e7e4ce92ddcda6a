/*
 * Stands in for the player engine library voOSPlayer (libvoOSPlayer.so).
 *
 * A thin layer: each native of com.telvinex.OSMPPlayerImpl.VOCommonPlayerJNI that the Java side
 * calls is handed on to the static method of the same name in com.telvinex.stubs.voOSPlayerStandIn,
 * with the VOCommonPlayerJNI object first. The engine itself is written in Java there.
 */
#include "standin.h"

STANDIN_ONLOAD("com/telvinex/stubs/voOSPlayerStandIn")

#define PLAYER(RT, KIND, NAME, SIG, PARAMS, ARGS) \
    STANDIN_FORWARD(com_telvinex_OSMPPlayerImpl_VOCommonPlayerJNI, RT, KIND, NAME, #NAME, SIG, PARAMS, ARGS)

/* Lifecycle and view */
PLAYER(jint, Int, nativeInit, "ILjava/lang/Object;)I", (, jint flag, jobject obj), (, flag, obj))
PLAYER(jint, Int, nativeDestroy, ")I", (), ())
PLAYER(jint, Int, nativeSetView, "Ljava/lang/Object;)I", (, jobject view), (, view))
PLAYER(jint, Int, nativeSetZoomMode, "I[I)I", (, jint mode, jintArray rect), (, mode, rect))

/* Source and playback */
PLAYER(jint, Int, nativeOpen, "Ljava/lang/String;IILjava/lang/Object;Ljava/lang/Object;)I",
       (, jstring source, jint flag, jint type, jobject initParam, jobject autoParam),
       (, source, flag, type, initParam, autoParam))
PLAYER(jint, Int, nativeClose, ")I", (), ())
PLAYER(jint, Int, nativeStart, ")I", (), ())
PLAYER(jint, Int, nativePause, ")I", (), ())
PLAYER(jint, Int, nativeStop, ")I", (), ())
PLAYER(jlong, Long, nativeSetPosition, "J)J", (, jlong pos), (, pos))
PLAYER(jlong, Long, nativeGetPosition, ")J", (), ())
PLAYER(jlong, Long, nativeGetDuration, ")J", (), ())
PLAYER(jint, Int, nativeGetPlayerState, ")I", (), ())
PLAYER(jint, Int, nativeSuspend, "Z)I", (, jboolean resumePicture), (, resumePicture))
PLAYER(jint, Int, nativeResume, ")I", (), ())

/* Parameters */
PLAYER(jint, Int, nativeSetParam, "JLjava/lang/Object;)I", (, jlong id, jobject param), (, id, param))
PLAYER(jobject, Object, nativeGetParam, "JLjava/lang/Object;)Ljava/lang/Object;",
       (, jlong id, jobject param), (, id, param))

/* Spherical video */
PLAYER(jint, Int, nativeEnableCardBoardVideo, "Z)I", (, jboolean enable), (, enable))
PLAYER(jint, Int, nativeEnableSphericalVideo, "Z)I", (, jboolean enable), (, enable))
PLAYER(jint, Int, nativeEnableCubemapVideo, "Z)I", (, jboolean enable), (, enable))
PLAYER(jint, Int, nativeSetSphericalVideoView, "FFF)I", (, jfloat yaw, jfloat pitch, jfloat fov),
       (, yaw, pitch, fov))

/* Analytics */
PLAYER(jint, Int, nativeEnableAnalytics, "I)I", (, jint period), (, period))
PLAYER(jobject, Object, nativeGetAnalytics, "Ljava/lang/Object;)Ljava/lang/Object;",
       (, jobject filter), (, filter))
PLAYER(jfloat, Float, nativeGetAnalyticsFPS, ")F", (), ())
PLAYER(jint, Int, nativeEnableAnalyticsDisplay, "I)I", (, jint period), (, period))
PLAYER(jint, Int, nativeSetAnalyticsDisplayType, "I)I", (, jint type), (, type))
PLAYER(jint, Int, nativeEnableAnalyticsFoundation, "Z)I", (, jboolean enable), (, enable))
PLAYER(jint, Int, nativeSetAnalyticsFoundationCUID, "Ljava/lang/String;)I", (, jstring cuid), (, cuid))
PLAYER(jint, Int, nativeEnableAnalyticsAgent, "Z)I", (, jboolean enable), (, enable))
PLAYER(jint, Int, nativeSetAnalyticsAgentAppID, "Ljava/lang/String;)I", (, jstring appId), (, appId))
PLAYER(jint, Int, nativeSetAnalyticsAgentCUID, "Ljava/lang/String;)I", (, jstring cuid), (, cuid))
PLAYER(jint, Int, nativeEnableAnalyticsExportEvent, ")I", (), ())
PLAYER(jobject, Object, nativeGetAnalyticsExportPacket, ")Ljava/lang/String;", (), ())
STANDIN_FORWARD(com_telvinex_OSMPPlayerImpl_VOCommonPlayerJNI, jint, Int, native_1Analytics_1Report,
                "native_Analytics_Report", "ILjava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)I",
                (, jint type, jobject p1, jobject p2, jobject p3), (, type, p1, p2, p3))

/* Client-side DVR */
PLAYER(jint, Int, nativeEnableClientDVR, "JJ)I", (, jlong start, jlong end), (, start, end))
PLAYER(jint, Int, nativeDisableClientDVR, ")I", (), ())
