/*
 * Lets the user brush over a mask fill to mark part of mBitmap: strokes accumulate in one Path
 * drawn with pathPaint over the fill, while maskTop and maskBottom track the vertical span they
 * cover. Moves post run() to notify maskChangeListener, and onMask turns that span, or the whole
 * view when nothing is painted, into a range and a bitmap for the callback. A round reset button
 * appears once a stroke exists or the whole view is selected, and pressing it calls onRest.
 */
package com.baidu.input.ime.ocr.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.StatisticsManager;
import com.baidu.EmojiInitializer;
import com.baidu.input_heisha.R;

public class PaintMaskView extends AbsMaskView implements Runnable {
 private Path maskPath;
 private Paint maskPaint, pathPaint, resetButtonPaint;

 private int resetButtonColor, pathStrokeWidth, resetTextSize;
 private int maskTop, maskBottom;
 private int resetButtonMargin, resetButtonWidth, resetTextPaddingY, resetTextPaddingX;
 private String resetText;
 private Rect resetButtonRect;

 private boolean needDrawResetBtn;
 private boolean resetButtonPressed;

 private int touchX, touchY;

 public PaintMaskView(Context context, AttributeSet attrs) {
  super(context, attrs);
  init();
 }

 private void init() {
  resetText = getResources().getString(R.string.ocr_mask_reset);
  resetButtonColor = Color.argb(0x66, 0, 0, 0);
  resetTextPaddingX = EmojiInitializer.dip2px(getContext(), 7);
  resetTextPaddingY = EmojiInitializer.dip2px(getContext(), 27);
  resetButtonWidth = EmojiInitializer.dip2px(getContext(), 63);
  resetButtonMargin = EmojiInitializer.dip2px(getContext(), 20);
  resetTextSize = EmojiInitializer.dip2px(getContext(), 15);
  pathStrokeWidth = EmojiInitializer.dip2px(getContext(), 23);

  pathPaint = new Paint();
  pathPaint.setStrokeJoin(Paint.Join.ROUND);
  pathPaint.setStrokeCap(Paint.Cap.ROUND);
  pathPaint.setStyle(Paint.Style.STROKE);
  pathPaint.setStrokeWidth(pathStrokeWidth);
  pathPaint.setAntiAlias(true);
  pathPaint.setXfermode(clearXfermode);

  maskPaint = new Paint();
  maskPaint.setColor(maskColor);
  maskPaint.setStyle(Paint.Style.FILL);

  resetButtonPaint = new Paint();
  resetButtonPaint.setTextSize(resetTextSize);
  resetButtonPaint.setAntiAlias(true);

  resetButtonRect = new Rect();
  maskPath = new Path();
 }

