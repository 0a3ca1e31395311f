/*
 * A popup that hosts a ToolbarPanel sized to the keyboard area: its height is the header plus the
 * keyboard height, and its horizontal margins match the keyboard's left and right edges. The panel
 * is built once in the constructor and told to exit on release. Touch hooks do nothing here;
 * dismissal and swipe are both allowed.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ToolbarHostView extends ArrowPopupBase {
    private ToolbarPanel toolbar;

    public ToolbarHostView(ImePopupContainer container) {
        super(container);
        setupToolbar(container);
    }

    private void setupToolbar(ImePopupContainer container) {
        // Clears any children the base class placed so the toolbar is the only content.
        this.popup.removeAllViews();
        int h = getViewHeight();
        // In portrait with a positive miniMapMode, the navigation bar's bottom is taken off so the
        // toolbar doesn't extend under it.
        if (InputCoreManager.isPortrait && InputCoreManager.miniMapMode > 0) {
            h -= NavigationBar.getBottom();
        }
        this.toolbar = new ToolbarPanel(container.getContext(), InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft, h);
        RelativeLayout.LayoutParams toolbarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
        toolbarLayoutParams.leftMargin = InputCoreManager.keyboardLeft;
        // The right margin is the gap between the keyboard and the container's edge;
        // containerWidth 1080 with keyboardRight 1040 gives 40.
        toolbarLayoutParams.rightMargin = InputCoreManager.containerWidth - InputCoreManager.keyboardRight;
        toolbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.popup.addView(this.toolbar, toolbarLayoutParams);
    }

    @Override
    protected int getViewWidth() {
        return super.getViewWidth();
    }

    @Override
    protected int getViewHeight() {
        // A positive custom height wins over the standard one; custom 0, keyboard 600 and header
        // 100 give 700, and with both zero only the header height remains.
        int h = 0;
        if (InputCoreManager.customKeyboardHeight > 0) {
            h = InputCoreManager.customKeyboardHeight;
        } else if (InputCoreManager.keyboardHeight > 0) {
            h = InputCoreManager.keyboardHeight;
        }
        return InputCoreManager.headerHeight + h;
    }

    @Override
    protected int measureBodyHeight(int availHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    public boolean canDismiss() {
        return true;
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
    protected void onRelease() {
        // toolbar is always set by the constructor, so it is non-null here.
        this.toolbar.onExit();
    }

    @Override
    protected void onDownAt(int x, int y) {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    @Override
    protected void onUpAt(int x, int y) {
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }
}
