/*
 * Stands in for voDRMMediaCrypto, the engine's DRM crypto module, together with the C layer
 * stubs/native/voDRMMediaCrypto.c. Not part of the library's jar.
 */
package com.telvinex.stubs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The native contexts of license managers. VOOSMPLicenseManager.nativeInit keeps the manager here
 * under a new non-zero context, which becomes the manager's nativeContext; the engine's DRM module
 * (DrmModule), given that context as parameter 0x03010004, finds the manager by it;
 * nativeUninit releases it.
 */
public final class voDRMMediaCryptoStandIn {
    private static final Map<Long, Object> managers = new ConcurrentHashMap<>();
    private static final AtomicLong lastContext = new AtomicLong();

    private voDRMMediaCryptoStandIn() {
    }

    /** Keeps manager; returns its new native context. */
    public static long nativeInit(Object manager) {
        long context = lastContext.incrementAndGet();
        managers.put(context, manager);
        return context;
    }

    public static void nativeUninit(Object manager, long context) {
        managers.remove(context);
    }

    /** The license manager of a native context; null if none. */
    static Object manager(long context) {
        return managers.get(context);
    }
}
