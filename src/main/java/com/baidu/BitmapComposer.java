/*
 * Builds fixed-size composite bitmaps: a background is stretched over the whole canvas and
 * optional images are placed in fixed pixel rectangles. Both builders return null when the
 * background is null or when any exception is thrown while drawing.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapComposer {
  public static Bitmap compose(Bitmap bmpBG, Bitmap bmpCode, Bitmap bmpAvatar) {
    if (bmpBG == null) {
      return null;
    }

    try {
      // The output is always 500 by 812 pixels, whatever the input sizes, and the background is
      // scaled to fill it.
      final Bitmap bitmap = Bitmap.createBitmap(500, 812, Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(bitmap);
      final Paint paint = new SystemFontTextPaint();
      paint.setFilterBitmap(true);
      paint.setAntiAlias(true);
      canvas.drawBitmap(bmpBG, null, new Rect(0, 0, 500, 812), paint);

      if (bmpCode != null) {
        // The code area is 320 by 256 pixels. With the 5 px border, its white frame spans from
        // 85,87 to 415,353.
        drawFramedBitmap(canvas, bmpCode, new Rect(90, 92, 410, 348));
      }

      if (bmpAvatar != null) {
        // The avatar area is a 154 px square.
        drawFramedBitmap(canvas, bmpAvatar, new Rect(173, 476, 327, 630));
      }
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  public static Bitmap composePoster(Bitmap bmpBG, Bitmap bmpCode) {
    if (bmpBG == null) return null;
    try {
      Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
      Paint paint = new SystemFontTextPaint();
      paint.setFilterBitmap(true);
      paint.setAntiAlias(true);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(bmpBG, null, new Rect(0, 0, 540, 960), paint);
      if (bmpCode != null) {
        // The code is drawn without a frame into a 125 px square near the bottom left.
        canvas.drawBitmap(bmpCode, null, new Rect(45, 800, 170, 925), paint);
      }
      return bitmap;
    } catch (Exception e) {
      return null;
    }
  }

  // Draws a white 5px frame behind the bitmap
  private static void drawFramedBitmap(Canvas canvas, Bitmap bitmap, Rect area) {
    Paint framePaint = new SystemFontTextPaint();
    framePaint.setStyle(Paint.Style.FILL);
    framePaint.setColor(Color.WHITE);
    framePaint.setAntiAlias(true);
    framePaint.setFilterBitmap(true);
    // The frame rectangle grows the area by 5 px on each side, so a 154 px square becomes 164 px.
    // It is filled before the bitmap is drawn, so the bitmap covers its centre.
    canvas.drawRect(new Rect(area.left - 5, area.top - 5, area.right + 5, area.bottom + 5), framePaint);
    canvas.drawBitmap(bitmap, null, area, framePaint);
  }
}
