/*
 * Shows a two-button hint dialog inflated into the popup. The confirm button runs a
 * caller-supplied Runnable and then dismisses; cancel only dismisses; a touch-up delivered to the
 * view also dismisses. setupViews runs in the constructor and creates contentText, so
 * setContentText and setConfirmAction take effect when called after construction. The view spans
 * the screen width and the real screen height, and onLayout stores negated keyboard offsets that
 * getPaddingTop and getBottomGap return.
 */
package com.baidu;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input_heisha.R;

public class SkinCompatHintView extends ArrowPopupBase {

    /**
     * May be null, in which case confirm only closes the dialog.
     */
    private Runnable confirmAction;
    private TextView contentText;

    private int offsetX;
    private int offsetY;

    public SkinCompatHintView(ImePopupContainer p) {
        super(p);
        setupViews();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onLayout() {
        int[] keyboardTopLeft = new int[2];
        InputCoreManager.getKeyboardLocation(keyboardTopLeft);
        // Keyboard at (0, 1200) gives offsetX 0 and offsetY -1200.
        offsetX = -keyboardTopLeft[0];
        offsetY = -keyboardTopLeft[1];
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onTouchUp(MotionEvent me) {
        // Any touch-up handled here closes the dialog, not only taps on the buttons.
        finish();
    }

    @Override
    protected int measureBodyHeight(int width) {
        return 0;
    }

    @Override
    public boolean canDismiss() {
        return false;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected int getViewWidth() {
        return InputCoreManager.screenWidth;
    }

    @Override
    protected int getViewHeight() {
        // Falls back to screenHeight when the real screen height is reported as 0.
        return ImeEnv.getRealScreenHeight() != 0 ? ImeEnv.getRealScreenHeight() : InputCoreManager.screenHeight;
    }

    @Override
    public int getPaddingTop() {
        return offsetX;
    }

    @Override
    public int getBottomGap() {
        return offsetY;
    }

    @Override
    protected void refreshPopup() {
        onLayout();
        if (popup.isShowing()) {
            popup.update();
        }
    }

    public void setConfirmAction(Runnable action) {
        confirmAction = action;
    }

    public void setContentText(String content) {
        // Ignored when contentText was not found in the inflated layout.
        if (contentText != null)
            contentText.setText(content);
    }

    private void setupViews() {
        popup.removeAllViews();
        View view = View.inflate(popup.getContext(),
                R.layout.skin_compat_hint_dialog_layout, popup);

        // 内容设置
        contentText = (TextView) view
                .findViewById(R.id.skin_compat_dialog_content);

        Button cancelButton = (Button) view.findViewById(R.id.skin_compat_dialog_cancel);
        Button switchButton = (Button) view.findViewById(R.id.skin_compat_dialog_switch);
        // Black skin takes precedence. Compatible devices also get a fixed colour on the split
        // line, while other devices keep the layout defaults.
        if (ThemeColors.isBlackSkinAvailable()) {
            cancelButton.setBackgroundResource(ThemeColors.getLayoutResource(16));
            switchButton.setBackgroundResource(ThemeColors.getLayoutResource(17));
            view.findViewById(R.id.spltLine).setBackgroundColor(ThemeColors.themeColor);
        } else if (DeviceUtil.isCompatibleDevice()) {
            cancelButton.setBackgroundResource(ImeLayoutHelper.getUnsetValue(7));
            switchButton.setBackgroundResource(ImeLayoutHelper.getUnsetValue(8));
            view.findViewById(R.id.spltLine).setBackgroundColor(0xFF008FA0);
        }
        cancelButton.setTypeface(FontManager.getInstance().getTypeface());
        switchButton.setTypeface(FontManager.getInstance().getTypeface());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before the dismiss, so it still happens while the popup is
                // showing.
                if (confirmAction != null)
                    confirmAction.run();
                finish();
            }
        });
    }

    private void finish() {
        if (InputCoreManager.popupContainer != null) {
            InputCoreManager.popupContainer.dismiss();
        }
    }
}
