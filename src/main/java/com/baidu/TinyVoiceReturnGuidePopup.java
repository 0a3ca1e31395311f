/*
 * Shows an inflated guide view, centred horizontally in the container, and closes it on tap-up or
 * three seconds after onPrepare. onCreateViews sums the body and arrow dimensions into
 * popupHeight, which getViewHeight reports and getBottomGap negates. isSwipeEnabled removes the
 * view, cancels the timer and stores a preference flag.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

public class TinyVoiceReturnGuidePopup extends ArrowPopupBase {

    private int popupHeight;
    private Runnable dismissRunnable;

    public TinyVoiceReturnGuidePopup(ImePopupContainer popup) {
        super(popup);
        // Acts only if a TinyVoiceReturnGuidePopup still owns the shared container, so a timer
        // that fires after another popup took over leaves that popup alone.
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                if (InputCoreManager.popupContainer != null
                        && InputCoreManager.popupContainer.getPopupHandler() instanceof TinyVoiceReturnGuidePopup) {
                    TinyVoiceReturnGuidePopup.this.popup.dismiss();
                }
            }
        };
    }

    @Override
    protected void onCreateViews() {
        Resources res = InputCoreManager.imeService.getResources();
        popupHeight = res.getDimensionPixelSize(R.dimen.tiny_voice_return_guide_pop_height)
                + res.getDimensionPixelSize(R.dimen.tiny_voice_return_guide_arrow_height);
    }

    @Override
    public void onUpAt(int x, int y) {
        popup.dismiss();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Clears the view and the pending timer before recording that the guide was seen; it
        // always returns true.
        popup.removeAllViews();
        popup.removeCallbacks(dismissRunnable);
        // 记录设置项
        PrefsHolder.tipPrefs
                .putBoolean(279, true)
                .apply();
        return true;
    }

    @Override
    protected void onPrepare() {
        View view = LayoutInflater.from(imeService).inflate(R.layout.tiny_voice_return_guide, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popup.addView(view, params);
        // Starts the three-second auto-dismiss each time the view is prepared.
        popup.postDelayed(dismissRunnable, 3000L);
    }

    @Override
    protected int getViewHeight() {
        return popupHeight;
    }

    @Override
    public int getBottomGap() {
        return -popupHeight;
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected int measureBodyHeight(int maxHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

}
