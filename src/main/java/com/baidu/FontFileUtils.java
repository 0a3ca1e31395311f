/*
 * Makes temporary font files in the app cache folder and fills them from a stream or a raw
 * resource. A caller takes a file from getTempFile and then fills it with copyResourceToFile or
 * copyStreamToFile. Both report I/O failure by returning false instead of throwing.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** File helpers of the font loaders: temporary font files in the cache folder. */
final class FontFileUtils {
    private FontFileUtils() {
    }

    /** A new temporary file in the cache folder; null when none can be made. */
    static File getTempFile(Context context) {
        // The prefix holds the process and thread ids, so threads asking at the same time try
        // different names; for example pid 1200 and tid 1234 give ".font1200-1234-0", then "-1",
        // up to "-99".
        String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(context.getCacheDir(), prefix + i);
            try {
                // createNewFile returns false when the name already exists, so a leftover file is
                // skipped and not reused.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        // All 100 names were taken or failed, so callers must handle null.
        return null;
    }

    /**
     * The input stream is left open because the caller owns it; copyResourceToFile closes its own.
     */
    static boolean copyStreamToFile(File file, InputStream is) {
        if (is == null) {
            return false;
        }
        FileOutputStream os = null;
        try {
            // Passing false truncates an existing file, so the file ends up holding only the
            // copied bytes.
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    static boolean copyResourceToFile(File file, Resources res, int id) {
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            return copyStreamToFile(file, is);
        } catch (Resources.NotFoundException e) {
            return false;
        } finally {
            closeQuietly(is);
        }
    }

    static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