 @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
  super.onLayout(changed, left, top, right, bottom);
  // Bounds are in the view's own coordinates; with a 63 dp width and 20 dp margin the box is 43 dp
  // square, 20 dp from the right edge and 20 dp above the bottom bar.
  resetButtonRect.left = right - left - resetButtonWidth;
  resetButtonRect.top = bottom - top - resetButtonWidth - bottomBarHeight;
  resetButtonRect.right = right - left - resetButtonMargin;
  resetButtonRect.bottom = bottom - top - resetButtonMargin - bottomBarHeight;
 }

 /**
  * A transparent maskPaint marks whole-view selection: onMask then returns mBitmap as is and
  * ACTION_MOVE stops adding to the path.
  */
 public void onAllRect() {
  maskTop = 0;
  maskBottom = getHeight();
  maskPaint.setColor(Color.TRANSPARENT);
  updateNeedDrawResetBtn();
  invalidate();
 }

 public void onRest() {
  // Zero bounds mean no stroke yet, so the next ACTION_MOVE starts the span afresh.
  maskBottom = 0;
  maskTop = 0;
  maskPath.reset();
  maskPaint.setColor(maskColor);
  updateNeedDrawResetBtn();
  invalidate();
 }

 @Override public void onMask(MaskCallback callback) {
  // With nothing painted, the whole view is selected and reported as 0 to the height.
  if (maskPath.isEmpty() || maskBottom == 0) {
   onAllRect();
   callback.onMaskStart(this.maskTop, this.maskBottom);
  } else {
   // The span follows stroke centres, so half the stroke width is added on each side; with a 69 px
   // stroke, 34 px (34.5 truncated) is taken off maskTop and added to maskBottom.
   callback.onMaskStart(this.maskTop - (int) (pathStrokeWidth / 2f),
     this.maskBottom + (int) (pathStrokeWidth / 2f));
  }
  if (mBitmap != null) {
   if (maskPaint.getColor() == Color.TRANSPARENT) {
    callback.onMaskSuc(mBitmap);
   } else {
    // Otherwise a view-sized copy is built: mBitmap first, then a separate layer filled white with
    // the path drawn by pathPaint, the paint used on screen, merged back over it by
    // restoreToCount.
    Paint backPaint = new Paint();
    backPaint.setColor(Color.WHITE);
    backPaint.setStyle(Paint.Style.FILL);
    Bitmap rtBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(rtBitmap);
    canvas.drawBitmap(mBitmap, 0, 0, null);
    int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
    canvas.drawRect(0, 0, getWidth(), getHeight(), backPaint);
    backPaint.setXfermode(clearXfermode);
    canvas.drawPath(maskPath, pathPaint);
    canvas.restoreToCount(layerId);
    callback.onMaskSuc(rtBitmap);
   }
  }
 }

 @Override public boolean onTouchEvent(MotionEvent event) {
  touchX = (int) event.getX();
  touchY = (int) event.getY();
  // Y is clamped between the top bar and the bottom bar limit so neither path nor span enters the
  // bars; X is not clamped.
  if (touchY < topBarHeight) {
   touchY = topBarHeight;
  } else if (touchY > getBottom() - bottomBarHeight) {
   touchY = getBottom() - bottomBarHeight;
  }
  switch (event.getAction()) {
   case MotionEvent.ACTION_DOWN:
    // The button only counts while shown; a press elsewhere starts a new sub-path, so separate
    // strokes add up in maskPath.
    resetButtonPressed = needDrawResetBtn && resetButtonRect.contains(touchX, touchY);
    if (!resetButtonPressed) {
     maskPath.moveTo(touchX, touchY);
    }
    break;
   case MotionEvent.ACTION_MOVE:
    if (!resetButtonPressed) {
     // Notification is posted rather than called, so the listener runs after this event is
     // handled.
     post(this);
     if (maskPaint.getColor() == Color.TRANSPARENT) {
      return true;
     }
     maskPath.lineTo(touchX, touchY);
     updateNeedDrawResetBtn();
     // Zero stands for unset, so the first point sets both bounds and later points only widen
     // them.
     if (maskTop == 0) {
      maskTop = touchY;
     } else if (touchY < maskTop) {
      maskTop = touchY;
     }
     if (maskBottom == 0) {
      maskBottom = touchY;
     } else if (touchY > maskBottom) {
      maskBottom = touchY;
     }
     invalidate();
    }
    break;
   case MotionEvent.ACTION_UP:
    // Reset needs both press and release on the shown button; any other release is counted through
    // StatisticsManager.
    if (resetButtonPressed && needDrawResetBtn && resetButtonRect.contains(touchX, touchY)) {
     onRest();
    } else {
     StatisticsManager.getInstance().addCount(688);
    }
    break;
  }
  return true;
 }

 @Override protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  // Mask fill and stroke share a layer so pathPaint's transfer mode combines with the fill only,
  // not with what super.onDraw drew beneath.
  canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
  canvas.drawRect(getLeft(), getTop(), getRight(), getBottom(), maskPaint);
  canvas.drawPath(maskPath, pathPaint);
  canvas.restore();

  if (needDrawResetBtn) {
   resetButtonPaint.setColor(resetButtonColor);
   resetButtonPaint.setStyle(Paint.Style.FILL);
   canvas.drawCircle(resetButtonRect.centerX(), resetButtonRect.centerY(),
     resetButtonRect.width() * 1.0f / 2, resetButtonPaint);
   resetButtonPaint.setColor(Color.WHITE);
   resetButtonPaint.setStyle(Paint.Style.FILL);
   canvas.drawText(resetText, resetButtonRect.left + resetTextPaddingX,
     resetButtonRect.top + resetTextPaddingY, resetButtonPaint);
  }
 }

 public void setNeedDrawResetBtn(boolean need) {
  this.needDrawResetBtn = need;
  invalidate();
 }

 public void updateNeedDrawResetBtn() {
  needDrawResetBtn = !maskPath.isEmpty() || maskPaint.getColor() == Color.TRANSPARENT;
  invalidate();
 }

 @Override public void run() {
  if (maskChangeListener != null) {
   maskChangeListener.onMaskChange();
  }
 }
}
