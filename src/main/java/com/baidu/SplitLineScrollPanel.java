/*
 * Shows a scrollable font-size panel over the keyboard area. A split-line arrow is added above it
 * when a candidate bar exists. The constructor places the ScrollView once, between panelLeft and
 * panelRight. onPrepare narrows popupRect to the same span. A release in the region at the top of
 * the panel dismisses the popup, and each swipe-enabled query applies the chosen font size.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.util.ColorPicker;

public class SplitLineScrollPanel extends ArrowPopupBase
{
  private FontSizePanel panelView = null;

  public SplitLineScrollPanel(ImePopupContainer container) {
    super(container);
    this.panelView = new FontSizePanel(container.getContext());
    ScrollView scrollView = new ScrollView(container.getContext());
    scrollView.addView(this.panelView);


    // When the mini map is enabled, the navigation-bar height is taken from the panel height and
    // kept as a bottom margin, so the view stays clear of that bar.
    int height = AppContext.panelHeight;
    int bottom = 0;
    if (AppContext.isMiniMapEnabled())
    {
      height = AppContext.panelHeight - NavigationBarHelper.getBottom();
      bottom = NavigationBarHelper.getBottom();
    }
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppContext.panelRight - AppContext.panelLeft, height);
    params.addRule(12);
    // Rule 12 pins the view to the bottom. The side margins mirror the panel's edges; for example,
    // panelWidth 1080, left 40 and right 1040 give a width of 1000 with 40 on each side.
    params.setMargins(AppContext.panelLeft, 0, AppContext.panelWidth - AppContext.panelRight, bottom);
    scrollView.setBackgroundColor(ColorPicker.getFloatColor());
    this.popup.addView(scrollView, params);
  }

  @Override
  protected int measureBodyHeight(int width)
  {
    return 0;
  }

  @Override
  public boolean isSwipeEnabled() {
    // Each query applies the font size before returning true.
    this.panelView.applyFontSize();
    return true;
  }

  @Override
  protected void onDownAt(int x, int y)
  {
  }

  @Override
  protected void onMoveAt(int x, int y)
  {
  }

  @Override
  protected void onUpAt(int x, int y) {
    // A release at or above screenHeight - panelHeight + candBarHeight dismisses the shared popup
    // container. That region covers the candidate bar and everything above it.
    if (y <= AppContext.screenHeight - AppContext.panelHeight + AppContext.candBarHeight)
      InputCoreManager.popupContainer.dismiss();
  }

  @Override
  protected void onCreateViews()
  {
  }

  @Override
  protected boolean isLazyColorEnabled() {
    return true;
  }

  @Override
  protected void onPrepare() {
    this.popupRect.left = AppContext.panelLeft;
    this.popupRect.right = AppContext.panelRight;
  }

  @Override
  protected void onRelease()
  {
  }

  @Override
  protected void onLayout()
  {
    // The split line is added only when candBarHeight is positive. Its top margin is
    // MenuBarManager's body height minus the panel height and the arrow height.
    if (AppContext.candBarHeight > 0) {
      int height = AppContext.panelHeight;
      if (AppContext.isMiniMapEnabled())
        height = AppContext.panelHeight - NavigationBarHelper.getBottom();
      SplitLineView splitLine = new SplitLineView(AppContext.getApplication(), false, backgroundPaint, null);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppContext.panelRight - AppContext.panelLeft, splitLine.getArrowHeight());
      params.leftMargin = AppContext.panelLeft;
      params.topMargin = (MenuBarManager.getBodyHeight() - height - splitLine.getArrowHeight());
      this.popup.addView(splitLine, params);
    }
  }

  @Override
  protected void drawContent(Canvas canvas)
  {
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
}
