package com.baidu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Reads the string tables of the bundled data files. */
public final class AssetExtractor {

    private AssetExtractor() {
    }

    /**
     * A string table is UTF-8 text, one entry per line (LF or CRLF). Null for null or empty data;
     * a final line break adds no entry.
     */
    public static String[] parseStringTable(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        List<String> entries = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            entries.add(line);
            start = end + 1;
        }
        return entries.toArray(new String[0]);
    }
}
