package com.baidu;

import okhttp3.ResponseBody;
import android.content.Context;

import com.baidu.input.ImeApplicationLike;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a report of each crash of the app: the uncaught exception's stack trace is written to a
 * file in "crash/" before the app ends, and uploadCrashes sends the reports as a crash log and
 * deletes them once sent.
 */
public final class CrashReporter {
    private static final String DIR = "crash";
    private static Context appContext;

    private CrashReporter() {
    }

    public static synchronized void start(ImeApplicationLike like) {
        if (appContext != null || like == null || like.getApplication() == null) {
            return;
        }
        appContext = like.getApplication().getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                write(thread, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    private static File dir(Context context) {
        return new File(context.getFilesDir(), DIR);
    }

    private static void write(Thread thread, Throwable error) {
        Context context = appContext;
        if (context == null) {
            return;
        }
        File dir = dir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        out.println("time: " + System.currentTimeMillis());
        out.println("thread: " + thread.getName());
        error.printStackTrace(out);
        out.flush();
        try {
            FileOutputStream file = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".log"));
            try {
                file.write(text.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // the report is lost
        }
    }

    /**
     * Sends the saved crash reports; the listener hears success when there was nothing to send or
     * all was sent, failure otherwise.
     */
    public static void uploadCrashes(final ResultListener listener) {
        Context context = appContext != null ? appContext : AppContext.getApplication();
        final File[] files = context == null ? null : dir(context).listFiles();
        if (files == null || files.length == 0) {
            listener.onSuccess();
            return;
        }
        byte[] payload = CrashLogger.join(files);
        LogEncoder.uploadLog("bn3", "crash", payload).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody result) {
                for (File file : files) {
                    file.delete();
                }
                listener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                listener.onFailure();
            }
        });
    }
}
