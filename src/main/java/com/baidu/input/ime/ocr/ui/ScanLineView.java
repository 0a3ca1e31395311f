/*
 * Draws a stroke along its own bottom edge over a background drawable and slides itself vertically
 * by animating translationY between two positions. It starts GONE, becomes visible when a
 * startScan animation begins, and hides again if that animation is cancelled, which also happens
 * on detach. Sizes, colour and the toolbar height are read in init.
 */
package com.baidu.input.ime.ocr.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.baidu.EmojiInitializer;
import com.baidu.input_heisha.R;

public class ScanLineView extends View {
 /**
  * These are static, so every instance shares them and each constructor call overwrites them with
  * the same resource values.
  */
 private static int scanOffset;
 private static int scanLineWidth;
 private static int scanLineColor;
 private static int toolBarHeight;

 private Paint linePaint;
 private ObjectAnimator scanAnimator;
 private AccelerateDecelerateInterpolator scanInterpolator;

 public ScanLineView(Context context, AttributeSet attrs) {
  super(context, attrs);
  init();
 }

 private void init() {
  setVisibility(GONE);
  scanOffset = EmojiInitializer.dip2px(getContext(), 48);
  scanLineWidth = EmojiInitializer.dip2px(getContext(), 2);
  scanLineColor = getResources().getColor(R.color.ocr_scan_line_color);
  toolBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_tool_bar);
  setBackgroundResource(R.drawable.ocr_scan_line);
  linePaint = new Paint();
  linePaint.setStyle(Paint.Style.STROKE);
  linePaint.setStrokeWidth(scanLineWidth);
  linePaint.setColor(scanLineColor);
  scanInterpolator = new AccelerateDecelerateInterpolator();
 }

 @Override protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  // The y is raised by the stroke width so the stroke, which is centred on this line, stays inside
  // the view's height.
  canvas.drawLine(0, getHeight() - scanLineWidth, getWidth(), getHeight() - scanLineWidth,
    linePaint);
 }

 public void startScan(int startY, int endY) {
  // Both ends are shifted up by scanOffset and toolBarHeight before they become translationY; e.g.
  // startY 500 with offset 96 and toolbar 120 gives 284.
  scanAnimator = ObjectAnimator.ofFloat(this, "translationY",
    startY - scanOffset - toolBarHeight, endY - scanOffset - toolBarHeight);
  // 300 ms per 100 px of travel
  int duration =
    (int) (Math.abs(endY - startY) * 1f / 100 * 300);
  scanAnimator.setDuration(duration);
  scanAnimator.setInterpolator(scanInterpolator);
  // There is no end override, so after a normal finish the view stays visible at the end position.
  scanAnimator.addListener(new AnimatorListenerAdapter() {
   @Override public void onAnimationStart(Animator animation) {
    setVisibility(VISIBLE);
   }

   @Override public void onAnimationCancel(Animator animation) {
    setVisibility(GONE);
   }
  });
  scanAnimator.start();
 }

 @Override protected void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  if (scanAnimator != null && scanAnimator.isRunning()) {
   // Cancelling fires onAnimationCancel, which sets the view back to GONE.
   scanAnimator.cancel();
  }
 }
}
