/*
 * Shows a voice-input panel in the space above the keyboard and candidate area, with a dimmed
 * background and a toast line for messages. onPrepare builds or reuses the views through
 * initVoiceView, and measureBodyHeight then sizes the voice screen to the free space and stores
 * the height and offset later read by getViewHeight and getBottomGap. Outside callers drive the
 * voice screen through thin wrappers that do nothing until the views exist. A toast hides the
 * voice screen and, two seconds later on the main-thread handler, dismisses the popup container;
 * isSwipeEnabled cancels that pending task, clears the views and runs the dismiss callback.
 */
package com.baidu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ime.voicerecognize.ui.SceneVoiceUpScreen;
import com.baidu.input_heisha.R;

public class VoiceUpPopup extends ArrowPopupBase {
    private RelativeLayout toastContainer;
    private SceneVoiceUpScreen voiceScreen;
    private TextView toastView;
    private int viewOffset;
    private int mHeight;
    /**
     * Run from isSwipeEnabled after the popup's views are removed.
     */
    private Runnable dismissCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by showToast; it ends the toast by dismissing the whole popup container, and does
     * nothing if the views were never built.
     */
    private Runnable hideToastTask = new Runnable() {
        public void run() {
            if (toastView == null || voiceScreen == null) {
                return;
            }
            toastView.setVisibility(View.GONE);
            InputCoreManager.popupContainer.dismiss();
        }
    };

