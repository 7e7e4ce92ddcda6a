/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn): its DRM
 * module. Not part of the library's jar.
 */
package com.telvinex.stubs;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPUtils.voOSDRMInit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The engine's DRM module. An #EXT-X-KEY with KEYFORMAT="urn:uuid:&lt;system&gt;" and a data: URI
 * names a DRM system and carries its init data (Base64: a PlayReady object, or Widevine init
 * data). When a source with such keys opens:
 * - with a license manager handed over (parameter 0x03010004: the native context that
 *   voDRMMediaCrypto's nativeInit gave it), the module drives the manager through its JNI
 *   callbacks, on the engine's thread: isUUIDSupported for each key's system until one is
 *   supported (RETRY_NEXT goes to the next key), setInitData with that key's Base64 text, then
 *   getState until READY, FAILED or USER_ABORT. The open fails unless the manager ends READY. The
 *   manager ends an acquisition on the main looper, so a synchronous open with one must be made
 *   off the main thread (there it would wait for itself, as on a device).
 * - without one, it hands each key's init data to the app's listener as the synchronous
 *   DRM-init-data event (the player's trylockAndSendSyncEvent, obj a voOSDRMInit with a handle),
 *   and the open goes on.
 */
final class DrmModule implements EngineModule {
    static final long PID_LICENSE_MANAGER = 0x03010004L;
    /** The open fails with VO_OSMP_ERR_UNKNOWN when no license is had. */
    static final int ERR_UNKNOWN = 0x80000001;
    /* License manager states (getState bits) and callback results. */
    static final long SUCCESS = 0x4, FAILED = 0x8, READY = 0x20, USER_ABORT = 0x40, RETRY_NEXT = 0x80;

    /** The handle of the last init data handed to the listener. */
    private long lastHandle;

    @Override
    public int onOpen(PlayerEngine engine, HlsMediaPlaylist playlist) {
        List<HlsMediaPlaylist.Tag> keys = new ArrayList<>();
        for (HlsMediaPlaylist.Tag t : playlist.tags()) {
            String format = t.attributes.get("KEYFORMAT"), uri = t.attributes.get("URI");
            if (t.name.equals("EXT-X-KEY") && format != null && format.toLowerCase().startsWith("urn:uuid:")
                    && uri != null && uri.startsWith("data:")) keys.add(t);
        }
        if (keys.isEmpty()) return PlayerEngine.ERR_NONE;
        Object context = engine.param(PID_LICENSE_MANAGER);
        Object manager = context instanceof Long ? voDRMMediaCryptoStandIn.manager((Long) context) : null;
        if (manager == null) {
            for (HlsMediaPlaylist.Tag k : keys) sendInitData(engine, Base64.getDecoder().decode(initData(k)));
            return PlayerEngine.ERR_NONE;
        }
        FutureTask<Integer> job = new FutureTask<>(() -> acquire(manager, keys));
        if (Thread.currentThread().getName().equals("voOSPlayer engine")) job.run();
        else engine.post(job);
        try {
            return job.get();
        } catch (InterruptedException | ExecutionException e) {
            return ERR_UNKNOWN;
        }
    }

    /** The Base64 text of a key's data: URI. */
    private static String initData(HlsMediaPlaylist.Tag key) {
        String uri = key.attributes.get("URI");
        return uri.substring(uri.indexOf(',') + 1);
    }

    /** Negotiates the system, hands over the init data and waits for the license. */
    private static int acquire(Object manager, List<HlsMediaPlaylist.Tag> keys) throws InterruptedException {
        for (HlsMediaPlaylist.Tag k : keys) {
            UUID system = UUID.fromString(k.attributes.get("KEYFORMAT").substring("urn:uuid:".length()));
            byte[] uuid = ByteBuffer.allocate(16).putLong(system.getMostSignificantBits())
                    .putLong(system.getLeastSignificantBits()).array();
            long rc = (Long) callback(manager, "isUUIDSupported", uuid);
            if (rc == RETRY_NEXT) continue;
            if (rc != SUCCESS) return ERR_UNKNOWN;
            rc = (Long) callback(manager, "setInitData", initData(k).getBytes(StandardCharsets.US_ASCII), false);
            if (rc != SUCCESS) return ERR_UNKNOWN;
            long state;
            while (((state = (Long) callback(manager, "getState")) & (READY | FAILED | USER_ABORT)) == 0) {
                Thread.sleep(5);
            }
            return (state & READY) != 0 ? PlayerEngine.ERR_NONE : ERR_UNKNOWN;
        }
        return ERR_UNKNOWN;
    }

    /** Calls a license manager's JNI callback (a private method), as the native module does. */
    private static Object callback(Object manager, String name, Object... args) {
        for (Method m : manager.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            try {
                return m.invoke(manager, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            }
        }
        throw new IllegalStateException("no callback " + name);
    }

    /** Raises the synchronous DRM-init-data event through the player (VOCommonPlayerJavaImpl). */
    private void sendInitData(PlayerEngine engine, byte[] data) {
        try {
            Object player = engine.player();
            Method send = player.getClass().getDeclaredMethod("trylockAndSendSyncEvent",
                    VO_OSMP_CB_SYNC_EVENT_ID.class, int.class, int.class, Object.class);
            send.setAccessible(true);
            send.invoke(player, VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA, 0, 0,
                    new voOSDRMInit(++lastHandle, data));
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
