/*
 * Appends caught exceptions, with a tag, to one file in the app's files directory and uploads that
 * file on request. file() takes the context that init stored, or else AppContext's application, so
 * logging works once either is set. logError and the delete after a successful upload both lock
 * the class, so the file is never deleted in the middle of a write. join puts files' bytes one
 * after another and is also used by CrashReporter.
 */
package com.baidu;

import android.content.Context;
import okhttp3.ResponseBody;

import com.baidu.input.ImeApplicationLike;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * The exception log: exceptions that the app caught and went on after are appended, with time
 * and tag, to "exception.log" (kept under 64 KB), which uploadExceptionLog sends and then empties.
 */
public final class CrashLogger {
    private static final String FILE = "exception.log";
    /**
     * Size checked before each write, not after it.
     */
    private static final long MAX_SIZE = 64 * 1024;
    private static Context appContext;

    private CrashLogger() {
    }

    public static synchronized void init(ImeApplicationLike like) {
        if (like != null && like.getApplication() != null) {
            appContext = like.getApplication().getApplicationContext();
        }
    }

    private static File file() {
        Context context = appContext != null ? appContext : AppContext.getApplication();
        return context == null ? null : new File(context.getFilesDir(), FILE);
    }

    public static synchronized void logError(Throwable error, String tag) {
        File file = file();
        if (file == null || error == null) {
            return;
        }
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println(System.currentTimeMillis() + " " + tag);
        error.printStackTrace(out);
        out.flush();
        try {
            // Once the file has reached 64 KB, the next entry overwrites it instead of appending.
            // A 70000-byte file is replaced by that one entry; a 60000-byte file gets the entry
            // appended and may grow past the limit.
            boolean append = file.length() < MAX_SIZE;
            FileOutputStream stream = new FileOutputStream(file, append);
            try {
                stream.write(text.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            // the entry is lost
        }
    }

    /** Sends the exception log; the listener hears success also when it was empty. */
    public static void uploadExceptionLog(final ResultListener listener) {
        final File file = file();
        // A missing or empty file means there is nothing to send, so success is reported without a
        // request.
        if (file == null || !file.isFile() || file.length() == 0) {
            listener.onSuccess();
            return;
        }
        // join reads the file's bytes now; the file stays in place until the server answers.
        LogEncoder.uploadLog("bn3", "elog", join(new File[] {file})).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                synchronized (CrashLogger.class) {
                    // The class lock keeps this delete from running during a logError write.
                    file.delete();
                }
                listener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On failure the file is kept, so the next upload sends it again together with any
                // newer entries.
                listener.onFailure();
            }
        });
    }

    /** The files' contents one after the other. */
    static byte[] join(File[] files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 8 KB copy buffer; read returns -1 at the end of a file, which ends the loop.
        byte[] buffer = new byte[8192];
        for (File file : files) {
            try {
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // a file that can't be read is left out
            }
        }
        // A file whose read fails partway still adds the bytes copied before the error.
        return out.toByteArray();
    }
}
