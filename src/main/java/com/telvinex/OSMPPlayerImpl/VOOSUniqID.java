/*
 * Reads a UUID string from a private preferences file. On first use it generates a random one and
 * stores it there, so later calls return it. The method is synchronized, so two threads on one
 * instance can't both generate; apply writes asynchronously.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device's UUID for analytics: made once and kept in the app's preferences, so every player
 * of the app reports the same one.
 */
public class VOOSUniqID {
    private static final String PREFS_NAME = "com.telvinex.osmp.uniqid";
    private static final String KEY_UUID = "DEVICE_UUID";

    private final Context mContext;

    public VOOSUniqID(Context context) {
        mContext = context;
    }

    public synchronized String getDeviceUUIDString() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
