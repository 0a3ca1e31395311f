/*
 * Keeps a static flag, headsetConnected, that tracks headset presence from broadcasts. It handles
 * Bluetooth adapter on/off (below API 14), Bluetooth headset connection changes and wired headset
 * plug events. Any non-null intent first sets headsetConnected to true and bluetoothPending to
 * false, then clears headsetConnected only when the broadcast shows a disconnect.
 */
package com.baidu.input.ime.toucheffect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.ImeEnv;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    public static boolean headsetConnected = false;
    public static boolean bluetoothPending = false;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            try {
                // Below API 14, adapter on/off broadcasts alone decide the flag: it is connected
                // unless the extra is STATE_OFF, and the return skips the later checks. Any error
                // here is swallowed and falls through to the general handling.
                if (ImeEnv.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                        && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    headsetConnected = true;
                    bluetoothPending = false;

                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_OFF) {
                        headsetConnected = false;
                    }
                    return;
                }
            } catch (Throwable ignored) {
            }

            headsetConnected = true;
            bluetoothPending = false;

            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // for bluetooth headset
                try {
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Asks the adapter for the headset profile state instead of reading intent
                    // extras. getProfileConnectionState exists only from API 14, hence the version
                    // check.
                    if (ImeEnv.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            && bluetoothAdapter != null) {
                        if (bluetoothAdapter.getProfileConnectionState(
                                BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED) {
                            headsetConnected = false;
                        }
                    }
                } catch (Throwable ignored) {
                }
            } else if (action != null && action.equals(Intent.ACTION_HEADSET_PLUG) && intent.hasExtra("state")) {
                //if there isn't any extra named "state" then just leave
                // for wired headset
                if (intent.getIntExtra("state", 0) == 0) {
                    // For wired headsets, "state" 0 means unplugged. Any other value keeps the
                    // flag true.
                    headsetConnected = false;
                }
            }
        }
    }

}
