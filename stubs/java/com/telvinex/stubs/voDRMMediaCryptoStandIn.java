/*
 * Stands in for the DRM crypto library voDRMMediaCrypto (libvoDRMMediaCrypto.so), together with
 * the C layer stubs/native/voDRMMediaCrypto.c. Not part of the library's jar.
 */
package com.telvinex.stubs;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The natives of VOOSMPLicenseManager: nativeInit gives the manager a non-zero native context
 * (its field nativeContext), nativeUninit releases it. The player engine reaches the manager's
 * callbacks through that context (manager(context)), as a real engine does through the crypto
 * module.
 */
public final class voDRMMediaCryptoStandIn {
    private static final Map<Long, Object> managers = new ConcurrentHashMap<>();
    private static final AtomicLong lastContext = new AtomicLong();

    private voDRMMediaCryptoStandIn() {
    }

    /** The license manager that context was given to; null if none or released. */
    public static Object manager(long context) {
        return managers.get(context);
    }

    public static void nativeInit(Object manager) {
        long context = lastContext.incrementAndGet();
        managers.put(context, manager);
        try {
            Field f = manager.getClass().getDeclaredField("nativeContext");
            f.setAccessible(true);
            f.setLong(manager, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void nativeUninit(Object manager, long context) {
        managers.remove(context);
    }
}
