/*
 * Asks the platform ConnectivityManager afresh on every isAvailable call; get makes a new instance
 * holding only the context, so nothing is cached.
 */
package com.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether online recognition can be used now: the device has a connected network.
 */
public class OnlineVoiceState {
    private final Context context;

    private OnlineVoiceState(Context context) {
        this.context = context;
    }

    public static OnlineVoiceState get(Context context) {
        return new OnlineVoiceState(context);
    }

    public boolean isAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null context, a missing service or no active network all count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
