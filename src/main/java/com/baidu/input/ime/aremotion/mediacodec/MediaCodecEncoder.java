/*
 * Turns a sequence of bitmaps into an H.264 mp4. Call init, then encodeFrame for each bitmap, then
 * signalEndOfInputStream and release. Each frame is scaled to the encoder size, converted to YUV
 * 4:2:0 in software and queued with a timestamp taken from its index; drain then moves the
 * finished output into the MediaMuxer. A runtime failure releases the codec, after which
 * encodeFrame and signalEndOfInputStream return at once.
 */
package com.baidu.input.ime.aremotion.mediacodec;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes bitmaps into an H.264 mp4 with the platform's MediaCodec. Where the device has no such
 * encoder, init fails and the frames are dropped (the output file stays empty).
 */
public class MediaCodecEncoder {
    private static final String MIME = "video/avc";
    private final int width;
    private final int height;
    private final int bitRate;
    private final int frameRate;
    private final int iFrameInterval;
    private final String outputPath;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private boolean muxerStarted;
    private long frameIndex;

    public MediaCodecEncoder(int width, int height, int bitRate, int frameRate, int iFrameInterval, String outputPath) {
        // Rounds each side down to even, because 4:2:0 chroma covers 2×2 blocks; e.g. 721×405
        // becomes 720×404.
        this.width = width - width % 2;
        this.height = height - height % 2;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iFrameInterval = iFrameInterval;
        this.outputPath = outputPath;
    }

    /** Sets up the codec and muxer; false when the device can't encode. */
    public boolean init() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // The muxer is created here but started only in drain, once the codec reports its
            // output format.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            frameIndex = 0;
            return true;
        } catch (IOException | RuntimeException e) {
            // Releases whatever was created before the failure and leaves codec null, so
            // encodeFrame does nothing.
            release();
            return false;
        }
    }

    public void encodeFrame(Bitmap bitmap) {
        if (codec == null || bitmap == null) {
            return;
        }
        try {
            // Waits up to 10 ms for a free input buffer; if none is free this frame is skipped,
            // but pending output is still drained.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buf = codec.getInputBuffer(in);
                byte[] yuv = toYuv420(Bitmap.createScaledBitmap(bitmap, width, height, true));
                buf.clear();
                buf.put(yuv, 0, Math.min(yuv.length, buf.remaining()));
                // Presentation time in microseconds from the frame count; e.g. frame 45 at 30 fps
                // is 45 × 1000000 / 30 = 1500000. Math.max keeps a frame rate of 0 from dividing
                // by zero.
                codec.queueInputBuffer(in, 0, yuv.length, frameIndex * 1000000L / Math.max(1, frameRate), 0);
                frameIndex++;
            }
            drain(false);
        } catch (RuntimeException e) {
            release();
        }
    }

    public void signalEndOfInputStream() {
        if (codec == null) {
            return;
        }
        try {
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                // An empty buffer carrying the end-of-stream flag, stamped after the last frame.
                codec.queueInputBuffer(in, 0, 0, frameIndex * 1000000L / Math.max(1, frameRate),
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(true);
        } catch (RuntimeException e) {
            release();
        }
    }

    /**
     * Pulls encoded output until none is ready (end false), or until the end-of-stream buffer
     * appears (end true, waiting 10 ms per poll).
     */
    private void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int out = codec.dequeueOutputBuffer(info, end ? 10000 : 0);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end) {
                    return;
                }
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can start only after its track is added, and the track needs the
                // codec's actual output format.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
                muxerStarted = true;
            } else if (out >= 0) {
                ByteBuffer data = codec.getOutputBuffer(out);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample; the muxer gets it through the
                    // output format.
                    info.size = 0;
                }
                // Output that arrives before the muxer has started is released without being
                // written.
                if (info.size > 0 && muxerStarted) {
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Writes the Y plane for all w×h pixels, then one interleaved U,V pair per 2×2 block, taken
     * from the block's top-left pixel. The result has w×h×3/2 bytes, e.g. 436320 for 720×404.
     */
    private static byte[] toYuv420(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                // Integer BT.601 studio-range conversion with rounding; white (255, 255, 255)
                // gives ((220×255+128)>>8)+16 = 235.
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * w + i] = (byte) Math.max(0, Math.min(255, y));
                if (j % 2 == 0 && i % 2 == 0) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uv++] = (byte) Math.max(0, Math.min(255, u));
                    yuv[uv++] = (byte) Math.max(0, Math.min(255, v));
                }
            }
        }
        return yuv;
    }

    public void release() {
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (RuntimeException ignored) {
        }
        codec = null;
        try {
            if (muxer != null) {
                // Stopping a muxer that never started throws, so stop runs only after drain has
                // started it.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (RuntimeException ignored) {
        }
        muxer = null;
        muxerStarted = false;
    }
}
