/*
 * Keeps the whole store in one byte array mirrored from a file. The constructor loads the file,
 * typed getters and putters read or write little-endian values at byte offsets through readLE and
 * writeLE, and commit writes the array back in full. Reads and writes are synchronized on the
 * instance, and nothing reaches the file until commit or apply.
 */
package com.baidu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Store kept as one fixed-size byte file: index methods address byte offsets in it. A boolean or
 * byte takes 1 byte, a short 2, an int or float 4, a long 8, all little-endian; a string is a
 * 2-byte length and its UTF-8 bytes. Values that would run past the end are dropped on write and
 * read as the default. String-key methods have no place in the file: reads give the default and
 * writes are ignored.
 */
public final class FilePreference implements PreferenceStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File file;
    private final byte[] data;
    private boolean empty = true;

    public FilePreference(String path, int dataLength) {
        Checks.checkParameterNotNull(path, "path");
        file = new File(path);
        // A negative length gives an empty array, so every indexed read returns its default and
        // every write is dropped.
        data = new byte[Math.max(0, dataLength)];
        load();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            // Reads until the array is full or the stream ends; bytes beyond the array's size are
            // ignored, and a shorter file leaves the rest zero.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // empty reflects only whether the file had any bytes, not whether those bytes are
            // zero.
            empty = off == 0;
        } catch (IOException e) {
            empty = true;
        }
    }

    private boolean fits(int index, int size) {
        return index >= 0 && index + size <= data.length;
    }

    private long readLE(int index, int size) {
        long v = 0;
        // Builds the value from the highest byte down, so bytes 0x34 then 0x12 give 0x1234. The
        // result is unsigned, and callers cast to short or int to get the sign back.
        for (int i = size - 1; i >= 0; i--) {
            v = (v << 8) | (data[index + i] & 0xFF);
        }
        return v;
    }

    private synchronized PreferenceStore writeLE(int index, int size, long value) {
        if (fits(index, size)) {
            for (int i = 0; i < size; i++) {
                // Lowest byte first: the int 0x01020304 written at index 0 becomes 04 03 02 01.
                data[index + i] = (byte) (value >> (8 * i));
            }
            // Any write that fits, zeros included, marks the store as not empty.
            empty = false;
        }
        return this;
    }

    @Override
    public void setKeyAdapter(PreferenceKeyAdapter keyAdapter) {
        // Offsets are the keys here; an adapter is not needed.
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    @Override
    public synchronized boolean getBoolean(int index, boolean defaultValue) {
        return fits(index, 1) ? data[index] != 0 : defaultValue;
    }

    @Override
    public synchronized byte getByteAt(int index, byte defaultValue) {
        return fits(index, 1) ? data[index] : defaultValue;
    }

    @Override
    public synchronized short getShortAt(int index, short defaultValue) {
        return fits(index, 2) ? (short) readLE(index, 2) : defaultValue;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return defaultValue;
    }

    @Override
    public synchronized float getFloat(int index, float defaultValue) {
        return fits(index, 4) ? Float.intBitsToFloat((int) readLE(index, 4)) : defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }

    @Override
    public synchronized int getInt(int index, int defaultValue) {
        return fits(index, 4) ? (int) readLE(index, 4) : defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return defaultValue;
    }

    @Override
    public synchronized long getLong(int index, long defaultValue) {
        return fits(index, 8) ? readLE(index, 8) : defaultValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public synchronized String getString(int index, String defaultValue) {
        if (!fits(index, 2)) {
            return defaultValue;
        }
        int len = (int) readLE(index, 2);
        // A zero length reads as the default, so an empty or null string written with putStringAt
        // cannot be told apart from a missing one.
        if (len == 0 || !fits(index + 2, len)) {
            return defaultValue;
        }
        return new String(data, index + 2, len, UTF8);
    }

    @Override
    public void apply() {
        // apply writes synchronously here, the same as commit.
        commit();
    }

    @Override
    public synchronized boolean commit() {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The full array is written each time, so a successful commit leaves a file of exactly the
        // array's length.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized PreferenceStore clear() {
        // Only the in-memory copy is zeroed; the file keeps its old bytes until the next commit.
        java.util.Arrays.fill(data, (byte) 0);
        empty = true;
        return this;
    }

    @Override
    public synchronized boolean isEmpty() {
        return empty;
    }

    @Override
    public PreferenceStore putBoolean(String key, boolean value) {
        return this;
    }

    @Override
    public PreferenceStore putBooleanAt(int index, boolean value) {
        return writeLE(index, 1, value ? 1 : 0);
    }

    @Override
    public PreferenceStore putByteAt(int index, byte value) {
        return writeLE(index, 1, value);
    }

    @Override
    public PreferenceStore putShortAt(int index, short value) {
        return writeLE(index, 2, value);
    }

    @Override
    public PreferenceStore putFloat(String key, float value) {
        return this;
    }

    @Override
    public PreferenceStore putFloatAt(int index, float value) {
        return writeLE(index, 4, Float.floatToIntBits(value));
    }

    @Override
    public PreferenceStore putInt(String key, int value) {
        return this;
    }

    @Override
    public PreferenceStore putIntAt(int index, int value) {
        return writeLE(index, 4, value);
    }

    @Override
    public PreferenceStore putLong(String key, long value) {
        return this;
    }

    @Override
    public PreferenceStore putLongAt(int index, long value) {
        return writeLE(index, 8, value);
    }

    @Override
    public PreferenceStore putString(String key, String value) {
        return this;
    }

    @Override
    public synchronized PreferenceStore putStringAt(int index, String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(UTF8);
        // The length prefix and the bytes must both fit, or nothing is written.
        if (fits(index, 2 + bytes.length)) {
            writeLE(index, 2, bytes.length);
            System.arraycopy(bytes, 0, data, index + 2, bytes.length);
        }
        return this;
    }

    @Override
    public PreferenceStore remove(String key) {
        return this;
    }

    @Override
    public PreferenceStore removeAt(int index) {
        // Clears one byte, which covers a boolean or byte; wider values keep their upper bytes.
        return writeLE(index, 1, 0);
    }

    @Override
    public PreferenceStore removeStringAt(int index) {
        // Zeroing the length makes getString at this index return the default, while the string's
        // bytes stay in place.
        return writeLE(index, 2, 0);
    }

    @Override
    public PreferenceStore removeFloatAt(int index) {
        // Four zero bytes read back as the float 0.0 and as the int 0.
        return writeLE(index, 4, 0);
    }
}
