/*
 * Shows a centred text hint in place of the AR emoji panel. The message is chosen from
 * orientation, the layout flag and the mini map, the same conditions ArPresenter uses to pick this
 * view. Colours come from the current emoji panel when there is one; otherwise the background is
 * white with the default candidate text colour.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

/**
 * AR表情不支持文字提示
 */
public class AremotionHintView extends ArBaseView {

    public AremotionHintView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        TextView textView = new ImeTextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        textView.setBackgroundColor(0xFFFFFAFC);

        // Checked in order: landscape first, then the layout flag, then the mini map. The last
        // message covers the case where none of them applies.
        if (!InputCoreManager.isPortrait) {
            textView.setText(R.string.aremotion_land_hint);
        } else if (InputCoreManager.isLayoutFlagOn()) {
            textView.setText(R.string.aremotion_float_mode_hint);
        } else {
            if (InputCoreManager.isMiniMapEnabled()) {
                textView.setText(R.string.aremotion_single_mode_hint);
            } else {
                textView.setText(R.string.aremotion_not_support_hint);
            }
        }
        if (InputCoreManager.imeService.softKeyboardView.currentPanel instanceof EmojiPanel) {
            EmojiPanel mEmojiPanel = (EmojiPanel) (InputCoreManager.imeService.softKeyboardView.currentPanel);
            textView.setBackgroundColor(mEmojiPanel.backColor);
            textView.setTextColor(mEmojiPanel.unselectedColor);
        } else {
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(InputCoreManager.getColor(R.color.color_emoji_cand_text_normal));
        }
        // The width spans keyboardLeft to keyboardRight, and margins fill the rest of
        // keyboardWidth. With left 20, right 700 and width 720, the text is 680 wide with margins
        // of 20 on each side. In mini map mode a bottom margin of NavigationBar.getBottom() is
        // added.
        int bottom = InputCoreManager.isMiniMapEnabled() ? NavigationBar.getBottom() : 0;
        LayoutParams textParam = new LayoutParams(
                InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft,
                contentHeight);
        textParam.setMargins(InputCoreManager.keyboardLeft, 0, InputCoreManager.keyboardWidth - InputCoreManager.keyboardRight, bottom);
        addView(textView, textParam);

    }
}
