/*
 * Captures the soft keyboard, with the candidate area above it when one is present, into a bitmap
 * on a background task and reports whether the capture succeeded. Static flags serialize requests:
 * while a capture runs, new requests only set pending, and the running task loops to capture again
 * instead of starting a second task. The finished bitmap, cropped when mini-map mode is on, stays
 * in a static field for getCapturedBitmap.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ScreenshotTask extends BackgroundTask {
   private static boolean running;
   private static boolean pending;
   private static int resultCode;
   private static Bitmap capturedBitmap;

   /**
    * Starts a task only when none is running or queued. Overlapping requests collapse into one
    * pending recapture. The bitmap is cleared first so readers see null until the new capture is
    * done.
    */
   public static final synchronized void startCapture(TaskProgressCallback callback) {
      if (!pending && !running) {
         running = true;
         capturedBitmap = null;
         new ScreenshotTask(callback).start();
      } else {
         pending = true;
      }
   }

   private ScreenshotTask(TaskProgressCallback callback) {
      super(callback, 102);
   }

   public static Bitmap getCapturedBitmap() {
      return capturedBitmap;
   }

   @Override
   protected final void execute() {
      int result;

      do {
         // Defaults to 4 so that an exception thrown by captureBitmap still leaves a non-zero
         // failure code.
         result = 4;
         try {
            result = this.captureBitmap();
         } catch (Exception e) {}
      } while (takePendingCapture());

      // Only result 0 counts as success (1). Failure codes 2 and 4 both report 0, but resultCode
      // keeps the exact code.
      int success = result == 0 ? 1 : 0;
      resultCode = result;
      if (listener != null) {
         listener.toUI(code, success);
      }
   }

   /**
    * Under the class lock, this either takes a pending request, so execute captures again, or
    * clears running, so the next startCapture can launch a new task. Checking and clearing under
    * one lock keeps a request from slipping in between.
    */
   private static synchronized boolean takePendingCapture() {
      if (pending) {
         pending = false;
         capturedBitmap = null;
         return true;
      }
      running = false;
      return false;
   }

   private final int captureBitmap() throws Exception {
      Bitmap bitmapToCrop = createScreenshot();
      // 2 marks a null screenshot. Cropping can also turn a success into 2 when the cropper
      // returns null.
      int result = bitmapToCrop == null ? 2 : 0;
      if (AppContext.miniMapMode > 0) {
         capturedBitmap = (new ScreenshotCropper()).cropBitmap(bitmapToCrop);
         if (capturedBitmap == null) {
            result = 2;
         }
      } else {
         capturedBitmap = bitmapToCrop;
      }

      return result;
   }

   public static final Bitmap createScreenshot() {
      Bitmap result = null;
      try {
         SystemFontTextPaint systemFontPaint = new SystemFontTextPaint();
         int topBarOffset = 0;
         boolean hasTopBar = false;
         // The space above the keyboard starts at the candidate height. It grows by the painter's
         // measured bar height when candidates are enabled. For example, 60 plus a 40-pixel bar
         // gives a 100-pixel offset.
         if (AppContext.candidateHeight > 0) {
            topBarOffset = AppContext.candidateHeight;
            if (ImeSettings.candidateEnabled) {
               int barHeight = AppContext.imeService.candidateView.candidatePainter.measureHeight(true);
               if (barHeight > 0) {
                  topBarOffset = topBarOffset + barHeight;
                  hasTopBar = true;
               }
            }
         }

         // Any exception while drawing returns the bitmap as drawn so far, or null if creating it
         // failed.
         result = Bitmap.createBitmap(AppContext.keyboardWidth, AppContext.keyboardHeight + topBarOffset, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(result);
         // Draw the keyboard below the space reserved for the candidate area
         canvas.translate(0.0F, (float) topBarOffset);
         if (AppContext.imeService.softKeyboardView != null && AppContext.imeService.softKeyboardView.currentPanel != null) {
            AppContext.imeService.softKeyboardView.currentPanel.drawKeyboard(canvas, systemFontPaint, 0, canvas.getClipBounds());
         }

         // Returns to the top edge. The bar is drawn first, then the canvas moves down by the bar
         // height so the candidate view draws in the remaining candidateHeight band.
         canvas.translate(0.0F, (float) (-topBarOffset));
         if (AppContext.imeService.softKeyboardView != null && topBarOffset > 0 && AppContext.imeService.candidateView != null) {
            if (hasTopBar) {
               AppContext.imeService.candidateView.candidatePainter.draw(canvas, systemFontPaint);
               canvas.translate(0.0F, (float) (topBarOffset - AppContext.candidateHeight));
            }

            AppContext.imeService.candidateView.draw(canvas);
         }
      } catch (Exception e) {
      }

      return result;
   }
}
