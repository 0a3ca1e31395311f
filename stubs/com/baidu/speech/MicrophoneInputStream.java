// Stand-in for the speech recognition SDK (server and microphone, not available): the microphone as a stream of 16-bit mono
// PCM, read from android.media.AudioRecord.
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

public class MicrophoneInputStream extends InputStream {
    private AudioRecord record;

    public MicrophoneInputStream(int sampleRate) throws IOException {
        int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, sampleRate / 5 * 2));
        } catch (RuntimeException e) {
            throw new IOException("microphone not available", e);
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            record = null;
            throw new IOException("microphone not available");
        }
        record.startRecording();
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (record == null) {
            return -1;
        }
        int n = record.read(buffer, offset, length);
        if (n < 0) {
            throw new IOException("microphone read failed: " + n);
        }
        return n;
    }

    @Override
    public void close() {
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            record = null;
        }
    }
}
