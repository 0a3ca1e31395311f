/*
 * Reads once, at construction, the target package, input type and IME options from an EditorInfo.
 * It splits inputType into class and variation to set the text, password and suggestion flags. A
 * null EditorInfo gives TYPE_NULL and IME_NULL, so it is no text field and shows no suggestions.
 */
package com.baidu.facemoji.input;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/** What the current editor allows: suggestions, auto capitals, its action. */
public class InputAttributes {
    public final String mTargetPackageName;
    public final int mInputType;
    public final int mImeOptions;
    public final boolean mIsFullscreenMode;
    public final boolean mIsPasswordField;
    public final boolean mShouldShowSuggestions;
    public final boolean mIsTextField;

    public InputAttributes(Context context, EditorInfo editorInfo, boolean isFullscreenMode,
                           String packageName) {
        // The editor's own package wins; the passed name is used only when the editor or its
        // package is null.
        mTargetPackageName = editorInfo != null && editorInfo.packageName != null
                ? editorInfo.packageName : packageName;
        mInputType = editorInfo != null ? editorInfo.inputType : InputType.TYPE_NULL;
        mImeOptions = editorInfo != null ? editorInfo.imeOptions : EditorInfo.IME_NULL;
        mIsFullscreenMode = isFullscreenMode;
        // Example: TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD gives the text class and the
        // password variation. Both mIsTextField and mIsPasswordField are then true, and
        // suggestions are off.
        int inputClass = mInputType & InputType.TYPE_MASK_CLASS;
        int variation = mInputType & InputType.TYPE_MASK_VARIATION;
        mIsTextField = inputClass == InputType.TYPE_CLASS_TEXT;
        mIsPasswordField = mIsTextField && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        // Suggestions need a text field that is not a password, URI or email field and does not
        // set the no-suggestions flag.
        mShouldShowSuggestions = mIsTextField && !mIsPasswordField
                && variation != InputType.TYPE_TEXT_VARIATION_URI
                && variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                && (mInputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
    }

    /** The caps mode flags the editor asks for (0 for none). */
    public int getCapsFlags() {
        // Keeps only the caps-characters, caps-words and caps-sentences bits; for example, a text
        // field with CAP_SENTENCES gives that flag alone, and any non-text field gives 0.
        return mIsTextField ? mInputType & (InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) : 0;
    }
}
