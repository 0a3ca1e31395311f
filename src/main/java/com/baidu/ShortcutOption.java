package com.baidu;

import android.content.Context;

import com.baidu.input.ime.front.recognition.SymbolData;

/** One action offered for a recognised piece of text: what it runs, its name, icon and banner. */
public interface ShortcutOption {
    boolean execute(Context context, SymbolData data);

    int getShortcutNameRes(Context context);

    int getShortcutIconRes(Context context);

    int getBannerRes(Context context);
}
