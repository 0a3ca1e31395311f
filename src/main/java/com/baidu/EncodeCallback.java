/*
 * Receives the rendered caption bitmap from TurboRecordView and moves the encoding off the calling
 * thread. onRecorded starts an EncodeTask thread. For video and GIF previews, that task calls
 * encodeAnimation, which writes the bitmap with a watermark to a PNG. It then asks a VideoEncoder
 * to merge that PNG with the preview video and audio, and blocks on a latch until encoding and
 * thumbnail extraction finish or encoding fails.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.ime.aremotion.turboimageview.TurboRecordView;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

class EncodeCallback implements TurboRecordView.BitmapCallback {
    final ArPreviewView preview;
    /**
     * The mode passed to startRecording; EncodeTask copies it into the handler message as arg1.
     */
    final int mode;

    EncodeCallback(ArPreviewView view, int mode) {
        this.preview = view;
        this.mode = mode;
    }

    @Override
    public void onRecorded(Bitmap bitmap) {
        // Encoding blocks on latches, so it runs on a new thread instead of the caller's.
        new Thread(new EncodeTask(this, bitmap)).start();
    }

    /**
     * Blocks the calling thread. gifMode is true for a silent type 1 clip. When the watermark file
     * cannot be written, no encoding happens and animationFile stays missing, which EncodeTask
     * reports as a failure.
     */
    final void encodeAnimation(String animationFile, String thumbFile, Bitmap animation,
                               boolean gifMode) throws InterruptedException {
        String tempDir = PathManager.getInstance().getPrivateExternalCachePath("ar_emotion_animation");
        VideoEncoder encoder = VideoEncoderFactory.create(new File(tempDir));
        encoder.setListener(null);
        File watermarkFile = watermarkThumbnail(animation);
        if (watermarkFile != null) {
            // Counted down by onEncoded when encoding fails, or by EncodeCompletionListener once
            // the thumbnail has been extracted.
            CountDownLatch latch = new CountDownLatch(1);
            File audioFile = new File(this.preview.voiceChanger.getOutputPath());
            File inputFile = new File(this.preview.videoPath);
            File outputFile = new File(animationFile);
            boolean soundEnabled = this.preview.soundEnabled;
            // Fall back to the original audio when no voice-changed output exists
            if (!audioFile.exists()) {
                audioFile = new File(this.preview.defaultAudioPath);
            }
            encoder.encodeVideo(watermarkFile, inputFile, outputFile, soundEnabled, audioFile, gifMode,
                    result -> onEncoded(encoder, animationFile, thumbFile, latch, result));
            latch.await();
        }
        encoder.destroy();
    }

    private void onEncoded(VideoEncoder encoder, String animationFile, String thumbFile,
                           CountDownLatch latch, int result) {
        if (result == 0) {
            encoder.extractThumbnail(animationFile, thumbFile, new EncodeCompletionListener(this, latch));
        } else {
            latch.countDown();
        }
    }

    /**
     * Scales the bitmap to imageWidth x imageHeight and stamps the watermark at the top right with
     * a 3 dp margin: width 720, density 2 and a 90 px watermark give 720-90-6 = 624 to 714. The
     * fixed cache file is deleted first so an earlier write is not reused. Returns null when the
     * file does not exist after writing.
     */
    private File watermarkThumbnail(Bitmap animationBitmap) {
        float density = this.preview.displayMetrics.density;
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(this.preview.getResources(), R.drawable.aremotion_watermark);
        float margin = density * 3.0f;
        Rect watermarkRect = new Rect((int) (this.preview.imageWidth - watermarkBitmap.getWidth() - margin), 0, (int) (this.preview.imageWidth - margin), watermarkBitmap.getHeight());
        Rect sourceRect = new Rect(0, 0, animationBitmap.getWidth(), animationBitmap.getHeight());
        Rect destinationRect = new Rect(0, 0, this.preview.imageWidth, this.preview.imageHeight);
        Bitmap image = Bitmap.createBitmap(this.preview.imageWidth, this.preview.imageHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawBitmap(animationBitmap, sourceRect, destinationRect, null);
        canvas.drawBitmap(watermarkBitmap, null, watermarkRect, null);
        File watermarkFile = new File(this.preview.getContext().getCacheDir(), "ar_wartermark_thumb.png");
        watermarkFile.delete();
        try (FileOutputStream out = new FileOutputStream(watermarkFile)) {
            image.compress(Bitmap.CompressFormat.PNG, 85, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!watermarkFile.exists() || !watermarkFile.exists()) {
            return null;
        }
        return watermarkFile;
    }
}
