package com.baidu;

import android.content.Context;

import com.baidu.input.ime.front.recognition.SymbolData;

/** One action offered for a recognised piece of text: what it runs, its name, icon and banner. */
public interface ShortcutOption {
    boolean execute(Context context, SymbolData data);

    int getShortcutNameRes(Context context);

    /** The option's icon; options shown as text only give 0. */
    default int getShortcutIconRes(Context context) {
        return 0;
    }

    /** The banner picture; options without one give 0. */
    default int getBannerRes(Context context) {
        return 0;
    }
}
