/*
 * Opens the keymap popup over the keyboard view after checking NEON support and that handwriting
 * data exists; without NEON only a toast is shown.
 */
package com.baidu;

import android.content.Context;
import android.widget.Toast;

import com.baidu.input_heisha.R;

public class KeymapPopupHelper {

    public static final void showKeymapPopup(Context context) {
        if (!EmojiInitializer.isNeonSupported()) {
            ToastUtil.show(context, R.string.not_support_neon, Toast.LENGTH_SHORT);
            return;
        }
        // 已有手写资源时弹出
        if (Global.hasHandWritingFile()) {
            // A popup that is already showing is dismissed first, so the same container can be
            // given handler 8 and shown again at the keymap view.
            if (Global.popupContainer != null && Global.popupContainer.isShowing()) {
                Global.popupContainer.dismiss();
            }
            if (!EmojiInitializer.isNeonSupported()) {
                ToastUtil.show(Global.getAppContext(), R.string.hw_notice, Toast.LENGTH_SHORT);
            } else {
                Global.popupContainer.setPopupHandler((byte) 8);

                Global.popupContainer.showAt(
                        Global.imeService.getKeymapViewManager().getKeymapView());
            }
        }

    }
}
