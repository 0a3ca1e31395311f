/*
 * Turns the recording screen's RGBA frames into a PNG, an mp4 or a gif, driven by handler
 * messages. start records the target and the frame size and, unless a PNG is asked for, opens a
 * VideoGifEncoder on the target's cachePath. Each frame message converts the pixels to a Bitmap
 * and feeds it to that encoder. finish either saves the last frame as a PNG, or adds it and waits
 * for the encoder's completion callback, then copies or converts the intermediate file. width,
 * height, target and encoder are shared by these steps, so start must come first; finish reports
 * through close and cancel through onEncodeCancel, and both clear target and encoder.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Runs on the encoder thread of the AR recording screen. Messages: 0 start (obj ResourceRef,
 * arg1 width, arg2 height), 1 a frame (obj FrameData), 2 the last frame (obj FrameData), 3 cancel.
 * Frames are RGBA pixels of the started size. Type 2 writes one PNG; type 0 (video) keeps the
 * encoded mp4 and type 1 (gif) turns it into a gif at the ResourceRef's thumbPath.
 */
public class EncodeHandlerCallback implements Handler.Callback {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_GIF = 1;
    private static final int TYPE_PNG = 2;
    /**
     * Used both for the encoder config and for makeGif, so the gif plays at the rate the mp4 was
     * recorded at.
     */
    private static final int FRAME_RATE = 15;

    private EncodeListener listener;
    private VideoGifEncoder encoder;
    private ResourceRef target;
    private int width;
    private int height;
    /**
     * Set only by quit and never cleared, so this instance stays inert afterwards.
     */
    private boolean quit;

    public EncodeHandlerCallback(EncodeListener listener) {
        this.listener = listener;
    }

    public void removeListener(EncodeListener l) {
        if (listener == l) {
            listener = null;
        }
    }

    /** Drops the encoder; later messages are ignored. */
    public void quit() {
        // handleMessage checks this flag before anything else, so messages still queued after quit
        // are consumed and not acted on.
        quit = true;
        if (encoder != null) {
            encoder.cancel();
            encoder.destroy();
            encoder = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (quit) {
            // true marks the message as handled, so the Handler does nothing further with it.
            return true;
        }
        switch (msg.what) {
            case 0:
                start((ResourceRef) msg.obj, msg.arg1, msg.arg2);
                break;
            case 1:
                frame((FrameData) msg.obj);
                break;
            case 2:
                finish((FrameData) msg.obj);
                break;
            case 3:
                cancel();
                break;
            default:
                // false lets the Handler's own handleMessage see message codes outside 0 to 3.
                return false;
        }
        return true;
    }

    private void start(ResourceRef ref, int w, int h) {
        target = ref;
        width = w;
        height = h;
        // A null ref still stores the size and tells the listener onEncodeInit, but no encoder
        // exists, so later frames are dropped and finish closes with false.
        if (ref != null && ref.type != TYPE_PNG) {
            encoder = new VideoGifEncoder(new File(ref.cachePath));
            encoder.start(new VideoEncoder.Config.Builder().setWidth(w).setHeight(h).setFrameRate(FRAME_RATE).build());
        }
        if (listener != null) {
            listener.onEncodeInit();
        }
    }

    private Bitmap toBitmap(FrameData frame) {
        // RGBA needs 4 bytes per pixel, so a 720x1280 frame needs at least 3,686,400 bytes; bytes
        // beyond that are ignored by the wrap below.
        if (frame == null || frame.data == null || width <= 0 || height <= 0
                || frame.data.length < width * height * 4) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps its pixels as R, G, B, A bytes in memory, so the RGBA frame bytes are
        // copied in unchanged.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data, 0, width * height * 4));
        return bitmap;
    }

    private void frame(FrameData frame) {
        Bitmap bitmap = toBitmap(frame);
        // Frames that arrive before start, after close or cancel, or in PNG mode are dropped
        // without telling the listener.
        if (bitmap == null || encoder == null) {
            return;
        }
        encoder.addFrame(bitmap);
        if (listener != null) {
            listener.onEncodeFrame(bitmap);
        }
    }

    private void finish(FrameData frame) {
        // A finish without a start, or after cancel, reports failure.
        if (target == null) {
            close(false);
            return;
        }
        if (target.type == TYPE_PNG) {
            // Only this last frame becomes the PNG; a missing or short frame makes savePng return
            // false.
            close(savePng(toBitmap(frame), target.path));
            return;
        }
        // The last frame is added like any other, and the listener sees it through onEncodeFrame,
        // before the encoder is finished.
        frame(frame);
        if (encoder == null) {
            close(false);
            return;
        }
        // Captured so that the callback keeps using this session's encoder and target even if the
        // fields change before it runs.
        final VideoGifEncoder current = encoder;
        final ResourceRef ref = target;
        current.finish(new CompletionCallback() {
            @Override
            public void onCompletion(int code) {
                // A negative completion code means the encoding failed; makeGif's code below is
                // read the same way.
                if (code < 0) {
                    close(false);
                    return;
                }
                // The intermediate mp4: the gif source in gif mode, else copied as is to
                // thumbPath.
                File mp4 = VideoGifEncoder.getMiddleFile(current);
                if (ref.type == TYPE_GIF) {
                    current.makeGif(FRAME_RATE, width, height, mp4, new File(ref.thumbPath), new CompletionCallback() {
                        @Override
                        public void onCompletion(int gifCode) {
                            close(gifCode >= 0);
                        }
                    });
                } else {
                    close(copy(mp4, new File(ref.thumbPath)));
                }
            }
        });
    }

    /**
     * Reports onEncodeCancel rather than onEncodeClose, and only cancels the encoder without
     * destroying it.
     */
    private void cancel() {
        if (encoder != null) {
            encoder.cancel();
            encoder = null;
        }
        target = null;
        if (listener != null) {
            listener.onEncodeCancel();
        }
    }

    private void close(boolean success) {
        // Only drops the references; the encoder is neither cancelled nor destroyed here.
        encoder = null;
        target = null;
        if (listener != null) {
            listener.onEncodeClose(success);
        }
    }

    private static boolean savePng(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            // A failed mkdirs is not checked; it then shows up as the FileOutputStream's
            // IOException, which returns false.
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Android ignores the quality value for PNG, which is lossless.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(File from, File to) {
        if (from == null || !from.exists()) {
            return false;
        }
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Bytes written before the failure stay in the target file, although false is
            // returned.
            return false;
        }
    }
}
