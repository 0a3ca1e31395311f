/*
 * Callback told whether the title has gained or lost focus.
 */
package com.baidu;

public interface TitleFocusListener {
    void onTitleFocusChange(boolean hasFocus);
}
