/*
 * Receives the overlay bitmap that TurboRecordView produces for a share action and starts a new
 * ArRecordEncodeTask thread with it, so encoding stays off the UI thread. For MP4 recordings the
 * task calls back into encodeMp4. That method first writes a watermarked overlay PNG to the cache
 * directory. It then asks the MP4 encoder to combine that PNG with the activity's recorded video,
 * extracts a preview image, and destroys the encoder. encodeMp4 blocks its caller on a latch until
 * extraction ends or the encoder reports a non-zero reason.
 */
package com.baidu.input;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.VideoEncoder;
import com.baidu.VideoEncoderFactory;
import com.baidu.input.ime.aremotion.turboimageview.TurboRecordView;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

class ArRecordCallback implements TurboRecordView.RecordCallback {
    final ImeARPreviewActivity activity;
    final int action;

    ArRecordCallback(ImeARPreviewActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Each callback starts its own thread; whether an earlier result can be reused is decided
        // inside the task, not here.
        new Thread(new ArRecordEncodeTask(this, bitmap)).start();
    }

    /**
     * Blocks the calling worker thread until encoding and extraction end. When the watermark
     * thumbnail cannot be written nothing is encoded, and the caller sees the failure only because
     * videoFilePath was never created.
     */
    final void encodeMp4(String videoFilePath, String previewPath, final Bitmap bitmap) throws InterruptedException {
        final VideoEncoder videoEncoder = VideoEncoderFactory.createMp4Encoder(new File(this.activity.getArrawDir()));//设置视频编码器
        videoEncoder.configure(null);
        File wartermarkThumbFile = saveWatermarkThumb(bitmap);
        if (wartermarkThumbFile != null) {
            // Counted down once: by LatchReleaseCallback after thumbnail extraction when the
            // reason is 0, or directly for any other reason.
            final CountDownLatch sg = new CountDownLatch(1);
            // The watermarked overlay, the source video at activity.mp4Path and the output path go
            // in; voiceOn is read at this moment, which is why toggling it makes the activity drop
            // lastShare.
            videoEncoder.encodeVideo(wartermarkThumbFile, new File(this.activity.mp4Path), new File(videoFilePath), this.activity.voiceOn, null, false, reason -> {
                if (reason == 0) {
                    //视频合成成功后提取预览图
                    videoEncoder.extractThumbnail(videoFilePath, previewPath, new LatchReleaseCallback(this, sg));
                } else {
                    sg.countDown();
                }
            });
            sg.await();
        }
        videoEncoder.destroy();
    }

    private File saveWatermarkThumb(Bitmap videoPreviewBitmap) {
        float density = this.activity.displayMetrics.density;
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.aremotion_watermark);
        // The watermark sits at the top right at its natural size, 3dp in from the right edge.
        // Example: imageWidth 225, a 60 px watermark and density 2 give left 225 - 60 - 6 = 159
        // and right 219.
        Rect watermarkFrame = new Rect((int) (this.activity.imageWidth - watermarkBitmap.getWidth() - 3.0f * density), 0, (int) (this.activity.imageWidth - 3.0f * density), watermarkBitmap.getHeight());
        Rect previewFrame = new Rect(0, 0, videoPreviewBitmap.getWidth(), videoPreviewBitmap.getHeight());
        Rect canvasFrame = new Rect(0, 0, this.activity.imageWidth, this.activity.imageHeight);
        Bitmap effectThumb = Bitmap.createBitmap(this.activity.imageWidth, this.activity.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas effectCanvas = new Canvas(effectThumb);//创建画板
        effectCanvas.drawBitmap(videoPreviewBitmap, previewFrame, canvasFrame, null);
        effectCanvas.drawBitmap(watermarkBitmap, null, watermarkFrame, null);
        File videoThumbnailFile = new File(this.activity.getCacheDir(), "ar_wartermark_thumb.png");//创建带水印的缩略图文件
        // Deleting first makes the exists() check below reflect this write rather than a file left
        // from an earlier share.
        videoThumbnailFile.delete();
        try (FileOutputStream thumbOut = new FileOutputStream(videoThumbnailFile)) {
            effectThumb.compress(Bitmap.CompressFormat.PNG, 100, thumbOut);//将合成图写到缓存目录
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (videoThumbnailFile.exists()) {
            return videoThumbnailFile;
        }
        return null;
    }
}
