/*
 * Builds a share popup that sits over the keyboard area and lists share icons, or only a save
 * button. The constructor does all the work: it empties the popup container, inflates the share
 * list layout, lets a ShareIconBar fill in icons from the given ShareInfo, then adds the view
 * sized to the keyboard's width and height. Touch release is handled in onUpAt, which either
 * dismisses the shared popup container or hands the release to a listener, depending on
 * closeOnRelease; that same flag also switches getViewHeight to a card-based height.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input_heisha.R;

public class ShareListPopup extends ArrowPopupBase {

    private ShareIconBar shareHelper = new ShareIconBar();

    private OnPointReleaseListener releaseLis;

    private boolean closeOnRelease;

    private View shareListView;

    public ShareListPopup(ImePopupContainer popup, ShareInfo shareInfo, boolean onlySave) {
        super(popup);
        // Clears whatever the shared container held so this share list is its only child.
        this.popup.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) InputCoreManager.imeService.getLayoutInflater();
        shareListView = inflater.inflate(R.layout.search_share_list, null);

        shareHelper.setShareInfo(shareInfo);
        shareHelper.addShareIcons(popup.getContext(), shareListView, null, false, null);
        shareHelper.setSaveOnly(onlySave);
        if (!onlySave) {
            // When sharing is allowed but no target exists, the text is copied instead and the
            // center label says so; for example title "A", description "B" and url "C" put
            // "A\nB\nC" on the clipboard.
            if (!shareHelper.hasShareTarget(popup.getContext())) {
                ImeTextView tv = (ImeTextView) shareListView.findViewById(R.id.share_text_center);
                tv.setText(R.string.search_share_copied);
                String textContent = shareInfo.getTitle() + "\n"
                        + shareInfo.getDescription() + "\n" + shareInfo.getUrl();
                ClipboardUtils.copyToClipboard(popup.getContext(), textContent);
            }
        } else {
            LinearLayout share_list = (LinearLayout) shareListView
                    .findViewById(R.id.search_share_list);
            shareHelper.addSaveButton(popup.getContext(), share_list, null, R.drawable.search_save);
        }

        int height = getKeyboardHeight();
        int navibarGap = 0;
        // With the mini map on, the view fills the input area above the navigation bar, and the
        // bottom margin lifts it by the bar's height so the two do not overlap.
        if (InputCoreManager.isMiniMapEnabled()) {
            height = InputCoreManager.inputAreaHeight - NavigationBar.getBottom();
            navibarGap = NavigationBar.getBottom();
        }

        // Width spans keyboardLeft to keyboardRight, and the right margin is the space from
        // keyboardRight to the container edge, so the view lines up with the keyboard
        // horizontally.
        LayoutParams lp = new LayoutParams(
                InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(InputCoreManager.keyboardLeft,
                0, InputCoreManager.containerWidth - InputCoreManager.keyboardRight, navibarGap);
        this.popup.addView(shareListView, lp);

    }

    private int getKeyboardHeight() {
        return InputCoreManager.imeService.getKeymapViewManager().getKeymapHeight();
    }

    /**
     * Replaces only the info held by the share helper.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        shareHelper.setShareInfo(shareInfo);
    }

    public void setCloseOnRelease(boolean close) {
        this.closeOnRelease = close;
    }

    public void setOnPointReleaseListener(OnPointReleaseListener l) {
        releaseLis = l;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected int measureBodyHeight(int maxContentHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    /**
     * Without closeOnRelease a release dismisses the popup container; with it, the release goes to
     * the listener if one is set and is otherwise ignored.
     */
    @Override
    protected void onUpAt(int x, int y) {
        if (!closeOnRelease) {
            InputCoreManager.popupContainer.dismiss();
        } else {
            if (releaseLis != null) {
                releaseLis.onClick();
            }
        }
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
    public int getBottomGap() {
        // For example a keyboard height of 600, vertical offset of 20 and view height of 500 give
        // a bottom gap of 120.
        int bottomGap = getKeyboardHeight() + InputCoreManager.verticalOffset - getViewHeight();
        return bottomGap;
    }

    @Override
    protected void drawContent(Canvas can) {
    }

    @Override
    protected void onDownAt(int x, int y) {

    }

    @Override
    protected int getViewHeight() {
        // With closeOnRelease the height covers a card plus vertical padding on top of the whole
        // keyboard height.
        if (closeOnRelease) {
            return CardUtils.getCardHeight(InputCoreManager.getApplication()) + InputCoreManager.verticalPadding + getKeyboardHeight();
        } else {
            return super.getViewHeight();
        }
    }

    /**
     * Receives the release when closeOnRelease is set.
     */
    public interface OnPointReleaseListener {
        public void onClick();
    }
}
