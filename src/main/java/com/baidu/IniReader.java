package com.baidu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads "key=value" lines from a file or from a part of a byte buffer, one line at a time. A value
 * holds numbers separated by commas (the first one also read as its high and low 16 bits), and a
 * value may also list "name:number" pairs.
 */
public class IniReader {
    private byte[] data;
    private int pos;
    private int end;
    private String key;
    private byte[] value;

    public void open(String path) {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            load(bytes, 0, read);
        } catch (IOException e) {
            load(new byte[0], 0, 0);
        }
    }

    public void load(byte[] buffer, int offset, int length) {
        data = buffer;
        pos = offset;
        end = buffer == null ? offset : Math.min(buffer.length, offset + length);
        key = null;
        value = null;
        skipBlank();
    }

    private void skipBlank() {
        while (data != null && pos < end && (data[pos] == '\n' || data[pos] == '\r' || data[pos] == ' ' || data[pos] == '\t')) {
            pos++;
        }
    }

    public boolean isEnd() {
        return data == null || pos >= end;
    }

    public boolean atEnd() {
        return isEnd();
    }

    /** Reads the next line; returns its key, or null for a line without '='. */
    public String readKey() {
        key = null;
        value = null;
        if (isEnd()) {
            return null;
        }
        int lineEnd = pos;
        while (lineEnd < end && data[lineEnd] != '\n' && data[lineEnd] != '\r') {
            lineEnd++;
        }
        String line = new String(data, pos, lineEnd - pos, StandardCharsets.UTF_8);
        pos = lineEnd;
        skipBlank();
        int eq = line.indexOf('=');
        if (eq < 0) {
            return null;
        }
        key = line.substring(0, eq).trim();
        value = line.substring(eq + 1).trim().getBytes(StandardCharsets.UTF_8);
        return key;
    }

    /** The value of the line last read. */
    public byte[] readValue() {
        return value;
    }

    public int getValueLength() {
        return value == null ? 0 : value.length;
    }

    /** Reads the next line; returns the index of its key among keys (ignoring case), or -1. */
    public int findKey(String[] keys) {
        String k = readKey();
        if (k == null || keys == null) {
            return -1;
        }
        for (int i = 0; i < keys.length; i++) {
            if (k.equalsIgnoreCase(keys[i])) {
                return i;
            }
        }
        return -1;
    }

    private String[] parts() {
        if (value == null) {
            return new String[0];
        }
        return new String(value, StandardCharsets.UTF_8).split(",");
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number named by one of the names ("name:number"), or the value itself when it is a number. */
    public int readIntValue(String[] names) {
        for (String part : parts()) {
            int colon = part.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = part.substring(0, colon).trim();
            for (String n : names) {
                if (name.equalsIgnoreCase(n)) {
                    return toInt(part.substring(colon + 1));
                }
            }
        }
        String[] parts = parts();
        return parts.length > 0 ? toInt(parts[0]) : 0;
    }

    /** Upper 16 bits of the value's first number. */
    public int readHigh() {
        String[] parts = parts();
        return parts.length > 0 ? toInt(parts[0]) >>> 16 : 0;
    }

    /** Lower 16 bits of the value's first number. */
    public int readLow() {
        String[] parts = parts();
        return parts.length > 0 ? toInt(parts[0]) & 0xFFFF : 0;
    }

    /** Parses count comma-separated numbers of the first length bytes of value into out. */
    public void readInts(int[] out, byte[] bytes, int length, int count) {
        String[] parts = new String(bytes, 0, Math.min(length, bytes.length), StandardCharsets.UTF_8).split(",");
        for (int i = 0; i < count && i < out.length; i++) {
            out[i] = i < parts.length ? toInt(parts[i]) : 0;
        }
    }

    /** The number whose high and low 16-bit parts readHigh and readLow gave. */
    public static int parseNumber(int high, int low) {
        return (high << 16) | (low & 0xFFFF);
    }
}
