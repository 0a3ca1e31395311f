/*
 * Shows the menu as a draggable grid inside a vertical container, with a bottom bar that is
 * attached only while the menu is open. The constructor builds container, then grid holder, then
 * grid, and registers the panel with the model for scroll callbacks. A drag in the grid reorders
 * the entry list, reports the move to the model and repaints the candidate view when the header
 * region is affected. While drawing, a band below the current scroll position is erased unless
 * update() has switched that off, and onFinishScroll() sets how far that band is shifted. Unless
 * hiding is enabled, layout and scrolling keep the vertical scroll at least spacingValue.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.ime.reconstruction.DraggableGridView;

import java.util.List;

public class DraggableGridPanel extends ModeSelView {
    private DraggableGridView gridView;
    private List<MenuEntry> items;
    private LinearLayout container;
    private RelativeLayout gridContainer;
    private BottomBar bottomBar;
    private int offset;
    private int value;
    /**
     * Left and right are set to the measured width in onMeasure; top is recomputed on every draw
     * and the bottom comes from the container height.
     */
    private Rect clipRect = new Rect();
    private boolean clipEnabled = true;
    /**
     * Set in the constructor to CLEAR mode, so drawPaint through it makes the clipped area
     * transparent.
     */
    private Paint clearPaint = new SystemFontTextPaint();

    public DraggableGridPanel(Context context, MenuBarManager menuModel) {
        super(context, menuModel);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.items = this.modeSelModel.getMenuList();
        this.value = InputCoreManager.intCk;
        this.container = new LinearLayout(context);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.gridContainer = new RelativeLayout(context);
        this.gridView = new DraggableGridView(context, this.modeSelModel);
        this.gridContainer.addView(this.gridView);
        // If reading the drawable or the painter throws, the holder falls back to the model's
        // plain back color.
        try {
            if (this.modeSelModel.backgroundDrawable != null) {
                this.gridContainer.setBackgroundDrawable(this.modeSelModel.backgroundDrawable);
            } else {
                this.gridContainer.setBackgroundColor(this.modeSelModel.getBackgroundPainter().getBackColorValue());
            }
        } catch (Exception e) {
            this.gridContainer.setBackgroundColor(this.modeSelModel.getBackColor());
        }
        this.container.addView(this.gridContainer);
        addView(this.container);
        this.modeSelModel.addScrollListener(this);
        this.gridView.setOnRearrangeListener(new RearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                // Both positions must lie inside the list; the entry is then taken out and put
                // back at newIndex. For example, [A,B,C,D] with 0 to 2 becomes [B,C,D] and then
                // [B,C,A,D].
                if (oldIndex < DraggableGridPanel.this.items.size() && newIndex < DraggableGridPanel.this.items.size()) {
                    MenuEntry icon = (MenuEntry) DraggableGridPanel.this.items.remove(oldIndex);
                    if (oldIndex < newIndex) {
                        DraggableGridPanel.this.items.add(newIndex, icon);
                    } else {
                        DraggableGridPanel.this.items.add(newIndex, icon);
                    }
                    DraggableGridPanel.this.modeSelModel.setMenuOffset(oldIndex, newIndex);
                    // The candidate view is redrawn only when the move touches a position before
                    // the header index.
                    if (oldIndex < MenuBarManager.getHeaderIndex() || newIndex < MenuBarManager.getHeaderIndex()) {
                        InputCoreManager.imeService.candidateView.refreshFacade();
                        InputCoreManager.imeService.candidateView.postInvalidate();
                    }
                }
            }
        });
    }

    /**
     * Created lazily on the first open and reused across later open and close cycles.
     */
    private void ensureBottomBar() {
        if (this.bottomBar == null) {
            this.bottomBar = new BottomBar(getContext(), this.modeSelModel);
        }
    }

    @Override
    public void setModeSelFlag(boolean open) {
        if (this.gridView != null) {
            this.gridView.onStateChange(open);
        }
        // The bar is added only when it has no parent, so repeated opens never attach it twice.
        // Width -1 fills the container and the height equals the header height.
        if (open) {
            ensureBottomBar();
            int h = MenuBarManager.getHeaderHeight();
            if (this.bottomBar.getParent() == null) {
                this.container.addView(this.bottomBar, -1, h);
            }
        } else if (this.bottomBar != null && this.bottomBar.getParent() == this.container) {
            this.container.removeView(this.bottomBar);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.gridView != null) {
            this.gridView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        int height = this.container.getMeasuredHeight();
        // In display mode one the height is the grid's own height plus one header height, ignoring
        // the container's measurement.
        if (MenuBarManager.isDisplayModeOne()) {
            height = this.gridView.getMeasuredHeight() + MenuBarManager.getHeaderHeight();
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
        this.clipRect.set(0, InputCoreManager.intCm, View.MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Example: with spacingValue 40 and scrollY 10, the view jumps to 40, so the area above
        // spacingValue stays hidden.
        if (!MenuBarManager.isHideEnabled() && getScrollY() < MenuBarManager.spacingValue) {
            scrollTo(0, MenuBarManager.spacingValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.value = InputCoreManager.intCk;
        if (this.clipEnabled) {
            this.clipRect.top = 0;
            // Example: with scrollY 40, intCk 100 and offset 0, every pixel from y 140 down to the
            // container's measured height is cleared across the full width.
            this.clipRect.top = (getScrollY() + this.value) - this.offset;
            canvas.clipRect(this.clipRect.left, this.clipRect.top, this.clipRect.right, this.container.getMeasuredHeight());
            canvas.drawPaint(this.clearPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // During a long click the grid is dragging, so the panel must not steal the move events.
        if (this.gridView.isLongClick()) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The same floor as in onLayout, applied again after each scroll.
        if (!MenuBarManager.isHideEnabled() && t < MenuBarManager.spacingValue) {
            scrollTo(0, MenuBarManager.spacingValue);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean isLongClick() {
        return this.gridView.isLongClick();
    }

    @Override
    public void update(int whichPage) {
        // Page 0 turns clearing off and any other page turns it on; invalidate redraws with the
        // new setting.
        if (whichPage == 0) {
            this.clipEnabled = false;
        } else {
            this.clipEnabled = true;
        }
        invalidate();
    }

    @Override
    public void onFinishScroll() {
        // With hiding enabled, the offset cancels intCk in onDraw, so the cleared band starts
        // exactly at scrollY.
        if (MenuBarManager.isHideEnabled()) {
            this.offset = InputCoreManager.intCk;
        } else {
            this.offset = 0;
        }
    }

    @Override
    public void onDestory() {
        this.gridView.onDestory();
    }

    /**
     * The panel keeps no open, closing, height or index state of its own; these methods return
     * fixed values or do nothing.
     */
    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void open() {
    }

    @Override
    public boolean isClosing() {
        return false;
    }

    @Override
    public int getModeSelViewHeight() {
        return 0;
    }

    @Override
    public void setModeSelIndex(int index) {
    }

    @Override
    public void setOnModeSelShowListner(RearrangeableCandidateView.ModeSelListener listener) {
    }
}
