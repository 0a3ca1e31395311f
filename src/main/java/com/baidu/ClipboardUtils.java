/*
 * Copies plain text to and reads text from the system clipboard, using the legacy text
 * ClipboardManager below SDK 11 and ClipData from SDK 11 on. Both methods swallow any exception,
 * so a failed copy does nothing and a failed read returns null.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

public class ClipboardUtils {
    @SuppressLint({"NewApi"})
    public static void copyToClipboard(Context context, String text) {
        // Null or empty text is never copied; a single space is not empty, which is how
        // ClipboardWatcher blanks the clipboard.
        if (!TextUtils.isEmpty(text)) {
            try {
                Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (Build.VERSION.SDK_INT < 11) {
                    ((ClipboardManager) systemService).setText(text);
                } else {
                    ClipData newPlainText = ClipData.newPlainText("text_label", text);
                    ((android.content.ClipboardManager) systemService).setPrimaryClip(newPlainText);
                }
            } catch (Exception expected) {
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static CharSequence getClipboardText(Context context) {
        try {
            Object systemService = context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT < 11) {
                return ((ClipboardManager) systemService).getText();
            }
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) systemService;
            ClipData primaryClip = clipboardManager.getPrimaryClip();
            // Only the first item's text is returned; an absent or empty clip falls through to
            // null.
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                return primaryClip.getItemAt(0).getText();
            }
        } catch (Exception expected) {
        }
        return null;
    }
}
