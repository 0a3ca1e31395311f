package com.baidu.input.layout.store.emoji;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.input.layout.widget.DownloadButton;

/**
 * The download button with progress of the emoji pack dialogs.
 */
public class EmojiDownloadBtn extends DownloadButton {
    public EmojiDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
