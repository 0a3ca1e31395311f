/*
 * Lets the user adjust a crop rectangle over a mask: the area around it is filled with maskColor,
 * and its outline, corner dots and thirds grid are drawn on top. A press inside the rectangle
 * moves it whole and a press on a corner handle resizes from that corner; each move step shifts
 * edges through the four move*Edge methods, which clamp to the view, the top and bottom bars and a
 * minimum size. Hit areas are rebuilt by setRects only at start, in onAllRect and when a gesture
 * ends, since they are read only on ACTION_DOWN. onMask hands the callback the rectangle's
 * vertical range and a crop of mBitmap.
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

import com.baidu.EmojiInitializer;

public class RectMaskView extends AbsMaskView implements Runnable {
 private Paint borderPaint;
 private Rect topLeftHandle, topRightHandle, bottomRightHandle, bottomLeftHandle, innerRect;
 private Path cropPath;

 private int cornerRadius, borderWidth, gridWidth;
 private int handleSize;
 private int minWidth, minHeight;
 private int defaultWidth, mDefaultHeight;

 private int rectLeft, rectTop, rectRight, rectBottom;
 private int touchX, touchY;
 private boolean movingWhole;
 private boolean draggingTopLeft, draggingTopRight, draggingBottomLeft, draggingBottomRight;
 private boolean dragging;

 public RectMaskView(Context context, AttributeSet attrs) {
  super(context, attrs);
  init();
 }

 private void init() {
  Context context = getContext();
  cornerRadius = EmojiInitializer.dip2px(context, 8);
  borderWidth = EmojiInitializer.dip2px(context, 2);
  gridWidth = EmojiInitializer.dip2px(context, 1);
  defaultWidth = EmojiInitializer.dip2px(context, 233);
  mDefaultHeight = EmojiInitializer.dip2px(context, 100);
  minWidth = EmojiInitializer.dip2px(context, 33);
  minHeight = EmojiInitializer.dip2px(context, 33);
  handleSize = EmojiInitializer.dip2px(context, 15);
  innerRect = new Rect();
  topLeftHandle = new Rect();
  topRightHandle = new Rect();
  bottomRightHandle = new Rect();
  bottomLeftHandle = new Rect();
  borderPaint = new Paint();
  borderPaint.setAntiAlias(true);
  cropPath = new Path();

  // Deferred with post so the view size is read on a later pass; at a 1080 px width and a 699 px
  // default width, left is 190 (190.5 truncated) and right 889.
  post(new Runnable() { @Override public void run() {
   rectLeft = (int) ((getWidth() - defaultWidth) * 1f / 2);
   rectRight = rectLeft + defaultWidth;
   rectTop = (int) ((getHeight() - mDefaultHeight) * 1f / 2);
   rectBottom = rectTop + mDefaultHeight;
   setRects(rectLeft, rectTop, rectRight, rectBottom);
  } });
 }

 @Override public void onRest() {

 }

 @Override public void onAllRect() {
  rectLeft = 0;
  rectTop = 0;
  rectRight = getWidth();
  rectBottom = getHeight();
  setRects(rectLeft, rectTop, rectRight, rectBottom);
  invalidate();
 }

 @Override public void onMask(MaskCallback callback) {
  // The rectangle must lie inside mBitmap, since Bitmap.createBitmap throws when the area exceeds
  // the source.
  callback.onMaskStart(rectTop, rectBottom);
  if (mBitmap != null) {
   Bitmap rtBitmap = Bitmap.createBitmap(mBitmap, rectLeft, rectTop, rectRight - rectLeft,
     rectBottom - rectTop);
   callback.onMaskSuc(rtBitmap);
  }
 }

 @Override public boolean onTouchEvent(MotionEvent event) {
  switch (event.getAction()) {
   case MotionEvent.ACTION_DOWN:
    touchX = (int) event.getX();
    touchY = (int) event.getY();
    movingWhole = false;
    draggingTopLeft = false;
    draggingBottomLeft = false;
    draggingTopRight = false;
    draggingBottomRight = false;
    // Inside is tested before the handles; a press near an edge but away from the corners matches
    // nothing.
    if (innerRect.contains(touchX, touchY)) {
     movingWhole = true;
    } else if (topLeftHandle.contains(touchX, touchY)) {
     draggingTopLeft = true;
    } else if (bottomLeftHandle.contains(touchX, touchY)) {
     draggingBottomLeft = true;
    } else if (topRightHandle.contains(touchX, touchY)) {
     draggingTopRight = true;
    } else if (bottomRightHandle.contains(touchX, touchY)) {
     draggingBottomRight = true;
    }
    // When false, ACTION_DOWN returns false and the view gets no further events for this gesture.
    dragging =
      movingWhole || draggingTopLeft || draggingTopRight || draggingBottomRight
        || draggingBottomLeft;
    break;
   case MotionEvent.ACTION_MOVE:
    int dx = (int) event.getX() - touchX;
    int dy = (int) event.getY() - touchY;

    // The edge on the side of travel moves first so its clamp decides whether the other follows:
    // moving whole down with top 100, bottom 300, a 310 limit and a top bar under 100, dy 20
    // clamps bottom to 310, then moveTopEdge sees bottom at the limit and leaves top at 100.
    if (dy > 0) {
     moveBottomEdge(dy);
     moveTopEdge(dy);
    } else if (dy < 0) {
     moveTopEdge(dy);
     moveBottomEdge(dy);
    }

    if (dx > 0) {
     moveRightEdge(dx);
     moveLeftEdge(dx);
    } else if (dx < 0) {
     moveLeftEdge(dx);
     moveRightEdge(dx);
    }

    touchX = (int) event.getX();
    touchY = (int) event.getY();
    if (dragging) {
     invalidate();
     post(this);
    }
    break;
   case MotionEvent.ACTION_UP:
   case MotionEvent.ACTION_CANCEL:
    // Hit areas are refreshed only here, so during a drag they stay where the press began.
    setRects(rectLeft, rectTop, rectRight, rectBottom);
    break;
  }
  return dragging;
 }

 @Override protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  drawMask(rectLeft, rectTop, rectRight, rectBottom, canvas);
  drawHandles(rectLeft, rectTop, rectRight, rectBottom, canvas);
  drawGrid(rectLeft, rectTop, rectRight, rectBottom, canvas);
 }

 private void drawMask(int left, int top, int right, int bottom, Canvas canvas) {
  borderPaint.setColor(maskColor);
  borderPaint.setStyle(Paint.Style.FILL);
  canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
  // The whole layer gets maskColor, then the crop rectangle is drawn with clearXfermode before the
  // layer is merged onto the canvas.
  canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
  borderPaint.setXfermode(clearXfermode);
  // draw clear rect
  canvas.drawRect(left, top, right, bottom, borderPaint);
  canvas.restore();
  // borderPaint is shared with the handle and grid drawing, so its transfer mode is reset here.
  borderPaint.setXfermode(null);
 }

 private void drawHandles(int left, int top, int right, int bottom, Canvas canvas) {
  borderPaint.setColor(Color.WHITE);
  borderPaint.setStyle(Paint.Style.FILL);
  canvas.drawCircle(left, top, cornerRadius, borderPaint);
  canvas.drawCircle(right, top, cornerRadius, borderPaint);
  canvas.drawCircle(right, bottom, cornerRadius, borderPaint);
  canvas.drawCircle(left, bottom, cornerRadius, borderPaint);
  borderPaint.setStyle(Paint.Style.STROKE);
  borderPaint.setStrokeWidth(borderWidth);
  cropPath.reset();
  cropPath.moveTo(left, top);
  cropPath.lineTo(right, top);
  cropPath.lineTo(right, bottom);
  cropPath.lineTo(left, bottom);
  cropPath.lineTo(left, top);
  canvas.drawPath(cropPath, borderPaint);
 }

 private void drawGrid(int left, int top, int right, int bottom, Canvas canvas) {
  int width = right - left;
  cropPath.reset();
  // Lines sit at thirds of each side: a rectangle from 100 to 400 vertically gets rows at 200 and
  // 300.
  cropPath.moveTo(left, top + (bottom - top) * 1f / 3);
  cropPath.lineTo(right, top + (bottom - top) * 1f / 3);
  cropPath.moveTo(left, top + (bottom - top) * 2f / 3);
  cropPath.lineTo(right, top + (bottom - top) * 2f / 3);
  cropPath.moveTo(left + width * 1f / 3, top);
  cropPath.lineTo(left + width * 1f / 3, bottom);
  cropPath.moveTo(left + width * 2f / 3, top);
  cropPath.lineTo(left + width * 2f / 3, bottom);
  borderPaint.setStyle(Paint.Style.STROKE);
  borderPaint.setColor(Color.WHITE);
  borderPaint.setStrokeWidth(gridWidth);
  canvas.drawPath(cropPath, borderPaint);
 }

 /**
  * Set the location of the rectangle corresponding drag handles collision detection, defined
  * members
  */
 private void setRects(int left, int top, int right, int bottom) {
  // Each handle is a square of twice handleSize centred on its corner; Rect.contains excludes
  // right and bottom, so innerRect starts where the left handles end and no point matches both.
  innerRect.left = left + handleSize;
  innerRect.top = top;
  innerRect.right = right - handleSize;
  innerRect.bottom = bottom;
  topLeftHandle.left = left - handleSize;
  topLeftHandle.top = top - handleSize;
  topLeftHandle.right = left + handleSize;
  topLeftHandle.bottom = top + handleSize;
  topRightHandle.left = right - handleSize;
  topRightHandle.top = top - handleSize;
  topRightHandle.right = right + handleSize;
  topRightHandle.bottom = top + handleSize;
  bottomRightHandle.left = right - handleSize;
  bottomRightHandle.top = bottom - handleSize;
  bottomRightHandle.right = right + handleSize;
  bottomRightHandle.bottom = bottom + handleSize;
  bottomLeftHandle.left = left - handleSize;
  bottomLeftHandle.top = bottom - handleSize;
  bottomLeftHandle.right = left + handleSize;
  bottomLeftHandle.bottom = bottom + handleSize;
 }

 /**
  * Move Left edge
  */
 private void moveLeftEdge(int dx) {
  // While moving whole, the left edge holds only when rectRight is at or past getRight() and
  // motion is rightward; clamps keep it at 0 or more and at least minWidth left of rectRight.
  // Dragging a left handle with right 300, minWidth 99, left 180 and dx 40: 220 + 99 is not below
  // 300, so left becomes 201.
  if ((movingWhole && (rectRight < getRight() || dx < 0)) || draggingTopLeft
    || draggingBottomLeft) {

   if (rectLeft + dx > 0) {
    if (rectLeft + dx + minWidth < rectRight) {
     rectLeft += dx;
    } else {
     rectLeft = rectRight - minWidth;
    }
   } else {
    rectLeft = 0;
   }
  }
 }

 /**
  * Move the right edge
  */
 private void moveRightEdge(int dx) {
  // Mirror of moveLeftEdge: while moving whole it holds only when rectLeft is at 0 or less and
  // motion is leftward, and it is capped at getRight() and kept at least minWidth past rectLeft.
  if ((movingWhole && (rectLeft > 0 || dx > 0)) || draggingTopRight || draggingBottomRight) {
   if (rectRight + dx < getRight()) {
    if (rectRight + dx - rectLeft > minWidth) {
     rectRight += dx;
    } else {
     rectRight = rectLeft + minWidth;
    }
   } else {
    rectRight = getRight();
   }
  }
 }

 /**
  * Move top edge
  */
 private void moveTopEdge(int dy) {
  // Same rules vertically: top stays between topBarHeight and minHeight above rectBottom, and
  // while moving whole it holds only when the bottom is at its limit and motion is downward.
  if ((movingWhole && (rectBottom < getBottom() - bottomBarHeight || dy < 0)) || draggingTopLeft
    || draggingTopRight) {

   if (rectTop + dy > topBarHeight) {
    if (rectTop + dy + minHeight < rectBottom) {
     rectTop += dy;
    } else {
     rectTop = rectBottom - minHeight;
    }
   } else {
    rectTop = topBarHeight;
   }
  }
 }

 /**
  * Move the bottom edge
  */
 private void moveBottomEdge(int dy) {
  // Bottom is capped at getBottom() minus bottomBarHeight and kept minHeight below rectTop; while
  // moving whole it holds only when top is at topBarHeight and motion is upward.
  if ((movingWhole && (rectTop > topBarHeight || dy > 0)) || draggingBottomRight
    || draggingBottomLeft) {
   if (rectBottom + dy < getBottom() - bottomBarHeight) {
    if (rectBottom + dy - rectTop > minHeight) {
     rectBottom += dy;
    } else {
     rectBottom = rectTop + minHeight;
    }
   } else {
    rectBottom = getBottom() - bottomBarHeight;
   }
  }
 }

 /**
  * Posted from ACTION_MOVE while dragging, so the listener hears each step after that event is
  * handled.
  */
 @Override public void run() {
  if (maskChangeListener != null) {
   maskChangeListener.onMaskChange();
  }
 }
}
