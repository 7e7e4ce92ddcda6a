/*
 * Stands in for the DRM crypto library voDRMMediaCrypto (libvoDRMMediaCrypto.so).
 *
 * The two natives of com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager are handed
 * on to com.telvinex.stubs.voDRMMediaCryptoStandIn, with the license manager first.
 */
#include "standin.h"

STANDIN_ONLOAD("com/telvinex/stubs/voDRMMediaCryptoStandIn")

#define CRYPTO(NAME, SIG, PARAMS, ARGS) \
    STANDIN_FORWARD_VOID(com_telvinex_OSMPPlayerImpl_OSMPLicenseManager_VOOSMPLicenseManager, NAME, #NAME, SIG, PARAMS, ARGS)

CRYPTO(nativeInit, ")V", (), ())
CRYPTO(nativeUninit, "J)V", (, jlong context), (, context))
