/*
 * Stand-in for voDRMMediaCrypto, the engine's DRM crypto module (JNI library loaded by
 * VOOSMPLicenseManager). nativeInit gives the license manager a non-zero native context: the
 * stand-in keeps the manager under it (com.telvinex.stubs.voDRMMediaCryptoStandIn), and through it
 * the player engine, given the context as parameter 0x03010004, reaches the manager's callbacks.
 * nativeUninit releases the context.
 */
#include "standin.h"

STANDIN_ONLOAD("com/telvinex/stubs/voDRMMediaCryptoStandIn")

#define MANAGER(SYM) Java_com_telvinex_OSMPPlayerImpl_OSMPLicenseManager_VOOSMPLicenseManager_##SYM

JNIEXPORT void JNICALL MANAGER(nativeInit)(JNIEnv *env, jobject thiz)
{
    jmethodID keep = (*env)->GetStaticMethodID(env, standin, "nativeInit", "(Ljava/lang/Object;)J");
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeContext", "J");
    if (keep == NULL || field == NULL)
        return;
    (*env)->SetLongField(env, thiz, field, (*env)->CallStaticLongMethod(env, standin, keep, thiz));
}

STANDIN_FORWARD_VOID(com_telvinex_OSMPPlayerImpl_OSMPLicenseManager_VOOSMPLicenseManager, nativeUninit,
                     "nativeUninit", "J)V", (, jlong contextHandle), (, contextHandle))
