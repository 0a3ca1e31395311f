/*
 * Appends recognised PCM audio to a WAV file and watches free storage while doing so. initFile
 * must run first: it opens the file and seeks to its end, so later onPcmData calls append. Each
 * onPcmData checks free space, tells the listener at most once of low space, and caps the file at
 * MAX_BYTES. onExit and close both rewrite the header sizes from the file length; only close
 * releases the file.
 */
package com.baidu;

import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The audio of a note: the recogniser's PCM (16 kHz, 16 bit, mono) appended to a WAV file in the
 * app's files ("meeting/<note id>.wav"). It stops writing when storage runs out or the file
 * reaches its largest size.
 */
public class AudioFile extends EmptyRecognitionListener {
    /** 44-byte WAV header; 32 bytes per ms of audio. */
    private static final int HEADER = 44;
    /** Two hours of audio. */
    private static final long MAX_BYTES = HEADER + 32L * 1000 * 60 * 120;
    /**
     * Below 50 MiB free, onSpaceLow is called once. Below 10 MiB, writing stops for good.
     */
    private static final long LOW_SPACE = 50L * 1024 * 1024;
    private static final long NO_SPACE = 10L * 1024 * 1024;

    public interface AudioFileListener {
        void onSpaceLow();

        void onNoMoreSpace();
    }

    private final String filePath;
    private final AudioFileListener listener;
    private RandomAccessFile file;
    private boolean spaceLowTold;
    private boolean noMoreSpace;

    public AudioFile(String noteId, AudioFileListener listener) {
        this.filePath = PathManager.getInstance().getPrivateFilesPath("meeting" + File.separator + noteId + ".wav");
        this.listener = listener;
    }

    /** Opens the file, writing the header when it is new; false when it cannot be written. */
    public boolean initFile() {
        try {
            File f = new File(filePath);
            File dir = f.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            file = new RandomAccessFile(f, "rw");
            // A file shorter than a header is treated as new: it is emptied and given a header
            // with data size 0. A longer file from an earlier session keeps its audio.
            if (file.length() < HEADER) {
                file.setLength(0);
                file.write(header(0));
            }
            file.seek(file.length());
            return true;
        } catch (IOException e) {
            file = null;
            return false;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileLength() {
        return new File(filePath).length();
    }

    public boolean isNoMoreSpace() {
        // True once a write failed, or whenever free space is now under 10 MiB.
        return noMoreSpace || freeSpace() < NO_SPACE;
    }

    public boolean isMaxReached() {
        return getFileLength() >= MAX_BYTES;
    }

    @Override
    public void onPcmData(byte[] data, int offset, int length) {
        if (file == null || data == null || length <= 0 || noMoreSpace) {
            return;
        }
        long free = freeSpace();
        if (free < NO_SPACE) {
            // Sticky, so every later call returns at once without checking space again.
            noMoreSpace = true;
            if (listener != null) {
                listener.onNoMoreSpace();
            }
            return;
        }
        if (free < LOW_SPACE && !spaceLowTold) {
            spaceLowTold = true;
            if (listener != null) {
                listener.onSpaceLow();
            }
        }
        try {
            // Clamps the write to the room left under MAX_BYTES. With 100 bytes left and 3200
            // offered, only 100 are written. At the cap n is 0 or less, and the data is dropped.
            int n = (int) Math.min(length, MAX_BYTES - file.length());
            if (n > 0) {
                file.write(data, offset, n);
            }
        } catch (IOException e) {
            // A failed write is handled like a full disk.
            noMoreSpace = true;
            if (listener != null) {
                listener.onNoMoreSpace();
            }
        }
    }

    @Override
    public void onExit() {
        updateHeader();
    }

    /** Writes the sizes into the header and closes the file. */
    public void close() {
        updateHeader();
        if (file != null) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
            file = null;
        }
    }

    private void updateHeader() {
        if (file == null) {
            return;
        }
        try {
            // Saves and restores the pointer, so audio arriving after onExit still appends at the
            // end.
            long position = file.getFilePointer();
            file.seek(0);
            file.write(header(file.length() - HEADER));
            file.seek(position);
        } catch (IOException ignored) {
        }
    }

    private long freeSpace() {
        try {
            File dir = new File(filePath).getParentFile();
            // Asks about the note folder, or the app's files folder when the note folder does not
            // exist yet.
            StatFs stat = new StatFs(dir != null && dir.exists() ? dir.getPath() : AppContext.getContext().getFilesDir().getPath());
            return stat.getAvailableBytes();
        } catch (RuntimeException e) {
            // If free space cannot be read, it counts as unlimited, so recording goes on.
            return Long.MAX_VALUE;
        }
    }

    private static byte[] header(long dataLength) {
        int sampleRate = 16000;
        // 16000 samples a second times 2 bytes each gives 32000 bytes, which is the 32 bytes per
        // ms above.
        int byteRate = sampleRate * 2;
        // The RIFF size counts everything after its own 8 bytes: the other 36 header bytes plus
        // the data.
        long riffLength = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) riffLength, (byte) (riffLength >> 8), (byte) (riffLength >> 16), (byte) (riffLength >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, 1, 0,
                (byte) sampleRate, (byte) (sampleRate >> 8), (byte) (sampleRate >> 16), (byte) (sampleRate >> 24),
                (byte) byteRate, (byte) (byteRate >> 8), (byte) (byteRate >> 16), (byte) (byteRate >> 24),
                2, 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)
        };
    }
}
