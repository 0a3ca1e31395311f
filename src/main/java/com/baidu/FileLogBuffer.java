/*
 * Buffers log bytes in a fixed in-memory array of config.blockSize bytes and appends them to one
 * disk file when flushed. A write that would not fit is dropped. Inside a transaction, any dropped
 * write marks the whole transaction, and endTransaction then rolls the length back to where
 * beginTransaction left it. flush copies the live bytes, passes them through every filter in the
 * order added, optionally adds a 4-byte length header, and appends them. readBytes returns the
 * whole file and clear deletes it.
 */
package com.baidu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FileLogBuffer implements LogBuffer {
    /**
     * Set when any write in the current transaction is refused; from then on every later write in
     * that transaction is refused too, even one that would fit.
     */
    private boolean transactionOverflow;
    /**
     * Value of length when beginTransaction ran; endTransaction restores it if the transaction
     * overflowed.
     */
    private short transactionStart;
    private DiskCache config;
    private byte[] bytes;
    /**
     * Count of valid bytes at the front of the array; the rest of the array is stale and never
     * read.
     */
    private short length;
    private boolean inTransaction;
    private List<ByteTransform> filters;

    public FileLogBuffer(DiskCache config) {
        if (config == null) {
            throw new IllegalArgumentException("Configuration should not be null");
        } else {
            this.config = config;
            this.length = 0;
            this.transactionStart = 0;
            this.transactionOverflow = false;
            this.inTransaction = false;
            this.bytes = new byte[config.blockSize];
            this.filters = new LinkedList();
        }
    }

    @Override
    public void addFilter(ByteTransform filter) {
        if (filter == null) {
            return;
        }

        this.filters.add(filter);
    }

    @Override
    public void flush(boolean needHeader, boolean force) {

        // For example, with chunkSize 100 and 60 bytes buffered, an unforced flush writes nothing
        // and keeps the buffer as it is.
        if (!force && this.size() < this.config.chunkSize) {//小于所设置的写文件的阈值，就不写入本地文件
            return;
        }

        byte[] contents = this.copyContent();
        if (contents == null || contents.length <= 0) {
            return;
        }

        byte[] transformed = contents;
        //依次经过各个过滤器处理数据
        Iterator iterator = this.filters.iterator();

        while (iterator.hasNext()) {
            ByteTransform filter = (ByteTransform) iterator.next();
            transformed = filter.transform(transformed);
        }

        // If a filter yields null or an empty array, length is kept, so the same bytes are copied
        // again on the next flush.
        if (transformed != null && transformed.length > 0) {
            this.appendToFile(transformed, this.config.diskCachePath, needHeader);
            this.length = 0;
        }

    }

    /**
     * 写入到本地文件
     *
     * @param bytes         要写入的数据
     * @param diskCachePath 缓存文件路径
     * @param needHeader    是否在数据前写入4字节长度头
     */
    private void appendToFile(byte[] bytes, String diskCachePath, boolean needHeader) {
        File diskCacheFile = new File(diskCachePath);
        // The cap is checked against the file size before this write, so the file can pass
        // cacheSize by one write. When the write is skipped here, flush still resets length, so
        // those bytes are lost.
        if (diskCacheFile.exists() && diskCacheFile.length() > this.config.cacheSize) {
            // 缓存已超过上限配置，放弃写入
            return;
        }
        FileOutputStream fileOutputStream = null;

        try {
            if (!diskCacheFile.exists()) {
                diskCacheFile.createNewFile();
            }
            int len = bytes.length;
            fileOutputStream = new FileOutputStream(diskCacheFile, true);
            // Little-endian header holding only the low 16 bits of the length: 300 bytes gives 44,
            // 1, 0, 0.
            if (needHeader) {
                fileOutputStream.write(len & 255);
                fileOutputStream.write(len >> 8 & 255);
                fileOutputStream.write(0);
                fileOutputStream.write(0);
            }

            fileOutputStream.write(bytes, 0, len);
        } catch (IOException e) {
            // The error is only printed; flush still resets length afterwards.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }

    }

    /**
     * 从本地文件里读取日志
     */
    @Override
    public byte[] readBytes() {
        File diskCacheFile = new File(this.config.diskCachePath);
        if (diskCacheFile.exists() && diskCacheFile.length() > 0L) {
            FileInputStream fileInputStream = null;

            byte[] bytes;
            try {
                fileInputStream = new FileInputStream(diskCacheFile);
                // The array is sized from the file length at this moment; any IOException makes
                // the method return null.
                bytes = new byte[(int) diskCacheFile.length()];
                fileInputStream.read(bytes);
            } catch (IOException e) {
                bytes = null;
            } finally {
                StreamUtils.closeQuietly(fileInputStream);
            }

            return bytes;
        } else {
            return null;
        }
    }

    @Override
    public void clear() {
        File file = new File(this.config.diskCachePath);
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public LogBuffer writeBytes(byte[] bytes) {
        // A write that does not fit outside a transaction is skipped without touching later
        // writes. With blockSize 10 and length 8, a 3-byte write is skipped but a following 2-byte
        // write is stored.
        boolean willOverflow = this.wouldOverflow(bytes.length);
        if (!this.inTransaction) {//非事务操作
            if (!willOverflow) {
                this.storeBytes(bytes);
            }
        } else if (!this.transactionOverflow && !willOverflow) {//事务操作，且没有overload
            this.storeBytes(bytes);
        } else {
            this.transactionOverflow = true;
        }

        return this;
    }

    @Override
    public LogBuffer writeByte(byte aByte) {
        boolean willOverflow = this.wouldOverflow(1);
        if (!this.inTransaction) {
            if (!willOverflow) {
                this.storeByte(aByte);
            }
        } else if (!this.transactionOverflow && !willOverflow) {
            this.storeByte(aByte);
        } else {
            this.transactionOverflow = true;
        }

        return this;
    }

    /**
     * 是否会overload
     */
    private boolean wouldOverflow(int size) {
        // With blockSize 10 and length 10, even a 1-byte write counts as overflow.
        return this.length + size > this.config.blockSize;
    }

    private void storeByte(byte aByte) {
        this.bytes[this.length] = aByte;
        ++this.length;
    }

    private void storeBytes(byte[] bytes) {
        // Safe only because wouldOverflow was checked first; the destination array has exactly
        // blockSize bytes.
        System.arraycopy(bytes, 0, this.bytes, this.length, bytes.length);
        this.length = (short) (this.length + bytes.length);
    }

    @Override
    public LogBuffer beginTransaction() {
        if (this.inTransaction) {
            throw new IllegalStateException("Already in transaction mode. You should call endTransaction to stop previous transaction");
        } else {
            // Bytes written before this point survive a rollback; only bytes after it are
            // discarded.
            this.transactionStart = this.length;
            this.transactionOverflow = false;
            this.inTransaction = true;
            return this;
        }
    }

    /**
     * 结束事务操作，若事务中发生溢出则回退到事务开始时的位置，并重置事务状态
     */
    @Override
    public void endTransaction() {
        if (!this.inTransaction) {
            throw new IllegalStateException("Not in transaction mode. You should call beginTransaction first");
        } else {
            if (this.transactionOverflow) {
                //丢弃本次事务写入的数据
                this.length = this.transactionStart;
            }

            // Both flags are cleared on every path, so a new transaction may start straight after.
            this.transactionOverflow = false;
            this.inTransaction = false;
        }
    }

    @Override
    public short size() {
        return this.length;
    }


    /**
     * 拷贝内容到一个新的数组
     */
    private byte[] copyContent() {
        // An empty buffer gives null, which makes flush return before any filter runs.
        if (this.length > 0 && this.length <= this.bytes.length) {
            byte[] destBytes = new byte[this.length];
            System.arraycopy(this.bytes, 0, destBytes, 0, this.length);
            return destBytes;
        } else {
            return null;
        }
    }
}
