/*
 * Shows a guide view that toggles a GameKeyboardManager state, placed above or below a cached
 * rectangle. The constructor inflates the layout and adds it to the popup. onLayout computes the
 * offsets and picks the up or down background, depending on whether there is room above the
 * floating candidates. The confirm button's touch listener swaps the background between pressed
 * and normal for the current side, and confirms only when the finger is released inside the
 * button. The close button dismisses the popup. The offsets are reported through getPaddingTop and
 * getBottomGap, and onRelease removes the views.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input_heisha.R;

public class HistoryPopup extends ArrowPopupBase
        implements View.OnClickListener {
    private final Context mContext;
    private View confirmButton;
    /**
     * Chooses which background pair the touch listener uses; onLayout keeps it in step with the
     * placement.
     */
    private boolean guideAbove = true;
    private int xOffset; // Offset of guide background view.
    /**
     * Vertical offset returned by getBottomGap; it is negative when the guide sits above.
     */
    private int yOffset;
    private View view;
    private boolean wordsEnabled;

    public HistoryPopup(ImePopupContainer container) {
        super(container);
        mContext = container.getContext();
        // Runs after super so that the popup exists when the view is added to it.
        initViews();
    }

    private void initViews() {
        view = View.inflate(mContext, R.layout.layout_sensitive_words_guide, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        confirmButton = view.findViewById(R.id.iv_confirm);
        confirmButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pressed state is drawn on the guide background, not on the button.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (guideAbove)
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_up_pressed);
                    else
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_down_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (guideAbove)
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_up_normal);
                    else
                        view.setBackgroundResource(R.drawable.bg_sensitive_words_down_normal);
                    // Confirms only on a release inside the button's bounds; a release outside, or
                    // a cancel, only restores the background.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && event.getX() >= 0 && event.getX() < v.getWidth()
                            && event.getY() >= 0 && event.getY() < v.getHeight())
                        onConfirm();
                }
                // Consuming every event keeps the button's own click handling from running, so
                // onConfirm fires once per tap.
                return true;
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.addView(view, params);
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            popup.dismiss();
        }
    }

    private void onConfirm() {
        // Toggle the current state and apply it.
        wordsEnabled = !GameKeyboardManager.getInstance().isStateOn();
        // The new value is the inverse of the current state; it is written, the corpus is flushed
        // and the controller is refreshed.
        GameKeyboardManager.getInstance().setStateOn(wordsEnabled);
        GameKeyboardManager.getInstance().flushCorpus();
        ImeController.getInstance().refresh();
        // The corpus is fetched again only when the state has just been turned off.
        if (!wordsEnabled)
            GameKeyboardManager.getInstance().fetchCorpus();
        StatisticsManager.getInstance().addCount(419);
        popup.dismiss();
    }

    @Override
    protected void onLayout() {
        // When there is no cached rect, the offsets and background keep their previous values.
        if (InputCoreManager.cachedRect != null) {
            // Centres the 183 dp guide on the rect, e.g. at density 2 (366 px) with centerX 540
            // this gives xOffset 540 - 183 = 357.
            xOffset = InputCoreManager.cachedRect.centerX() - (int) com.baidu.util.PixelUtil.toPixelFromDIP(183) / 2;

            int viewHeight = (int) com.baidu.util.PixelUtil.toPixelFromDIP(143);
            // Goes above only if the candidate top leaves at least the guide height; the 5 dp term
            // makes it overlap, e.g. at density 2, -286 + 10 = -276.
            if (FloatCandUtil.getTop() >= viewHeight) {
                guideAbove = true;
                yOffset = -viewHeight + (int) com.baidu.util.PixelUtil.toPixelFromDIP(5);
                view.setBackgroundResource(R.drawable.bg_sensitive_words_up_normal);
            } else {
                guideAbove = false;
                // Otherwise the guide starts at the bottom of the cached rect.
                yOffset = InputCoreManager.cachedRect.bottom;
                view.setBackgroundResource(R.drawable.bg_sensitive_words_down_normal);
            }
        }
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
        // Removes the guide view that was added once in the constructor.
        popup.removeAllViews();
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public int getPaddingTop() {
        return xOffset;
    }

    @Override
    public int getBottomGap() {
        return yOffset;
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected int getViewWidth() {
        // Same 183 x 143 dp size that onLayout uses to centre and place the guide.
        return (int) com.baidu.util.PixelUtil.toPixelFromDIP(183);
    }

    @Override
    protected int getViewHeight() {
        return (int) com.baidu.util.PixelUtil.toPixelFromDIP(143);
    }

}
