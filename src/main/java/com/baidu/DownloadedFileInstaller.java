package com.baidu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Checks and installs a downloaded data file (kind 2, item 9: the handwriting data). A non-empty
 * file at path is copied to the private files folder under its name and the owner hears
 * TaskProgressCallback.toUI(kind, 1) (0 when the copy failed). Without such a file there is no download
 * information: the owner hears UiCallback.toUI(89, null). Callbacks run on the main thread.
 */
public class DownloadedFileInstaller {
    private final Object owner;
    private final int kind;
    private final int item;
    private final String path;
    private final Context context;

    public DownloadedFileInstaller(Object owner, int kind, int item, String path, Context context) {
        this.owner = owner;
        this.kind = kind;
        this.item = item;
        this.path = path;
        this.context = context;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = path == null ? null : new File(path);
                if (file == null || !file.isFile() || file.length() == 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (owner instanceof UiCallback) {
                                ((UiCallback) owner).toUI(89, null);
                            }
                        }
                    });
                    return;
                }
                final boolean ok = copy(file, new File(PathManager.getInstance().getPrivateFilesPath(file.getName())));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (owner instanceof TaskProgressCallback) {
                            ((TaskProgressCallback) owner).toUI(kind, ok ? 1 : 0);
                        }
                    }
                });
            }
        }).start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static boolean copy(File from, File to) {
        try {
            if (to.getParentFile() != null) {
                to.getParentFile().mkdirs();
            }
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
