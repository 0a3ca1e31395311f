/*
 * Reports the active network as strings, asking the system again on every call instead of reading
 * a stored state. Both getters answer the "not connected" value when there is no context, no
 * ConnectivityManager or no connected network.
 */
package com.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the data records name it: its type ("WIFI", "MOBILE", "NONE") and subtype.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        // Connected networks give the platform's type name, e.g. "WIFI" or "MOBILE".
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getNetworkSubType() {
        NetworkInfo info = activeNetwork();
        // Unlike the type, a missing network gives an empty subtype string, not "NONE".
        return info == null || !info.isConnected() ? "" : info.getSubtypeName();
    }
}
