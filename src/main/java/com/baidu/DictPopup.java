/*
 * Shows a hint popup as wide as the keyboard, built from an inflated layout whose icon comes from
 * SmartReplySettings. The popup's content is a child view, so the drawing and measuring hooks here
 * do nothing. A touch always dismisses the popup and then takes one of two paths: it opens a
 * CursorDialog when BearheadManager reports pending state, or otherwise sends a key to the IME
 * controller. Checking whether swipe is enabled also records a statistic and a timestamp as side
 * effects.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

public class DictPopup extends ArrowPopupBase {

    private Context mContext;
    private int popHeight;

    public DictPopup(ImePopupContainer container) {
        super(container);
        mContext = container.getContext();
        // The height is read once from a dimension resource, and getViewHeight returns it
        // unchanged.
        popHeight = imeService.getResources()
                .getDimensionPixelSize(R.dimen.cursor_move_guide_pop_height);
    }

    @Override
    public boolean isSwipeEnabled() {
        // Every call writes the current time to settings slot 14 and returns true. The statistic
        // is counted only while SmartReplyManager reports a first run.
        if (SmartReplyManager.getInstance().isFirstRun()) {
            StatisticsManager.getInstance().addCount(638);
        }
        PrefsHolder.settings.putLong(14,
                System.currentTimeMillis()).apply();
        return true;
    }

    @Override
    protected void onLayout() {
        // Clearing first keeps repeated layouts from stacking copies of the hint view.
        popup.removeAllViews();

        RelativeLayout guideView =
                (RelativeLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.smart_hint_pop, null, false);
        ((ImageView) guideView.findViewById(R.id.contview))
                .setImageResource(SmartReplySettings.getInstance().getPopIconRes());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.addView(guideView, params);
        popup.postInvalidate();
    }

    @Override
    protected int getViewWidth() {
        // The width is the keyboard's horizontal extent, for example 1080 - 0 = 1080.
        return InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft;
    }

    @Override
    protected int getViewHeight() {
        return popHeight;
    }

    @Override
    protected void onDownAt(int x, int y) {
        // This is read before the dismiss, so the branch reflects the state at the moment of the
        // touch.
        boolean hasPending = BearheadManager.getInstance().hasPending();
        popup.dismiss();
        if (hasPending) {
            // The dialog needs the keyboard host view, but statistic 644 is counted even when that
            // view is missing.
            if (InputCoreManager.imeService.softKeyboardView != null) {
                CursorDialog cd = new CursorDialog(InputCoreManager.imeService.softKeyboardView.getHostView(), null);
                cd.show();
                BearheadManager.getInstance().clearDismissed();
                InputCoreManager.imeService.candidateView.invalidate();
            }
            StatisticsManager.getInstance().addCount(644);
        } else {
            // hasHintTarget requires imeService, softKeyboardView and its eventHandler all to be
            // non-null. Input is set to be ignored before key 31 is sent.
            if (hasHintTarget()) {
                SmartReplyManager.getInstance().setIgnoreInput(true);
                InputCoreManager.imeService.imeController.handleKey(31);
                StatisticsManager.getInstance().addCount(640);
            }
        }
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
    public int getBottomGap() {
        // Negating the top offset means a topOffset of 40 gives a gap of -40.
        return -InputCoreManager.topOffset;
    }


    @Override
    public int getPaddingTop() {
        return InputCoreManager.keyboardLeft;
    }

    private boolean hasHintTarget() {
        return InputCoreManager.imeService != null
                && InputCoreManager.imeService.softKeyboardView != null
                && InputCoreManager.imeService.softKeyboardView.eventHandler != null;
    }
}
