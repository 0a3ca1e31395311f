package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the editor the per-app whitelists are matched against (package, editor options and input
 * type). It is ready once the first editor has been recorded; callers that come earlier are called
 * back then.
 */
public final class WhitelistManager {
    private static final WhitelistManager INSTANCE = new WhitelistManager();

    private final List<ResultCallback> pending = new ArrayList<>();
    private boolean init;
    private String packageName;
    private int editorOptions;
    private int inputType;

    private WhitelistManager() {
    }

    public static WhitelistManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInit() {
        return init;
    }

    /** Runs the callback once the manager is ready (right away when it already is). */
    public void whenReady(ResultCallback callback) {
        synchronized (this) {
            if (!init) {
                init = true;
                pending.add(callback);
            }
        }
        List<ResultCallback> ready;
        synchronized (this) {
            ready = new ArrayList<>(pending);
            pending.clear();
        }
        for (ResultCallback c : ready) {
            c.onResult(null);
        }
    }

    public synchronized void update(String packageName, int editorOptions, int inputType) {
        this.packageName = packageName;
        this.editorOptions = editorOptions;
        this.inputType = inputType;
        init = true;
    }

    public synchronized String getPackageName() {
        return packageName;
    }

    public synchronized int getEditorOptions() {
        return editorOptions;
    }

    public synchronized int getInputType() {
        return inputType;
    }
}
