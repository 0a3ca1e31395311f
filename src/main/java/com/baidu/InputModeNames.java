/*
 * Eight input mode display names, looked up by array position.
 */
package com.baidu;

public class InputModeNames {
    public static final String[] MODE_NAMES = new String[]{"拼音", "英文", "手写", "五笔", "笔画", "语音", "仓颉", "注音"};
}
