/*
 * Places a SoundEffectPanel inside a ScrollView at the bottom of the popup, sized to the board's
 * horizontal span and the keyboard height, so the panel sits over the keyboard area. With mini-map
 * enabled, the height shrinks by the navigation bar bottom, which then becomes the bottom margin.
 * onLayout adds a SplitLineView just above the panel when splitLineHeight is positive. A tap at or
 * above the keyboard top plus the split line height dismisses the container. isSwipeEnabled saves
 * the panel settings on each call and returns false.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.util.ColorPicker;

public class SplitBoardView extends ArrowPopupBase {

    SoundEffectPanel boardView;

    public SplitBoardView(ImePopupContainer p) {
        super(p);
        clipEnabled = false;
        boardView = new SoundEffectPanel(p.getContext());
        boardView.setShownInBoard(true);

        ScrollView scrollView = new ScrollView(p.getContext());
        scrollView.addView(boardView);
        int bottom = InputCoreManager.keyboardHeight;
        int navigationBarHeight = 0;
        if (InputCoreManager.isMiniMapEnabled()) {
            // With keyboardHeight 800 and a navigation bar bottom of 100, the scroll area is 700
            // tall with a bottom margin of 100.
            bottom = InputCoreManager.keyboardHeight - NavigationBarHelper.getBottom();
            navigationBarHeight = NavigationBarHelper.getBottom();
        }

        RelativeLayout.LayoutParams bottomRlp = new RelativeLayout.LayoutParams(
                InputCoreManager.boardRight - InputCoreManager.boardLeft,
                bottom);
        bottomRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The left margin is boardLeft and the right margin is boardWidth minus boardRight,
        // matching the width of boardRight minus boardLeft.
        bottomRlp.setMargins(InputCoreManager.boardLeft, 0,
                InputCoreManager.boardWidth - InputCoreManager.boardRight, navigationBarHeight);

        popup.addView(scrollView, bottomRlp);

        scrollView.setBackgroundColor(ColorPicker.getFloatColor());
    }

    @Override
    protected void onLayout() {
        // A new SplitLineView is added on every call where splitLineHeight is positive.
        if(InputCoreManager.splitLineHeight > 0) {
            int bottom = InputCoreManager.keyboardHeight;
            if (InputCoreManager.isMiniMapEnabled()) {
                bottom = InputCoreManager.keyboardHeight - NavigationBarHelper.getBottom();
            }
            SplitLineView splitLineView = new SplitLineView(
                    InputCoreManager.getApplication(), false, backgroundPaint,
                    null);
            RelativeLayout.LayoutParams bottomRlp_for_border_split = new RelativeLayout.LayoutParams(
                    InputCoreManager.boardRight - InputCoreManager.boardLeft,
                    splitLineView.getArrowHeight());
            bottomRlp_for_border_split.leftMargin = InputCoreManager.boardLeft;
            // Puts the line directly above the panel: the body height minus the panel height minus
            // the arrow height.
            bottomRlp_for_border_split.topMargin = MenuBarManager.getBodyHeight()
                    - bottom - splitLineView.getArrowHeight();
            popup.addView(splitLineView, bottomRlp_for_border_split);
        }
    }

    @Override
    protected boolean isLazyColorEnabled() {
        return true;
    }

    @Override
    protected void onPrepare() {
        // Limits the popup horizontally to the board's bounds.
        popupRect.left = InputCoreManager.boardLeft;
        popupRect.right = InputCoreManager.boardRight;
    }

    @Override
    protected void onCreateViews() {

    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onPointerDown(MotionEvent me) {

    }

    @Override
    protected void onPointerMove(MotionEvent me) {

    }

    @Override
    protected void onPointerUp(MotionEvent me) {

    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {

        // Only taps above the panel dismiss. With screenHeight 2000, keyboardHeight 800 and
        // splitLineHeight 20, any y of 1220 or less dismisses.
        if (y <= InputCoreManager.screenHeight - InputCoreManager.keyboardHeight + InputCoreManager.splitLineHeight) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        // Saves the panel settings each time this is queried, before returning false.
        if (boardView != null) {
            boardView.saveSettings();
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }
}
