/*
 * Worker-thread step between the overlay render and the preview's handler. If the preview still
 * holds a pendingResult from an earlier save, run resends it under the new mode and skips all
 * encoding. Otherwise types 0 and 1 go through encodeVideo, and type 2 through composeResult,
 * which adds a share card only when the material has a watermark path. encodeVideo builds an MP4
 * and, for a silent type 1 clip, converts it to a GIF; it posts message 0 with the result or
 * message 1 on failure.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.sapi2.base.utils.FileUtil;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

class EncodeTask implements Runnable {
    final Bitmap bitmap;
    final EncodeCallback callback;

    EncodeTask(EncodeCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Reuse: the same files are sent again, with this tap's mode in arg1.
        if (this.callback.preview.pendingResult != null) {
            Message message = this.callback.preview.handler.obtainMessage(0);
            message.arg1 = this.callback.mode;
            message.obj = new ArPreviewView.PreviewResult(
                    this.callback.preview.pendingResult.thumbPath,
                    this.callback.preview.pendingResult.mediaPath,
                    this.callback.preview.pendingResult.fileName,
                    this.callback.preview.pendingResult.sharePath);
            this.callback.preview.handler.sendMessage(message);
        } else {
            switch (this.callback.preview.recordType) {
                case 0:
                case 1:
                    encodeVideo();
                    return;
                case 2:
                    if (ArPreviewView.getMaterial(
                            this.callback.preview) == null) {
                        this.callback.preview.composeResult(this.callback.mode, this.bitmap, false);
                        return;
                    } else if (TextUtils.isEmpty(ARMaterialManager
                            .getWatermarkPath(ArPreviewView.getMaterial(this.callback.preview)))) {
                        this.callback.preview.composeResult(this.callback.mode, this.bitmap, false);
                        return;
                    } else {
                        this.callback.preview.composeResult(this.callback.mode, this.bitmap, true);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * The MP4 and its thumbnail share one UUID; the handler later appends the extension to
     * fileName.
     */
    private void encodeVideo() {
        try {
            String fileName = UUID.randomUUID().toString();
            String videoFileName =
                    EmojiManager.getInstance(this.callback.preview.getContext()).getEmojiDir()
                            + fileName + ".mp4";
            String thumbFilePath =
                    EmojiManager.getInstance(this.callback.preview.getContext()).getHiddenEmojiDir()
                            + fileName + ".png";
            // gifMode is set only for a silent type 1 clip, the same condition that selects the
            // GIF branch below.
            this.callback.encodeAnimation(videoFileName, thumbFilePath, this.bitmap,
                    this.callback.preview.recordType == 1
                            && !this.callback.preview.soundEnabled);
            // No video when the watermark could not be written or the encoder failed: report it.
            if (!new File(videoFileName).exists()) {
                this.callback.preview.handler.sendEmptyMessage(1);
                return;
            }
            if (this.callback.preview.recordType == 1 && !this.callback.preview.soundEnabled) {
                // Silent GIF mode: convert the encoded video into a GIF and drop the video
                final CountDownLatch latch = new CountDownLatch(1);
                final File videoFile = new File(videoFileName);
                String gifDir =
                        EmojiManager.getInstance(this.callback.preview.getContext()).getEmojiDir();
                String gifFileIdentifier = UUID.randomUUID().toString();
                String gifFile = gifDir + gifFileIdentifier + ".gif";
                // Set before conversion so the completion callback can send it; the GIF gets its
                // own UUID, while the thumbnail keeps the MP4's name.
                this.callback.preview.pendingResult = new ArPreviewView.PreviewResult(thumbFilePath,
                        gifFile, gifFileIdentifier);
                VideoEncoder encoder = VideoEncoderFactory.create(new File(gifDir));
                encoder.setListener(null);
                int width = this.callback.preview.videoWidth;
                int height = this.callback.preview.videoHeight;
                File gif = new File(gifFile);
                final int mode = this.callback.mode;
                encoder.encodeGif(5, width, height, videoFile, gif, new CompletionCallback() {

                    @Override
                    public void onCompletion(int result) {
                        // The intermediate MP4 is deleted whether or not the conversion succeeded.
                        FileUtil.deleteFile(videoFile);
                        Message message =
                                EncodeTask.this.callback.preview.handler.obtainMessage(
                                        result == 0 ? 0 : 1);
                        message.arg1 = mode;
                        message.obj = EncodeTask.this.callback.preview.pendingResult;
                        // A failed conversion is not kept for the next save to send again.
                        if (result != 0) {
                            EncodeTask.this.callback.preview.pendingResult = null;
                        }
                        EncodeTask.this.callback.preview.handler.sendMessage(message);
                        latch.countDown();
                    }
                });
                // Waits for the callback so the encoder is destroyed only after the GIF is
                // finished.
                latch.await();
                encoder.destroy();
                return;
            }
            // With sound on, or for type 0, the MP4 itself is the result.
            this.callback.preview.pendingResult =
                    new ArPreviewView.PreviewResult(thumbFilePath, videoFileName, fileName);
            Message message = this.callback.preview.handler.obtainMessage(0);
            message.arg1 = this.callback.mode;
            message.obj = this.callback.preview.pendingResult;
            this.callback.preview.handler.sendMessage(message);
        } catch (InterruptedException e) {
            EventTraceLog.log(1794, "create mp4 error: " + e.getMessage());
            this.callback.preview.handler.sendEmptyMessage(1);
        }
    }
}
