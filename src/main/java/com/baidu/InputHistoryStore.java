/*
 * Keeps a usage count for short strings, grouped by type, in an 8192-byte buffer mirrored to a
 * private file. appendRecord either bumps the count of a matching record or appends a new one
 * after the last used byte, and in both cases adds the text length to a pending counter. flush
 * writes the buffer once 512 characters are pending or when forced, then reloads it. readRecords
 * turns the buffer into one text table per type.
 */
package com.baidu;

public final class InputHistoryStore {
    private String storeFileName;
    /**
     * Records are packed from offset 0, and the first zero length byte marks the end of used
     * space.
     */
    private byte[] data;
    private int pendingCount;
    private char[] charBuf;

    public InputHistoryStore() {
        this.storeFileName = PathManager.getInstance().getPrivateFilesPath("logcatsm");
        this.init();
    }

    private void init() {
        this.data = FileHelper.readFile(this.storeFileName, false);
        if(this.data != null) {
            // Any file that is not exactly 8192 bytes is discarded, and a zeroed buffer is used
            // instead.
            if(this.data.length != 8192) {
                this.data = null;
            }
        }

        if(this.data == null) {
            this.data = new byte[8192];
        }

        this.charBuf = new char[16];
        this.pendingCount = 0;
    }

    // Each record: length byte, type byte, UTF-16 chars (high byte first), 16-bit use count
    public final void appendRecord(String text, byte type) {
        if(this.data == null || (this.charBuf == null)) {
            return;
        }

        // Only non-null text of at most 16 chars with a type from 1 to 31 is stored; other input
        // is ignored.
        if((text != null) && (type > 0) && (type < 32)) {
            int len = text.length();
            if(len <= 16) {
                text.getChars(0, len, this.charBuf, 0);
                int i = 0;
                while(i < 8192 && i >= 0) {
                    if(this.data[i] == 0) {
                        int recordSize = len << 1;
                        // A new record needs 2 header bytes, 2 bytes per char and 2 count bytes.
                        // Example: "ab" with type 3 takes 8 bytes: 2, 3, 0, a, 0, b, 0, 1. Text
                        // that does not fit is dropped.
                        if(i + recordSize + 4 <= 8192) {
                            int pos = i;
                            this.data[pos] = ((byte)len);
                            ++pos;
                            this.data[pos] = type;
                            ++pos;
                            for(int j = 0; j < len; ++j) {
                                char c = this.charBuf[j];
                                this.data[pos] = ((byte)(c >> 8));
                                ++pos;
                                this.data[pos] = ((byte)c);
                                ++pos;
                            }

                            this.data[pos] = 0;
                            this.data[pos + 1] = 1;
                            this.pendingCount += len;
                        }

                        return;
                    }

                    byte recordLen = this.data[i];
                    byte recordType = this.data[i + 1];
                    int pos = i + 2;
                    if(recordLen == len && recordType == type) {
                        boolean matched = true;
                        int remaining;
                        if(recordLen != 1) {
                            remaining = recordLen << 1;
                            for(int j = 0; j < recordLen; ++j) {
                                char c = (char)((this.data[pos] & 255) << 8 | this.data[pos + 1] & 255);
                                pos += 2;
                                remaining -= 2;
                                if(c != this.charBuf[j]) {
                                    matched = false;
                                    break;
                                }
                            }
                        }
                        else {
                            char c = (char)((this.data[pos] & 255) << 8 | this.data[pos + 1] & 255);
                            pos += 2;
                            remaining = 0;
                            if(c != this.charBuf[0]) {
                                matched = false;
                            }
                        }

                        if(matched) {
                            int count = ((this.data[pos] & 255) << 8) | this.data[pos + 1] & 255;
                            // The count stops at 32000, so it stays below the signed 16-bit limit.
                            if(count < 32000) {
                                ++count;
                            }

                            this.data[pos] = ((byte)(count >> 8));
                            this.data[pos + 1] = ((byte)count);
                            this.pendingCount += len;
                            return;
                        }

                        // Skips the remaining chars and the count to reach the next record.
                        i = pos + remaining + 2;
                    }
                    else {
                        i = pos + (recordLen << 1) + 2;
                    }
                }
            }
        }
    }

    public final void flush(boolean force) {
        // Unforced calls wait until 512 chars are pending, and a forced call with nothing pending
        // does nothing.
        if(!force && (this.pendingCount < 512)) {
            return;
        }

        if(this.pendingCount > 0) {
            this.pendingCount = 0;
            FileHelper.writeFile(this.storeFileName, this.data);
            // Reloads the buffer from the file just written.
            this.init();
        }
    }

    public final void reset() {
        FileHelper.delete(this.storeFileName);
        this.init();
    }

    /**
     * Returns 32 builders indexed by type, null where no record has that type, and each record
     * adds a line of text, a tab and its count. Example: "ab" counted 3 under type 3 adds "ab",
     * tab, "3" and a newline to builders[3]. The file read only gates the parse, since the bytes
     * parsed come from the in-memory buffer.
     */
    public final StringBuilder[] readRecords() {
        StringBuilder[] builders = new StringBuilder[32];
        if(FileHelper.readFile(this.storeFileName, false) == null) {
            return builders;
        }

        int pos;
        for(int i = 0; i < 8192; i = pos + 2) {
            if(this.data[i] == 0) {
                break;
            }

            byte len = this.data[i];
            byte type = this.data[i + 1];
            pos = i + 2;
            if(builders[type] == null) {
                builders[type] = new StringBuilder();
            }

            for(int j = 0; j < len; ++j) {
                char c = (char)((this.data[pos] & 255) << 8 | this.data[pos + 1] & 255);
                pos += 2;
                builders[type].append(c);
            }

            builders[type].append('\t');
            int count = (this.data[pos] & 255) << 8 | this.data[pos + 1] & 255;
            builders[type].append(count);
            builders[type].append('\n');
        }

        return builders;
    }
}
