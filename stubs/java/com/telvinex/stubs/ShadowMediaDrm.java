/*
 * Stand-in for android.media.MediaDrm (the device's DRM), which Robolectric 4.18.1 does not shadow.
 * A plain device that supports Widevine and PlayReady and answers from what it is given: sessions,
 * key requests built from the init data, key responses kept per session (offline ones also under a
 * keySetId that later MediaDrm objects can restore), key status from those keys, and provisioning
 * requests to a default URL that a test can point at a local server. A test can ask for an
 * unprovisioned device: it then throws NotProvisionedException until a provisioning response is given.
 */
package com.telvinex.stubs;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    public static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    private static final String DEFAULT_PROVISIONING_URL = "http://127.0.0.1/provisioning?device=stand-in";

    /** Keys given to a session or stored under a keySetId, with the key type they were requested as. */
    private static final class Keys {
        final int type; final byte[] response;
        Keys(int type, byte[] response) { this.type = type; this.response = response; }
    }

    // The device, shared by every MediaDrm object; reset() makes it new again.
    private static volatile boolean provisioned = true;
    private static volatile String provisioningUrl = DEFAULT_PROVISIONING_URL;
    private static final AtomicInteger lastId = new AtomicInteger();
    /**
     * Session keys are kept for the whole device under the session id's text, so any MediaDrm
     * object can read, restore into or clear a session by its id; on Android a session belongs to
     * the MediaDrm object that opened it.
     */
    private static final Map<String, Keys> sessionKeys = new ConcurrentHashMap<>();
    private static final Map<String, Keys> storedKeys = new ConcurrentHashMap<>();

    @RealObject private MediaDrm realDrm;
    private UUID scheme;
    private final Map<String, Integer> requested = new ConcurrentHashMap<>(); // session -> key type asked for

    public static void reset() {
        provisioned = true;
        provisioningUrl = DEFAULT_PROVISIONING_URL;
        sessionKeys.clear();
        storedKeys.clear();
    }

    /** false: the device throws NotProvisionedException until it is given a provisioning response. */
    public static void setProvisioned(boolean isProvisioned) { provisioned = isProvisioned; }

    public static boolean isProvisioned() { return provisioned; }

    /** The default URL of provisioning requests; it must hold a query, as callers append "&signedRequest=". */
    public static void setProvisioningUrl(String url) { provisioningUrl = url; }

    /** The key response a session holds, or null. */
    public static byte[] keys(byte[] sessionId) {
        Keys k = sessionKeys.get(text(sessionId));
        return k == null ? null : k.response;
    }

    private static String text(byte[] b) { return new String(b, StandardCharsets.ISO_8859_1); }

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        if (!isCryptoSchemeSupported(uuid)) throw new UnsupportedSchemeException("unsupported scheme " + uuid);
        scheme = uuid;
        Shadow.invokeConstructor(MediaDrm.class, realDrm, ClassParameter.from(UUID.class, uuid));
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        // Exactly Widevine and PlayReady are supported on every run; on Android the answer depends
        // on the DRM plugins the device has.
        return WIDEVINE.equals(uuid) || PLAYREADY.equals(uuid);
    }

    @Implementation
    protected byte[] openSession() throws NotProvisionedException {
        if (!provisioned) throw new NotProvisionedException("device is not provisioned");
        return ("session-" + lastId.incrementAndGet()).getBytes(StandardCharsets.ISO_8859_1);
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        sessionKeys.remove(text(sessionId));
        requested.remove(text(sessionId));
    }

    /** The request names the scheme, key type, MIME type and optional parameters, and carries the init data in Base64. */
    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws NotProvisionedException {
        if (!provisioned) throw new NotProvisionedException("device is not provisioned");
        StringBuilder sb = new StringBuilder("<KeyRequest scheme=\"" + scheme + "\" type=\"" + keyType
                + "\" mime=\"" + mimeType + "\"");
        if (optionalParameters != null) {
            for (Map.Entry<String, String> e : optionalParameters.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=\"").append(e.getValue()).append('"');
            }
        }
        // The request data is readable text, holding the init data in Base64 or, for a release,
        // the keySetId; on Android it is an opaque message meant for the license server.
        sb.append('>').append(keyType == MediaDrm.KEY_TYPE_RELEASE ? text(scope)
                : Base64.encodeToString(init, Base64.NO_WRAP)).append("</KeyRequest>");
        if (keyType != MediaDrm.KEY_TYPE_RELEASE) requested.put(text(scope), keyType);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", sb.toString().getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", keyType == MediaDrm.KEY_TYPE_RELEASE
                ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    /** Keeps the response as the session's keys; an offline one is also stored and its keySetId returned. */
    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws NotProvisionedException {
        if (!provisioned) throw new NotProvisionedException("device is not provisioned");
        Integer type = requested.remove(text(scope));
        if (type == null) throw new IllegalStateException("no key request for this session");
        // Any response is taken as valid keys; on Android the DRM can reject a response it cannot
        // verify with DeniedByServerException.
        Keys keys = new Keys(type, response.clone());
        sessionKeys.put(text(scope), keys);
        if (type != MediaDrm.KEY_TYPE_OFFLINE) return new byte[0];
        byte[] keySetId = ("keyset-" + lastId.incrementAndGet()).getBytes(StandardCharsets.ISO_8859_1);
        storedKeys.put(text(keySetId), keys);
        return keySetId;
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Keys keys = storedKeys.get(text(keySetId));
        if (keys == null) throw new IllegalArgumentException("unknown keySetId");
        sessionKeys.put(text(sessionId), keys);
    }

    @Implementation
    protected void removeKeys(byte[] sessionId) {
        sessionKeys.remove(text(sessionId));
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        Keys keys = sessionKeys.get(text(sessionId));
        HashMap<String, String> status = new HashMap<>();
        status.put("PlayAllowed", keys != null ? "True" : "False");
        if (keys != null) status.put("LicenseType", keys.type == MediaDrm.KEY_TYPE_OFFLINE ? "Offline" : "Streaming");
        return status;
    }

    @Implementation
    protected MediaDrm.ProvisionRequest getProvisionRequest() {
        MediaDrm.ProvisionRequest request = ReflectionHelpers.callConstructor(MediaDrm.ProvisionRequest.class);
        ReflectionHelpers.setField(request, "mData", Base64.encodeToString(("provision " + scheme).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(request, "mDefaultUrl", provisioningUrl);
        return request;
    }

    @Implementation
    protected void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        // Any non-empty response provisions the device; on Android the response is checked and a
        // bad one can be refused with DeniedByServerException.
        if (response == null || response.length == 0) throw new DeniedByServerException("empty provisioning response");
        provisioned = true;
    }
}
