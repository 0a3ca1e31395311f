/*
 * Shows a bubble tip above the keyboard panel, centred on the view that EditorUtil.getInstance
 * returns. onPrepare recomputes the anchor rectangle on every call, but creates and starts the
 * BubbleTip only once. onRelease drops the tip so that the next prepare builds a new one. Touch
 * handling is turned off: swiping is disabled and every pointer handler is empty.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class AnchoredTipPanel extends ArrowPopupBase
{
  private Rect anchorRect;
  private BubbleTip tipView;

  public AnchoredTipPanel(ImePopupContainer container)
  {
    super(container);
  }

  @Override
  protected int measureBodyHeight(int width)
  {
    return 0;
  }

  @Override
  protected void onCreateViews()
  {
  }

  @Override
  protected void onLayout()
  {
  }

  @Override
  protected void drawContent(Canvas canvas) {
    // tipView is created in onPrepare, so drawing relies on prepare having run first.
    this.tipView.draw(canvas, this.anchorRect, true);
  }

  @Override
  protected void onRelease() {
    if (this.tipView != null) {
      this.tipView.release();
      this.tipView = null;
    }
  }

  @Override
  protected void onPrepare() {
    if (this.anchorRect == null) {
      this.anchorRect = new Rect();
    }
    // With no anchor view, width and height stay 0 and the anchor collapses to a point on the
    // panel's top edge.
    View anchorView = EditorUtil.getInstance(AppContext.imeService);
    int height = 0;
    int width = 0;
    if (anchorView != null) {
      height = anchorView.getHeight();
      width = anchorView.getWidth();
    }
    // The rectangle is centred horizontally and sits directly above the panel. For example,
    // panelWidth 1080 and width 200 give left 440 and right 640. Its bottom is screenHeight -
    // panelHeight - bottomOffset, and it is as tall as the anchor view.
    this.anchorRect.set((AppContext.panelWidth - width) / 2, (AppContext.screenHeight - AppContext.panelHeight) - AppContext.bottomOffset - height, (AppContext.panelWidth + width) / 2, AppContext.screenHeight - AppContext.panelHeight - AppContext.bottomOffset);
    if (this.tipView == null) {
      this.tipView = new BubbleTip(this.popup, AppContext.imeService, this.anchorRect, 2);
      this.tipView.start();
    }
  }

  @Override
  public int getBottomGap() {
    // The gap is reduced by the tiny-voice offset from FloatCandUtil.
    return super.getBottomGap() - FloatCandUtil.getTinyVoiceOffset();
  }

  @Override
  public boolean isSwipeEnabled() {
    return false;
  }

  @Override
  protected void onPointerDown(MotionEvent event) {
    
  }

  @Override
  protected void onPointerMove(MotionEvent event) {
    
  }

  @Override
  protected void onPointerUp(MotionEvent event) {
    
  }

  @Override
  protected void onUpAt(int x, int y) {
    
  }

  @Override
  protected void onDownAt(int x, int y) {
    
  }

  @Override
  protected void onMoveAt(int x, int y) {
    
  }
}
