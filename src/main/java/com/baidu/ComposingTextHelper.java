/*
 * Sends composing or committed text to an input connection with one absolute size span covering
 * the whole text. Both senders reuse a single static builder and reset it before each call, so
 * every call hands the connection the same shared object. isComposingEnabled asks the game
 * whitelist whether the current editor package is enabled.
 */
package com.baidu;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputConnection;

public class ComposingTextHelper {
    private static SpannableStringBuilder composingSpannable;

    static {
        composingSpannable = new SpannableStringBuilder();
    }

    public static boolean isComposingEnabled() {
        return GameWhitelistManager.getInstance().isGameEnabled(
                AppContext.getEditorPackage());
    }

    private static AbsoluteSizeSpan createTextSizeSpan() {
        // A value of 17 with dip set to true means density-independent pixels, not raw pixels.
        return new AbsoluteSizeSpan(17, true);
    }

    public static boolean setComposingStyledText(InputConnection ic, CharSequence text, int newCursorPosition) {
        if (ic == null) {
            return false;
        }

        // clearSpans drops anything the previous call left on the builder, so only the new size
        // span applies.
        composingSpannable.clear();
        composingSpannable.clearSpans();
        composingSpannable.append(text);
        // Empty text is sent with no span at all.
        if (!TextUtils.isEmpty(text)) {
            composingSpannable.setSpan(
                    createTextSizeSpan(),
                    0, text.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return ic.setComposingText(composingSpannable, newCursorPosition);
    }

    public static boolean commitStyledText(InputConnection ic, CharSequence text, int newCursorPosition) {
        if (ic == null) {
            return false;
        }

        composingSpannable.clear();
        composingSpannable.clearSpans();
        composingSpannable.append(text);
        if (!TextUtils.isEmpty(text)) {
            composingSpannable.setSpan(
                    createTextSizeSpan(),
                    0, text.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ic.commitText(composingSpannable, newCursorPosition);
    }
}
