/*
 * Buffers binary statistics entries in memory and appends them to a private file. Each write
 * method emits a three-byte header (category, field, type tag) followed by a payload whose shape
 * the tag fixes, and the log, record and flush methods only delegate. start sets the reference
 * time that writeElapsed measures from. save writes the whole buffer in append mode and resets it
 * only when asked, and the writers lock the instance so entries from different threads never
 * interleave.
 */
package com.baidu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Binary input statistics: each entry is a category byte, a field byte and its value. Entries are
 * buffered and appended to "input_stat" in the private files folder on flush or save.
 */
public class InputStatLogger implements Plugin {

    /**
     * Type tags go in the third header byte and tell a reader the payload shape: one byte, a
     * four-byte int, a UTF string, counted shorts, or nothing for a clear.
     */
    private static final byte T_BYTE = 1;
    private static final byte T_INT = 2;
    private static final byte T_STRING = 3;
    private static final byte T_SHORTS = 4;
    private static final byte T_CLEAR = 5;

    /**
     * buffer and out are replaced together in save, so out always writes into the current buffer.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(buffer);
    private long startTime = System.currentTimeMillis();

    public synchronized void start() {
        startTime = System.currentTimeMillis();
    }

    private void head(byte category, byte field, byte type) throws IOException {
        out.writeByte(category);
        out.writeByte(field);
        out.writeByte(type);
    }

    public synchronized void writeByte(byte category, byte field, byte value) {
        try {
            head(category, field, T_BYTE);
            out.writeByte(value);
        } catch (IOException ignored) {
        }
    }

    public synchronized void writeInt(byte category, byte field, int value) {
        try {
            head(category, field, T_INT);
            out.writeInt(value);
        } catch (IOException ignored) {
        }
    }

    public void log(byte category, byte field, int value) {
        writeInt(category, field, value);
    }

    public void log(byte category, byte field, String value) {
        writeString(category, field, value);
    }

    public synchronized void writeString(byte category, byte field, String value) {
        try {
            head(category, field, T_STRING);
            // A null value is stored as an empty string, so every string entry still has its
            // two-byte length prefix.
            out.writeUTF(value == null ? "" : value);
        } catch (IOException ignored) {
        }
    }

    public void record(byte category, byte field, String value) {
        writeString(category, field, value);
    }

    public synchronized void writeShorts(byte category, byte field, short[] values) {
        try {
            head(category, field, T_SHORTS);
            // A null array is written as count 0 with no elements.
            out.writeShort(values == null ? 0 : values.length);
            if (values != null) {
                for (short v : values) {
                    out.writeShort(v);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** Records the seconds since {@link #start()} under the category. */
    public void writeElapsed(byte category) {
        // Example: 90,500 ms after start gives 90 under field 0.
        writeInt(category, (byte) 0, (int) ((System.currentTimeMillis() - startTime) / 1000));
    }

    /** Marks the category's earlier entries as void. */
    public synchronized void clear(byte category) {
        try {
            // A clear entry is the header alone, with no payload.
            head(category, (byte) 0, T_CLEAR);
        } catch (IOException ignored) {
        }
    }

    public void flush() {
        save(true);
    }

    /** Appends the buffered entries to the file; empties the buffer when asked. */
    public synchronized void save(boolean clear) {
        // With nothing buffered, no file is opened.
        if (buffer.size() == 0) {
            return;
        }
        String path = PathManager.getInstance().getPrivateFilesPath("input_stat");
        try (FileOutputStream fos = new FileOutputStream(path, true)) {
            buffer.writeTo(fos);
        } catch (IOException e) {
            // On a write failure the buffer is kept, so its entries go out on the next save.
            return;
        }
        // With clear false the entries stay buffered, so a later save appends them again.
        if (clear) {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
        }
    }
}
