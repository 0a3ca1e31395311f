package com.baidu;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the skin's description files (default.css, condition.ini, key tables, frame lists) and
 * hands their records to the subclass.
 *
 * The files are UTF-8 text made of sections. A section starts with a line "[NAME]" or
 * "[NAME:id]"; its tag is the first three letters of NAME as a number ("STYLE" gives 0x535459),
 * and sections of one tag are counted from 1 (index). Each following line "attr=value" or
 * "attr,extra=value" is a record: attr and extra are decimal numbers, the value is the rest of
 * the line, handed over in buffer. Blank lines and lines starting with ';' or '#' are skipped.
 *
 * Callbacks, for each section: onBeginElement (then onBegin) with the tag, onEntry with the
 * section's byte range in data (false skips its records); for each record onCommand, which goes
 * on by default to onTag, onElementValue, onRecordEx and onRecord: a subclass overrides the one
 * it uses. The callbacks' other names for the same state (valueBuffer and content for buffer,
 * fileData for data, currentGroup, recordIndex and elementId for index) are set alike.
 */
public class BinaryLoader {
    /** Where the skin files are: 0 in the app's assets, 1 in the file system. */
    public static final byte SOURCE_ASSETS = 0;
    public static final byte SOURCE_FILES = 1;

    protected static Context loaderContext;

    public byte mode;
    public boolean loaded;
    protected byte srcLocation;

    protected byte[] data;
    protected byte[] fileData;
    protected byte[] buffer = new byte[256];
    protected byte[] valueBuffer = buffer;
    protected byte[] content = buffer;
    protected int index;
    protected int currentGroup;
    protected int recordIndex;
    protected int elementId;
    protected int recordExtra;

    public static void setContext(Context context) {
        loaderContext = context == null ? null : context.getApplicationContext();
    }

    /** Where the current skin's files are: assets for a built-in skin, else files. */
    public static byte getSkinType() {
        return SkinManager.getSkinInfo().isBuiltIn() ? SOURCE_ASSETS : SOURCE_FILES;
    }

    public static byte getInstance() {
        return getSkinType();
    }

