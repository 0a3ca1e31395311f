// Stand-in for the web kernel SDK (not available), backed by android.webkit: which engine runs pages. Here it is always the
// system web view (engine 0), and the statistics session is one random id per process.
package com.baidu.webkit.sdk;

import java.util.UUID;

public class WebKitFactory {
    public static final int ENGINE_SYSTEM = 0;
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static int getCurEngine() {
        return ENGINE_SYSTEM;
    }

    public static String getStatisticsSessionId() {
        return SESSION_ID;
    }
}
