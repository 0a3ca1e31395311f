/*
 * Process-wide registry mapping a font token to its download-and-install runner, so a row can
 * re-attach a progress listener to a download that outlived its view. Every access to the map
 * locks the singleton. stopAndRemove drops the entry under the lock, then unregisters and cancels
 * the runner after releasing it.
 */
package com.baidu;

import com.baidu.input.acgfont.AcgFontDownInstallRunner;

import java.util.HashMap;
import java.util.Map;

public class AcgFontDownloadManager {
    private static AcgFontDownloadManager instance = null;

    private Map<String, AcgFontDownInstallRunner> runners;

    /**
     * Lazily creates the single instance; the other methods lock on it, so they are reached
     * through this call.
     */
    public static synchronized AcgFontDownloadManager getInstance() {
        if (instance == null) {
            instance = new AcgFontDownloadManager();
            instance.init();
        }
        return instance;
    }

    private void init() {
        runners = new HashMap<String, AcgFontDownInstallRunner>();
    }

    /**
     * Returns whether a runner exists for the token; when it does, its listener is unregistered
     * without cancelling the runner.
     */
    public boolean detachListener(String token) {
        boolean result = false;
        synchronized (instance) {
            AcgFontDownInstallRunner runner = runners.get(token);
            if(runner != null) {
                runner.unregisterListener();
                result = true;
            }
        }
        return result;
    }

    public void stopAndRemove(String token) {
        AcgFontDownInstallRunner runner = null;
        synchronized (instance) {
            runner = runners.get(token);
            runners.remove(token);
        }
        if (runner != null) {
            runner.unregisterListener();
            runner.cancel();
        }
    }

    public void remove(String token) {
        synchronized (instance) {
            runners.remove(token);
        }
    }

    public boolean attachListener(String token, DownInstallListener listener) {
        boolean result = false;
        synchronized (instance) {
            AcgFontDownInstallRunner runner = runners.get(token);
            if (runner != null) {
                runner.registerListener(listener);
                result = true;
            }
        }
        return result;
    }

    /**
     * A runner already stored under the same token is replaced without being cancelled.
     */
    public void putRunner(String token, AcgFontDownInstallRunner runner) {
        synchronized (instance) {
            runners.put(token, runner);
        }
    }
}
