package com.baidu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Counts how many characters were committed and how many sessions ran, and appends the totals to
 * "usage_stat" in the private files folder when the service saves its state.
 */
public final class UsageStatLogger implements Plugin {
    private int committedChars;
    private int sessions;

    public synchronized void onCommit(int length) {
        committedChars += length;
    }

    public synchronized void onSession() {
        sessions++;
    }

    public synchronized void save(boolean clear) {
        if (committedChars == 0 && sessions == 0) {
            return;
        }
        File file = new File(PathManager.getInstance().getPrivateFilesPath("usage_stat"));
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((System.currentTimeMillis() + " " + sessions + " " + committedChars + "\n").getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
        if (clear) {
            committedChars = 0;
            sessions = 0;
        }
    }
}
