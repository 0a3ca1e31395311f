/*
 * Decides whether the device appears rooted from three checks and caches a successful answer for
 * the life of the process. The checks are test-keys in the build tags, a Superuser.apk file in the
 * system apps, and output from "which su".
 */
package com.baidu;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RootDetector {
    /**
     * Null means not yet computed.
     */
    private static Boolean cachedRoot;

    public static final boolean isRoot() {
        Boolean cached = cachedRoot;
        if (cached != null) {
            return Boolean.TRUE.equals(cached);
        }
        try {
            // Short-circuits, so the process-spawning su check runs only when the two cheaper
            // checks are false.
            cachedRoot = checkTestKeys() || checkSuperuserApk() || checkSuBinary();
            return Boolean.TRUE.equals(cachedRoot);
        } catch (Exception unused) {
            // nothing is cached, so the next call checks again
            return false;
        }
    }

    private static final boolean checkTestKeys() {
        String tags = Build.TAGS;
        if (tags != null) {
            return tags.contains("test-keys");
        }
        return false;
    }

    private static final boolean checkSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    /**
     * Any line of output from which counts as finding su; the process is destroyed in finally even
     * when reading fails.
     */
    private static final boolean checkSuBinary() throws IOException {
        Process process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            return bufferedReader.readLine() != null;
        } finally {
            process.destroy();
        }
    }
}
