package com.baidu;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The hot words watched for in the current editor: smart-reply keywords in chat apps and search
 * hot words where search is available. show() arms the watch for the editor just started.
 */
public final class HotwordWatcher {
    private final Context context;
    private final Set<String> words = new LinkedHashSet<>();
    private boolean shown;

    public HotwordWatcher(Context context) {
        this.context = context;
    }

    public synchronized void enable(String[] list) {
        if (list != null) {
            words.addAll(Arrays.asList(list));
        }
    }

    public synchronized void disable(String[] list) {
        if (list != null) {
            words.removeAll(Arrays.asList(list));
        }
    }

    /** The search hot words last downloaded (hotwords.json), or none. */
    public String[] getSearchWords() {
        File file = new File(PathManager.getInstance().getPrivateFilesPath("hotwords.json"));
        if (!file.exists()) {
            return new String[0];
        }
        String content = BaseFileUtils.readString(file);
        String[] parsed = content != null ? HotwordLoader.parseHotwords(content) : null;
        return parsed != null ? parsed : new String[0];
    }

    public synchronized void show() {
        shown = !words.isEmpty();
    }

    public synchronized boolean isShown() {
        return shown;
    }

    /** The watched word that the text ends with, or null. */
    public synchronized String match(CharSequence text) {
        if (!shown || text == null) {
            return null;
        }
        String s = text.toString();
        for (String w : words) {
            if (!w.isEmpty() && s.endsWith(w)) {
                return w;
            }
        }
        return null;
    }
}
