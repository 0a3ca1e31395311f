/*
 * Reads the active network from the platform ConnectivityManager and keeps the result in static
 * fields: refresh maps it to one of the TYPE_* constants, a metered flag and a speed level from 0
 * to 4. It then copies that level into InputCoreManager and AppContext. The many named entry
 * points such as init, checkNetwork and onPowerConnected all just call refresh. The check methods
 * only read the stored fields, so they stay as they were until the next refresh.
 */
package com.baidu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the current network state (connected, wifi, mobile, metered). Every refresh-style call reads
 * it again from the system; the checks answer from the last reading.
 */
public final class NetworkHelper {

    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_WIFI = 1;
    public static final byte TYPE_MOBILE = 2;
    public static final byte TYPE_OTHER = 3;

    /**
     * Volatile so that a check on another thread sees the latest value written by refresh; the
     * three fields are written one after another without a lock.
     */
    private static volatile byte netType = TYPE_NONE;
    private static volatile boolean metered;
    private static volatile boolean refreshed;
    /**
     * Set only by refresh; ensureRefreshed needs it to refresh by itself.
     */
    private static Context appContext;

    private NetworkHelper() {
    }

    /** Reads the active network from the system. */
    public static void refresh(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context when there is one, so the static field holds no Activity
        // alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // These defaults remain when there is no ConnectivityManager or no connected network:
        // TYPE_NONE, level 0, not metered.
        byte type = TYPE_NONE;
        int level = 0;
        boolean isMetered = false;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        type = TYPE_WIFI;
                        // Wi-Fi always counts as level 3, whatever its real speed.
                        level = 3;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        type = TYPE_MOBILE;
                        // The level comes from the radio subtype, e.g. NETWORK_TYPE_EDGE gives 1
                        // and NETWORK_TYPE_LTE gives 4.
                        level = mobileLevel(info.getSubtype());
                        break;
                    default:
                        type = TYPE_OTHER;
                        level = 3;
                        break;
                }
                // Asked only when connected; with no network isMetered stays false.
                isMetered = cm.isActiveNetworkMetered();
            }
        }
        // The fields are written only after the whole reading is done, so a failure above changes
        // nothing stored.
        netType = type;
        metered = isMetered;
        refreshed = true;
        // The same level goes to all four shared fields, e.g. a Wi-Fi reading writes 3 to each.
        InputCoreManager.netType = level;
        AppContext.networkType = (byte) level;
        AppContext.networkState = level;
        AppContext.stateByteB = level;
    }

    /**
     * The network level (InputCoreManager.netType, AppContext.networkType, networkState and
     * stateByteB): 0
     * none, 1 2G, 2 3G, 3 Wi-Fi or a wired network, 4 4G and later.
     */
    private static int mobileLevel(int subtype) {
        switch (subtype) {
            case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
            case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
            case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
            case android.telephony.TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
            case android.telephony.TelephonyManager.NETWORK_TYPE_NR:
                return 4;
            // Every subtype not listed above counts as 3G, including UMTS, HSPA and unknown
            // subtypes.
            default:
                return 2;
        }
    }

    private static void ensureRefreshed() {
        // Refreshes only when no reading has finished and a context was kept. Until
        // refresh(context) runs once, appContext is null, so the checks answer TYPE_NONE and not
        // metered.
        if (!refreshed && appContext != null) {
            refresh(appContext);
        }
    }

    /**
     * Every one of these entry points does the same full refresh; none of them keeps a listener or
     * monitor.
     */
    public static void init(Context context) { refresh(context); }
    public static void initNetwork(Context context) { refresh(context); }
    public static void ensureReady(Context context) { refresh(context); }
    public static void prepare(Context context) { refresh(context); }
    public static void register(Context context) { refresh(context); }
    public static void checkConnection(Context context) { refresh(context); }
    public static void checkNetwork(Context context) { refresh(context); }
    public static void checkNetworkState(Context context) { refresh(context); }
    public static void checkNetworkStatus(Context context) { refresh(context); }
    public static void clearCache(Context context) { refresh(context); }
    public static void refreshCache(Context context) { refresh(context); }
    public static void refreshApn(Context context) { refresh(context); }
    public static void refreshAuth(Context context) { refresh(context); }
    public static void refreshNetwork(Context context) { refresh(context); }
    public static void refreshNetworkInfo(Context context) { refresh(context); }
    public static void refreshNetworkState(Context context) { refresh(context); }
    public static void refreshNetworkType(Context context) { refresh(context); }
    public static void refreshState(Context context) { refresh(context); }
    public static void updateNetType(Context context) { refresh(context); }
    public static void updateNetworkInfo(Context context) { refresh(context); }
    public static void updateNetworkState(Context context) { refresh(context); }
    public static void updateState(Context context) { refresh(context); }
    public static void startNetworkMonitor(Context context) { refresh(context); }
    public static void onPowerConnected(Context context) { refresh(context); }
    public static void onSetupFinished(Context context) { refresh(context); }
    public static void showUpdateDownload(Context context) { refresh(context); }

    public static byte getNetType() {
        ensureRefreshed();
        return netType;
    }

    public static boolean isNetworkConnected() {
        ensureRefreshed();
        // TYPE_OTHER (e.g. a wired network) also counts as connected.
        return netType != TYPE_NONE;
    }

    public static boolean isConnected() {
        return isNetworkConnected();
    }

    public static boolean isAvailable() {
        return isNetworkConnected();
    }

    public static boolean isWifiNetwork() {
        ensureRefreshed();
        return netType == TYPE_WIFI;
    }

    public static boolean isMobileNetwork() {
        ensureRefreshed();
        return netType == TYPE_MOBILE;
    }

    public static boolean isMeteredNetwork() {
        ensureRefreshed();
        return metered;
    }

    /** Downloads run on a connected network that is not metered. */
    public static boolean canDownload() {
        // Example: mobile and metered gives false, Wi-Fi not metered gives true, and no network
        // gives false.
        return isNetworkConnected() && !isMeteredNetwork();
    }

    /** The current time; no time server is reachable, so it is the device clock. */
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
