/*
 * Shows a centred text hint when the Skywriter panel cannot be used. The message is chosen from
 * orientation, the layout flag and the mini map. Colours come from the current emoji panel when
 * there is one; otherwise the background is white with the default candidate text colour.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;

/**
 * Skywriter不支持时的文字提示
 */
public class SkywriterHintView extends ArBaseView {

    public SkywriterHintView(Context context) {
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
            textView.setText(R.string.skywriter_land_hint);
        } else if (InputCoreManager.isLayoutFlagOn()) {
            textView.setText(R.string.skywriter_float_mode_hint);
        } else {
            if (InputCoreManager.isMiniMapEnabled()) {
                textView.setText(R.string.skywriter_single_mode_hint);
            } else {
                textView.setText(R.string.skywriter_not_support_hint);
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

        // With miniMapMode above zero the text spans only keyboardLeft to keyboardRight; otherwise
        // it takes the full keyboard width. No margins are set, so the narrower view sits at the
        // frame's top-left corner.
        LayoutParams textParam = InputCoreManager.miniMapMode > 0 ? new LayoutParams(
                InputCoreManager.keyboardRight - InputCoreManager.keyboardLeft,
                contentHeight) : new LayoutParams(
                InputCoreManager.keyboardWidth,
                contentHeight);

        addView(textView, textParam);

    }
}
