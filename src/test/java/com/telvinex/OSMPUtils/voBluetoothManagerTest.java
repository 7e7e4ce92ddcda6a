/*
 * Checks that voBluetoothManager, after init(), turns Bluetooth A2DP connection broadcasts and
 * adapter state broadcasts into listener calls that carry Integer values. It must stop reporting
 * after uninit() and must watch nothing when built with a null context. The listener records each
 * call as "id=value:Type", so one string comparison checks the ids, the values and the boxed
 * types.
 */
package com.telvinex.OSMPUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class voBluetoothManagerTest {
    private final List<String> mCalls = new ArrayList<String>();
    private final voBluetoothManager.onStatusChangeListener mListener = (nID, param) -> {
        // Records the event id, the value and the runtime class of the parameter, so a Boolean or
        // Long would show up in the comparison.
        mCalls.add(nID + "=" + param + ":" + param.getClass().getSimpleName());
        return 0;
    };

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
        // Broadcast receivers run on the main looper, so it is idled before the test checks the
        // calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsBluetoothAudioConnectionsAsIntegersUntilUninit() {
        Context context = RuntimeEnvironment.getApplication();
        voBluetoothManager manager = new voBluetoothManager(context, mListener);
        manager.init();

        send(context, new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTING));
        send(context, new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        send(context, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Three broadcasts give exactly these two calls, both with Integer parameters.
        assertEquals("[4134=1:Integer, 4142=0:Integer]", mCalls.toString());

        manager.uninit();
        // A broadcast sent after uninit() must not reach the listener.
        send(context, new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        assertEquals(2, mCalls.size());
    }

    @Test
    public void withoutContextNothingIsWatched() {
        // With a null context, init() and uninit() must still return normally and report nothing.
        voBluetoothManager manager = new voBluetoothManager(null, mListener);
        manager.init();
        manager.uninit();
        assertEquals(0, mCalls.size());
    }
}
