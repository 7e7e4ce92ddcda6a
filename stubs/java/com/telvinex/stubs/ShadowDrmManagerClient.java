/*
 * Stand-in for android.drm.DrmManagerClient (the device's older DRM framework, used for PlayReady on
 * old Amazon devices), which Robolectric 4.18.1 does not shadow. A plain PlayReady agent that answers
 * from what it is given: "EnterPersistentTZMode" opens a numbered session (reply "%08d"), a header
 * gets a challenge built from it and any "PRCustomData", a "Response" given to processDrmInfo is kept
 * as the rights of that header's KID and reported processed, and the rights are checked, read and
 * removed by header or KID ("playready://<header or KID>.playready").
 */
package com.telvinex.stubs;

import android.content.Context;
import android.content.ContentValues;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {
    private static final Pattern KID = Pattern.compile("<KID>([^<]*)</KID>");

    // The device's license store (KID -> license), shared by every client; reset() empties it.
    private static final Map<String, String> rights = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicInteger lastSession = new AtomicInteger();

    @RealObject private DrmManagerClient realClient;
    private DrmManagerClient.OnEventListener onEvent;
    private String pendingKid;

    public static void reset() {
        rights.clear();
        lastSession.set(0);
    }

    /** The KID of a Base64 PlayReady object, or the text itself when it is no such object (a KID). */
    private static String kid(String headerOrKid) {
        try {
            Matcher m = KID.matcher(new String(Base64.decode(headerOrKid, Base64.DEFAULT), StandardCharsets.UTF_16LE));
            if (m.find()) return m.group(1);
        } catch (IllegalArgumentException notBase64) {
        }
        return headerOrKid;
    }

    private static String kidOfPath(String path) {
        return kid(path.substring("playready://".length(), path.length() - ".playready".length()));
    }

    /**
     * The constructor connects to nothing, unlike Android, whose client binds to the device's DRM
     * service.
     */
    @Implementation
    protected void __constructor__(Context context) {}

    @Implementation
    protected void setOnEventListener(DrmManagerClient.OnEventListener listener) { onEvent = listener; }

    /**
     * This and setOnInfoListener drop the listener, so it is never called, unlike Android, which
     * keeps it and reports errors and info to it.
     */
    @Implementation
    protected void setOnErrorListener(DrmManagerClient.OnErrorListener listener) {}

    @Implementation
    protected void setOnInfoListener(DrmManagerClient.OnInfoListener listener) {}

    @Implementation
    protected DrmInfo acquireDrmInfo(DrmInfoRequest request) {
        String header = (String) request.get("Header");
        String reply;
        if ("EnterPersistentTZMode".equals(header)) {
            reply = String.format("%08d", lastSession.incrementAndGet());
        } else if ("LeavePersistentTZMode".equals(header)) {
            reply = "00000000";
        } else {
            pendingKid = kid(header);
            Object customData = request.get("PRCustomData");
            reply = "<Challenge><Header>" + header + "</Header>"
                    + (customData != null ? "<CustomData>" + customData + "</CustomData>" : "") + "</Challenge>";
        }
        return new DrmInfo(request.getInfoType(), reply.getBytes(StandardCharsets.UTF_8), request.getMimeType());
    }

    @Implementation
    protected int processDrmInfo(DrmInfo info) {
        rights.put(pendingKid, (String) info.get("Response"));
        // The event reaches the listener at once, on the calling thread, unlike Android, which
        // posts it and delivers it later from its own event handler.
        if (onEvent != null) onEvent.onEvent(realClient, new DrmEvent(0, DrmEvent.TYPE_DRM_INFO_PROCESSED, "processed") {});
        return DrmManagerClient.ERROR_NONE;
    }

    /**
     * The action is ignored here and in getConstraints, so an invalid one raises no
     * IllegalArgumentException as it does on Android.
     */
    @Implementation
    protected int checkRightsStatus(String path, int action) {
        return rights.containsKey(kidOfPath(path)) ? DrmStore.RightsStatus.RIGHTS_VALID : DrmStore.RightsStatus.RIGHTS_NOT_ACQUIRED;
    }

    @Implementation
    protected ContentValues getConstraints(String path, int action) {
        String license = rights.get(kidOfPath(path));
        if (license == null) return null;
        ContentValues values = new ContentValues();
        values.put(DrmStore.ConstraintsColumns.EXTENDED_METADATA, license);
        return values;
    }

    /** "AllLicenses" removes every license; "AllExpiredLicenses" none, as licenses here do not expire. */
    @Implementation
    protected int removeRights(String path) {
        String kid = kidOfPath(path);
        if ("AllLicenses".equals(kid)) rights.clear();
        else rights.remove(kid);
        return DrmManagerClient.ERROR_NONE;
    }

    /**
     * Release and close do nothing, unlike Android, which frees the client's native side.
     */
    @Implementation
    protected void release() {}

    @Implementation
    protected void close() {}
}
