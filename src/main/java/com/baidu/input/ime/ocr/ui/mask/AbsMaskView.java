/*
 * Base for views that select part of a captured bitmap. It holds the bitmap passed to onInit and
 * draws it at the origin, below whatever a subclass paints. It also provides the dim mask colour,
 * a CLEAR transfer mode and the top and bottom bar heights. Subclasses implement onAllRect, onMask
 * and onRest, and onMask reports the chosen vertical span and then the resulting bitmap through
 * MaskCallback.
 */
package com.baidu.input.ime.ocr.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input_heisha.R;

public abstract class AbsMaskView extends View {

 /**
  * Subclasses call onMaskStart first with the span's top and bottom, and call onMaskSuc only when
  * a bitmap has been set.
  */
 public interface MaskCallback {
  void onMaskStart(int top, int bottom);

  void onMaskSuc(Bitmap bitmap);
 }

 public interface MaskChangeListener {
  void onMaskChange();
 }

 /**
  * Alpha 0x55 is 85 of 255, so this is black at about one-third opacity.
  */
 protected static final int maskColor = Color.argb(0x55, 0, 0, 0);
 protected final int bottomBarHeight, topBarHeight;
 protected Bitmap mBitmap;
 protected MaskChangeListener maskChangeListener;
 protected PorterDuffXfermode clearXfermode;

 public AbsMaskView(Context context, AttributeSet attrs) {
  super(context, attrs);
  setBackgroundResource(R.color.ocr_camera_header_bg);
  // CLEAR turns every pixel it draws over fully transparent, which subclasses use to cut the
  // selected area out of the dim layer.
  clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
  topBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_tool_bar);
  bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_bottom_bar);
 }

 public void onInit(Bitmap bitmap) {
  mBitmap = bitmap;
 }

 public void setMaskChangeCallback(MaskChangeListener listener) {
  this.maskChangeListener = listener;
 }

 @Override protected void onDraw(Canvas canvas) {
  super.onDraw(canvas);
  if (mBitmap != null) {
   canvas.drawBitmap(mBitmap, 0, 0, null);
  }
 }

 public abstract void onAllRect();

 public abstract void onMask(MaskCallback callback);

 public abstract void onRest();
}
