/*
 * Holds the AR engine's switch-on state in static volatile fields, shared process-wide and set or
 * read from any thread. Both init overloads store only the licence path and log flag; every other
 * setting of Options or Builder is kept in the object but not read here. setSoPath may come before
 * or after init. isSwitchOn checks the library folder's contents at each call, but the licence
 * file only as it was at the last init.
 */
package com.baidu.input.aremotion.framework;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Entry of the AR emotion engine. The engine itself (native face tracking and rendering) is not
 * part of this program: init records the options, and AR counts as switched on only when a licence
 * was given and the engine's library folder (setSoPath) holds files.
 */
public final class ARApi {

    private static final String TAG = "ARApi";

    /**
     * True only when the last init had a licence path naming an existing regular file. Every init
     * overwrites it, so a later init without a licence switches AR off again.
     */
    private static volatile boolean initialized;
    /**
     * False until an init enables it, so log prints nothing before init.
     */
    private static volatile boolean logEnabled;
    private static volatile String licencePath;
    private static volatile String soPath;

    private ARApi() {
    }

    /** Options of the keyboard's AR panel. */
    public static class Options {
        /**
         * Package-private fields that init reads directly. Each setter returns the same object so
         * that calls can be chained.
         */
        String licencePath;
        boolean statEnabled;
        String statParams;
        boolean debugMode;
        int faceProcessNum;
        int avatarProcessNum;
        boolean faceDetectEnabled;
        boolean logEnabled;
        boolean highApiLevel;

        public Options licencePath(String path) {
            licencePath = path;
            return this;
        }

        public Options statEnabled(boolean enabled) {
            statEnabled = enabled;
            return this;
        }

        public Options statParams(String params) {
            statParams = params;
            return this;
        }

        public Options debugMode(boolean debug) {
            debugMode = debug;
            return this;
        }

        public Options faceProcessNum(int num) {
            faceProcessNum = num;
            return this;
        }

        public Options avatarProcessNum(int num) {
            avatarProcessNum = num;
            return this;
        }

        public Options faceDetectEnabled(boolean enabled) {
            faceDetectEnabled = enabled;
            return this;
        }

        public Options logEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Options highApiLevel(boolean high) {
            highApiLevel = high;
            return this;
        }
    }

    /** Options of the AR recording screens. */
    public static class Builder {
        /**
         * Spelled licensePath here, unlike Options' licencePath. Of these fields, init reads only
         * licensePath and logEnabled.
         */
        String licensePath;
        boolean logEnabled;
        String urlParams;
        boolean debugEnabled;
        int detectMode;
        int renderMode;
        boolean asyncInit;
        boolean dumpEnabled;
        boolean profileEnabled;

        public Builder setLicensePath(String path) {
            licensePath = path;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder setUrlParams(String params) {
            urlParams = params;
            return this;
        }

        public Builder setDebugEnabled(boolean enabled) {
            debugEnabled = enabled;
            return this;
        }

        public Builder setDetectMode(int mode) {
            detectMode = mode;
            return this;
        }

        public Builder setRenderMode(int mode) {
            renderMode = mode;
            return this;
        }

        public Builder setAsyncInit(boolean async) {
            asyncInit = async;
            return this;
        }

        public Builder setDumpEnabled(boolean enabled) {
            dumpEnabled = enabled;
            return this;
        }

        public Builder setProfileEnabled(boolean enabled) {
            profileEnabled = enabled;
            return this;
        }
    }

    /**
     * The context is not used. A null options object leaves the previous state unchanged.
     */
    public static void init(Context context, Options options) {
        if (options != null) {
            start(options.licencePath, options.logEnabled);
        }
    }

    /**
     * Same effect as the Options overload, so whichever init runs last decides the state.
     */
    public static void init(Context context, Builder builder) {
        if (builder != null) {
            start(builder.licensePath, builder.logEnabled);
        }
    }

    private static void start(String licence, boolean log) {
        licencePath = licence;
        logEnabled = log;
        // The file is checked only here. A null path, or a path naming a folder or nothing, gives
        // false; a licence file removed later keeps true until the next init.
        initialized = licence != null && new File(licence).isFile();
    }

    /** The folder the engine's native libraries are installed in. */
    public static void setSoPath(String path) {
        soPath = path;
    }

    /** Whether AR can run: initialised with a licence file and its library folder is present. */
    public static boolean isSwitchOn(Context context) {
        // soPath is null until setSoPath, so AR stays off even after a successful init.
        if (!initialized || soPath == null) {
            return false;
        }
        // list() returns null when the path is not a readable folder, and that gives false, as
        // does an empty folder. The context argument is not used.
        String[] files = new File(soPath).list();
        return files != null && files.length > 0;
    }

    public static void log(String message) {
        // Writes with Log.d under the tag "ARApi" only when the last init asked for logging.
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
