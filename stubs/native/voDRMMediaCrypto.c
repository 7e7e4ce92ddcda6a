/*
 * Stand-in for voDRMMediaCrypto, the engine's DRM crypto module (JNI library loaded by
 * VOOSMPLicenseManager). nativeInit gives the license manager a non-zero native context, which holds
 * a global reference to the manager: through it the player engine, given the context as parameter
 * 0x03010004, reaches the manager's callbacks. nativeUninit releases the context.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* The native context; the engine stand-in reads the manager from its first member. */
typedef struct {
    jobject manager;
} voDRMContext;

JNIEXPORT void JNICALL
Java_com_telvinex_OSMPPlayerImpl_OSMPLicenseManager_VOOSMPLicenseManager_nativeInit(JNIEnv *env, jobject thiz)
{
    voDRMContext *ctx = calloc(1, sizeof *ctx);
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeContext", "J");
    ctx->manager = (*env)->NewGlobalRef(env, thiz);
    (*env)->SetLongField(env, thiz, field, (jlong)(intptr_t)ctx);
}

JNIEXPORT void JNICALL
Java_com_telvinex_OSMPPlayerImpl_OSMPLicenseManager_VOOSMPLicenseManager_nativeUninit(JNIEnv *env, jobject thiz,
                                                                                     jlong contextHandle)
{
    voDRMContext *ctx = (voDRMContext *)(intptr_t)contextHandle;
    (*env)->DeleteGlobalRef(env, ctx->manager);
    free(ctx);
}
