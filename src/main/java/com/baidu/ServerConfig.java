package com.baidu;

import android.content.Context;
import android.os.Build;

/**
 * Settings of the speech service: the application context, debug and log switches, and the address
 * of the recognition server. The address is the system property "ime.asr.url", by default a server
 * on this machine.
 */
public final class ServerConfig {

    private static final ServerConfig INSTANCE = new ServerConfig();
    private static final String DEFAULT_URL = "http://localhost:8080/asr";

    private Context context;
    private boolean debug;
    private boolean enabled = true;
    private boolean logEnabled;

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isDebugMode() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Whether the speech service may be used at all. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Detailed speech logs, also written in debug mode. */
    public boolean isLogEnabled() {
        return logEnabled || debug;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public String getUrl() {
        return System.getProperty("ime.asr.url", DEFAULT_URL);
    }

    /** Before Android 10 the recordings written for debugging need the storage permission. */
    public boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT < 29;
    }
}