    public VoiceUpPopup(ImePopupContainer popup) {
        super(popup);
        paused = true;
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected int measureBodyHeight(int maxContentHeight) {
        // For example screenHeight 2000, topInset 80, inputAreaHeight 700 and candHeight 120 give
        // mHeight 1100.
        int candHeight = ImeGlobals.getCurentState().getCandAreaHeight();

        // Space left above the keyboard and candidate area; the voice view is clamped to it
        mHeight = InputCoreManager.screenHeight
                - InputCoreManager.topInset
                - InputCoreManager.inputAreaHeight
                - candHeight;
        // Continuing the example with verticalOffset 20, viewOffset is -1100 - 100 = -1200, the
        // value getBottomGap returns.
        viewOffset = -mHeight - (candHeight - InputCoreManager.verticalOffset);

        // Assumes onPrepare has already run initVoiceView. The height is the default height,
        // clamped to the free space.
        LayoutParams lp = voiceScreen.getLayoutParams();
        int defHeight = popup.getContext().getResources()
                .getDimensionPixelSize(R.dimen.search_scene_voice_pop_def_height);
        // The smaller of free space and default height is used, so the view shrinks on short
        // screens but never grows past the default.
        lp.height = Math.min(mHeight, defHeight);

        return 0;
    }

    /**
     * Callers can check this before showing: it returns false only when a candidate controller
     * exists and the free space is below the extreme minimum height; with no controller it returns
     * true.
     */
    public static boolean hasEnoughSpace() {
        CandController csm = InputCoreManager.imeService.getCurentState();
        if (csm != null) {
            int candHeight = csm.getCandAreaHeight();
            int mHeight = InputCoreManager.screenHeight
                    - InputCoreManager.topInset
                    - InputCoreManager.inputAreaHeight
                    - candHeight;
            if (mHeight < InputCoreManager.imeService.getResources()
                    .getDimensionPixelSize(R.dimen.search_scene_voice_pop_extreme_min_height)) {
                // not enough room for the popup
                return false;
            }
        }

        return true;
    }

    @Override
    protected int getViewHeight() {
        // Stays 0 until measureBodyHeight has run.
        return mHeight;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    public boolean isSwipeEnabled() {
        // Besides answering false, this cancels a pending toast hide, empties the popup and runs
        // the dismiss callback if one was set.
        mHandler.removeCallbacks(hideToastTask);
        popup.removeAllViews();

        if (dismissCallback != null) {
            dismissCallback.run();
        }
        return false;
    }

    @Override
    public int getBottomGap() {
        return viewOffset;
    }

    @Override
    protected void onPrepare() {
        initVoiceView();
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public boolean isShowArrow() {
        return false;
    }

    /**
     * Any touch records a statistics count and dismisses the popup.
     */
    @Override
    protected void onTouchDown(MotionEvent event) {
        StatisticsManager.getInstance().count(630);
        popup.dismiss();
    }

    public void resetVoiceView() {
        if (voiceScreen != null) {
            voiceScreen.resetView();
        }
    }

    public void startVoiceRecording() {
        if (voiceScreen != null) {
            voiceScreen.startRecording();
        }
    }

    public void updateVoiceVolume(int dbValue, int angle) {
        if (voiceScreen != null) {
            // The volume is scaled by a tenth, so 350 becomes 35.0.
            voiceScreen.updateVolume(dbValue * 0.1f, angle);
        }
    }

    public void startVoiceRecognition() {
        if (voiceScreen != null) {
            voiceScreen.startRecognition();
        }
    }

    public void showVoiceCancel() {
        if (voiceScreen != null) {
            voiceScreen.showCancelView();
        }
    }

    public void hideVoiceCancel() {
        if (voiceScreen != null) {
            voiceScreen.hideCancelViewIfNeeded();
        }
    }

    public void showToast(String content) {
        if (toastView == null || voiceScreen == null || toastContainer == null) {
            return;
        }

        // If a toast is already showing, its text is left unchanged and only the two-second timer
        // restarts.
        if (toastView.getVisibility() != View.VISIBLE) {
            toastView.setVisibility(View.VISIBLE);
            toastView.setText(content);

            // hide voice tip bg and inner content, then only show toast
            voiceScreen.setVisibility(View.GONE);
        }
        // Removing first keeps a single pending hide, so repeated toasts extend the time instead
        // of stacking.
        mHandler.removeCallbacks(hideToastTask);
        mHandler.postDelayed(hideToastTask, 2000);

        // clear the dimmed content background
        toastContainer.setBackgroundColor(0x00000000);
    }

    public void setResultText(CharSequence result) {
        if (voiceScreen != null) {
            voiceScreen.setResultTextContent(result);
        }
    }

    public void setDismissCallback(Runnable callback) {
        dismissCallback = callback;
    }

    /**
     * Each view is created once and reused; every call resets visibility, colors, night-mode text
     * and the voice screen, then reattaches the container to the popup.
     */
    public void initVoiceView() {
        Context context = popup.getContext();
        Resources res = popup.getContext().getResources();
        if (toastContainer == null) {
            toastContainer = new RelativeLayout(context);
        }

        if (voiceScreen == null) {
            voiceScreen = new SceneVoiceUpScreen(context);

            int width = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_def_width);
            int height = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_def_height);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            toastContainer.addView(voiceScreen, lp);
        }

        if (toastView == null) {
            toastView = new TextView(context);
            toastView.setBackgroundResource(R.drawable.scene_voice_error_toast_back);
            int padding = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_toast_padding);
            toastView.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.bottomMargin = res.getDimensionPixelSize(R.dimen.search_scene_voice_pop_toast_margin);
            toastContainer.addView(toastView, lp);
        }

        // Dims the area around the voice screen; showToast later sets it to transparent.
        int leftColor = 0x66000000;
        toastContainer.setBackgroundColor(leftColor);

        voiceScreen.setVisibility(View.VISIBLE);
        voiceScreen.resetView();
        toastView.setVisibility(View.GONE);

        int textColor = ImeSettings.nightMode ? 0xFFAAAAAA : 0xFFFFFFFF;
        toastView.setTextColor(textColor);
        voiceScreen.initShow(ImeSettings.nightMode);

        // A view can have only one parent, so the container is detached from any earlier parent
        // before being added again.
        if (toastContainer.getParent() != null) {
            ((ViewGroup)toastContainer.getParent()).removeView(toastContainer);
        }
        popup.addView(toastContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
