package com.baidu.input.network.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.InputCoreManager;
import com.baidu.NetworkHelper;
import com.baidu.TaskRegistry;
import com.baidu.StateCallback;

/**
 * Follows the connectivity broadcasts of the application it is registered with and answers
 * whether the network is up: requestNetworkState tells the callback onOpen when connected and
 * onClose when not.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static NetworkStateReceiver receiver;
    private static volatile boolean connected;

    public static synchronized void registerReceiver(Context context) {
        if (receiver != null || context == null) {
            return;
        }
        receiver = new NetworkStateReceiver();
        context.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connected = isConnected(context);
        NetworkHelper.refresh(context);
    }

    public static synchronized void unregisterReceiver(Context context) {
        if (receiver == null || context == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered with this context
        }
        receiver = null;
    }

    /** Reads the network state now and tells the callback (which may be null). */
    public static void requestNetworkState(StateCallback callback) {
        Context context = InputCoreManager.getAppContext();
        if (context != null) {
            connected = isConnected(context);
        }
        if (callback != null) {
            if (connected) {
                callback.onOpen();
            } else {
                callback.onClose();
            }
        }
    }

    /** The network changed: its level is read again and downloads waiting for it run. */
    @Override
    public void onReceive(Context context, Intent intent) {
        connected = isConnected(context);
        NetworkHelper.refresh(context);
        TaskRegistry.resumeDeferred(InputCoreManager.netType);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
