/*
 * Passes HDMI audio plug broadcasts on to a listener. register installs a receiver and unregister
 * removes it; both are synchronized and do nothing when already in that state. Each matching
 * broadcast becomes a VOSupportEncoding for onHdmiConnectChanged.
 */
package com.telvinex.OSMPUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Watches HDMI audio plugging (AudioManager.ACTION_HDMI_AUDIO_PLUG, a sticky broadcast, so the
 * current state arrives right after register). Each change goes to the listener with the
 * encodings the sink accepts; an unplug also calls onHdmiDisconnect. A null Context watches
 * nothing.
 */
public class VOHdmiCapableChangeListener {
    private static final String TAG = "@@@VOHdmiCapableChangeListener";

    public interface Listener {
        void onHdmiConnectChanged(VOSupportEncoding supportEncoding);
        void onHdmiDisconnect();
    }

    private final Context mContext;
    private final Listener mListener;
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction())) {
                return;
            }
            // A broadcast without the state extra counts as unplugged (0); a missing encodings
            // array becomes an empty set inside VOSupportEncoding.
            int plugged = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0);
            int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "HDMI audio plug state %d", plugged);
            }
            // Called on every plug change, unplug included, so the listener always gets the
            // capability change before onHdmiDisconnect.
            mListener.onHdmiConnectChanged(new VOSupportEncoding(encodings, plugged));
            if (plugged == 0) {
                mListener.onHdmiDisconnect();
            }
        }
    };

    public VOHdmiCapableChangeListener(Context context, Listener listener) {
        // The application context outlives any activity passed in, so the receiver does not hold
        // on to a short-lived context; when there is none, the given context is kept.
        mContext = (context != null && context.getApplicationContext() != null)
                ? context.getApplicationContext() : context;
        mListener = listener;
    }

    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        if (mContext == null) {
            voLog.w(TAG, "register without context, HDMI is not watched");
            return;
        }
        mContext.registerReceiver(mReceiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        mRegistered = true;
    }

    public synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        // Reached only after a successful register, so mContext is non-null here.
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }
}