    protected byte resolveSrcLocation() {
        return getSkinType();
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /** Reads a whole file from the assets (mode 0) or the file system; null when missing. */
    public static byte[] readFile(byte mode, String path, byte flag) {
        try {
            return readBytes(mode, path, flag);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFile(Context context, String path, byte flag) {
        return readFile(SOURCE_FILES == flag ? SOURCE_FILES : (new File(path).isAbsolute() ? SOURCE_FILES : SOURCE_ASSETS),
                path, flag);
    }

    public static byte[] readBytes(byte mode, String path, byte flag) throws IOException {
        if (path == null) {
            throw new IOException("no path");
        }
        InputStream in;
        if (mode == SOURCE_ASSETS && !new File(path).isAbsolute()) {
            if (loaderContext == null) {
                throw new IOException("no context for asset " + path);
            }
            in = loaderContext.getAssets().open(path);
        } else {
            in = new FileInputStream(path);
        }
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Parses the data and marks the loader loaded. */
    public void load(byte[] data, boolean strict) {
        this.data = data;
        this.fileData = data;
        parse(data, strict);
        loaded = true;
    }

    /** How many sections of the tag the data holds. */
    public static int countRecords(byte[] data, int tag) {
        int count = 0;
        if (data == null) {
            return 0;
        }
        int pos = 0;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            if (end > pos && data[pos] == '[' && sectionTag(data, pos, end) == tag) {
                count++;
            }
            pos = end + 1;
        }
        return count;
    }

    /**
     * Walks the data's sections and records, calling back for each. With strict a malformed
     * record line ends the walk; otherwise it is skipped.
     */
    public void parse(byte[] data, boolean strict) {
        if (data == null) {
            return;
        }
        this.data = data;
        this.fileData = data;
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
        int tag = 0;
        boolean inSection = false;
        int pos = 0;
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            int start = pos;
            pos = end + 1;
            while (start < end && (data[start] == ' ' || data[start] == '\t')) {
                start++;
            }
            int stop = end;
            while (stop > start && (data[stop - 1] == '\r' || data[stop - 1] == ' ')) {
                stop--;
            }
            if (start >= stop || data[start] == ';' || data[start] == '#') {
                continue;
            }
            if (data[start] == '[') {
                tag = sectionTag(data, start, stop);
                Integer n = counts.get(tag);
                int ordinal = n == null ? 1 : n + 1;
                counts.put(tag, ordinal);
                setIndex(ordinal);
                elementId = sectionId(data, start, stop, ordinal);
                onBeginElement(tag);
                int bodyEnd = nextSection(data, pos);
                inSection = onEntry(tag, pos, bodyEnd - pos);
                continue;
            }
            if (!inSection) {
                continue;
            }
            int eq = indexOf(data, start, stop, (byte) '=');
            if (eq < 0) {
                if (strict) {
                    return;
                }
                continue;
            }
            int comma = indexOf(data, start, eq, (byte) ',');
            int attr = parseInt(data, start, comma < 0 ? eq : comma);
            recordExtra = comma < 0 ? 0 : parseInt(data, comma + 1, eq);
            int len = stop - (eq + 1);
            if (buffer.length < len) {
                buffer = new byte[Math.max(len, buffer.length * 2)];
            }
            System.arraycopy(data, eq + 1, buffer, 0, len);
            valueBuffer = buffer;
            content = buffer;
            onCommand(tag, attr, recordExtra, len);
        }
    }

    private void setIndex(int groupIndex) {
        index = groupIndex;
        currentGroup = groupIndex;
        recordIndex = groupIndex;
    }

    private static int lineEnd(byte[] data, int pos) {
        while (pos < data.length && data[pos] != '\n') {
            pos++;
        }
        return pos;
    }

    private static int nextSection(byte[] data, int pos) {
        while (pos < data.length) {
            int end = lineEnd(data, pos);
            int start = pos;
            while (start < end && (data[start] == ' ' || data[start] == '\t')) {
                start++;
            }
            if (start < end && data[start] == '[') {
                return pos;
            }
            pos = end + 1;
        }
        return data.length;
    }

    private static int sectionTag(byte[] data, int start, int stop) {
        int tag = 0;
        for (int i = start + 1, n = 0; i < stop && n < 3; i++, n++) {
            byte b = data[i];
            if (b == ']' || b == ':') {
                break;
            }
            tag = (tag << 8) | (b & 0xff);
        }
        return tag;
    }

    private static int sectionId(byte[] data, int start, int stop, int fallback) {
        int colon = indexOf(data, start, stop, (byte) ':');
        if (colon < 0) {
            return fallback;
        }
        int close = indexOf(data, colon, stop, (byte) ']');
        return parseInt(data, colon + 1, close < 0 ? stop : close);
    }

    private static int indexOf(byte[] data, int from, int to, byte b) {
        for (int i = from; i < to; i++) {
            if (data[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /** The decimal number in data[from, to): an optional '-', digits; other bytes are skipped. */
    private static int parseInt(byte[] data, int from, int to) {
        int value = 0;
        boolean negative = false;
        for (int i = from; i < to; i++) {
            byte b = data[i];
            if (b == '-' && value == 0) {
                negative = true;
            } else if (b >= '0' && b <= '9') {
                value = value * 10 + (b - '0');
            }
        }
        return negative ? -value : value;
    }

    /** The record's value as a decimal number (0 when it holds none). */
    protected int readNumber(int len) {
        return parseInt(buffer, 0, Math.min(len, buffer.length));
    }

    protected int readInt(int len) {
        return readNumber(len);
    }

    protected void onBeginElement(int tag) {
        onBegin(tag);
    }

    protected void onBegin(int tag) {
        onRecord(tag);
    }

    /** A section of the tag begins (one more name of onBegin). */
    protected void onRecord(int tag) {
    }

    /** A section's body is data[offset, offset + length); false skips its records. */
    protected boolean onEntry(int tag, int offset, int length) {
        return true;
    }

    protected void onCommand(int tag, int attr, int extra, int len) {
        onTag(tag, attr, len);
    }

    protected void onTag(int tag, int attr, int len) {
        onElementValue(tag, attr, len);
    }

    protected void onElementValue(int tag, int attr, int len) {
        onRecordEx(tag, attr, recordExtra, len);
    }

    protected void onRecordEx(int tag, int attr, int extra, int len) {
        onRecord(tag, attr, len);
    }

    protected void onRecord(int tag, int attr, int len) {
    }

    protected void onLoadError(Exception e) {
    }
}
