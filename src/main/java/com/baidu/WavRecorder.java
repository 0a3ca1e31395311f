/*
 * The constructor opens the AudioRecord once. start launches a thread that writes raw PCM after a
 * 44-byte placeholder and fills in the real header once the loop ends. stop clears the flag, waits
 * briefly for the thread and stops the AudioRecord; release also frees it, after which start does
 * nothing.
 */
package com.baidu;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (16 kHz mono 16-bit) into a WAV file on its own thread. Without a usable
 * microphone it is not initialized and records nothing.
 */
public class WavRecorder {
    private static final int RATE = 16000;
    private final String path;
    private AudioRecord record;
    private final int bufferSize;
    private volatile boolean recording;
    private Thread thread;

    public WavRecorder(String path) {
        this.path = path;
        int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the format is unsupported or the
        // query fails; 4096 bytes is used then.
        bufferSize = min > 0 ? min : 4096;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            record = null;
        }
    }

    public boolean isInitialized() {
        return record != null && record.getState() == AudioRecord.STATE_INITIALIZED;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        if (!isInitialized() || recording) {
            return;
        }
        recording = true;
        record.startRecording();
        thread = new Thread(this::writeLoop, "wav-recorder");
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                // Waits at most a second; if the thread is still writing, the AudioRecord is
                // stopped anyway.
                thread.join(1000);
            } catch (InterruptedException ignored) {
            }
            thread = null;
        }
        if (isInitialized()) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void release() {
        stop();
        if (record != null) {
            record.release();
            record = null;
        }
    }

    private void writeLoop() {
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            // Truncates any earlier file and reserves 44 zero bytes; until recording ends, the
            // header stays zeroed.
            out.setLength(0);
            out.write(new byte[44]);
            byte[] buf = new byte[bufferSize];
            long total = 0;
            while (recording) {
                int n = record.read(buf, 0, buf.length);
                if (n > 0) {
                    out.write(buf, 0, n);
                    total += n;
                }
            }
            out.seek(0);
            out.write(header(total));
        } catch (IOException ignored) {
        }
    }

    private static byte[] header(long dataLen) {
        // Bytes per second for 16-bit mono: 16000 * 2 = 32000; the block align of 2 and the 16
        // bits per sample below follow from the same format.
        long byteRate = RATE * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size is the file length minus 8, that is 36 header bytes plus the data: 32000
        // data bytes give 32036.
        le(h, 4, 36 + dataLen, 4);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16, 4);
        le(h, 20, 1, 2);
        le(h, 22, 1, 2);
        le(h, 24, RATE, 4);
        le(h, 28, byteRate, 4);
        le(h, 32, 2, 2);
        le(h, 34, 16, 2);
        put(h, 36, "data");
        le(h, 40, dataLen, 4);
        return h;
    }

    private static void put(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            // Little-endian: byte i holds bits 8i to 8i+7, so 16000 in 4 bytes becomes 0x80, 0x3E,
            // 0, 0.
            b[off + i] = (byte) (v >> (8 * i));
        }
    }
}
