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

/**
 * Worker run off the main thread for one share. It turns the overlay bitmap into output files by
 * recordType, then posts 0 (stored) or 1 (failed) to the activity's handler.
 */
class ArRecordEncodeTask implements Runnable {
    final ArRecordCallback this$1;
    final Bitmap val$bitmap;

    ArRecordEncodeTask(ArRecordCallback recordCallback, Bitmap bitmap) {
        this.this$1 = recordCallback;
        this.val$bitmap = bitmap;
    }

    @Override
    public void run() {
        // A previous result is reused without re-encoding until resetEditState, or a failed gif
        // encode, clears lastShare.
        if (this.this$1.this$0.lastShare != null) {
            Message msg = this.this$1.this$0.handler.obtainMessage(0);
            msg.arg1 = this.this$1.val$action;
            msg.obj = new ImeARPreviewActivity.PreviewData(this.this$1.this$0.lastShare.imagePath, this.this$1.this$0.lastShare.mediaPath, this.this$1.this$0.lastShare.baseName, this.this$1.this$0.lastShare.extraPath);//复用上一次的录制结果
            this.this$1.this$0.handler.sendMessage(msg);
            return;
        }
        switch (this.this$1.this$0.recordType) {
            case ImeARPreviewActivity.RECORD_TYPE_MP4:
                try {
                    String filename2 = UUID.randomUUID().toString();
                    String mp4FilePath = EmojiManager.getInstance(this.this$1.this$0).getEmojiDir() + filename2 + ".mp4";
                    String previewPath = EmojiManager.getInstance(this.this$1.this$0).getHiddenEmojiDir() + filename2 + ".png";
                    this.this$1.encodeMp4(mp4FilePath, previewPath, this.val$bitmap);
                    this.this$1.this$0.lastShare = new ImeARPreviewActivity.PreviewData(previewPath, mp4FilePath, filename2);
                    Message msg = this.this$1.this$0.handler.obtainMessage(0);
                    msg.arg1 = this.this$1.val$action;
                    msg.obj = this.this$1.this$0.lastShare;
                    this.this$1.this$0.handler.sendMessage(msg);
                } catch (InterruptedException e2) {
                    EventTraceLog.logError(1794, "create mp4 error: " + e2.getMessage());
                    this.this$1.this$0.handler.sendEmptyMessage(1);
                }
                break;
            case ImeARPreviewActivity.RECORD_TYPE_GIF: {
                DataInputStream dataInputStream = null;
                VideoEncoder videoEncoder = null;
                try {
                    String filename = UUID.randomUUID().toString();
                    String storePath = EmojiManager.getInstance(this.this$1.this$0).getEmojiDir() + filename + ".gif";
                    String previewPath = EmojiManager.getInstance(this.this$1.this$0).getHiddenEmojiDir() + filename + ".png";
                    videoEncoder = VideoEncoderFactory.createGifEncoder(new File(this.this$1.this$0.getArrawDir()));
                    VideoEncoder.Config.Builder configBuilder = new VideoEncoder.Config.Builder();
                    // Gif output is imageWidth x imageHeight at 5 frames per second.
                    configBuilder.setWidth(this.this$1.this$0.imageWidth).setHeight(this.this$1.this$0.imageHeight).setOutputPath(storePath).setFrameRate(5);
                    videoEncoder.configure(configBuilder.build());
                    float density = this.this$1.this$0.displayMetrics.density;
                    Bitmap wartermarkBitmap = BitmapFactory.decodeResource(this.this$1.this$0.getResources(), R.drawable.aremotion_watermark);
                    // The gif watermark sits top-right, inset 3dp.
                    Rect wartermarkFrameRect = new Rect((int) (this.this$1.this$0.imageWidth - wartermarkBitmap.getWidth() - 3.0f * density), 0, (int) (this.this$1.this$0.imageWidth - 3.0f * density), wartermarkBitmap.getHeight());
                    Rect frameRect = new Rect(0, 0, this.val$bitmap.getWidth(), this.val$bitmap.getHeight());
                    Rect compositedImageRect = new Rect(0, 0, this.this$1.this$0.imageWidth, this.this$1.this$0.imageHeight);
                    Bitmap cacheBitmap = Bitmap.createBitmap(this.this$1.this$0.imageWidth, this.this$1.this$0.imageHeight, Bitmap.Config.ARGB_8888);
                    Rect cacheBitmapRect = new Rect(0, 0, this.this$1.this$0.imageWidth, this.this$1.this$0.imageHeight);
                    // Each cached frame is raw ARGB_8888, 4 bytes per pixel, followed by an 8-byte
                    // long that is skipped. 225x300 gives 270000 bytes per frame. A short read
                    // ends the loop.
                    int cacheBitmapSize = ((this.this$1.this$0.imageWidth * this.this$1.this$0.imageHeight) * 4);
                    byte[] cacheBits = new byte[cacheBitmapSize];
                    dataInputStream = new DataInputStream(BaseFileUtils.openInputStream(this.this$1.this$0.cachePath));
                    boolean isFirstFrame = true;
                    while (true) {
                        int readed = dataInputStream.read(cacheBits, 0, cacheBitmapSize);
                        if (readed != cacheBitmapSize || readed <= 0) {
                            break;
                        }
                        dataInputStream.readLong();
                        cacheBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cacheBits));
                        Bitmap outputBitmap = Bitmap.createBitmap(this.this$1.this$0.imageWidth, this.this$1.this$0.imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(outputBitmap);//制作最终分享图的画布
                        canvas.drawBitmap(cacheBitmap, cacheBitmapRect, compositedImageRect, null);//将录制的内容绘制到画布上
                        canvas.drawBitmap(this.val$bitmap, frameRect, compositedImageRect, null);//将覆盖层图片绘制到画布上
                        canvas.drawBitmap(wartermarkBitmap, null, wartermarkFrameRect, null);//将水印图片绘制到画布上
                        videoEncoder.addFrame(outputBitmap);
                        // The first composited frame becomes the preview png.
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
                    // The latch holds this thread until the encoder callback runs, so destroy is
                    // not called before the gif is finished. A reason of 0 posts success and any
                    // other posts the error.
                    final CountDownLatch signal = new CountDownLatch(1);
                    this.this$1.this$0.lastShare = new ImeARPreviewActivity.PreviewData(previewPath, storePath, filename);
                    final int finalAction = this.this$1.val$action;
                    //制作结果回调
                    videoEncoder.finish(reason -> {
                        signal.countDown();
                        Message msg = this.this$1.this$0.handler.obtainMessage(reason == 0 ? 0 : 1);
                        msg.arg1 = finalAction;
                        msg.obj = this.this$1.this$0.lastShare;
                        if (reason != 0) {
                            this.this$1.this$0.lastShare = null;
                        }
                        this.this$1.this$0.handler.sendMessage(msg);
                    });
                    signal.await();
                    videoEncoder.destroy();
                } catch (IOException | InterruptedException e) {
                    EventTraceLog.logError(1794, "create gif error: " + e.getMessage());//制作gif时出错
                    if (videoEncoder != null) {
                        videoEncoder.destroy();
                    }
                    this.this$1.this$0.handler.sendEmptyMessage(1);//发送错误信息
                } finally {
                    StreamUtils.closeQuietly(dataInputStream);
                }
                break;
            }
            case ImeARPreviewActivity.RECORD_TYPE_IMAGE:
                // The material watermark card is made only when a material with a watermark path
                // exists.
                if (this.this$1.this$0.material == null) {
                    this.this$1.this$0.saveShareImages(this.this$1.val$action, this.val$bitmap, false);
                } else if (TextUtils.isEmpty(ARMaterialManager.getWatermarkPath(this.this$1.this$0.material))) {
                    this.this$1.this$0.saveShareImages(this.this$1.val$action, this.val$bitmap, false);
                } else {
                    this.this$1.this$0.saveShareImages(this.this$1.val$action, this.val$bitmap, true);
                }
                break;
            default:
                break;
        }
    }
}
