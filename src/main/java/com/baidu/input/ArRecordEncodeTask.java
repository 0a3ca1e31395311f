/*
 * Runs on the worker thread that ArRecordCallback starts and turns the overlay bitmap into a
 * stored emoji file for the activity's recordType; a non-null lastShare short-circuits all of it.
 * MP4 work goes through encodeMp4 and is judged by whether the output file exists. GIF work
 * streams raw frames from cachePath, layers the overlay and watermark on each, encodes at 5 fps
 * and saves the first composed frame as the preview PNG. Images go to saveShareImages. Results
 * reach the UI as handler message 0 (arg1 action, obj PreviewData) or 1, and successful encodes
 * leave their PreviewData in lastShare.
 */
package com.baidu.input;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.ARMaterialManager;
import com.baidu.EmojiManager;
import com.baidu.BaseFileUtils;
import com.baidu.EventTraceLog;
import com.baidu.StreamUtils;
import com.baidu.VideoEncoder;
import com.baidu.VideoEncoderFactory;
import com.baidu.input_heisha.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

class ArRecordEncodeTask implements Runnable {
    final ArRecordCallback recordCallback;
    final Bitmap bitmap;

    ArRecordEncodeTask(ArRecordCallback recordCallback, Bitmap bitmap) {
        this.recordCallback = recordCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // A previous result is reused without re-encoding until resetEditState, or a failed gif
        // encode, clears lastShare.
        if (this.recordCallback.activity.lastShare != null) {
            // What 0 is the activity's MSG_STORING_FINISH; arg1 carries the new action, so one
            // stored file can be sent to a different target without re-encoding.
            Message msg = this.recordCallback.activity.handler.obtainMessage(0);
            msg.arg1 = this.recordCallback.action;
            msg.obj = new ImeARPreviewActivity.PreviewData(this.recordCallback.activity.lastShare.imagePath, this.recordCallback.activity.lastShare.mediaPath, this.recordCallback.activity.lastShare.baseName, this.recordCallback.activity.lastShare.extraPath);//复用上一次的录制结果
            this.recordCallback.activity.handler.sendMessage(msg);
            return;
        }
        switch (this.recordCallback.activity.recordType) {
            case ImeARPreviewActivity.RECORD_TYPE_MP4:
                try {
                    // One UUID names both the media file and its preview, and the handler later
                    // builds the emoji file name from it plus the type's suffix.
                    String filename = UUID.randomUUID().toString();
                    // The shared file goes to the emoji directory and its preview PNG to the
                    // hidden emoji directory.
                    String mp4FilePath = EmojiManager.getInstance(this.recordCallback.activity).getEmojiDir() + filename + ".mp4";
                    String previewPath = EmojiManager.getInstance(this.recordCallback.activity).getHiddenEmojiDir() + filename + ".png";
                    this.recordCallback.encodeMp4(mp4FilePath, previewPath, this.bitmap);
                    // No video when the watermark could not be written or the encoder failed: report it.
                    if (!new File(mp4FilePath).exists()) {
                        this.recordCallback.activity.handler.sendEmptyMessage(1);
                        break;
                    }
                    // lastShare is only set after the video file is confirmed, so a failed encode
                    // is retried on the next click.
                    this.recordCallback.activity.lastShare = new ImeARPreviewActivity.PreviewData(previewPath, mp4FilePath, filename);
                    Message msg = this.recordCallback.activity.handler.obtainMessage(0);
                    msg.arg1 = this.recordCallback.action;
                    msg.obj = this.recordCallback.activity.lastShare;
                    this.recordCallback.activity.handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    EventTraceLog.logError(1794, "create mp4 error: " + e.getMessage());
                    this.recordCallback.activity.handler.sendEmptyMessage(1);
                }
                break;
            case ImeARPreviewActivity.RECORD_TYPE_GIF: {
                DataInputStream dataInputStream = null;
                VideoEncoder videoEncoder = null;
                try {
                    String filename = UUID.randomUUID().toString();
                    String storePath = EmojiManager.getInstance(this.recordCallback.activity).getEmojiDir() + filename + ".gif";
                    String previewPath = EmojiManager.getInstance(this.recordCallback.activity).getHiddenEmojiDir() + filename + ".png";
                    // The GIF encoder gets the activity's output size, the final .gif path and a
                    // fixed rate of 5 frames per second.
                    videoEncoder = VideoEncoderFactory.createGifEncoder(new File(this.recordCallback.activity.getArrawDir()));
                    VideoEncoder.Config.Builder configBuilder = new VideoEncoder.Config.Builder();
                    configBuilder.setWidth(this.recordCallback.activity.imageWidth).setHeight(this.recordCallback.activity.imageHeight).setOutputPath(storePath).setFrameRate(5);
                    videoEncoder.configure(configBuilder.build());
                    float density = this.recordCallback.activity.displayMetrics.density;
                    Bitmap wartermarkBitmap = BitmapFactory.decodeResource(this.recordCallback.activity.getResources(), R.drawable.aremotion_watermark);
                    // Same top-right placement as the MP4 watermark, 3dp from the right edge at
                    // the watermark's natural size.
                    Rect wartermarkFrameRect = new Rect((int) (this.recordCallback.activity.imageWidth - wartermarkBitmap.getWidth() - 3.0f * density), 0, (int) (this.recordCallback.activity.imageWidth - 3.0f * density), wartermarkBitmap.getHeight());
                    Rect frameRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
                    Rect compositedImageRect = new Rect(0, 0, this.recordCallback.activity.imageWidth, this.recordCallback.activity.imageHeight);
                    Bitmap cacheBitmap = Bitmap.createBitmap(this.recordCallback.activity.imageWidth, this.recordCallback.activity.imageHeight, Bitmap.Config.ARGB_8888);
                    Rect cacheBitmapRect = new Rect(0, 0, this.recordCallback.activity.imageWidth, this.recordCallback.activity.imageHeight);
                    // One frame of ARGB_8888 pixels at 4 bytes each. Example: 225 x 300 gives
                    // 270000 bytes.
                    int cacheBitmapSize = ((this.recordCallback.activity.imageWidth * this.recordCallback.activity.imageHeight) * 4);
                    byte[] cacheBits = new byte[cacheBitmapSize];
                    // The cache holds a sequence of records, each one pixel block of
                    // cacheBitmapSize bytes followed by an 8-byte long.
                    dataInputStream = new DataInputStream(BaseFileUtils.openInputStream(this.recordCallback.activity.cachePath));
                    boolean isFirstFrame = true;
                    while (true) {
                        int readed = dataInputStream.read(cacheBits, 0, cacheBitmapSize);
                        // The loop ends at the first read that does not fill a whole frame, which
                        // includes -1 at the end of the stream.
                        if (readed != cacheBitmapSize || readed <= 0) {
                            break;
                        }
                        // The trailing long is read and discarded so the next read starts at the
                        // next frame's pixels.
                        dataInputStream.readLong();
                        // Copies the raw bytes straight into cacheBitmap's ARGB_8888 pixel memory;
                        // the same cacheBitmap is refilled for every frame.
                        cacheBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cacheBits));
                        Bitmap outputBitmap = Bitmap.createBitmap(this.recordCallback.activity.imageWidth, this.recordCallback.activity.imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(outputBitmap);//制作最终分享图的画布
                        canvas.drawBitmap(cacheBitmap, cacheBitmapRect, compositedImageRect, null);//将录制的内容绘制到画布上
                        canvas.drawBitmap(this.bitmap, frameRect, compositedImageRect, null);//将覆盖层图片绘制到画布上
                        canvas.drawBitmap(wartermarkBitmap, null, wartermarkFrameRect, null);//将水印图片绘制到画布上
                        videoEncoder.addFrame(outputBitmap);
                        // Only the first composed frame, with overlay and watermark, becomes the
                        // preview PNG.
                        if (isFirstFrame) {
                            OutputStream previewOut = BaseFileUtils.openOutputStream(previewPath, false);
                            try {
                                outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, previewOut);
                            } finally {
                                previewOut.close();
                            }
                            isFirstFrame = false;
                        }
                    }
                    final CountDownLatch signal = new CountDownLatch(1);
                    // Set before finish so the completion callback can attach it to its message; a
                    // non-zero reason clears it again.
                    this.recordCallback.activity.lastShare = new ImeARPreviewActivity.PreviewData(previewPath, storePath, filename);
                    final int finalAction = this.recordCallback.action;
                    //制作结果回调
                    videoEncoder.finish(reason -> {
                        signal.countDown();
                        // Reason 0 becomes MSG_STORING_FINISH and anything else
                        // MSG_GIF_CREATE_ERROR, both carrying the action.
                        Message msg = this.recordCallback.activity.handler.obtainMessage(reason == 0 ? 0 : 1);
                        msg.arg1 = finalAction;
                        msg.obj = this.recordCallback.activity.lastShare;
                        if (reason != 0) {
                            this.recordCallback.activity.lastShare = null;
                        }
                        this.recordCallback.activity.handler.sendMessage(msg);
                    });
                    // The encoder is only destroyed after the completion callback has run.
                    signal.await();
                    videoEncoder.destroy();
                } catch (IOException | InterruptedException e) {
                    EventTraceLog.logError(1794, "create gif error: " + e.getMessage());//制作gif时出错
                    // videoEncoder is still null if creation itself failed, so destroy is guarded.
                    if (videoEncoder != null) {
                        videoEncoder.destroy();
                    }
                    this.recordCallback.activity.handler.sendEmptyMessage(1);//发送错误信息
                } finally {
                    // Closes the frame stream on success and failure alike.
                    StreamUtils.closeQuietly(dataInputStream);
                }
                break;
            }
            case ImeARPreviewActivity.RECORD_TYPE_IMAGE:
                // The watermark poster (hasWatermark true) is only built when a material exists
                // and has a non-empty watermark path.
                if (this.recordCallback.activity.material == null) {
                    this.recordCallback.activity.saveShareImages(this.recordCallback.action, this.bitmap, false);
                } else if (TextUtils.isEmpty(ARMaterialManager.getWatermarkPath(this.recordCallback.activity.material))) {
                    this.recordCallback.activity.saveShareImages(this.recordCallback.action, this.bitmap, false);
                } else {
                    this.recordCallback.activity.saveShareImages(this.recordCallback.action, this.bitmap, true);
                }
                break;
            default:
                break;
        }
    }
}
