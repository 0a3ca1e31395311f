/*
 * Shows a hint text with an entry animation and plays an exit animation three seconds later. The
 * view is itself the Runnable posted to its own Handler: showHint schedules run(), and
 * onDetachedFromWindow cancels that post and both animations so nothing runs after the view leaves
 * the window. The view starts GONE and only showHint makes it VISIBLE.
 */
package com.baidu.input.ime.ocr.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.baidu.input_heisha.R;

public class TopPopupHintView extends TextView implements Runnable {
 private Animation showAnimation;
 private Animation hideAnimation;
 private Handler mHandler;

 public TopPopupHintView(Context context, AttributeSet attrs) {
  super(context, attrs);
  init();
 }

 private void init() {
  showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ocr_top_popup_hint);
  hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_ocr_top_close_hint);
  // Keeps the view at the exit animation's last frame, because run() does not set visibility back
  // to GONE.
  hideAnimation.setFillAfter(true);
  setVisibility(GONE);
  mHandler = new Handler();
 }

 public void showHint(String text) {
  setVisibility(VISIBLE);
  setText(text);
  startAnimation(showAnimation);
  // Each call replaces any pending hide, so the latest text stays for the full 3 s.
  mHandler.removeCallbacks(this);
  mHandler.postDelayed(this, 3000);
 }

 public void showHint(int resId) {
  String text = getResources().getString(resId);
  showHint(text);
 }

 @Override public void run() {
  startAnimation(hideAnimation);
 }

 @Override protected void onDetachedFromWindow() {
  super.onDetachedFromWindow();
  showAnimation.cancel();
  hideAnimation.cancel();
  mHandler.removeCallbacks(this);
 }
}
