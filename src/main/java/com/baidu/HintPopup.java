package com.baidu;

/**
 * The keyboard's short text hint under the name some callers use: the same hint as {@link ToastUtil}.
 */
public class HintPopup extends ToastUtil {

    public static void show(String text, boolean isReplace) {
        showHint(text, isReplace);
    }
}
