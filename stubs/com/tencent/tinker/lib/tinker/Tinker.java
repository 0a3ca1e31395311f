// Stand-in for the Tinker hot-patch framework (not served by any registry): the patch state of this process.
// Code can't be swapped in a running class loader here, so no patch is ever loaded.
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import java.io.File;

public class Tinker {
    private static Tinker instance;
    private final Context context;
    private TinkerLoadResult loadResult;

    private Tinker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker(context);
        }
        return instance;
    }

    public boolean isTinkerLoaded() {
        return loadResult != null;
    }

    public TinkerLoadResult getTinkerLoadResultIfPresent() {
        return loadResult;
    }

    public File getPatchDirectory() {
        return new File(context.getFilesDir(), "tinker");
    }

    /** Removes the stored patch files. */
    public void cleanPatch() {
        delete(getPatchDirectory());
        loadResult = null;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
