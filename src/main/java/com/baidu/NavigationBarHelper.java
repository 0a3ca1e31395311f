package com.baidu;

/**
 * The small keyboard's frame under the name some callers use: the same as {@link NavigationBar}.
 */
public final class NavigationBarHelper extends NavigationBar {

    private NavigationBarHelper() {
    }
}
