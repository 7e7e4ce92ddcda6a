/*
 * Part of the stand-in for the player engine library voOSPlayer (see voOSPlayerStandIn): its
 * analytics module. Not part of the library's jar.
 *
 * Export packet (getAnalyticsExportPacket): each report that VOOSAnalytics sends through
 * native_Analytics_Report is one packet, a JSON object in text:
 *   {"type":<VOAC_EVENT_SUBTYPE value>,"name":"<its name>","p1":<param1>,"p2":<param2>,"p3":<param3>}
 * A parameter is null, a number, a string, a JSON array for an array (the CPU report's long[]), or,
 * for any other object (the power report's BatteryInfo), a JSON object of its instance fields:
 *   {"type":208,"name":"VOAC_Device_Power","p1":{"m_level":90,"m_powerState":1},"p2":1234,"p3":null}
 * The device report's packet (VOAC_Device_Type) also carries the device's UUID, which the module
 * asks the player for (GetAnalyticsUUID) when foundation starts, null if it has none:
 *   {"type":200,"name":"VOAC_Device_Type","p1":"<maker>_<product>_<model>","p2":null,"p3":null,"uuid":"<UUID>"}
 * The packets wait in a queue, oldest first; getAnalyticsExportPacket hands out the oldest one not yet
 * handed out, or null if there is none.
 */
package com.telvinex.stubs;

import com.telvinex.OSMPPlayer.VOOSMPAnalyticsFilter;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsInfo;
import com.telvinex.OSMPPlayerImpl.VOOSAnalytics.VOAC_EVENT_SUBTYPE;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.StringJoiner;

/**
 * The engine's analytics module. Enabling analytics foundation makes it call the player's private
 * CreateAnalytics, GetAnalyticsUUID and FirstReport (on the VOCommonPlayerJavaImpl behind the JNI object), and
 * nativeDestroy its DestroyAnalytics, as a real engine does through JNI; so the engine that starts
 * the player's VOOSAnalytics also ends it. Each report is kept as an export packet (above) and, with
 * export on (parameter 139 = 1 and nativeEnableAnalyticsExportEvent called), raises event 0x05000004.
 * getAnalytics answers, once nativeEnableAnalytics has a period, with that period and the filter
 * asked with; getAnalyticsFPS with the frame rate of the performance data given (parameter 0x1A or
 * 0x0300000D, int[10], slot 5), since the engine shows no frames of its own. Other calls go to the
 * core, which keeps them.
 */
public final class AnalyticsModule implements EngineModule {
    static final int CB_ANALYTICS_EXPORT = 0x05000004;
    static final long PID_ANALYTICS_EXPORT = 139, PID_PERFORMANCE_DATA = 0x1A, PID_PERFORMANCE_DATA2 = 0x0300000D;

    /** getAnalytics' answer: what the engine was given. */
    public static final class Info implements VOOSMPAnalyticsInfo {
        public final int period;
        public final VOOSMPAnalyticsFilter filter;

        Info(int period, VOOSMPAnalyticsFilter filter) {
            this.period = period;
            this.filter = filter;
        }
    }

    /** Guarded by this. */
    private final Deque<String> packets = new ArrayDeque<>();
    /** The device's UUID, as the player gave it when foundation started. */
    private volatile String uuid;

    @Override
    public Object onCall(PlayerEngine engine, String name, Object[] args) {
        switch (name) {
            case "nativeEnableAnalyticsFoundation":
                if (!(Boolean) args[0]) return PASS;
                int rc = (Integer) callPlayer(engine, "CreateAnalytics");
                if (rc != PlayerEngine.ERR_NONE) return rc;
                uuid = (String) callPlayer(engine, "GetAnalyticsUUID");
                rc = (Integer) callPlayer(engine, "FirstReport");
                return rc == PlayerEngine.ERR_NONE ? PASS : rc;
            case "nativeDestroy":
                callPlayer(engine, "DestroyAnalytics");
                return PASS;
            case "native_Analytics_Report":
                report(engine, (Integer) args[0], args[1], args[2], args[3]);
                return PlayerEngine.ERR_NONE;
            case "nativeGetAnalyticsExportPacket":
                synchronized (this) {
                    return packets.poll();
                }
            case "nativeGetAnalytics":
                Object[] period = engine.value("EnableAnalytics");
                return period == null || (Integer) period[0] <= 0 ? null
                        : new Info((Integer) period[0], (VOOSMPAnalyticsFilter) args[0]);
            case "nativeGetAnalyticsFPS":
                Object perf = engine.param(PID_PERFORMANCE_DATA);
                if (perf == null) perf = engine.param(PID_PERFORMANCE_DATA2);
                return perf instanceof int[] ? (float) ((int[]) perf)[5] : 0f;
            default:
                return PASS;
        }
    }

    /** Keeps a report as a packet; with export on, raises the export event from the engine's thread. */
    private void report(PlayerEngine engine, int type, Object p1, Object p2, Object p3) {
        String name = null;
        for (VOAC_EVENT_SUBTYPE s : VOAC_EVENT_SUBTYPE.values()) {
            if (s.getValue() == type) name = s.name();
        }
        String packet = "{\"type\":" + type + ",\"name\":" + json(name) + ",\"p1\":" + json(p1)
                + ",\"p2\":" + json(p2) + ",\"p3\":" + json(p3)
                + (type == VOAC_EVENT_SUBTYPE.VOAC_Device_Type.getValue() ? ",\"uuid\":" + json(uuid) : "") + "}";
        synchronized (this) {
            packets.add(packet);
        }
        if (Integer.valueOf(1).equals(engine.param(PID_ANALYTICS_EXPORT))
                && engine.value("EnableAnalyticsExportEvent") != null) {
            engine.post(() -> engine.raise(CB_ANALYTICS_EXPORT, 0, 0, null));
        }
    }

    private static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof String) return JSONObject.quote((String) v);
        if (v.getClass().isArray()) {
            StringJoiner a = new StringJoiner(",", "[", "]");
            for (int i = 0; i < Array.getLength(v); i++) a.add(json(Array.get(v, i)));
            return a.toString();
        }
        StringJoiner o = new StringJoiner(",", "{", "}");
        try {
            for (Field f : v.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                o.add(JSONObject.quote(f.getName()) + ":" + json(f.get(v)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    /** Calls a private no-argument method of the player's VOCommonPlayerJavaImpl, as through JNI. */
    private static Object callPlayer(PlayerEngine engine, String method) {
        try {
            Object player = engine.player();
            Method m = player.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            return m.invoke(player);
        } catch (InvocationTargetException e) {
            // a Java exception in a JNI callback is thrown on to the native's caller
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
