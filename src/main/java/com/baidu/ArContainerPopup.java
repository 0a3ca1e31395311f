/*
 * Shows a presenter-driven guide view in an arrow popup sized to the keyboard. Each layout pass
 * clears the popup, builds a new view and presenter, binds them, refreshes, and adds the view.
 * Asking whether swiping is allowed also exits the presenter made by the latest layout. The canvas
 * hooks are empty, so all content comes from the added view.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

public class ArContainerPopup extends ArrowPopupBase {

    private Context mContext;
    private ArPresenter guidePresenter;

    /**
     * Constructor
     */
    public ArContainerPopup(ImePopupContainer container) {
        super(container);
        mContext = container.getContext();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Exits the presenter created in the last onLayout, so onLayout must have run before this
        // is called.
        guidePresenter.exit();
        return true;
    }

    @Override
    protected void onLayout() {
        // Clearing first keeps one guide view per layout pass; otherwise repeated layouts would
        // stack views.
        popup.removeAllViews();

        ArContainerView guideView = new ArContainerView(InputCoreManager.imeService);
        guidePresenter = new ArPresenter(guideView);
        guideView.bindPresenter(guidePresenter);
        guidePresenter.refresh();

        // -2 is WRAP_CONTENT in both dimensions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        popup.addView(guideView, params);

        popup.postInvalidate();
    }

    @Override
    protected int getViewWidth() {
        // Spans the keyboard horizontally, e.g. left 0 and right 1080 give 1080.
        return InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
    }

    @Override
    protected int getViewHeight() {
        return InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {

    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public int getPaddingTop() {
        return InputCoreManager.panelLeft;
    }

    @Override
    protected void onDownAt(int x, int y) {
    }

}
