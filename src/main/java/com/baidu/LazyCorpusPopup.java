/*
 * Shows the lazy-corpus panel as a popup pinned to the bottom of the keyboard area, with a
 * SplitLineView arrow strip directly above it. All layout work happens once in initData, called
 * from the constructor, using InputCoreManager's keyboard, screen and body bounds. Most touch and
 * draw hooks are empty, and any pointer release dismisses the popup. onRelease restores a saved
 * keyboard height, closes the panel and unregisters the layout listener.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.ime.reconstruction.SplitLineView;

public class LazyCorpusPopup extends ArrowPopupBase {
    private SplitLineView splitLine;

    /**
     * -256 means no height is saved; onRelease applies a saved value and then resets the field to
     * this marker.
     */
    public static int savedKeyboardHeight = -256;

    CorpusMapPanel contentView;
    /**
     * Added only in landscape fullscreen when the IME state type is 36; each layout change calls
     * popup.update so the popup follows the input view.
     */
    private SoftView.LayoutListener inputViewListener = new SoftView.LayoutListener() {

        @Override
        public void onLayoutChanged() {
            popup.update();
        }

    };

    public LazyCorpusPopup(ImePopupContainer container) {
        super(container);
        StatisticsManager.getInstance()
                .recordEvent(268);
        initData();
    }

    public static boolean isShowing() {
        // True only while the shared container is showing an instance of this class, not some
        // other popup.
        return InputCoreManager.popupContainer != null
                && InputCoreManager.popupContainer.isShowing()
                && (InputCoreManager.popupContainer.getPopupHandler() instanceof LazyCorpusPopup);
    }

    public static void dismissIfShowing() {
        if (InputCoreManager.popupContainer != null
                && InputCoreManager.popupContainer.isShowing()
                && (InputCoreManager.popupContainer.getPopupHandler() instanceof LazyCorpusPopup)) {
            InputCoreManager.popupContainer.dismiss();
        }
    }

    private void initData() {
        // Clears the container first, so the panel and arrow added below are its only children.
        popup.removeAllViews();
        int h = getBottomOffset();
        contentView = new CorpusMapPanel();

        RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h);
        LazyCorpusColors colors = new LazyCorpusColors();
        splitLine = new SplitLineView(InputCoreManager.getAppContext(),
                colors.getPopupBgColor(), colors.getDividerColor());
        int arrowHeight = splitLine.getArrowHeight();
        RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, arrowHeight);
        // The default left edge is the keyboard's left; the feature-70 branch below replaces it.
        childParams.leftMargin = InputCoreManager.keyboardLeft;
        if (InputCoreManager.coreSettings.isFeatureEnabled(70)) {
            // With feature 70 on, both views span the body range inset by one pixel on each side:
            // bodyLeft 0 and bodyRight 1080 give a left margin of 1 and a width of 1078.
            childParams.leftMargin = InputCoreManager.bodyLeft + 1;
            childParams.width = InputCoreManager.bodyRight
                    - InputCoreManager.bodyLeft - 2;
            arrowLayoutParams.leftMargin = InputCoreManager.bodyLeft + 1;
            arrowLayoutParams.width = InputCoreManager.bodyRight
                    - InputCoreManager.bodyLeft - 2;
        } else {
            // Otherwise the right margin keeps the right edge one pixel inside keyboardRight: a
            // screen of 1080 with keyboardRight 1080 gives a margin of 1.
            childParams.rightMargin = InputCoreManager.screenWidth - InputCoreManager.keyboardRight
                    + 1;
            arrowLayoutParams.rightMargin = InputCoreManager.screenWidth - InputCoreManager.keyboardRight
                    + 1;
        }
        if (InputCoreManager.isPortrait) {
            if (InputCoreManager.miniMapMode > 0) {
                // In portrait with mini map mode on, the panel sits above the navigation bar and
                // shrinks by the same amount, so its top edge stays in place.
                childParams.bottomMargin = NavigationBar.getBottom();
                childParams.height = childParams.height
                        - NavigationBar.getBottom();
            }
        }
        childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Places the arrow just above a panel of height h at the screen bottom: screen 2000, h 800
        // and an arrow of 30 give a top margin of 1170.
        arrowLayoutParams.topMargin = InputCoreManager.screenHeight - h
                - arrowHeight;
        if (ImeLayoutHelper.shouldOffsetNavBar()) {
            // This replaces, rather than adds to, any navigation-bar margin set above, and it
            // raises the arrow by the same bar height so the two stay joined.
            childParams.bottomMargin = ImeLayoutHelper.getDefaultBarHeight();
            arrowLayoutParams.topMargin -= ImeLayoutHelper
                    .getDefaultBarHeight();
        }
        popup.addView(contentView.getRootView(), childParams);
        popup.addView(splitLine, arrowLayoutParams);
        if (InputCoreManager.imeService.imeState.type == 36
                && !InputCoreManager.isPortrait
                && InputCoreManager.imeService.isFullscreenMode()) {
            InputCoreManager.imeService.softKeyboardView.addLayoutListener(inputViewListener);
        }
    }

    @Override
    protected int getViewWidth() {
        return super.getViewWidth();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {

    }

    @Override
    protected void onLayout() {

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
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected void onUpAt(int x, int y) {
        // Any pointer release dismisses the popup, since no other touch handling happens here.
        dismissIfShowing();
    }

    @Override
    protected void onMoveAt(int x, int y) {

    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    protected void onRelease() {
        // Restores only when a height was saved, then resets the marker so a later release does
        // not apply it again.
        if (savedKeyboardHeight != -256) {
            InputCoreManager.imeService
                    .onKeyboardHeightChanged(savedKeyboardHeight);
            savedKeyboardHeight = -256;
        }
        contentView.close();
        if (splitLine != null) {
            splitLine.onDestroy();
        }
        if (InputCoreManager.imeService != null) {
            // Removal runs whenever the service exists, whether or not the listener was added in
            // initData.
            InputCoreManager.imeService.softKeyboardView.removeLayoutListener(inputViewListener);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected int measureBodyHeight(int selectedIndex) {
        // Always 0; the panel's height comes from the layout params built in initData.
        return 0;
    }
}
