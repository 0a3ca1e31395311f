package com.baidu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts clicks on keyboard items (by item id) and writes the counts to "click_stat" in the
 * private files folder when the service saves its state.
 */
public final class ClickStatLogger implements Plugin {
    private final Map<Integer, Integer> counts = new LinkedHashMap<>();

    public synchronized void record(int itemId) {
        Integer count = counts.get(itemId);
        counts.put(itemId, count == null ? 1 : count + 1);
    }

    public synchronized void save(boolean clear) {
        if (counts.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        File file = new File(PathManager.getInstance().getPrivateFilesPath("click_stat"));
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            return;
        }
        if (clear) {
            counts.clear();
        }
    }
}
