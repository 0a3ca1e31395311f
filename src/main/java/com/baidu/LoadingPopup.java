/*
 * Shows a loading overlay with a spinning indicator over the input panel area. show builds a popup
 * window sized to the panel, places it according to the current layout mode, and fills it with an
 * inflated progress layout whose colours follow night mode. A showing flag keeps repeated show
 * calls from stacking windows. dismiss closes the window and clears the flag so show can run
 * again.
 */
package com.baidu;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

public class LoadingPopup {
    private View anchorView;
    private AnchorPopupWindow popupWindow;
    private boolean showing = false;

    public LoadingPopup(View parent) {
        this.anchorView = parent;
    }

    public void show() {
        showPopup();
    }

    /**
     * Size example: panelLeft 0, panelRight 1080, panelHeight 800 and extraHeight 100 give a 1080
     * × 900 window. In mini-map mode with a navigation bar bottom of 120, the window becomes 780
     * tall with y set to 120.
     */
    private void showPopup() {
        if (showing) {
            return;
        }
        int width = InputCoreManager.panelRight - InputCoreManager.panelLeft;
        int height = InputCoreManager.panelHeight + InputCoreManager.extraHeight;
        popupWindow = new AnchorPopupWindow(anchorView);

        int x, y;
        // With the layout flag on, the window is positioned from the floating candidate bar's top
        // and left. It is shifted by the nine-patch left padding when the service is in its game
        // float state.
        if (InputCoreManager.isLayoutFlagOn()) {
            y = FloatCandUtil.getTop() - height;
            x = FloatCandUtil.getLeft();

            if (InputCoreManager.imeService != null
                    && InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService.getGameFloatCandState())
                x += FloatCandUtil.getNinePatchPadding().left;
        } else if (InputCoreManager.miniMapMode > 0) {
            x = InputCoreManager.panelLeft;
            y = NavigationBar.getBottom();
            height -= NavigationBar.getBottom();
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            x = InputCoreManager.panelLeft;
            y = 0;
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setContentView(createContentView());
        // Transparent background, not focusable and not outside-touchable: the overlay takes
        // touches over its own area without taking input focus away from the editor.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocationDirect(anchorView, Gravity.BOTTOM | Gravity.LEFT, x, y, true);
        showing = true;
    }

    private RelativeLayout createContentView() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(anchorView.getContext())
                .inflate(R.layout.ar_progress_dialog, null, false);
        RelativeLayout progressLayout = (RelativeLayout) layout.findViewById(R.id.ar_progress_bg);
        ImageView progressView = (ImageView) layout.findViewById(R.id.progress_view);
        ImeTextView progressText = (ImeTextView) layout.findViewById(R.id.progress_text);
        // Night mode swaps the card background and dims the text colour.
        if (ImeSettings.nightMode) {
            progressLayout.setBackgroundDrawable(layout.getContext().getResources().getDrawable(
                    R.drawable.bg_note_base_dialog_round_corner_night));
            progressText.setTextColor(0xff999999);
        }
        LoadingDrawable drawable = createSpinner(progressView);
        progressView.setImageDrawable(drawable);
        // Started before returning so the spinner is already animating when the window appears.
        drawable.start();
        return layout;
    }

    private LoadingDrawable createSpinner(View view) {
        LoadingDrawable loadingDrawable = new LoadingDrawable(anchorView.getContext(), view);
        int lightColor = 0xff2181d9;
        int darkColor = 0xff999999;
        // The spinner colour follows night mode, grey at night and blue otherwise.
        loadingDrawable.setColorSchemeColors(ImeSettings.nightMode ? darkColor : lightColor);
        loadingDrawable.setAlpha(255);
        loadingDrawable.setShowArrow(false);
        loadingDrawable.setDimensions(36.7d, 36.7d, 15.6f, 2.6f, 0.0f, 0.0f);
        return loadingDrawable;
    }

    /**
     * Must follow show, because popupWindow is only created there. Resetting showing lets the next
     * show build a new window.
     */
    public void dismiss() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        showing = false;
    }
}
