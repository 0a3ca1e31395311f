package com.baidu;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream helpers. The write and copy methods flush and close the stream they write to, so callers
 * may pass a freshly opened stream; close/closeQuietly ignore null and errors.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /** A buffered input stream. */
    public static class BufferedStream extends BufferedInputStream {
        public BufferedStream(InputStream in) {
            super(in);
        }
    }

    /** Reads a text line by line: hasNext() tells whether next() has a line; close() ends it. */
    public static class LineReader {
        private final BufferedReader reader;
        private String line;
        private boolean read;

        public LineReader(Reader in) {
            reader = in instanceof BufferedReader ? (BufferedReader) in : new BufferedReader(in);
        }

        public boolean hasNext() {
            if (!read) {
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    line = null;
                }
                read = true;
            }
            return line != null;
        }

        public String next() {
            if (!hasNext()) {
                return null;
            }
            read = false;
            return line;
        }

        public void close() {
            closeQuietly(reader);
        }
    }

    public static BufferedWriter buffered(Writer writer, int size) {
        return new BufferedWriter(writer, size);
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Skips offset bytes of in, then copies at most length bytes to out in pieces of bufferSize;
     * out is closed afterwards. Returns the number of bytes copied.
     */
    public static int copy(InputStream in, OutputStream out, int offset, int length, int bufferSize)
            throws IOException {
        if (in == null || out == null) {
            closeQuietly(out);
            return 0;
        }
        try {
            skip(in, offset);
            byte[] buf = new byte[Math.max(1, bufferSize)];
            int total = 0;
            while (total < length) {
                int n = in.read(buf, 0, Math.min(buf.length, length - total));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                total += n;
            }
            out.flush();
            return total;
        } finally {
            closeQuietly(out);
        }
    }

    /** Reads the whole stream. */
    public static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Skips offset bytes, then reads up to length bytes in pieces of bufferSize and closes the
     * stream. A shorter stream gives a shorter array.
     */
    public static byte[] readBytes(InputStream in, int offset, int length, int bufferSize)
            throws IOException {
        if (in == null) {
            return null;
        }
        try {
            skip(in, offset);
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(0, length));
            byte[] buf = new byte[Math.max(1, bufferSize)];
            int total = 0;
            while (total < length) {
                int n = in.read(buf, 0, Math.min(buf.length, length - total));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                total += n;
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    /** Writes len bytes of data from off, then flushes and closes out. */
    public static void write(byte[] data, int off, int len, OutputStream out) throws IOException {
        if (out == null) {
            return;
        }
        try {
            out.write(data, off, len);
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    public static void writeBytes(byte[] data, int off, int len, OutputStream out) throws IOException {
        write(data, off, len, out);
    }

    /** Writes len chars of data from off, then flushes and closes out. */
    public static void writeChars(char[] data, int off, int len, Writer out) throws IOException {
        if (out == null) {
            return;
        }
        try {
            out.write(data, off, len);
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    return;
                }
                n = 1;
            }
            count -= n;
        }
    }
}
