/*
 * Turns Bluetooth broadcast intents into SetParam calls on one listener. init registers a single
 * receiver for A2DP and headset connection changes and for adapter state changes; uninit removes
 * it, and both do nothing when already in that state. Connection changes go through report, which
 * passes on only settled states. Adapter shutdown is sent directly with 0.
 */
package com.telvinex.OSMPUtils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches Bluetooth audio connections and reports each change to its listener as
 * SetParam(id, Integer 1 connected / 0 disconnected): 4134 for an A2DP (media audio) device,
 * 4141 for a headset, 4142 with 0 when the Bluetooth adapter turns off. A null Context watches
 * nothing.
 */
public class voBluetoothManager {
    private static final String TAG = "@@@voBluetoothManager";

    /**
     * Ids passed as nID to SetParam, one for each kind of event.
     */
    private static final long PARAM_BLUETOOTH_A2DP = 4134;
    private static final long PARAM_BLUETOOTH_HEADSET = 4141;
    private static final long PARAM_BLUETOOTH_ADAPTER = 4142;

    public interface onStatusChangeListener {
        int SetParam(long nID, Object param);
    }

    private final Context mContext;
    private final onStatusChangeListener mListener;
    /**
     * Prevents double registration or removal; read and written only under the instance lock.
     */
    private boolean mRegistered = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // A missing state extra defaults to disconnected, so it is reported as 0.
                report(PARAM_BLUETOOTH_A2DP, intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED));
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                report(PARAM_BLUETOOTH_HEADSET, intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                        BluetoothProfile.STATE_DISCONNECTED));
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR as the default matches neither off state, so an intent without the extra
                // sends nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Turning off drops every Bluetooth audio connection; turning on connects none.
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    // Both TURNING_OFF and OFF match, so a shutdown that passes through both
                    // states sends 4142 with 0 twice; the listener's return value is ignored.
                    mListener.SetParam(PARAM_BLUETOOTH_ADAPTER, Integer.valueOf(0));
                }
            }
        }
    };

    public voBluetoothManager(Context context, onStatusChangeListener listener) {
        // Prefers the application context so that the registration does not hold on to a
        // short-lived context.
        mContext = (context != null && context.getApplicationContext() != null)
                ? context.getApplicationContext() : context;
        mListener = listener;
    }

    public synchronized void init() {
        if (mRegistered) {
            return;
        }
        if (mContext == null) {
            voLog.w(TAG, "init without context, Bluetooth audio is not watched");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
    }

    public synchronized void uninit() {
        if (!mRegistered) {
            return;
        }
        // Only reached after init has registered, so mContext is non-null here.
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    /** Only settled states are reported; connecting and disconnecting are skipped. */
    private void report(long nID, int state) {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "Bluetooth %d state %d", nID, state);
        }
        // For example, STATE_CONNECTING falls through both branches and sends nothing; only a
        // later STATE_CONNECTED sends 1.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            mListener.SetParam(nID, Integer.valueOf(1));
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            mListener.SetParam(nID, Integer.valueOf(0));
        }
    }
}
