/*
 * Fills the input method's popup container with a share panel for one ShareContent, sized to the
 * keyboard area. The constructor picks the share targets, clears the container and adds a
 * ShareView with no item listener. That ShareView then carries out each share itself and calls the
 * given completion listener. The arrow-popup drawing and layout hooks are left empty, and
 * releasing a touch on the popup dismisses the container.
 */
package com.baidu;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

public class SharePopup extends ArrowPopupBase {
    // Share ids as used by ShareView; videos cannot be shared to WeChat moments
    private int[] shortShareTypes = new int[]{1, 3, 6,};
    private int[] fullShareTypes = new int[]{1, 3, 2, 6,};

    public SharePopup(ImePopupContainer popup, ShareContent shareInfo,
                      ShareView.ShareCompletedListener listener) {
        super(popup);

        int[] shareTypes = getShareTypes(shareInfo);
        // Clears the container so the share panel is its only child.
        this.popup.removeAllViews();

        ShareView shareView = new ShareView(popup.getContext(), shareTypes, shareInfo, null, listener);
        // Height follows the keymap. In mini-map mode it is the panel height minus the navigation
        // bar bottom, and that same amount becomes the bottom margin.
        int height = InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight();
        int bottomGap = 0;
        if (InputCoreManager.isMiniMapEnabled()) {
            height = InputCoreManager.panelHeight - NavigationBar.getBottom();
            bottomGap = NavigationBar.getBottom();
        }
        // Example: screenWidth 1080, contentLeft 40 and contentRight 1040 give a width of 1000
        // with 40-pixel margins on both sides.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                InputCoreManager.contentRight - InputCoreManager.contentLeft,
                height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(InputCoreManager.contentLeft, 0,
                InputCoreManager.screenWidth - InputCoreManager.contentRight, bottomGap);
        this.popup.addView(shareView, params);
    }

    private int[] getShareTypes(ShareContent shareInfo) {
        // Share type 3 gets the shorter list; every other type gets the full one.
        return (shareInfo.getType() == 3) ? shortShareTypes : fullShareTypes;
    }

    @Override
    public int getBottomGap() {
        // Keymap height plus the keymap manager's bottom offset, minus the popup view's own
        // height.
        return getKeymapHeight() + InputCoreManager.imeService.getKeymapViewManager().getBottomOffset()
                - getViewHeight();
    }

    private int getKeymapHeight() {
        return InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight();
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int measureBodyHeight(int width) {
        // Returns zero because the visible body is the added ShareView child, not drawn content.
        return 0;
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
    protected void onUpAt(int x, int y) {
        InputCoreManager.popupContainer.dismiss();
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onRelease() {

    }
}
