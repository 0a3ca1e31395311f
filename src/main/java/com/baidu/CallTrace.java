package com.baidu;

import android.content.Context;

/**
 * Loads the engine's native library and traces the attempt. The native engine cannot be had here:
 * when the library is missing, the failure is traced and reported as false, and the Java
 * stand-in of the engine (PlumCore) does the work.
 */
public final class CallTrace {
    private final CallTracer.Callback callback;
    private final int buildNumber;
    private boolean loaded;

    CallTrace(CallTracer.Callback callback, int buildNumber) {
        this.callback = callback;
        this.buildNumber = buildNumber;
    }

    public boolean loadLibrary(Context context, String name, String version) {
        try {
            System.loadLibrary(name);
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
        if (callback != null) {
            callback.onCall("load " + name + " " + version + " (" + buildNumber + "): " + (loaded ? "ok" : "missing"), (byte) 0);
        }
        return loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
